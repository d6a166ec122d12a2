package me.LannoLio.HelpPages;

import static me.LannoLio.HelpPages.ServerRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpPagesTest {
    @TempDir
    Path folder;

    /**
     * Each argument is one config line, and calling this again overwrites the whole file.
     */
    private void config(String... lines) throws Exception {
        write(folder, "plugins/HelpPages/config.txt", lines);
    }

    @Test
    void logsEnableThePermissionSystemAndDisable() throws Exception {
        // No permission plug-in is named, so the third log line reports the fall-back to OP.
        ServerRun server = new ServerRun(folder);
        assertEquals("INFO: HelpPages 1.0 enabled\nINFO: Help Pages reloaded.\n"
                + "INFO: HelpPages: Permission system not detected, defaulting to OP\n", server.type());
        assertEquals("INFO: HelpPages 1.0 disabled", server.stop());
    }

    @Test
    void firstStartWritesTheSampleConfigWithEveryPluginsCommands() throws Exception {
        // GroupManager is enabled before HelpPages and declares no commands, so the sample config
        // lists it as an empty section ahead of HelpPages' own /help line.
        new ServerRun(folder, "GroupManager").stop();
        String config = Files.readString(folder.resolve("plugins/HelpPages/config.txt"));
        assertTrue(config.contains("\nunknownpage=Unknown Help Page. Start with /help.\n"));
        assertTrue(config.contains("\n[[group Administrators,(OP)\n   =>AdminPage1\n"));
        assertTrue(config.endsWith("\n### GroupManager\n### HelpPages\n/help [page] - Shows help\n"));
    }

    @Test
    void showsThePageThatTheSendersGroupNamesForTheSelector() throws Exception {
        // The console and ops fall into the Administrators,(OP) group and everyone else into *.
        // The empty selector serves plain /help, and "two words" is later matched by "  Two
        // Words", so case and repeated spaces don't matter.
        config("[[group Administrators,(OP)", "   =>Admin", "  2=>Two", "  two words=>Words", "]]",
                "[[group *", "   =>User", "  2=>Two", "]]",
                "[[page Admin", "admin", "]]", "[[page User", "user", "]]",
                "[[page Two", "two", "]]", "[[page Words", "words", "]]");
        // Alex is an op, so his /help gets the Admin page, while Steve's gets the User page.
        write(folder, "ops.txt", "Alex");
        ServerRun server = new ServerRun(folder);
        server.type();
        assertEquals("[CONSOLE] admin\n[CONSOLE] two\n[CONSOLE] words\n[Steve] user\n[Steve] two\n[Alex] admin\n",
                server.type("help", "help 2", "help  Two   Words", "Steve: help", "Steve: help 2", "Alex: help"));
    }

    @Test
    void fillsInColoursAndVariablesAndWrapsLongLines() throws Exception {
        // Motto is a variable of the * group, and its value is inserted as written, with its
        // colour code and {name} left alone.
        config("[[group *", "   =>Text", "  Motto=Be &c {name}", "]]",
                "[[page Text", "&c&&&F{name} {displayname} {pos} {pos.x}/{pos.y}/{pos.z}",
                "{world} {health} {Group} {motto} [{x}] {not a var}",
                "abcd abcd abcd abcd abcd abcd abcd abcd abcd abcd abcd abcd abcd", "]]");
        ServerRun server = new ServerRun(folder);
        server.type();
        assertEquals("[Steve] \u00A7c&\u00A7fSteve Steve 1.0, 64.0, 1.0 1.0/64.0/1.0\n"
                + "[Steve] world 20 (user) Be &c {name} [] {not a var}\n"
                + "[Steve] abcd abcd abcd abcd abcd abcd abcd abcd abcd abcd abcd abcd\n"
                + "[Steve] abcd\n", server.type("Steve: help"));
    }

    @Test
    void answersTheUnknownPageMessageThatTheConfigSets() throws Exception {
        // Only the first = splits a key from its value, so "No page=here" stays whole.
        config("[[messages", "unknownpage=&cNo page=here", "reloaded=Pages read", "]]",
                "[[group vip", "  2=>Two", "]]", "[[group *", "   =>Missing", "]]", "[[page Two", "two", "]]");
        ServerRun server = new ServerRun(folder);
        assertTrue(server.type().contains("INFO: Pages read\n"));
        // No rule for the selector, a rule naming no page, and a group without that rule.
        assertEquals("[CONSOLE] \u00A7cNo page=here\n".repeat(3), server.type("help 9", "help", "help 3@vip"));
    }

    @Test
    void showsAnotherGroupsPageOnlyToOps() throws Exception {
        config("[[group vip", "  2=>Vip", "]]", "[[group *", "  2=>Own", "]]",
                "[[page Vip", "vip", "]]", "[[page Own", "own", "]]");
        write(folder, "ops.txt", "Alex");
        ServerRun server = new ServerRun(folder);
        server.type();
        // Spaces and case after @ are ignored, so "@ V I P" names vip. Steve is no op, so he gets
        // his own group's page instead.
        assertEquals("[CONSOLE] vip\n[Alex] vip\n[Steve] own\n",
                server.type("help 2@vip", "Alex: help 2 @ V I P", "Steve: help 2@vip"));
    }

    @Test
    void rereadsTheConfigOnlyWhenItChanges() throws Exception {
        config("[[group *", "   =>Page", "]]", "[[page Page", "first", "]]");
        ServerRun server = new ServerRun(folder);
        server.type();
        assertEquals("[CONSOLE] first\n[CONSOLE] first\n", server.type("help", "help"));
        config("[[group *", "   =>Page", "]]", "[[page Page", "second", "]]");
        // The rewrite is noticed on the next command, which logs the reload before it answers.
        assertEquals("INFO: Help Pages reloaded.\n[CONSOLE] second\n", server.type("help"));
    }

    @Test
    void withoutAConfigFolderLogsNoconfigAndAnswersUnknownPage() throws Exception {
        // With no lines, write creates an empty file named plugins/HelpPages, so no folder of that
        // name exists.
        write(folder, "plugins/HelpPages");
        ServerRun server = new ServerRun(folder);
        assertTrue(server.type().contains("\nINFO: Configuration file not found.\n"));
        assertTrue(server.type("help").endsWith("\n[CONSOLE] Unknown Help Page. Start with /help.\n"));
    }

    @Test
    void readsBlocksAndMatchesGroupSetsInFileOrder() throws Exception {
        // Worked: text outside blocks and the stray ]] are ignored. The two vip blocks have the
        // same names apart from case and spaces, and the later one's rule 1 gives New, not Old. A
        // page block ends at the first ]], so "[[page Inner" is text, and the second New block
        // adds its lines to the first. "page2" finds "Page 2", and "*" comes before "late", so
        // @late gets Star.
        config("Text outside blocks, and a stray", "]]",
                "[[group Moderators, VIP", "  1=>Old", "]]",
                "[[group mod", "   =>Mod", "]]",
                "[[group moderators,vip", "  1=>New", "  2=>page2", "]]",
                "[[group *", "   =>Star", "]]",
                "[[group late", "   =>Late", "]]",
                "[[page New", "[[page Inner", "]]", "[[page New", "", "  indented", "]]",
                "[[page Page 2", "two", "]]", "[[page Mod", "mod", "]]", "[[page Star", "star", "]]");
        ServerRun server = new ServerRun(folder);
        server.type();
        assertEquals("[CONSOLE] [[page Inner\n[CONSOLE] \n[CONSOLE]   indented\n[CONSOLE] two\n[CONSOLE] mod\n[CONSOLE] star\n",
                server.type("help 1@vip", "help 2@VIP", "help @mod", "help @late"));
    }
}
