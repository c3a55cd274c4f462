// Stand-in for the Bukkit API's org.bukkit.plugin.PluginDescriptionFile: the contents of a plugin.yml (name, main,
// version, commands, permissions, depend/softdepend/loadbefore), read with snakeyaml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private String name;
    private String main;
    private String version;
    private String description;
    private String apiVersion;
    private List<String> authors = new ArrayList<>();
    private List<String> depend = new ArrayList<>();
    private List<String> softDepend = new ArrayList<>();
    private List<String> loadBefore = new ArrayList<>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private List<Permission> permissions = new ArrayList<>();
    private PermissionDefault defaultPerm = PermissionDefault.OP;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        loadMap(asMap(new Yaml().load(stream)));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        loadMap(asMap(new Yaml().load(reader)));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName.replace(' ', '_');
        this.version = pluginVersion;
        this.main = mainClass;
    }

    private static Map<?, ?> asMap(Object object) throws InvalidDescriptionException {
        if (object instanceof Map)
            return (Map<?, ?>) object;
        throw new InvalidDescriptionException(object + " is not properly structured.");
    }

    @SuppressWarnings("unchecked")
    private void loadMap(Map<?, ?> map) throws InvalidDescriptionException {
        if (map.get("name") == null)
            throw new InvalidDescriptionException("name is not defined");
        name = map.get("name").toString();
        if (!name.matches("^[A-Za-z0-9 _.-]+$"))
            throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        name = name.replace(' ', '_');
        if (map.get("version") == null)
            throw new InvalidDescriptionException("version is not defined");
        version = map.get("version").toString();
        if (map.get("main") == null)
            throw new InvalidDescriptionException("main is not defined");
        main = map.get("main").toString();
        if (main.startsWith("org.bukkit."))
            throw new InvalidDescriptionException("main may not be within the org.bukkit namespace");
        if (map.get("description") != null)
            description = map.get("description").toString();
        if (map.get("api-version") != null)
            apiVersion = map.get("api-version").toString();
        // Unlike Bukkit, which keeps author names as written, this stub also turns spaces in
        // authors into underscores.
        authors = stringList(map.get("authors"));
        if (map.get("author") != null)
            authors.add(0, map.get("author").toString());
        // A single non-list value becomes a one-element list here, whereas Bukkit rejects a
        // non-list depend, softdepend or loadbefore as being of the wrong type.
        depend = stringList(map.get("depend"));
        softDepend = stringList(map.get("softdepend"));
        loadBefore = stringList(map.get("loadbefore"));
        if (map.get("commands") instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                // A command whose value is not a map gets empty properties here, where Bukkit
                // throws InvalidDescriptionException.
                if (e.getValue() instanceof Map)
                    for (Map.Entry<?, ?> p : ((Map<?, ?>) e.getValue()).entrySet())
                        props.put(p.getKey().toString(), p.getValue());
                commands.put(e.getKey().toString(), props);
            }
        if (map.get("default-permission") != null) {
            defaultPerm = PermissionDefault.getByName(map.get("default-permission").toString());
            if (defaultPerm == null)
                throw new InvalidDescriptionException("default-permission is not a valid choice");
        }
        if (map.get("permissions") instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("permissions")).entrySet()) {
                Map<?, ?> data = e.getValue() instanceof Map ? (Map<?, ?>) e.getValue() : Collections.emptyMap();
                // Permissions are built eagerly here and one bad entry fails the whole file;
                // Bukkit builds them on the first getPermissions call and logs and skips bad ones.
                try {
                    permissions.add(Permission.loadPermission(e.getKey().toString(), data, defaultPerm));
                } catch (IllegalArgumentException ex) {
                    throw new InvalidDescriptionException(ex, "Invalid permission " + e.getKey());
                }
            }
    }

    private static List<String> stringList(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof Iterable)
            for (Object o : (Iterable<?>) value)
                list.add(o.toString().replace(' ', '_'));
        else if (value != null)
            list.add(value.toString().replace(' ', '_'));
        return list;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public String getAPIVersion() {
        return apiVersion;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public List<String> getLoadBefore() {
        return loadBefore;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public PermissionDefault getPermissionDefault() {
        return defaultPerm;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
