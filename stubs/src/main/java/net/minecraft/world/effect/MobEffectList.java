// Stand-in for the server's net.minecraft.world.effect.MobEffectList (1.19 R1 names): a potion
// effect; a(id) is the effect with that numeric id (1 to 33 in 1.19), or null.
package net.minecraft.world.effect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MobEffectList
{
    private static final Map<Integer, MobEffectList> BY_ID = new ConcurrentHashMap<>();

    private final int id;

    private MobEffectList(int id)
    {
        this.id = id;
    }

    public static MobEffectList a(int id)
    {
        return id < 1 || id > 33 ? null : BY_ID.computeIfAbsent(id, MobEffectList::new);
    }

    @Override
    public String toString()
    {
        return "MobEffect#" + id;
    }
}
