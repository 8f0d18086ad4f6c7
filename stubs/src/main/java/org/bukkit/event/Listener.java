package org.bukkit.event;

/** Stand-in for the server API's Listener: a holder of {@link EventHandler} methods. */
public interface Listener {
}
