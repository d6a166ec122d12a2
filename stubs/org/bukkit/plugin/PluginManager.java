package org.bukkit.plugin;

/** Stand-in for the Bukkit API's PluginManager: the loaded plug-ins. */
public interface PluginManager {
    Plugin[] getPlugins();

    /** The plug-in of that name, or null when none is loaded. */
    Plugin getPlugin(String name);
}
