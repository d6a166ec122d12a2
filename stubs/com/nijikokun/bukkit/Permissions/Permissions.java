package com.nijikokun.bukkit.Permissions;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.PermissionsFile;

/** Stand-in for the Permissions plug-in: groups and users from plugins/Permissions/permissions.yml, the same in every world. */
public class Permissions extends JavaPlugin {
    private PermissionHandler handler;

    @Override
    public void onEnable() {
        handler = new PermissionHandler(new PermissionsFile(getDescription().getName()));
    }

    public PermissionHandler getHandler() {
        return handler;
    }

    public static class PermissionHandler {
        private final PermissionsFile file;

        PermissionHandler(PermissionsFile file) {
            this.file = file;
        }

        /** The user's main group. */
        public String getGroup(String world, String name) {
            // getGroup ignores its world argument, whereas the real Permissions plug-in keeps
            // groups per world.
            return file.groups(name).get(0);
        }

        public boolean has(Player player, String permission) {
            return file.has(player.getName(), permission);
        }
    }
}
