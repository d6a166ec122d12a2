package org.anjocaido.groupmanager;

import org.anjocaido.groupmanager.data.User;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.PermissionsFile;

/** Stand-in for the GroupManager plug-in: groups and users from plugins/GroupManager/permissions.yml, the same in every world. */
public class GroupManager extends JavaPlugin {
    private PermissionsFile file;

    @Override
    public void onEnable() {
        file = new PermissionsFile(getDescription().getName());
    }

    public WorldsHolder getWorldsHolder() {
        return new WorldsHolder();
    }

    public class WorldsHolder {
        public WorldData getWorldData(Player player) {
            // The player is ignored here, whereas real GroupManager returns the data for the
            // player's world.
            return new WorldData();
        }
    }

    public class WorldData {
        public User getUser(String name) {
            return new User(file, name);
        }
    }
}
