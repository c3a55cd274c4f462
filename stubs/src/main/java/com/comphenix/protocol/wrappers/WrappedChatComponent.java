// Stand-in for ProtocolLib's com.comphenix.protocol.wrappers.WrappedChatComponent: a chat text in the game's
// JSON form.
package com.comphenix.protocol.wrappers;

import com.google.gson.JsonObject;

public class WrappedChatComponent
{
    private final String json;

    private WrappedChatComponent(String json)
    {
        this.json = json;
    }

    public static WrappedChatComponent fromText(String text)
    {
        JsonObject object = new JsonObject();
        object.addProperty("text", text);
        return new WrappedChatComponent(object.toString());
    }

    public String getJson()
    {
        return json;
    }

    @Override
    public String toString()
    {
        return json;
    }
}
