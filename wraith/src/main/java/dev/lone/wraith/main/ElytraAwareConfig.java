/*
 * Adds one flag, read from the hack's own section, that lets a scanner skip players who have an
 * elytra equipped.
 */
package dev.lone.wraith.main;

public class ElytraAwareConfig extends ViolationConfig {
    boolean disableIfElytra;

    public ElytraAwareConfig(ConfigFile config, String name) {
        super(config, name);
        this.disableIfElytra = config.getHackSection("hacks." + name).getBoolean("disable-if-has-elytra-equipped");
    }

    public boolean disablesOnElytra() {
        return disableIfElytra;
    }
}
