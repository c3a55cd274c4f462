/*
 * Serialises a RuleBuilder's map from mod name to RuleNode. write emits the mod count, then each
 * mod's name, its enabled flag and its property pairs, in the map's iteration order. read rebuilds
 * the same structure into the builder this message holds.
 */
package dev.lone.wraith.main;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;

/**
 * Sets Lunar mods (a disabled mod cannot be used). Wire: count, then per mod its name, enabled,
 * a count and the property name/value strings.
 */
public class RuleMessage extends LunarMessage
{
    private final RuleBuilder rules;

    /**
     * Decoding starts from an empty builder, which read then fills.
     */
    RuleMessage()
    {
        this(new RuleBuilder());
    }

    public RuleMessage(RuleBuilder rules)
    {
        this.rules = rules;
    }

    public Map<String, RuleNode> getRules()
    {
        return rules.getRules();
    }

    @Override
    protected void write(ByteBuf buf)
    {
        writeVarInt(buf, getRules().size());
        getRules().forEach((mod, node) -> {
            writeString(buf, mod);
            buf.writeBoolean(node.isEnabled());
            writeVarInt(buf, node.getProperties().size());
            node.getProperties().forEach((key, value) -> {
                writeString(buf, key);
                writeString(buf, value);
            });
        });
    }

    @Override
    protected void read(ByteBuf buf)
    {
        int size = readVarInt(buf);
        for (int i = 0; i < size; i++)
        {
            String mod = readString(buf);
            boolean enabled = buf.readBoolean();
            // Decoded properties go into a HashMap, so the order in which the sender wrote them is
            // not kept.
            Map<String, String> properties = new HashMap<>();
            int count = readVarInt(buf);
            for (int j = 0; j < count; j++)
            {
                // Java evaluates arguments left to right, so the first string read is the key and
                // the second is the value, matching write.
                properties.put(readString(buf), readString(buf));
            }
            // A mod name seen twice keeps only its last node, because addRule puts into a map.
            rules.addRule(mod, new RuleNode(enabled, properties));
        }
    }
}
