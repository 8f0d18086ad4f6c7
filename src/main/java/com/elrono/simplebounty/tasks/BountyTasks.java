package com.elrono.simplebounty.tasks;

import com.elrono.simplebounty.SimpleBountyPlugin;
import com.elrono.simplebounty.manager.BountyManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.scheduler.BukkitTask;

/**
 * Runs the manager's scheduled jobs on the server's main thread. The per-player jobs measure each
 * player's own interval against the clock, so they are checked every second; the top list is
 * broadcast once every bounty-message-interval-minutes.
 */
public class BountyTasks {

    private static final long TICKS_PER_SECOND = 20L;
    private static final long TICKS_PER_MINUTE = 60 * TICKS_PER_SECOND;

    private final SimpleBountyPlugin plugin;
    private final BountyManager bountyManager;
    private final List<BukkitTask> tasks = new ArrayList<>();

    public BountyTasks(SimpleBountyPlugin plugin, BountyManager bountyManager) {
        this.plugin = plugin;
        this.bountyManager = bountyManager;
    }

    public void startAll() {
        schedule(() -> {
            bountyManager.applyThresholdIncreases();
            bountyManager.applyDragonEggIncreases();
            bountyManager.applyInactivityDecay();
        }, TICKS_PER_SECOND);
        schedule(bountyManager::broadcastTopBounties,
                bountyManager.getBountyMessageIntervalMinutes() * TICKS_PER_MINUTE);
    }

    private void schedule(Runnable job, long periodTicks) {
        tasks.add(plugin.getServer().getScheduler().runTaskTimer(plugin, job, periodTicks, periodTicks));
    }

    public void stopAll() {
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
    }
}
