/*
 * Loads the killaura hack's violation settings plus an all-mobs flag, and keeps the entity types
 * that the killaura sampler measures aim against.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.EntityType;

public class KillauraConfig extends ViolationConfig {
    boolean allMobs;
    private static List entityTypes = Arrays.asList(
            EntityType.PLAYER,
            EntityType.ZOMBIE,
            EntityType.ENDERMAN,
            EntityType.SKELETON
    );

    public KillauraConfig(ConfigFile config, String name) {
        super(config, name);
        this.allMobs = section.getBoolean("mobs.all-mobs", true);
        // The list is static, so building any instance with the player-only option enabled narrows
        // it for every reader, and nothing here widens it again.
        if(Main.detectionsConfig.isEnabled("killaura-check-only-players")) entityTypes = Arrays.asList(EntityType.PLAYER);
    }

    public boolean isAllMobs() {
        return allMobs;
    }

    public static List getEntityTypes() {
        return entityTypes;
    }
}
