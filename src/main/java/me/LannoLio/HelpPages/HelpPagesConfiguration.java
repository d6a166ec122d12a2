/*
 * Reads a text config made of [[messages]], [[group ...]] and [[page ...]] blocks and uses it to
 * answer /help. load() creates the file when it is absent, with sample content and a list of
 * installed plugins' commands, and re-parses it only when its modification time changed. parse()
 * fills the message table, the list of GroupRuleSet objects and the page table, with names in
 * lowercase. showHelp() picks the first group block matching the sender's group, maps the selector
 * to a page and sends each line through expandAndSend(), which fills {variables} and wraps the
 * text.
 */
package me.LannoLio.HelpPages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.TextWrapper;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

class HelpPagesConfiguration {

    /**
     * Matches & followed by one hex digit or a second &; augmentColors turns the digit into a chat
     * color and && into a literal &.
     */
    private Pattern colorMatch = Pattern.compile("&[0-9a-f&]",Pattern.CASE_INSENSITIVE);
    /**
     * Matches {name} where the name holds only letters and dots, e.g. {pos.x}; the captured name
     * is looked up in the variable table.
     */
    private Pattern variableMatch = Pattern.compile("\\{([a-z\\.]+)\\}",Pattern.CASE_INSENSITIVE);

    private HelpPagesPlugin plugin;
    private String configDir;
    private String configName;
    private Logger log;
    private PluginManager pm;

    /**
     * Message texts keyed by lowercase name; rebuilt from the defaults on every parse, so a key
     * removed from the file falls back to its default.
     */
    private Hashtable<String, String> messages;
    /**
     * Group blocks in file order; null until the first parse, which showHelp treats as having no
     * rules. Order matters because showHelp takes the first match.
     */
    private ArrayList<GroupRuleSet> groupRules = null;
    /**
     * Page name in lowercase mapped to its lines, with color codes already converted.
     */
    private Hashtable<String, ArrayList<String>> pages = null;
    /**
     * Timestamp of the last parsed file; -1 forces the next load to parse. File.lastModified()
     * gives 0 for a missing file.
     */
    private long lastLoadModified = -1;

    public HelpPagesConfiguration(HelpPagesPlugin plugin, String configDir, String configName, Logger log, PluginManager pm)
    {
        this.plugin = plugin;
        this.configDir = configDir;
        this.configName = configName;
        this.log = log;
        this.pm = pm;
    }

    /**
     * This runs before every /help, so file edits take effect without a restart. It returns false
     * only when the file is still missing after the create attempt, or could not be read.
     */
    public boolean load() {
        File configFolder = new File(configDir);
        File configFile = new File(configDir + File.separator + this.configName);

        // The folder must exist before create() can write the file into it.
        if(!configFolder.exists())
        {
            configFolder.mkdirs();
        }

        //Create and load config if it doesn't already exist.
        if (!configFile.exists()) {
            try {
                // The defaults go into messages before create() because create() writes that table
                // into the new file's [[messages block.
                this.messages = new Hashtable<String, String>();
                setMessageDefaults(this.messages);
                create(configFile);
            } catch (FileNotFoundException e) {
                this.log.severe(e.toString());
            }
        }

        // An unchanged timestamp means the tables from the last parse are still current. For a
        // missing file both values end up 0 after the first miss, and this then reports false.
        if (lastLoadModified == configFile.lastModified())
        {
            return configFile.exists();
        }
        lastLoadModified = configFile.lastModified();
        
        if (configFile.exists()) {
            this.messages = new Hashtable<String, String>();
            setMessageDefaults(this.messages);
            if (!parse(configFile)) {
                // A read error tries again at the next load, as the timestamp may not change.
                lastLoadModified = -1;
                return false;
            }
            log.info(getMessage("reloaded"));
            return true;
        } else {
            log.info(getMessage("noconfig"));
            return false;
        }
    }

    /**
     * Returns an empty string for an unknown name instead of null; load() must have run first, as
     * it creates the table.
     */
    public String getMessage(String name) {
        if (this.messages.containsKey(name)) {
            return this.messages.get(name);
        } else {
            return "";
        }
    }

    /**
     * These are the message keys the code itself asks for; the file's [[messages block can
     * override each.
     */
    private void setMessageDefaults(Hashtable<String, String> messages) {
        messages.put("unknownpage", "Unknown Help Page. Start with /help.");
        messages.put("reloaded", "Help Pages reloaded.");
        messages.put("noconfig", "Configuration file not found.");
    }

    /**
     * Writes a starter file: the current messages, three sample group blocks ending with the *
     * catch-all, four sample pages, then, as comment text outside any block, one line per command
     * of each installed plugin.
     */
    private void create(File configFile) throws FileNotFoundException {
        PrintWriter out = new PrintWriter(new FileOutputStream(configFile.getPath()));

        out.println("Welcome to the HelpPages configuration file.");
        out.println("Everything outside the [[ ]] blocks is considered a comment and is ignored.");
        out.println("When this file is created the first time, all available commands and descriptions");
        out.println("are appended at the end of this file for easy copy'n'paste.");
        out.println();
        out.println("[[messages");

        for (String messageKey : Collections.list(messages.keys())) {
            out.println(messageKey + "=" + messages.get(messageKey));
        }
        out.println("]]");

        out.println("###################### Groups ######################");
        out.println("[[group Administrators,(OP)");
        out.println("   =>AdminPage1");
        out.println("  1=>AdminPage1");
        out.println("  2=>Page2");
        out.println("]]");
        out.println("[[group Moderators,VIP");
        out.println("   =>ModPage1");
        out.println("  1=>ModPage1");
        out.println("  2=>Page2");
        out.println("]]");
        out.println("[[group *");
        out.println("   =>UserPage1");
        out.println("  1=>UserPage1");
        out.println("  2=>Page2");
        out.println("]]");

        out.println("###################### Pages ######################");
        out.println("[[page UserPage1");
        out.println("&c--------------------- HELP 1/2  ---------------------");
        out.println("Hello User, you can use the following commands:");
        out.println("&c/help &7[#] &f- Shows help page &7[#]");
        out.println("]]");
        out.println("[[page ModPage1");
        out.println("&c--------------------- HELP 1/2  ---------------------");
        out.println("Hello Moderator, you can use the following commands:");
        out.println("&c/help &7[#] &f- Shows help page &7[#]");
        out.println("]]");
        out.println("[[page AdminPage1");
        out.println("&c--------------------- HELP 1/2  ---------------------");
        out.println("Hello Admin, you can use the following commands:");
        out.println("&c/help &7[#] &f- Shows help page &7[#]");
        out.println("]]");
        out.println("[[page Page2");
        out.println("&c--------------------- HELP 2/2  ---------------------");
        out.println("This page is the same for everyone.");
        out.println("Colors: &00 &11 &22 &33 &44 &55 &66 &77 &88 &99 &aa &bb &cc &dd &ee &ff");
        out.println("]]");
        out.println();
        
        out.println("########### Available commands for easy copy'n'paste ###########");

        Plugin[] plugins = pm.getPlugins();

        for (Plugin plugin : plugins) {
            String header="### " + plugin.getDescription().getName();
            if (plugin.getDescription().getDescription()!=null)
            {
                header += " - " + plugin.getDescription().getDescription();
            }

            out.println(header);

            // Commands are listed only when the description returns them as a LinkedHashMap. Each
            // line is the usage text with <command> replaced by the name, or /name without usage,
            // plus " - description" when set; e.g. name home, usage "/<command> [name]",
            // description "Go home" gives "/home [name] - Go home".
            Object cmdsObj = plugin.getDescription().getCommands();

            if (cmdsObj instanceof LinkedHashMap)
            {
                @SuppressWarnings("unchecked")
		LinkedHashMap<String, LinkedHashMap> cmds = (LinkedHashMap<String, LinkedHashMap>) cmdsObj;
                for(String name:cmds.keySet())
                {
                    LinkedHashMap details = cmds.get(name);
                    String line="/"+name;

                    if (details.get("usage")!=null)
                    {
                        line=((String)details.get("usage")).replace("<command>", name);
                    }

                    if (details.get("description")!=null)
                    {
                        line += " - " + (String)details.get("description");
                    }

                    out.println(line);
                }
            }
        }

        out.close();
    }

    /**
     * Line-driven state machine: in Comment state a line starting with [[ opens a block, a line
     * starting with ]] returns to Comment from any state, and other lines go to the current state.
     * The tables are replaced before reading, so after a read error they stay partly filled and
     * false is returned.
     */
    private boolean parse(File configFile) {
        groupRules = new ArrayList<GroupRuleSet>();
        pages = new Hashtable<String, ArrayList<String>>();

        ParseState state = ParseState.Comment;
        String context = null;

        try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
            String line = null;

            while ((line = reader.readLine()) != null) {
                // A [[ line inside an open block is not treated as a header and falls through as
                // content; an unknown [[ header leaves the state at Comment, so its lines are
                // ignored.
                if (state == ParseState.Comment && line.trim().startsWith("[["))
                {
                    if (line.trim().toLowerCase().startsWith("[[messages")){
                            state = ParseState.Messages;
                    }
                    else if (line.trim().toLowerCase().startsWith("[[group")) {
                            // Group names are wrapped in commas with spaces removed, e.g. "[[group
                            // Administrators, (OP)" gives ",Administrators,(OP),", so showHelp can
                            // search for ",name," without hitting part of a longer name.
                            context = "," + line.trim().substring(7).replace(" ", "") + ",";
                            state = ParseState.Group;
                    }
                    else if (line.trim().toLowerCase().startsWith("[[page")) {
                            // The page name is the rest of the header without spaces; it is
                            // lowercased when lines are added.
                            context = line.trim().substring(6).replace(" ", "");
                            state = ParseState.Page;
                    }
                }
                else if (line.trim().startsWith("]]"))
                {
                        state = ParseState.Comment;
                }
                else
                {
                    switch (state)
                    {
                       case Messages:
                            // Split only at the first =, so the text may itself contain =; the key
                            // is lowercased because the keys the code asks for are lowercase.
                            String[] elements = line.split("=", 2);
                            if (elements.length == 2) {
                                this.messages.put(elements[0].trim().toLowerCase(), augmentColors(elements[1]));
                            }
                            break;

                        case Group:
                            // => is tested before = because a rule line also contains =. Runs of
                            // spaces in the selector collapse to one so it matches the string
                            // cmdHelp builds; e.g. "  1=>UserPage1" maps "1" to "userpage1", and "
                            // =>UserPage1" maps the empty selector of a bare /help.
                            if (line.indexOf("=>")>-1)
                            {
                                elements = line.split("=>", 2);
                                if (elements.length == 2) {
                                    addGroupRule(context.toLowerCase(), elements[0].replaceAll(" +", " ").trim().toLowerCase(), elements[1].trim().toLowerCase());
                                }
                            }
                            else if (line.indexOf("=")>-1)
                            {
                                // Any other line with = sets a group variable; the name is
                                // lowercased but the value keeps its case.
                                elements = line.split("=", 2);
                                addGroupVariable(context.toLowerCase(), elements[0].trim().toLowerCase(), elements[1].trim());
                            }
                            break;

                        case Page:
                            // Page lines keep their leading spaces and are stored in file order.
                            addPageLine(context.toLowerCase(), augmentColors(line));
                            break;
                    }
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            System.out.println(e);
        } catch (IOException e) {
            System.out.println(e);
        }
        return false;
    }

    private void addGroupVariable(String group, String varName, String value)
    {
        GroupRuleSet gRule = getGroupRule(group);
        gRule.getVariables().put(varName, value);
    }

    private void addGroupRule(String group, String selector, String page)
    {
        GroupRuleSet gRule = getGroupRule(group);
        gRule.getRules().put(selector, page);
    }

    /**
     * Finds the rule set by its exact comma-wrapped name or appends a new one, so two blocks with
     * the same header merge, later entries replacing earlier ones with the same key.
     */
    private GroupRuleSet getGroupRule(String group)
    {
        for(GroupRuleSet gr:this.groupRules)
        {
            if (gr.getGroupName().equals(group))
            {
                return gr;
            }
        }
        GroupRuleSet gr = new GroupRuleSet(group);
        this.groupRules.add(gr);
        return gr;
    }

    private void addPageLine(String pageName, String line)
    {
        ArrayList<String> page = this.pages.get(pageName);
        if (page == null)
        {
            page = new ArrayList<String>();
            this.pages.put(pageName,page);
        }
        page.add(line);
    }
    
    /**
     * Rewrites matches left to right: "&c" becomes the chat color with code 12 and "&&" becomes a
     * single "&", so "&&c" yields the literal text "&c" rather than a color.
     */
    private String augmentColors(String txt) {
        StringBuffer result = new StringBuffer();
        Matcher matcher = colorMatch.matcher(txt);
        while(matcher.find()){
            
            String c = matcher.group().substring(1);
            if (c.equals("&")) {
                matcher.appendReplacement(result, "&");
            } else {
                int i = Integer.parseInt(c,16);
                matcher.appendReplacement(result, ChatColor.getByCode(i).toString());
            }
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Returns false, so the caller sends the unknownpage message, when nothing has been parsed
     * yet, no group block matches, the block has no rule for the selector, or the named page does
     * not exist.
     */
    public boolean showHelp(CommandSender sender, String groupName, String selector) {
        GroupRuleSet rule = null;
        String lowGN = groupName.toLowerCase();

        if (this.groupRules == null)
        {
            this.log.severe("[HelpPages: no group rules found.");
            return false;
        }
        // The first block in file order wins; a block whose names contain * matches every group,
        // so it must come after the specific blocks, as in the generated sample.
        for(GroupRuleSet trule:this.groupRules)
        {
            if ((trule.getGroupName().indexOf("," + lowGN + ",") > -1) || (trule.getGroupName().indexOf("*")>-1)) {
                rule = trule;
                break;
            }
        }
        if (rule == null)
        {
            return false;
        }

        // The selector is looked up exactly; cmdHelp has already lowercased it and collapsed its
        // spaces.
        String pageName = rule.getRules().get(selector);

        if (pageName == null)
        {
            return false;
        }

        ArrayList<String> page = this.pages.get(pageName);

        if (page == null)
        {
            return false;
        }

        Hashtable<String,String> vars = rule.getVariables();

        if (sender instanceof Player)
        {
            // Player values go into a clone so they never end up in the shared rule set; they
            // override group variables of the same name for this call only.
            vars = (Hashtable<String,String>)vars.clone();
            Player player = (Player)sender;
            vars.put("name", player.getName());
            vars.put("displayname", player.getDisplayName());
            Location loc = player.getLocation();

            // Math.round gives a long that Double.toString widens back to double, so an X of 12.6
            // shows as "13.0".
            String x = Double.toString(Math.round(loc.getX()));
            String y = Double.toString(Math.round(loc.getY()));
            String z = Double.toString(Math.round(loc.getZ()));

            vars.put("pos.x", x);
            vars.put("pos.y", y);
            vars.put("pos.z", z);
            vars.put("pos", x + ", " + y + ", " + z);
            vars.put("world", player.getWorld().getName());
            vars.put("health", ""+player.getHealth());
            // Holds the group name as passed in, which may be one chosen with @ in the command.
            vars.put("group", groupName);
        }

        for(String line:page)
        {
            expandAndSend(sender, line, vars);
        }

        return true;
    }

    /**
     * Expands {name} placeholders from vars, lowercasing the name, and drops unknown placeholders
     * entirely, e.g. "Hi {NAME} {foo}" with name=Steve becomes "Hi Steve ".
     */
    private void expandAndSend(CommandSender sender, String rawLine, Hashtable<String, String> vars)
    {
        // The regex pass is skipped for lines without a brace.
        if (rawLine.indexOf("{") > -1 )
        {
            StringBuffer result = new StringBuffer();
            Matcher matcher = variableMatch.matcher(rawLine);
            while(matcher.find()){
                String varName = matcher.group(1).trim().toLowerCase();
                if (vars.containsKey(varName)) {
                   // Values are literal text, not replacement patterns
                   matcher.appendReplacement(result, Matcher.quoteReplacement(vars.get(varName)));
                }
                else
                {
                    matcher.appendReplacement(result, "");
                }
            }
            matcher.appendTail(result);
            rawLine = result.toString();
        }

        // TextWrapper splits the line into pieces; each is sent as its own message.
        String[] lines = TextWrapper.wrapText(rawLine);
        for(String line:lines)
        {
            sender.sendMessage(line);
        }
    }
}
