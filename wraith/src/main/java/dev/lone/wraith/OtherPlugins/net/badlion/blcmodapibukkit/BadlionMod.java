/*
 * Holds one mod entry: a disabled flag fixed by the constructor and an extra-data JSON object that
 * always starts empty.
 */
package dev.lone.wraith.OtherPlugins.net.badlion.blcmodapibukkit;

import com.google.gson.JsonObject;

public class BadlionMod
{
    private boolean disabled;
    private JsonObject extra_data;
    public BadlionMod(boolean disabled)
    {
        this.disabled = disabled;
        this.extra_data = new JsonObject();
    }
}
