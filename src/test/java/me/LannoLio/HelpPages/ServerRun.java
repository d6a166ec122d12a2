package me.LannoLio.HelpPages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

/**
 * The stand-in server started in a folder of its own, as the README's start command starts it, with
 * HelpPages and the permission plug-ins named.
 */
public class ServerRun {
    private final Process process;
    private final BufferedReader output;
    private final PrintWriter input;

    public ServerRun(Path folder, String... permissionPlugins) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                location(StandInServer.class) + File.pathSeparator + location(Yaml.class), StandInServer.class.getName()));
        command.addAll(Arrays.asList(permissionPlugins));
        process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        input = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8), true);
    }

    /** Types the lines; returns what the server printed (log and messages) until it has answered them. */
    public String type(String... lines) throws IOException {
        for (String line : lines) {
            input.println(line);
        }
        input.println("answered");
        StringBuilder printed = new StringBuilder();
        for (String line; !(line = output.readLine()).equals("[CONSOLE] Unknown command."); ) {
            printed.append(line).append('\n');
        }
        return printed.toString();
    }

    /** Ends the input; returns what the server printed until it stopped. */
    public String stop() throws Exception {
        input.close();
        String printed = output.lines().collect(Collectors.joining("\n"));
        process.waitFor();
        return printed;
    }

    /** Writes a file under the server folder, making its folders. */
    public static void write(Path folder, String file, String... lines) throws IOException {
        Path path = folder.resolve(file);
        Files.createDirectories(path.getParent());
        Files.write(path, Arrays.asList(lines));
    }

    private static String location(Class<?> type) throws Exception {
        return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    }
}
