package org.bukkit.event;

/** Stand-in for the server API's EventPriority. */
public enum EventPriority {
    NORMAL,
    MONITOR
}
