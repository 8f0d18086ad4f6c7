package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Stand-in for the server API's BukkitScheduler: tasks on the main thread, counted in ticks (20 a second). */
public interface BukkitScheduler {
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
