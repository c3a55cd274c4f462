// Stand-in for the Bukkit API's org.bukkit.entity.EntityType: the kinds of entity the server spawns.
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    DROPPED_ITEM("item", false), ARROW("arrow", false), ARMOR_STAND("armor_stand", true), BOAT("boat", false),
    MINECART("minecart", false), HORSE("horse", true), PIG("pig", true), COW("cow", true), SHEEP("sheep", true),
    VILLAGER("villager", true), ZOMBIE("zombie", true), SKELETON("skeleton", true), CREEPER("creeper", true),
    SPIDER("spider", true), ENDERMAN("enderman", true), PLAYER("player", true), UNKNOWN(null, false);

    private final String name;
    private final boolean living;

    EntityType(String name, boolean living) {
        this.name = name;
        this.living = living;
    }

    @Deprecated
    public String getName() {
        return name;
    }

    public boolean isAlive() {
        return living;
    }

    /**
     * Only PLAYER and UNKNOWN count as not spawnable in this stub, so DROPPED_ITEM gives true
     * here, while Bukkit reports it as not spawnable.
     */
    public boolean isSpawnable() {
        return this != PLAYER && this != UNKNOWN;
    }

    @Deprecated
    public static EntityType fromName(String name) {
        if (name == null)
            return null;
        for (EntityType type : values())
            if (name.toLowerCase(Locale.ROOT).equals(type.name))
                return type;
        return null;
    }
}
