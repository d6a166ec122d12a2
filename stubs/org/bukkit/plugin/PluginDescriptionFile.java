package org.bukkit.plugin;

import java.util.Map;

/** Stand-in for the Bukkit API's PluginDescriptionFile: a plug-in's plugin.yml as the YAML parser reads it. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getVersion() {
        return (String) yaml.get("version");
    }

    public String getDescription() {
        return (String) yaml.get("description");
    }

    /** Command name to its details (usage, description), in file order; null when none is declared. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.get("commands");
    }
}
