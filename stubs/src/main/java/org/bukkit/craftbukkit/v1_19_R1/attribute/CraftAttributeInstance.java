// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.attribute.CraftAttributeInstance: one attribute value of
// one living entity (base value; no modifiers).
package org.bukkit.craftbukkit.v1_19_R1.attribute;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class CraftAttributeInstance implements AttributeInstance {
    private final Attribute attribute;
    private final double defaultValue;
    private double baseValue;

    public CraftAttributeInstance(Attribute attribute, double defaultValue) {
        this.attribute = attribute;
        this.defaultValue = defaultValue;
        this.baseValue = defaultValue;
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getBaseValue() {
        return baseValue;
    }

    @Override
    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    @Override
    public double getValue() {
        // Returns the bare base value, unlike CraftBukkit, whose getValue also applies the
        // attribute's modifiers.
        return baseValue;
    }

    @Override
    public double getDefaultValue() {
        return defaultValue;
    }
}
