package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in for the server API's Player. */
public interface Player extends OfflinePlayer, CommandSender {
    PlayerInventory getInventory();

    /** The player who killed this one, or null. */
    Player getKiller();
}
