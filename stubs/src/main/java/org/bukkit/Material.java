// Stand-in for the Bukkit API's org.bukkit.Material: the block and item kinds the server knows, with whether a block
// is solid (blocks movement) and the maximum durability of tools and armour.
package org.bukkit;

public enum Material {
    AIR('A'), CAVE_AIR('A'), VOID_AIR('A'),
    STONE('S'), GRASS_BLOCK('S'), DIRT('S'), COBBLESTONE('S'), OAK_PLANKS('S'), OAK_LOG('S'), BEDROCK('S'), SAND('S'),
    GRAVEL('S'), GLASS('S'), OBSIDIAN('S'), DIAMOND_BLOCK('S'), IRON_BLOCK('S'), GOLD_BLOCK('S'), BARRIER('S'),
    ICE('S'), PACKED_ICE('S'), BLUE_ICE('S'), SNOW_BLOCK('S'), SOUL_SAND('S'), FARMLAND('S'), SLIME_BLOCK('S'),
    HONEY_BLOCK('S'), CACTUS('S'), TNT('S'), CHEST('S'), HOPPER('S'), ANVIL('S'), ENCHANTING_TABLE('S'), BAMBOO('S'),
    PISTON('S'), STICKY_PISTON('S'), PISTON_HEAD('S'), MOVING_PISTON('N'), OBSERVER('S'), REDSTONE_BLOCK('S'),
    STONE_SLAB('S'), OAK_SLAB('S'), OAK_STAIRS('S'), OAK_FENCE('S'), NETHER_BRICK_FENCE('S'), OAK_FENCE_GATE('S'),
    COBBLESTONE_WALL('S'), WHITE_CARPET('S'), BLACK_CARPET('S'), RED_CARPET('S'), WHITE_BED('S'), RED_BED('S'),
    BLACK_BED('S'), WHITE_STAINED_GLASS_PANE('S'), BLACK_STAINED_GLASS_PANE('S'), ORANGE_STAINED_GLASS_PANE('S'),
    RED_STAINED_GLASS_PANE('S'), LIME_STAINED_GLASS_PANE('S'), GLASS_PANE('S'), IRON_BARS('S'), SHULKER_BOX('S'),
    COBWEB('N'), LADDER('N'), VINE('N'), SCAFFOLDING('N'), SUGAR_CANE('N'), BAMBOO_SAPLING('N'), LILY_PAD('N'), SNOW('N'),
    TWISTING_VINES('N'), TWISTING_VINES_PLANT('N'), WEEPING_VINES('N'), WEEPING_VINES_PLANT('N'), END_PORTAL('N'),
    NETHER_PORTAL('N'), LEVER('N'), REDSTONE_TORCH('N'), REDSTONE_WIRE('N'), REPEATER('N'), COMPARATOR('N'), TORCH('N'),
    RAIL('N'), POWERED_RAIL('N'), DETECTOR_RAIL('N'), ACTIVATOR_RAIL('N'), TALL_GRASS('N'), GRASS('N'), FIRE('N'),
    WATER('L'), LAVA('L'), BUBBLE_COLUMN('L'),
    FEATHER('I'), FIREWORK_ROCKET('I'), WATER_BUCKET('I'), LAVA_BUCKET('I'), BUCKET('I'), STICK('I'), ARROW('I'),
    PAPER('I'), BOOK('I'), COMPASS('I'), CLOCK('I'), ENDER_PEARL('I'), GOLDEN_APPLE('I'), BONE_MEAL('I'),
    LIME_DYE('I'), GRAY_DYE('I'), RED_DYE('I'), NAME_TAG('I'), PLAYER_HEAD('S'),
    WOODEN_SWORD(59), STONE_SWORD(131), IRON_SWORD(250), GOLDEN_SWORD(32), DIAMOND_SWORD(1561), NETHERITE_SWORD(2031),
    DIAMOND_AXE(1561), DIAMOND_PICKAXE(1561), IRON_PICKAXE(250), BOW(384), FISHING_ROD(64), SHIELD(336),
    LEATHER_BOOTS(65), IRON_HELMET(165), IRON_CHESTPLATE(240), IRON_LEGGINGS(225), IRON_BOOTS(195),
    DIAMOND_HELMET(363), DIAMOND_CHESTPLATE(528), DIAMOND_LEGGINGS(495), DIAMOND_BOOTS(429), ELYTRA(432);

    private final char kind;
    private final short maxDurability;

    Material(char kind) {
        this.kind = kind;
        this.maxDurability = 0;
    }

    Material(int maxDurability) {
        this.kind = 'I';
        this.maxDurability = (short) maxDurability;
    }

    public boolean isBlock() {
        return kind != 'I';
    }

    public boolean isItem() {
        return kind != 'L' && this != CAVE_AIR && this != VOID_AIR && this != MOVING_PISTON && this != PISTON_HEAD
                && !name().endsWith("_PLANT") && this != END_PORTAL && this != NETHER_PORTAL && this != FIRE
                && this != REDSTONE_WIRE && this != BUBBLE_COLUMN;
    }

    public boolean isAir() {
        return kind == 'A';
    }

    /** True for blocks that block movement (what the server's collision uses). */
    public boolean isSolid() {
        return kind == 'S';
    }

    public boolean isOccluding() {
        return kind == 'S' && !name().contains("GLASS") && !name().contains("CARPET") && !name().contains("FENCE")
                && !name().contains("BED") && !name().contains("SLAB") && !name().contains("STAIRS") && !name().contains("PISTON_HEAD");
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public int getMaxStackSize() {
        // The game stacks an empty BUCKET and an ENDER_PEARL to 16 and a SHULKER_BOX to 1. This
        // rule gives all three 64.
        return maxDurability > 0 || name().endsWith("_BUCKET") || name().endsWith("_BED") ? 1 : 64;
    }

    public static Material getMaterial(String name) {
        try {
            // valueOf throws NullPointerException on a null name, where Bukkit's lookup gives
            // null.
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Material matchMaterial(String name) {
        // Bukkit strips only a leading lower-case minecraft: prefix before upper-casing. Here the
        // name is upper-cased first, so "Minecraft:stone" also gives STONE.
        String key = name.toUpperCase(java.util.Locale.ROOT).replace("MINECRAFT:", "").replaceAll("\\s+", "_").replaceAll("\\W", "");
        return getMaterial(key);
    }
}
