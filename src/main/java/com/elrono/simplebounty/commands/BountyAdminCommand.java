/*
 * Runs /bountyadmin add|remove|set <player> <amount> for senders holding simplebounty.admin. It
 * checks permission, argument count and amount in that order, and each failure sends a config
 * message with a built-in fallback, then stops. The player name is resolved to an OfflinePlayer,
 * preferring UUIDs the manager already knows over server lookups. The chosen action is then
 * applied through BountyManager and confirmed with a message. Every path returns true, so Bukkit
 * never prints the plugin.yml usage text itself.
 */
package com.elrono.simplebounty.commands;

import com.elrono.simplebounty.SimpleBountyPlugin;
import com.elrono.simplebounty.manager.BountyManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class BountyAdminCommand implements CommandExecutor {

    private final SimpleBountyPlugin plugin;
    private final BountyManager bountyManager;

    public BountyAdminCommand(SimpleBountyPlugin plugin, BountyManager bountyManager) {
        this.plugin = plugin;
        this.bountyManager = bountyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("simplebounty.admin")) {
            sender.sendMessage(colorize(plugin.getConfig().getString(
                    "messages.bounty-no-permission",
                    "&cYou do not have permission to use this command."
            )));
            return true;
        }

        // Only the first three arguments are read, and any extra ones are ignored.
        if (args.length < 3) {
            sender.sendMessage(colorize(plugin.getConfig().getString(
                    "messages.bounty-admin-usage",
                    "&cUsage: /bountyadmin <add|remove|set> <player> <amount>"
            )));
            return true;
        }

        // The action is lowercased so "ADD" and "Add" match the cases below; the player name is
        // kept as typed.
        String action = args[0].toLowerCase();
        String playerName = args[1];

        double amount;
        try {
            // parseDouble accepts decimals and exponent forms such as "2.5" or "1e3".
            amount = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(colorize(plugin.getConfig().getString(
                    "messages.bounty-admin-invalid-amount",
                    "&cInvalid amount! Please enter a positive number."
            )));
            return true;
        }

        // Zero passes this check, so "set <player> 0" can clear a bounty.
        if (amount < 0) {
            sender.sendMessage(colorize(plugin.getConfig().getString(
                    "messages.bounty-admin-invalid-amount",
                    "&cInvalid amount! Please enter a positive number."
            )));
            return true;
        }

        // Try to find the player by name
        UUID existingUuid = bountyManager.findPlayerByName(playerName);
        OfflinePlayer target;
        // A UUID from the manager's own records wins, so players who already have bounty data
        // resolve to that same record.
        if (existingUuid != null) {
            target = Bukkit.getOfflinePlayer(existingUuid);
        } else {
            // Paper's cached lookup returns null for names the server has not cached; only then
            // does it fall back to the name-based lookup, which returns a player object even for
            // names never seen.
            target = Bukkit.getOfflinePlayerIfCached(playerName);
            if (target == null) {
                target = Bukkit.getOfflinePlayer(playerName);
            }
        }

        if (target == null || target.getUniqueId() == null) {
            sender.sendMessage(colorize(plugin.getConfig().getString(
                    "messages.bounty-admin-player-not-found",
                    "&cPlayer not found!"
            )));
            return true;
        }

        // An offline player may have no stored name, so the name typed in the command is used for
        // storage and messages.
        String targetName = target.getName() != null ? target.getName() : playerName;

        switch (action) {
            case "add":
                // The confirmation shows the amount cast to long, which truncates: 2.9 appears as
                // "2" although 2.9 was added.
                bountyManager.addBounty(target.getUniqueId(), targetName, amount);
                sender.sendMessage(colorize(plugin.getConfig().getString(
                        "messages.bounty-admin-added",
                        "&6&lSimpleBounty &8» &7Added &a%amount% &7bounty to &e%player%&7!"
                ).replace("%amount%", String.valueOf((long) amount)).replace("%player%", targetName)));
                break;
            case "remove":
                bountyManager.removeBounty(target.getUniqueId(), targetName, amount);
                sender.sendMessage(colorize(plugin.getConfig().getString(
                        "messages.bounty-admin-removed",
                        "&6&lSimpleBounty &8» &7Removed &c%amount% &7bounty from &e%player%&7!"
                ).replace("%amount%", String.valueOf((long) amount)).replace("%player%", targetName)));
                break;
            case "set":
                bountyManager.setBounty(target.getUniqueId(), targetName, amount);
                sender.sendMessage(colorize(plugin.getConfig().getString(
                        "messages.bounty-admin-set",
                        "&6&lSimpleBounty &8» &7Set &e%player%&7's bounty to &a%amount%&7!"
                ).replace("%amount%", String.valueOf((long) amount)).replace("%player%", targetName)));
                break;
            // An unknown action is only detected here, after the player lookup, and it prints the
            // usage message.
            default:
                sender.sendMessage(colorize(plugin.getConfig().getString(
                        "messages.bounty-admin-usage",
                        "&cUsage: /bountyadmin <add|remove|set> <player> <amount>"
                )));
                break;
        }

        return true;
    }

    /**
     * Turns '&' colour codes from the config into Minecraft's section-sign codes.
     */
    private String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
