/*
 * Answers a group's node checks from the permissions file.
 */
package org.anjocaido.groupmanager.data;

import standin.PermissionsFile;

/** Stand-in for GroupManager's Group. */
public class Group {
    private final PermissionsFile file;
    private final String name;

    public Group(PermissionsFile file, String name) {
        this.file = file;
        this.name = name;
    }

    public boolean hasSamePermissionNode(String node) {
        return file.groupHas(name, node);
    }
}
