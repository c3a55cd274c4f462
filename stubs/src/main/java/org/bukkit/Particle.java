// Stand-in for the Bukkit API's org.bukkit.Particle: particle kinds and the data type each one takes.
package org.bukkit;

/**
 * Only seven particle kinds are listed here, whereas Bukkit's Particle enum has many more.
 */
public enum Particle {
    EXPLOSION_NORMAL(Void.class), FLAME(Void.class), CRIT(Void.class), SMOKE_NORMAL(Void.class), HEART(Void.class),
    VILLAGER_HAPPY(Void.class), REDSTONE(DustOptions.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            if (color == null)
                throw new IllegalArgumentException("color");
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }
    }
}
