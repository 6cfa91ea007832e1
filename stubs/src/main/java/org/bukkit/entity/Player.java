// Stand-in for Bukkit's Player, who gets chat components as JSON.
package org.bukkit.entity;

import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.command.CommandSender;

public record Player(String getName, Set<String> permissions) implements CommandSender {
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public Player spigot() {
        return this;
    }

    /**
     * Prints the components as JSON text, where a real client would render them.
     */
    public void sendMessage(BaseComponent... components) {
        sendMessage(ComponentSerializer.toString(components));
    }
}
