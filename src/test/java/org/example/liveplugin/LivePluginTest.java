/*
 * Tests the plugin end to end by loading it with two online players, alice holding liveplugin.use
 * and bob holding none, then running its commands and checking what each recipient is sent.
 * Messages reach the test as printed text, since each sendMessage in the sender classes prints
 * "name <- message", and enable redirects System.out into a buffer that run clears before every
 * command. Each test first deletes the config file and resets the player list, so nothing carries
 * over from an earlier test.
 */
package org.example.liveplugin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static net.md_5.bungee.chat.ComponentSerializer.deserialize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Test;

public class LivePluginTest {
    private static final Path CONFIG = Path.of("plugins/LivePlugin/config.yml");
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Player alice = new Player("alice", Set.of("liveplugin.use"));
    private final Player bob = new Player("bob", Set.of());
    private JavaPlugin plugin;

    @Before
    public void enable() throws Exception {
        Files.deleteIfExists(CONFIG);
        Bukkit.getOnlinePlayers().clear();
        Bukkit.getOnlinePlayers().addAll(List.of(alice, bob));
        // Loading comes after the file is deleted and the players are set, so whatever onEnable
        // does sees that fresh state.
        plugin = JavaPlugin.load(getClass().getClassLoader());
        // Redirected only after loading, so anything printed while enabling is not captured.
        System.setOut(new PrintStream(printed, true, UTF_8));
    }

    private String run(CommandSender sender, String label, String... args) {
        printed.reset();
        // The command is looked up in lowercase but run with the label as typed, which is why
        // refusals expects the usage line to show /LIVE.
        plugin.getCommand(label.toLowerCase()).execute(sender, label, args);
        return printed.toString(UTF_8);
    }

    @Test
    public void live() {
        String[] lines = run(alice, "live", "twitch.tv/alice").split("\n");

        assertEquals("console <- [Open]", lines[8]);
        assertEquals(lines[3].replaceFirst("alice", "bob"), lines[4]);
        assertEquals("https://twitch.tv/alice", deserialize(lines[3].substring(9)).getExtra().get(2).getClickEvent().getValue());
    }

    @Test
    public void refusals() {
        assertEquals("bob <- §cYou do not have permission to use this command.\nalice <- §cUsage: /LIVE <link>\n"
                + "alice <- §cPlease enter a valid link.\nconsole <- §cOnly players can use this command.\n",
                run(bob, "live", "a.tv") + run(alice, "LIVE") + run(alice, "live", "a") + run(Bukkit.getConsoleSender(), "live", "a.tv"));
    }

    @Test
    public void livereload() throws Exception {
        assertEquals("bob <- §cYou do not have permission to use this command.\n", run(bob, "livereload"));
        Files.writeString(CONFIG, "broadcast-message: ['%player% at %link%']\nlink-actions: {enabled: false}");

        // The console sender reports every permission, so this reload goes through where bob's was
        // refused.
        assertEquals("console <- §aLivePlugin config reloaded.\n", run(Bukkit.getConsoleSender(), "livereload"));
        assertTrue(run(alice, "live", "a.tv").endsWith("\nconsole <- alice at a.tv\n"));
    }

    @Test
    public void tabCompletionOffersNothing() {
        for (String name : List.of("live", "livereload")) {
            assertEquals(List.of(), plugin.getCommand(name).tabComplete(alice, name, new String[] {""}));
        }
    }
}
