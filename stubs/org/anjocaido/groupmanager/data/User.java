package org.anjocaido.groupmanager.data;

import standin.PermissionsFile;

/** Stand-in for GroupManager's User. */
public class User {
    private final PermissionsFile file;
    private final String name;

    public User(PermissionsFile file, String name) {
        this.file = file;
        this.name = name;
    }

    /** The main group, the first listed. */
    public String getGroupName() {
        return file.groups(name).get(0);
    }

    /** On the user itself. */
    public boolean hasSamePermissionNode(String node) {
        return file.userHas(name, node);
    }

    public Group getGroup() {
        return new Group(file, getGroupName());
    }
}
