package ru.tehkode.permissions.bukkit;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.PermissionsFile;

/** Stand-in for the PermissionsEx plug-in: groups and users from plugins/PermissionsEx/permissions.yml. */
public class PermissionsEx extends JavaPlugin {
    private static PermissionManager manager;

    @Override
    public void onEnable() {
        manager = new PermissionManager(new PermissionsFile(getDescription().getName()));
    }

    public static PermissionManager getPermissionManager() {
        return manager;
    }

    public static class PermissionManager {
        private final PermissionsFile file;

        PermissionManager(PermissionsFile file) {
            this.file = file;
        }

        public PermissionUser getUser(String name) {
            return new PermissionUser(file.groups(name));
        }

        public boolean has(Player player, String permission) {
            // Only exact node strings match here, whereas real PermissionsEx also matches wildcard
            // and regex nodes.
            return file.has(player.getName(), permission);
        }
    }

    public static class PermissionUser {
        private final List<String> groups;

        PermissionUser(List<String> groups) {
            this.groups = groups;
        }

        public String[] getGroupsNames() {
            return groups.toArray(new String[0]);
        }
    }
}
