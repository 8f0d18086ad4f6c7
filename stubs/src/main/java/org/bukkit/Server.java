package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import java.util.UUID;

/** Stand-in for the server API's Server; stubs.StandInServer implements it. */
public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    /** The online player with this uuid, or null. */
    Player getPlayer(UUID uuid);

    OfflinePlayer getOfflinePlayer(UUID uuid);

    OfflinePlayer getOfflinePlayer(String name);

    /** A player this server has seen under that name, or null. */
    OfflinePlayer getOfflinePlayerIfCached(String name);

    void broadcastMessage(String message);
}
