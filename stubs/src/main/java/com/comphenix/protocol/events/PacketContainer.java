// Stand-in for ProtocolLib's com.comphenix.protocol.events.PacketContainer: one packet of a PacketType. Its
// values are kept in one typed list per accessor (getIntegers(), getDoubles() ...), read and written by index;
// getModifier() holds values of any other type by position.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.MinecraftKey;
import com.comphenix.protocol.wrappers.Pair;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

/**
 * Each accessor returns its own list, created empty with the container and filled only by writes.
 * Unlike the library, no real game packet lies beneath, so the lists are not tied to each other or
 * to any fixed field layout.
 */
public class PacketContainer
{
    private final PacketType type;
    // Insertion order is the order the values are printed in.
    private final Map<String, StructureModifier<?>> lists = new LinkedHashMap<>();
    private final StructureModifier<Integer> integers = list("integers", 0);
    private final StructureModifier<Short> shorts = list("shorts", (short) 0);
    private final StructureModifier<Byte> bytes = list("bytes", (byte) 0);
    private final StructureModifier<Double> doubles = list("doubles", 0.0);
    private final StructureModifier<Float> floats = list("floats", 0f);
    private final StructureModifier<Boolean> booleans = list("booleans", false);
    private final StructureModifier<String> strings = list("strings", null);
    private final StructureModifier<String[]> stringArrays = list("stringArrays", null);
    private final StructureModifier<UUID> uuids = list("uuids", null);
    private final StructureModifier<MinecraftKey> minecraftKeys = list("minecraftKeys", null);
    private final StructureModifier<BlockPosition> blockPositions = list("blockPositions", null);
    private final StructureModifier<int[]> integerArrays = list("integerArrays", null);
    private final StructureModifier<List<Integer>> intLists = list("intLists", null);
    private final StructureModifier<List<UUID>> uuidLists = list("uuidLists", null);
    private final StructureModifier<EnumWrappers.EntityUseAction> entityUseActions = list("entityUseActions", null);
    private final StructureModifier<WrappedEnumEntityUseAction> enumEntityUseActions = list("enumEntityUseActions", null);
    private final StructureModifier<EnumWrappers.PlayerInfoAction> playerInfoAction = list("playerInfoAction", null);
    private final StructureModifier<Set<EnumWrappers.PlayerInfoAction>> playerInfoActions = list("playerInfoActions", null);
    private final StructureModifier<List<PlayerInfoData>> playerInfoDataLists = list("playerInfoDataLists", null);
    private final StructureModifier<EnumWrappers.ItemSlot> itemSlots = list("itemSlots", null);
    private final StructureModifier<ItemStack> items = list("items", null);
    private final StructureModifier<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> slotStackPairLists = list("slotStackPairLists", null);
    /**
     * The untyped list is stored under "fields" and is separate from every typed list above,
     * unlike the library's getModifier(), which covers every field of the packet.
     */
    private final StructureModifier<Object> modifier = list("fields", null);

    public PacketContainer(PacketType type)
    {
        if (type == null)
            throw new IllegalArgumentException("type cannot be null");
        this.type = type;
    }

    /**
     * A read of an index never written yields unset (0, false or null) and a write past the end
     * grows the list, whereas the library reads real packet fields and fails on an index past
     * them.
     */
    private <T> StructureModifier<T> list(String name, T unset)
    {
        StructureModifier<T> list = new StructureModifier<>(unset);
        lists.put(name, list);
        return list;
    }

    public PacketType getType()
    {
        return type;
    }

    public StructureModifier<Object> getModifier()
    {
        return modifier;
    }

    public StructureModifier<Integer> getIntegers()
    {
        return integers;
    }

    public StructureModifier<Short> getShorts()
    {
        return shorts;
    }

    public StructureModifier<Byte> getBytes()
    {
        return bytes;
    }

    public StructureModifier<Double> getDoubles()
    {
        return doubles;
    }

    public StructureModifier<Float> getFloat()
    {
        return floats;
    }

    public StructureModifier<Boolean> getBooleans()
    {
        return booleans;
    }

    public StructureModifier<String> getStrings()
    {
        return strings;
    }

    public StructureModifier<String[]> getStringArrays()
    {
        return stringArrays;
    }

    public StructureModifier<UUID> getUUIDs()
    {
        return uuids;
    }

    public StructureModifier<MinecraftKey> getMinecraftKeys()
    {
        return minecraftKeys;
    }

    public StructureModifier<BlockPosition> getBlockPositionModifier()
    {
        return blockPositions;
    }

    public StructureModifier<int[]> getIntegerArrays()
    {
        return integerArrays;
    }

    public StructureModifier<List<Integer>> getIntLists()
    {
        return intLists;
    }

    public StructureModifier<List<UUID>> getUUIDLists()
    {
        return uuidLists;
    }

    public StructureModifier<EnumWrappers.EntityUseAction> getEntityUseActions()
    {
        return entityUseActions;
    }

    public StructureModifier<WrappedEnumEntityUseAction> getEnumEntityUseActions()
    {
        return enumEntityUseActions;
    }

    public StructureModifier<EnumWrappers.PlayerInfoAction> getPlayerInfoAction()
    {
        return playerInfoAction;
    }

    public StructureModifier<Set<EnumWrappers.PlayerInfoAction>> getPlayerInfoActions()
    {
        return playerInfoActions;
    }

    public StructureModifier<List<PlayerInfoData>> getPlayerInfoDataLists()
    {
        return playerInfoDataLists;
    }

    public StructureModifier<EnumWrappers.ItemSlot> getItemSlots()
    {
        return itemSlots;
    }

    public StructureModifier<ItemStack> getItemModifier()
    {
        return items;
    }

    public StructureModifier<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> getSlotStackPairLists()
    {
        return slotStackPairLists;
    }

    /**
     * The entities whose ids are in getIntegers(), looked up in the world of the event's player (null when
     * no entity there has that id). Writing an entity writes its id.
     */
    public StructureModifier<Entity> getEntityModifier(PacketEvent event)
    {
        final World world = event.getPlayer().getWorld();
        return new StructureModifier<Entity>(null)
        {
            @Override
            public Entity read(int index)
            {
                // An index never written reads as 0 here, so the look-up then searches for an
                // entity with id 0 rather than failing on a missing field as the library would.
                int id = integers.read(index);
                for (Entity entity : world.getEntities())
                    if (entity.getEntityId() == id)
                        return entity;
                return null;
            }

            @Override
            public StructureModifier<Entity> write(int index, Entity entity)
            {
                integers.write(index, entity == null ? 0 : entity.getEntityId());
                return this;
            }

            @Override
            public List<Entity> getValues()
            {
                List<Entity> values = new ArrayList<>();
                for (int i = 0; i < integers.size(); i++)
                    values.add(read(i));
                return values;
            }

            @Override
            public int size()
            {
                return integers.size();
            }
        };
    }

    /** " name=[v0, v1] ..." for every list that holds a value, in a fixed order; "" when there is none. */
    public String describeValues()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, StructureModifier<?>> entry : lists.entrySet())
        {
            List<?> values = entry.getValue().getValues();
            if (values.isEmpty())
                continue;
            sb.append(' ').append(entry.getKey()).append("=[");
            for (int i = 0; i < values.size(); i++)
            {
                Object value = values.get(i);
                sb.append(i == 0 ? "" : ", ").append(value instanceof int[] ? Arrays.toString((int[]) value)
                        : value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    @Override
    public String toString()
    {
        return "PacketContainer[type=" + type.name() + "," + describeValues() + "]";
    }
}
