// Stand-in for the Bukkit API's org.bukkit.permissions.Permission: a permission node from a plugin.yml, with its
// default and children.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

public class Permission {
    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;
    private final String name;
    private final Map<String, Boolean> children = new LinkedHashMap<>();
    private PermissionDefault defaultValue = DEFAULT_PERMISSION;
    private String description;

    public Permission(String name) {
        this(name, null, null, null);
    }

    public Permission(String name, String description, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name;
        this.description = description == null ? "" : description;
        if (defaultValue != null)
            this.defaultValue = defaultValue;
        if (children != null)
            this.children.putAll(children);
    }

    public String getName() {
        return name;
    }

    public Map<String, Boolean> getChildren() {
        return children;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }

    public void setDefault(PermissionDefault value) {
        this.defaultValue = value;
    }

    public String getDescription() {
        return description;
    }

    /** Builds a permission from its plugin.yml map ("description", "default", "children"). */
    @SuppressWarnings("unchecked")
    public static Permission loadPermission(String name, Map<?, ?> data, PermissionDefault def) {
        PermissionDefault value = def;
        Object d = data.get("default");
        if (d != null) {
            PermissionDefault parsed = PermissionDefault.getByName(d.toString());
            if (parsed == null)
                throw new IllegalArgumentException("'default' key contained unknown value");
            value = parsed;
        }
        Map<String, Boolean> children = new LinkedHashMap<>();
        // A 'children' value of any other type is ignored here, where Bukkit throws; a child
        // mapped to a nested map reads as false, where Bukkit loads it as its own permission and
        // sets the child to true.
        Object c = data.get("children");
        if (c instanceof Map)
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) c).entrySet())
                children.put(e.getKey().toString(), Boolean.valueOf(String.valueOf(e.getValue())));
        else if (c instanceof Iterable)
            for (Object child : (Iterable<Object>) c)
                children.put(child.toString(), true);
        Object desc = data.get("description");
        return new Permission(name, desc == null ? null : desc.toString(), value, children);
    }
}
