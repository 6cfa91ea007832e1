// Stand-in for Bukkit's JavaPlugin and for the server that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.bspfsystems.yamlconfiguration.file.FileConfiguration;
import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class JavaPlugin {
    private final Map<String, Command> commands = new HashMap<>();
    private File configFile;
    private FileConfiguration config;

    public static void main(String[] args) throws Exception {
        for (int i = 1; i < args.length; i++) {
            String[] player = args[i].split("[=,]");
            Bukkit.getOnlinePlayers().add(new Player(player[0], Set.of(Arrays.copyOfRange(player, 1, player.length))));
        }
        JavaPlugin plugin = load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, JavaPlugin.class.getClassLoader()));
        for (Scanner input = new Scanner(System.in); input.hasNextLine(); ) {
            String[] words = (input.nextLine() + " /").split(" +");
            CommandSender sender = words[0].equals("console") ? Bukkit.getConsoleSender() : Bukkit.getOnlinePlayers().stream()
                    .filter(player -> player.getName().equals(words[0])).findAny().orElse(null);
            Command command = plugin.getCommand(words[1].substring(1).toLowerCase());
            if (sender == null || command == null) {
                System.out.println("Unknown player or command.");
            } else {
                command.execute(sender, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length - 1));
            }
        }
    }

    public static JavaPlugin load(ClassLoader loader) throws Exception {
        FileConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.getResourceAsStream("plugin.yml")));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getConstructor().newInstance();
        plugin.configFile = new File("plugins/" + description.getString("name"), "config.yml");
        for (String name : description.getConfigurationSection("commands").getKeys(false)) {
            plugin.commands.put(name, new Command(name));
        }
        plugin.onEnable();
        return plugin;
    }

    public void onEnable() {
    }

    public Command getCommand(String name) {
        // Matches the exact name only; Bukkit's getCommand lowercases it and also tries the
        // plugin-prefixed form.
        return commands.get(name);
    }

    public void saveDefaultConfig() {
        try {
            if (!configFile.exists()) {
                configFile.getParentFile().mkdirs();
                Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Unlike Bukkit, the bundled config.yml is not set as defaults here, so keys missing from
        // the file on disk read as absent instead of falling back.
        config = YamlConfiguration.loadConfiguration(configFile);
    }
}
