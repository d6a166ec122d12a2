package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in for the Bukkit API's JavaPlugin: the server hands each plug-in itself and its description through init. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;

    public void init(Server server, PluginDescriptionFile description) {
        this.server = server;
        this.description = description;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Server getServer() {
        return server;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** False makes the server show the command's usage. */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
