package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Stand-in for the server API's PluginManager. */
public interface PluginManager {
    /** The enabled plugin of that name, or null. */
    Plugin getPlugin(String name);

    void registerEvents(Listener listener, Plugin plugin);
}
