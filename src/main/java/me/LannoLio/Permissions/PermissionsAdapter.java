/*
 * Picks one installed permission plugin when constructed and sends every group lookup and
 * permission check to it. The constructor runs detection once, so the backend chosen then is used
 * for the object's whole life. Senders that are not players always take the Op path, which only
 * needs isOp(). Each call looks the plugin up again by name rather than keeping a reference.
 */
package me.LannoLio.Permissions;

import com.nijikokun.bukkit.Permissions.Permissions;

import java.util.logging.Logger;

import org.anjocaido.groupmanager.GroupManager;
import org.anjocaido.groupmanager.data.User;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.bukkit.PermissionsEx;

/**
 * Handles permission system interaction with various supported permission
 * plugins.
 * 
 */
public class PermissionsAdapter
{

	JavaPlugin host;
	Logger log;
	String prefix;

	/**
	 * Holds None only until the constructor's detection runs; detection always replaces it with
	 * one of the other four values.
	 */
	PermissionSystem system = PermissionSystem.None;

	public PermissionsAdapter(JavaPlugin host, Logger log, String prefix)
	{
		this.host = host;
		this.log = log;
		this.prefix = prefix;

		this.checkPermissions();
	}

	private void checkPermissions()
	{
		// Detection order: PermissionsEx, Permissions, GroupManager, then OP
		if (getPlugin("PermissionsEx") != null)
		{
			// Each branch returns, so the first plugin found wins; with both PermissionsEx and
			// Permissions loaded, PermissionsEx is chosen.
			this.system = PermissionSystem.PermissionsEx;
			log.info(prefix + " PermissionsEx detected");
			return;
		}

		if (getPlugin("Permissions") != null)
		{
			this.system = PermissionSystem.Permissions;
			log.info(prefix + " Permissions detected");
			return;
		}

		if (getPlugin("GroupManager") != null)
		{
			this.system = PermissionSystem.GroupManager;
			log.info(prefix + " GroupManager detected");
			return;
		}

		// Reached only when none of the three plugin names is registered with the server.
		this.system = PermissionSystem.Op;
		log.info(prefix + " Permission system not detected, defaulting to OP");
	}

	private Plugin getPlugin(String name)
	{
		PluginManager pm = host.getServer().getPluginManager();
		// Returns null when no plugin is registered under that exact name, which is what detection
		// tests for.
		return pm.getPlugin(name);
	}

	/**
	 * Returns the group name of the player if properly permissioned
	 */
	public String getGroup(CommandSender sender)
	{

		PermissionSystem sys = system;

		if (!(sender instanceof Player))
		{
			// The plugin branches cast the sender to Player for its name and world, so any other
			// sender is routed to Op.
			sys = PermissionSystem.Op;
		}

		// Handle availble permissions systems
		String group;
		switch (sys)
		{

			case Permissions:
				Permissions p = (Permissions) getPlugin("Permissions");
				group = p.getHandler().getGroup(((Player) sender).getWorld().getName(), ((Player) sender).getName());
				break;
			case GroupManager:
				GroupManager gm = (GroupManager) getPlugin("GroupManager");
				group = gm.getWorldsHolder().getWorldData((Player) sender).getUser(((Player) sender).getName()).getGroupName();
				break;
			case Op:
				group = sender.isOp() ? "(op)" : "(user)";
				break;
			case PermissionsEx:
				String[] groups = PermissionsEx.getPermissionManager().getUser(((Player) sender).getName()).getGroupsNames();

				// Example: groups {"admin","mod"} builds "|admin|mod", then the substring drops
				// the leading bar to give "admin|mod". An empty array leaves "" and skips the
				// substring.
				group = "";
				for (String g : groups)
				{
					group += "|" + g;
				}
				if (group.length() > 0)
					group = group.substring(1);
				break;

			default:
				// Covers None, which system holds only before detection.
				group = "(user)";

		}
		return group;
	}

	/**
	 * Returns if the player is basically an op, either by permissions or server
	 * OP status
	 */
	public boolean hasPermissionOrIsOp(CommandSender sender, String permission)
	{
		PermissionSystem sys = system;
		if (!(sender instanceof Player))
		{
			sys = PermissionSystem.Op;
		}

		boolean ret = false;

		// Handle available permissions systems
		switch (sys)
		{
			case Permissions:
				ret = ((Permissions) getPlugin("Permissions")).getHandler().has((Player) sender, permission);
				break;
			case GroupManager:
				GroupManager gm = (GroupManager) getPlugin("GroupManager");
				User user = gm.getWorldsHolder().getWorldData((Player) sender).getUser(((Player) sender).getName());
				// Passes if the node is on the user or on the user's group.
				ret = user.hasSamePermissionNode(permission) || user.getGroup().hasSamePermissionNode(permission);
				break;
			case PermissionsEx:
				ret = PermissionsEx.getPermissionManager().has((Player) sender, permission);
				break;
			case Op:
				ret = sender.isOp();
				break;

		}

		// Stays false for None, since this switch has no default branch.
		return ret;
	}

}
