package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Part of the permission plug-in stand-ins: the groups and users that each reads from
 * plugins/&lt;its name&gt;/permissions.yml, for example
 * <pre>
 * groups:
 *   vip: [HelpPages.setgroup]
 * users:
 *   Steve:
 *     groups: [vip, builder]
 *     permissions: [some.node]
 * </pre>
 * A user who is not listed is in group "default" with no nodes of its own.
 */
public class PermissionsFile {
    private final Map<String, List<String>> groups;
    private final Map<String, Map<String, List<String>>> users;

    @SuppressWarnings("unchecked")
    public PermissionsFile(String pluginName) {
        Path file = Paths.get("plugins", pluginName, "permissions.yml");
        Map<String, Object> yaml = null;
        try {
            if (Files.exists(file)) {
                yaml = new Yaml().load(Files.readString(file));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // No file, or an empty one.
        if (yaml == null) {
            yaml = Map.of();
        }
        groups = (Map<String, List<String>>) yaml.getOrDefault("groups", Map.of());
        users = (Map<String, Map<String, List<String>>>) yaml.getOrDefault("users", Map.of());
    }

    /** The user's groups, the main group first. */
    public List<String> groups(String user) {
        List<String> listed = listed(users.getOrDefault(user, Map.of()).get("groups"));
        return listed.isEmpty() ? List.of("default") : listed;
    }

    public boolean userHas(String user, String node) {
        return listed(users.getOrDefault(user, Map.of()).get("permissions")).contains(node);
    }

    public boolean groupHas(String group, String node) {
        return listed(groups.get(group)).contains(node);
    }

    /** On the user or on any of its groups. */
    public boolean has(String user, String node) {
        return userHas(user, node) || groups(user).stream().anyMatch(group -> groupHas(group, node));
    }

    private static List<String> listed(List<String> nodes) {
        return nodes == null ? List.of() : nodes;
    }
}
