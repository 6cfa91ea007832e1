/*
 * Lets a permitted player broadcast a web link to everyone online as clickable chat, and lets
 * staff reload the config. onEnable binds this one object to both commands, and onCommand sends
 * /livereload to handleReload. Any other command is checked for sender type, permission, argument
 * count and link shape before broadcastLiveMessage runs. Every message is read from the config at
 * the moment it is sent, so a reload applies to the next command. linkComponents and
 * actionComponents build the chat, and both open the URL that withProtocol produces.
 */
package org.example.liveplugin;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class LivePlugin extends JavaPlugin implements CommandExecutor, TabCompleter {
    private static final String USE_PERMISSION = "liveplugin.use";
    private static final String RELOAD_PERMISSION = "liveplugin.reload";
    private static final Pattern LINK_PATTERN = Pattern.compile("^(https?://)?([a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,}(/\\S*)?$");

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Bukkit returns null for a command missing from plugin.yml, so each registration is
        // guarded to avoid a NullPointerException.
        if (getCommand("live") != null) {
            getCommand("live").setExecutor(this);
            getCommand("live").setTabCompleter(this);
        }
        if (getCommand("livereload") != null) {
            getCommand("livereload").setExecutor(this);
            getCommand("livereload").setTabCompleter(this);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Routing uses the command's real name, not the typed label, so aliases still reach the
        // right handler; every other command is treated as /live.
        if (command.getName().equalsIgnoreCase("livereload")) {
            return handleReload(sender);
        }

        if (sender instanceof Player player) {
            if (!player.hasPermission(USE_PERMISSION)) {
                player.sendMessage(message("messages.no-permission", "&cYou do not have permission to use this command."));
                return true;
            }

            // A link containing spaces splits into several arguments and is rejected here.
            if (args.length != 1) {
                // The label is the command as the player typed it, so the usage hint shows any
                // alias they used.
                player.sendMessage(message("messages.usage", "&cUsage: /%command% <link>").replace("%command%", label));
                return true;
            }

            String link = args[0].trim();
            if (!isLink(link)) {
                player.sendMessage(message("messages.invalid-link", "&cPlease enter a valid link."));
                return true;
            }

            broadcastLiveMessage(player, link);
            return true;
        }

        // Reached by the console and any other non-player sender.
        sender.sendMessage(message("messages.player-only", "&cOnly players can use this command."));
        return true;
    }

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission(RELOAD_PERMISSION)) {
            sender.sendMessage(message("messages.no-permission", "&cYou do not have permission to use this command."));
            return true;
        }

        reloadConfig();
        sender.sendMessage(message("messages.reload", "&aLivePlugin config reloaded."));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list turns off Bukkit's default player-name suggestions.
        return Collections.emptyList();
    }

    private String color(String message) {
        // Turns null into an empty string so senders never receive null.
        if (message == null) {
            return "";
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * The config is read on each call, and the fallback is used when the key is absent.
     */
    private String message(String path, String fallback) {
        return color(getConfig().getString(path, fallback));
    }

    private boolean isLink(String value) {
        return LINK_PATTERN.matcher(value).matches();
    }

    private void broadcastLiveMessage(Player player, String link) {
        String browserLink = withProtocol(link);

        // An empty or missing list sends no lines, but the action row below is still sent.
        for (String line : getConfig().getStringList("broadcast-message")) {
            String preparedLine = line.replace("%player%", player.getName());
            BaseComponent[] components = linkComponents(preparedLine, link, browserLink);

            Bukkit.getOnlinePlayers().forEach(onlinePlayer -> onlinePlayer.spigot().sendMessage(components));
            // The console cannot click, so it gets the plain text with the link written in.
            Bukkit.getConsoleSender().sendMessage(color(preparedLine.replace("%link%", link)));
        }

        // Defaults to true when the key is absent.
        if (getConfig().getBoolean("link-actions.enabled", true)) {
            BaseComponent[] actions = actionComponents(link, browserLink);
            Bukkit.getOnlinePlayers().forEach(onlinePlayer -> onlinePlayer.spigot().sendMessage(actions));
            Bukkit.getConsoleSender().sendMessage(color(getConfig().getString("link-actions.console-text", "[Open]")));
        }
    }

    private BaseComponent[] linkComponents(String line, String link, String browserLink) {
        ComponentBuilder builder = new ComponentBuilder();
        // The limit of -1 keeps trailing empty parts, so "Watch %link%" gives ["Watch ", ""] and
        // the link is still added after the first part.
        String[] parts = line.split("%link%", -1);

        for (int i = 0; i < parts.length; i++) {
            // FORMATTING carries over colour but not events, so the click and hover on a link part
            // do not spread into the text after it.
            builder.append(TextComponent.fromLegacyText(color(parts[i])), ComponentBuilder.FormatRetention.FORMATTING);
            if (i < parts.length - 1) {
                builder.append(color(link))
                        .event(new ClickEvent(ClickEvent.Action.OPEN_URL, browserLink))
                        .event(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                TextComponent.fromLegacyText(color(getConfig().getString(
                                        "link-actions.open-hover",
                                        "&aClick to open this link in your browser."
                                )))
                        ));
            }
        }

        return builder.create();
    }

    private BaseComponent[] actionComponents(String link, String browserLink) {
        String openLabel = getConfig().getString("link-actions.open-label", "&a&lOpen");

        return new ComponentBuilder()
                .append(TextComponent.fromLegacyText(color(openLabel)))
                .event(new ClickEvent(ClickEvent.Action.OPEN_URL, browserLink))
                .event(new HoverEvent(
                        HoverEvent.Action.SHOW_TEXT,
                        TextComponent.fromLegacyText(color(getConfig().getString(
                                "link-actions.open-hover",
                                "&aClick to open this link in your browser."
                        )))
                ))
                .create();
    }

    private String withProtocol(String link) {
        // A link that already has a scheme passes through unchanged; the regex allows only
        // lowercase http and https, so no other scheme gets here.
        if (link.startsWith("http://") || link.startsWith("https://")) {
            return link;
        }
        return "https://" + link;
    }
}
