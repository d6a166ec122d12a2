package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server that hosts HelpPages, not a Minecraft server. The current folder is the
 * server's folder. It enables the permission plug-in stand-ins named as arguments, then the plug-in that
 * plugin.yml on the classpath names, and hands it the commands read from standard input, one a line:
 * "help 2" is typed at the console, "Steve: help 2" by player Steve. Every message that a sender receives
 * is printed as "[name] message". At the end of input the plug-ins are disabled.
 */
public class StandInServer implements Server, PluginManager {
    private static final Map<String, String> PERMISSION_PLUGINS = Map.of(
            "PermissionsEx", "ru.tehkode.permissions.bukkit.PermissionsEx",
            "Permissions", "com.nijikokun.bukkit.Permissions.Permissions",
            "GroupManager", "org.anjocaido.groupmanager.GroupManager");
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\w+):\\s*(.*)");
    private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final Map<String, Sender> players = new HashMap<String, Sender>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
        StandInServer server = new StandInServer();
        for (String name : args) {
            if (!PERMISSION_PLUGINS.containsKey(name)) {
                throw new IllegalArgumentException("No stand-in for the plug-in " + name + "; known: " + PERMISSION_PLUGINS.keySet());
            }
            server.enable(Map.of("name", name, "main", PERMISSION_PLUGINS.get(name)));
        }
        // HelpPages is enabled after the named plug-ins, which go in argument order, whereas
        // Bukkit orders enabling by each plugin.yml's load order and dependencies.
        server.enable(new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml")));

        Sender console = new Sender("CONSOLE", true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            Matcher typed = PLAYER_LINE.matcher(line);
            if (typed.matches()) {
                server.dispatch(server.player(typed.group(1)), typed.group(2));
            } else if (!line.isBlank()) {
                server.dispatch(console, line);
            }
        }
        for (JavaPlugin plugin : server.plugins) {
            plugin.onDisable();
        }
    }

    private void enable(Map<String, Object> yaml) throws ReflectiveOperationException {
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yaml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(yaml));
        plugins.add(plugin);
        plugin.onEnable();
    }

    /** A player joins on first use, and is OP when a line of ops.txt names him. */
    private Sender player(String name) throws IOException {
        if (!players.containsKey(name)) {
            Path ops = Paths.get("ops.txt");
            boolean op = Files.exists(ops) && Files.readAllLines(ops).stream().anyMatch(line -> line.trim().equalsIgnoreCase(name));
            players.put(name, new StandInPlayer(name, op));
        }
        return players.get(name);
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String name = words[0].toLowerCase();
        for (JavaPlugin plugin : plugins) {
            Map<String, Map<String, Object>> commands = plugin.getDescription().getCommands();
            // Only names listed under commands match here, whereas Bukkit also accepts the aliases
            // a plugin.yml declares.
            if (commands != null && commands.containsKey(name)) {
                if (!plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length))) {
                    Object usage = commands.get(name).get("usage");
                    if (usage != null) {
                        sender.sendMessage(usage.toString().replace("<command>", name));
                    }
                }
                return;
            }
        }
        sender.sendMessage("Unknown command.");
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getDescription().getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    private static class Sender implements CommandSender {
        final String name;
        final boolean op;

        Sender(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public boolean isOp() {
            return op;
        }
    }

    /** Stands at the spawn point of world "world", with full health. */
    private static class StandInPlayer extends Sender implements Player {
        StandInPlayer(String name, boolean op) {
            super(name, op);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {
            // This is always the login name, whereas in Bukkit a plug-in can set a different
            // display name.
            return name;
        }

        @Override
        public Location getLocation() {
            // This is a fixed point, whereas a Bukkit Player reports where the player actually
            // stands.
            return new Location(0.5, 64, 0.5);
        }

        @Override
        public World getWorld() {
            // Every player here is always in a world named "world".
            return () -> "world";
        }

        @Override
        public int getHealth() {
            // This is always full health, whereas Bukkit reports the player's current health.
            return 20;
        }
    }
}
