package org.bukkit;

import java.util.UUID;

/** Stand-in for the server API's OfflinePlayer. */
public interface OfflinePlayer {
    UUID getUniqueId();

    /** Null when the server has never seen a name for this uuid. */
    String getName();

    boolean isOnline();
}
