/*
 * Gives other plugins a small facade over BountyManager. Most calls pass straight through, but the
 * write methods add guards of their own. Add and remove ignore amounts that are not positive, and
 * set clamps negatives to zero.
 */
package com.elrono.simplebounty.api;

import com.elrono.simplebounty.SimpleBountyPlugin;
import com.elrono.simplebounty.data.BountyEntry;
import com.elrono.simplebounty.manager.BountyManager;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class BountyAPI {

    private final BountyManager manager;

    public BountyAPI(BountyManager manager) {
        this.manager = manager;
    }

    public double getBounty(Player player) {
        return manager.getBounty(player);
    }

    public double getBounty(OfflinePlayer player) {
        return manager.getBounty(player);
    }

    public double getBounty(UUID uuid, String fallbackName) {
        return manager.getBounty(uuid, fallbackName);
    }

    public void addBounty(Player player, double amount) {
        // A zero or negative amount is dropped silently rather than passed to the manager; NaN is
        // also dropped because NaN > 0 is false.
        if (amount > 0) {
            manager.addBounty(player.getUniqueId(), player.getName(), amount);
        }
    }

    public void removeBounty(Player player, double amount) {
        if (amount > 0) {
            // Same guard as addBounty, so a negative removal cannot turn into an increase.
            manager.removeBounty(player.getUniqueId(), player.getName(), amount);
        }
    }

    public void setBounty(Player player, double amount) {
        // Negative values are clamped, so set(player, -5) stores 0.
        manager.setBounty(player.getUniqueId(), player.getName(), Math.max(0, amount));
    }

    public double getKillRewardPercent() {
        return manager.getKillRewardPercent();
    }

    public double getStartingBounty() {
        return manager.getStartingBounty();
    }

    public List<BountyEntry> getTopBounties(int limit) {
        return manager.getTopBounties(limit);
    }

    /**
     * Returns the SimpleBounty plugin instance, or null if not loaded.
     */
    public static SimpleBountyPlugin getSimpleBountyPlugin() {
        // The plugin is looked up by its registered name "SimpleBounty".
        Plugin plugin = Bukkit.getPluginManager().getPlugin("SimpleBounty");
        // instanceof is false for a null lookup and for another plugin using the same name, so
        // both cases return null.
        if (plugin instanceof SimpleBountyPlugin) {
            return (SimpleBountyPlugin) plugin;
        }
        return null;
    }
}
