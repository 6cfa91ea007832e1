// Stand-in for Bukkit's server: its players online and its console.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {
    private static final List<Player> players = new ArrayList<>();
    private static final CommandSender console = new CommandSender() {
        public String getName() {
            return "console";
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /**
     * Returns the mutable list itself, whereas Bukkit's own is an unmodifiable view.
     */
    public static List<Player> getOnlinePlayers() {
        return players;
    }

    public static CommandSender getConsoleSender() {
        return console;
    }
}
