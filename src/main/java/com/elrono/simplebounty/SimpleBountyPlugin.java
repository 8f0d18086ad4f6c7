/*
 * Sets up and tears down the bounty plugin. On enable it writes the default config, opens H2
 * storage, builds the BountyManager on that storage, and registers both command executors and the
 * player listener. Scheduled tasks start last, once everything they may use exists. Shutdown runs
 * in reverse order: tasks stop first so they no longer touch player data, then all data is saved,
 * and only then is storage closed.
 */
package com.elrono.simplebounty;

import com.elrono.simplebounty.api.BountyAPI;
import com.elrono.simplebounty.commands.BountyAdminCommand;
import com.elrono.simplebounty.commands.BountyCommand;
import com.elrono.simplebounty.listeners.PlayerListener;
import com.elrono.simplebounty.manager.BountyManager;
import com.elrono.simplebounty.storage.H2Storage;
import com.elrono.simplebounty.tasks.BountyTasks;

import org.bukkit.plugin.java.JavaPlugin;

public final class SimpleBountyPlugin extends JavaPlugin {

    private BountyManager bountyManager;
    private H2Storage storage;
    private BountyTasks bountyTasks;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        storage = new H2Storage(this);
        bountyManager = new BountyManager(this, storage);
        bountyTasks = new BountyTasks(this, bountyManager);
        getCommand("bounty").setExecutor(new BountyCommand(this, bountyManager));
        getCommand("bountyadmin").setExecutor(new BountyAdminCommand(this, bountyManager));
        getServer().getPluginManager().registerEvents(new PlayerListener(this, bountyManager), this);
        bountyTasks.startAll();

        getLogger().info("SimpleBounty v" + getPluginMeta().getVersion() + " enabled! Made by Sampledev");
    }

    @Override
    public void onDisable() {
        // The null checks let shutdown go ahead even when enable stopped before these fields were
        // set.
        if (bountyTasks != null) {
            bountyTasks.stopAll();
        }
        if (bountyManager != null) {
            bountyManager.saveAll();
        }
        if (storage != null) {
            storage.close();
        }
        getLogger().info("SimpleBounty disabled!");
    }

    public BountyManager getBountyManager() {
        return bountyManager;
    }

    public H2Storage getStorage() {
        return storage;
    }

    public BountyAPI getBountyAPI() {
        // A new wrapper is built on every call, but all of them share the one manager; before
        // enable it wraps null.
        return new BountyAPI(bountyManager);
    }
}
