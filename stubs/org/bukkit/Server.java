package org.bukkit;

import org.bukkit.plugin.PluginManager;

/** Stand-in for the Bukkit API's Server. */
public interface Server {
    PluginManager getPluginManager();
}
