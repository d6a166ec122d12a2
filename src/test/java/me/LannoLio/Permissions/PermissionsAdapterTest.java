package me.LannoLio.Permissions;

import static me.LannoLio.HelpPages.ServerRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import me.LannoLio.HelpPages.ServerRun;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PermissionsAdapterTest {
    @TempDir
    Path folder;

    /** Each group's page 2 shows the group's name. */
    @BeforeEach
    void configAndPermissions() throws Exception {
        // Group vip|builder matches a sender whose groups are joined as vip and builder. The (op)
        // group catches the console, which no plug-in gives a group.
        write(folder, "plugins/HelpPages/config.txt",
                "[[group vip", " 2=>vip", "]]", "[[group builder", " 2=>builder", "]]", "[[group vip|builder", " 2=>both", "]]",
                "[[group admins", " 2=>admins", "]]", "[[group default", " 2=>default", "]]", "[[group (op)", " 2=>op", "]]",
                "[[page vip", "vip", "]]", "[[page builder", "builder", "]]", "[[page both", "vip|builder", "]]",
                "[[page admins", "admins", "]]", "[[page default", "default", "]]", "[[page op", "op", "]]");
        for (String plugin : new String[] {"PermissionsEx", "Permissions", "GroupManager"}) {
            write(folder, "plugins/" + plugin + "/permissions.yml", "groups:", "  admins: [HelpPages.setgroup]", "users:",
                    "  Steve: {groups: [vip, builder]}", "  Alex: {groups: [builder, admins]}",
                    "  Bob: {permissions: [HelpPages.setgroup]}", "  Dan: {groups: [admins]}");
        }
    }

    private String type(String plugin, String... lines) throws Exception {
        ServerRun server = new ServerRun(folder, plugin);
        // Startup must log the named plug-in as detected, or the answers would come from the OP
        // fall-back.
        assertTrue(server.type().contains("INFO: HelpPages: " + plugin + " detected\n"));
        return server.type(lines);
    }

    @Test
    void permissionsExJoinsAllGroupsAndGrantsThroughAnyOfThem() throws Exception {
        // Steve's groups join to vip|builder. Alex is granted @vip through admins, his second
        // group. Steve lacks the node, so @admins gives his own page.
        assertEquals("[Steve] vip|builder\n[Carl] default\n[Alex] vip\n[Bob] vip\n[Steve] vip|builder\n",
                type("PermissionsEx", "Steve: help 2", "Carl: help 2", "Alex: help 2@vip", "Bob: help 2@vip", "Steve: help 2@admins"));
    }

    @Test
    void permissionsUsesTheMainGroupAndGrantsThroughAnyGroup() throws Exception {
        assertEquals("[Steve] vip\n[Carl] default\n[Alex] vip\n[Bob] vip\n[Steve] vip\n",
                type("Permissions", "Steve: help 2", "Carl: help 2", "Alex: help 2@vip", "Bob: help 2@vip", "Steve: help 2@admins"));
    }

    @Test
    void groupManagerGrantsThroughTheUserOrItsMainGroupOnly() throws Exception {
        // Dan is granted @vip because admins is his main group. Alex holds admins only second, so
        // he is refused and sees builder.
        assertEquals("[Steve] vip\n[Carl] default\n[Dan] vip\n[Bob] vip\n[Alex] builder\n",
                type("GroupManager", "Steve: help 2", "Carl: help 2", "Dan: help 2@vip", "Bob: help 2@vip", "Alex: help 2@vip"));
    }

    @Test
    void detectsPermissionsExThenPermissionsThenGroupManagerAndTheConsoleGoesByOp() throws Exception {
        // The plug-ins are named in the reverse order, yet PermissionsEx is chosen, so detection
        // follows a fixed preference and not the order of enabling.
        ServerRun server = new ServerRun(folder, "GroupManager", "Permissions", "PermissionsEx");
        assertTrue(server.type().contains("INFO: HelpPages: PermissionsEx detected\n"));
        // The console has no plug-in user and is an op, so it gets the (op) page.
        assertEquals("[Steve] vip|builder\n[CONSOLE] op\n", server.type("Steve: help 2", "help 2"));
        server = new ServerRun(folder, "GroupManager", "Permissions");
        assertTrue(server.type().contains("INFO: HelpPages: Permissions detected\n"));
        assertEquals("[Alex] vip\n", server.type("Alex: help 2@vip"));
    }
}
