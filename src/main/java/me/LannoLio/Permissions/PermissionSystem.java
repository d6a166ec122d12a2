/*
 * Names each permission backend the adapter can select, plus None and Op.
 */
package me.LannoLio.Permissions;

public enum PermissionSystem
{
	
	None,
	Permissions,
	GroupManager,
	PermissionsEx,
	Op

}
