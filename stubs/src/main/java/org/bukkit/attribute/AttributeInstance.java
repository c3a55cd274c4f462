// Stand-in for the Bukkit API's org.bukkit.attribute.AttributeInstance: one attribute of one entity (no modifiers
// are modelled, so the value is the base value).
package org.bukkit.attribute;

public interface AttributeInstance
{
    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    double getValue();

    double getDefaultValue();
}
