package org.bukkit.event.entity;

import org.bukkit.entity.Player;

/** Stand-in for the server API's PlayerDeathEvent. */
public class PlayerDeathEvent {
    private final Player player;

    /**
     * Unlike Bukkit's, carries no drops or death message.
     */
    public PlayerDeathEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }
}
