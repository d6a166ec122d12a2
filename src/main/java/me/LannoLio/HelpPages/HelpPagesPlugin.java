/*
 * Bukkit plugin that answers /help. On enable it builds and loads the configuration; for each
 * /help it reloads the file if it changed, turns the arguments into a selector and a group, and
 * asks the configuration to show the page, sending the unknownpage message when that fails.
 */
package me.LannoLio.HelpPages;

import java.io.File;
import java.util.logging.Logger;

import me.LannoLio.Permissions.PermissionsAdapter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class HelpPagesPlugin extends JavaPlugin {

    static String configDir = "plugins"+File.separator+"HelpPages";
    static String configName = "config.txt";
    Logger log = Logger.getLogger("Minecraft");
    HelpPagesConfiguration config;
    PermissionsAdapter pAdapter;

    @Override
    public void onEnable() {
        log.info("HelpPages " + this.getDescription().getVersion() + " enabled");
        loadConfiguration();
        pAdapter = new PermissionsAdapter(this, log, "HelpPages:");
    }

    @Override
    public void onDisable() {
        log.info("HelpPages " + this.getDescription().getVersion() + " disabled");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        try {
            if (!command.getName().equalsIgnoreCase("help")) {
                return false;
            }

            return cmdHelp(sender, args);

        } catch (Exception err) {
            err.printStackTrace();
        }

        return false;
    }

    private boolean cmdHelp(CommandSender sender, String[] args) {

        // Reloading here lets edits to the file apply without a restart.
        this.config.load();

        String selector = "";
        for (String arg : args) {
            selector += " " + arg;
        }

        // Arguments are joined and normalised like selectors in the file, e.g. "/help 2 @ Mod VIP"
        // gives "2 @ mod vip", which becomes selector "2" and, with HelpPages.setgroup, group
        // "modvip". Without that permission the @ part is still dropped and the sender's own group
        // is used.
        selector = selector.replaceAll(" +", " ").trim().toLowerCase();
        String group = pAdapter.getGroup(sender);
        if (selector.indexOf("@")>-1)
        {
            String[] elements = selector.split("@", 2);
            selector = elements[0].trim();
            if (pAdapter.hasPermissionOrIsOp(sender, "HelpPages.setgroup")) {
                group = elements[1].replace(" ", "");
            }
        }

        if (!this.config.showHelp(sender, group, selector))
        {
            sender.sendMessage(this.config.getMessage("unknownpage"));
        }

        // True after any help request, since failures are reported with the unknownpage message.
        return true;
    }

    private void loadConfiguration() {
        this.config = new HelpPagesConfiguration(this, configDir, configName, log, this.getServer().getPluginManager());
        this.config.load();
    }
}
