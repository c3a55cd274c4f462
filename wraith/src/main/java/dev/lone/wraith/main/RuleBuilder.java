package dev.lone.wraith.main;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mod settings to send in a RuleMessage, by mod name.
 */
public class RuleBuilder
{
    private final Map<String, RuleNode> rules = new LinkedHashMap<>();

    public RuleBuilder addRule(String mod, RuleNode node)
    {
        rules.put(mod, node);
        return this;
    }

    public Map<String, RuleNode> getRules()
    {
        return rules;
    }
}
