package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** Stand-in for the Bukkit API's Player, from the API version whose getHealth gave an int. */
public interface Player extends CommandSender {
    String getName();

    String getDisplayName();

    Location getLocation();

    World getWorld();

    int getHealth();
}
