/*
 * Lets a player with simplebounty.check see their own bounty. Non-player senders are refused, and
 * the value is read from BountyManager and placed into a config message template. Before
 * substitution it is shown as a truncated whole number.
 */
package com.elrono.simplebounty.commands;

import com.elrono.simplebounty.SimpleBountyPlugin;
import com.elrono.simplebounty.manager.BountyManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BountyCommand implements CommandExecutor {

    private final SimpleBountyPlugin plugin;
    private final BountyManager bountyManager;

    public BountyCommand(SimpleBountyPlugin plugin, BountyManager bountyManager) {
        this.plugin = plugin;
        this.bountyManager = bountyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Bounties belong to players, so console and command blocks get a fixed refusal that is
        // not read from the config.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("simplebounty.check")) {
            player.sendMessage(colorize(plugin.getConfig().getString(
                    "messages.bounty-no-permission",
                    "&cYou do not have permission to use this command."
            )));
            return true;
        }

        double points = bountyManager.getBounty(player);
        String message = plugin.getConfig().getString(
                "messages.bounty-check",
                "&6&lSimpleBounty &8» &7Your current bounty: &e%points%"
        );
        // The cast truncates toward zero, so a bounty of 12.75 is shown as "12".
        player.sendMessage(colorize(message.replace("%points%", String.valueOf((long) points))));

        return true;
    }

    private String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
