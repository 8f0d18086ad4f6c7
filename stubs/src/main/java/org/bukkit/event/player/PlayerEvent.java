package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the server API's PlayerEvent: an event about one player. */
public abstract class PlayerEvent {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public final Player getPlayer() {
        return player;
    }
}
