/*
 * Keeps each player's bounty in a concurrent in-memory cache backed by H2Storage. getOrLoadPlayer
 * fills the cache on first access, and every transaction method calls it before changing anything.
 * Each change updates the cached PlayerData and writes the new value to storage at once. The
 * scheduled methods walk the cache, skip players who are not online, and use per-player timestamps
 * to space out increases and decay. Config values are read from the plugin config on every call,
 * with built-in defaults.
 */
package com.elrono.simplebounty.manager;

import com.elrono.simplebounty.SimpleBountyPlugin;
import com.elrono.simplebounty.data.BountyEntry;
import com.elrono.simplebounty.data.PlayerData;
import com.elrono.simplebounty.storage.H2Storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

public class BountyManager {

    private final SimpleBountyPlugin plugin;
    private final H2Storage storage;
    /**
     * Cache keyed by UUID. In this class, only getOrLoadPlayer adds entries, and the only removal
     * is the re-keyed UUID dropped after a name match. Entries therefore stay while a player is
     * offline, and the scheduled tasks filter them out by online status.
     */
    private final Map<UUID, PlayerData> playerData = new ConcurrentHashMap<>();

    public BountyManager(SimpleBountyPlugin plugin, H2Storage storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    // ===== Config helpers =====

    public double getStartingBounty() {
        // Every config getter reads the current plugin config on each call instead of caching, so
        // the value passed as the default applies only when the key is absent.
        return plugin.getConfig().getDouble("starting-bounty", 50.0);
    }

    public double getKillRewardPercent() {
        return plugin.getConfig().getDouble("kill-reward-percent", 20.0);
    }

    public boolean isLosePointsOnInactivity() {
        return plugin.getConfig().getBoolean("lose-points-on-inactivity", true);
    }

    public double getInactivityDecayAmount() {
        return plugin.getConfig().getDouble("inactivity-decay-amount", 1.0);
    }

    public int getInactivityDecayStartMinutes() {
        return plugin.getConfig().getInt("inactivity-decay-start-minutes", 30);
    }

    public int getInactivityDecayIntervalMinutes() {
        return plugin.getConfig().getInt("inactivity-decay-interval-minutes", 20);
    }

    public int getBountyMessageIntervalMinutes() {
        return plugin.getConfig().getInt("bounty-message-interval-minutes", 15);
    }

    public double getNaturalDeathLossPercent() {
        return plugin.getConfig().getDouble("natural-death-loss-percent", 2.0);
    }

    public double getBountyIncreaseThreshold() {
        return plugin.getConfig().getDouble("bounty-increase-threshold", 5000.0);
    }

    public double getBountyIncreaseAmount() {
        return plugin.getConfig().getDouble("bounty-increase-amount", 3.0);
    }

    public int getBountyIncreaseIntervalMinutes() {
        return plugin.getConfig().getInt("bounty-increase-interval-minutes", 5);
    }

    public boolean isDragonEggBountyEnabled() {
        return plugin.getConfig().getBoolean("dragon-egg-bounty-enabled", true);
    }

    public double getDragonEggBountyAmount() {
        return plugin.getConfig().getDouble("dragon-egg-bounty-amount", 10.0);
    }

    public int getDragonEggIntervalMinutes() {
        return plugin.getConfig().getInt("dragon-egg-interval-minutes", 5);
    }

    // ===== Player data management =====

    public PlayerData getOrLoadPlayer(UUID uuid, String name) {
        // A one-element array lets the mapping lambda hand the old UUID back to the caller.
        // ConcurrentHashMap forbids changing the map from inside computeIfAbsent, so the removal
        // has to wait until the call returns.
        UUID[] movedFrom = new UUID[1];
        PlayerData result = playerData.computeIfAbsent(uuid, ignored -> {
            // The whole load runs inside computeIfAbsent, so storage is hit only when the UUID is
            // not cached yet.
            BountyEntry loaded = storage.loadPlayer(uuid);
            long now = System.currentTimeMillis();
            if (loaded != null) {
                PlayerData data = new PlayerData(uuid, loaded.getPlayerName(), loaded.getBounty(), now);
                // Backdates the last decay time by the decay start period. With the default 30
                // minutes it reads as 30 minutes ago, which already passes the default 20-minute
                // interval check, so the interval never delays the first decay.
                data.setLastDecayTime(now - (getInactivityDecayStartMinutes() * 60_000L));
                return data;
            }
            // Check if a player with this name exists under a different UUID
            UUID existingUuid = storage.findPlayerByName(name);
            // A stored record under the same name but a different UUID is treated as the same
            // player. Its bounty is carried over rather than granting a fresh starting bounty.
            if (existingUuid != null && !existingUuid.equals(uuid)) {
                BountyEntry existing = storage.loadPlayer(existingUuid);
                if (existing != null) {
                    // Re-key the old record to the new UUID
                    storage.savePlayer(uuid, name, existing.getBounty());
                    storage.deletePlayer(existingUuid);
                    // Any cached entry for the old UUID is dropped once the load is done, so it
                    // cannot be saved again and recreate the record just deleted.
                    movedFrom[0] = existingUuid;
                    PlayerData data = new PlayerData(uuid, name, existing.getBounty(), now);
                    data.setLastDecayTime(now - (getInactivityDecayStartMinutes() * 60_000L));
                    return data;
                }
            }
            // New players get the starting bounty. It is saved at once so that storage-side
            // lookups, such as name searches and the top list, can find them.
            PlayerData data = new PlayerData(uuid, name, getStartingBounty(), now);
            storage.savePlayer(uuid, name, data.getBounty());
            return data;
        });
        if (movedFrom[0] != null) {
            playerData.remove(movedFrom[0]);
        }
        return result;
    }

    public PlayerData getLoadedPlayer(UUID uuid) {
        return playerData.get(uuid);
    }

    public UUID findPlayerByName(String name) {
        // Matches case-insensitively against cached names first, then falls back to storage for
        // players not loaded.
        String lower = name.toLowerCase();
        for (PlayerData data : playerData.values()) {
            if (data.getName().toLowerCase().equals(lower)) {
                return data.getUuid();
            }
        }
        return storage.findPlayerByName(name);
    }

    public double getBounty(UUID uuid, String fallbackName) {
        PlayerData data = getOrLoadPlayer(uuid, fallbackName);
        return data.getBounty();
    }

    public double getBounty(OfflinePlayer player) {
        // getName can return null for an OfflinePlayer, so "Unknown" is passed as the name used
        // for lookup and creation.
        return getBounty(player.getUniqueId(), player.getName() != null ? player.getName() : "Unknown");
    }

    public double getBounty(Player player) {
        return getBounty(player.getUniqueId(), player.getName());
    }

    public void setBounty(UUID uuid, String name, double amount) {
        PlayerData data = getOrLoadPlayer(uuid, name);
        // Unlike addBounty and removeBounty, this also updates the cached name, so a later saveAll
        // writes the new name.
        data.setName(name);
        data.setBounty(amount);
        // Setting, adding and removing all stamp the gain time. Even a loss therefore resets the
        // inactivity timer that applyInactivityDecay measures from.
        data.setLastGainTime(System.currentTimeMillis());
        storage.savePlayer(uuid, name, amount);
    }

    public void addBounty(UUID uuid, String name, double amount) {
        PlayerData data = getOrLoadPlayer(uuid, name);
        double newAmount = data.getBounty() + amount;
        data.setBounty(newAmount);
        data.setLastGainTime(System.currentTimeMillis());
        storage.savePlayer(uuid, name, newAmount);
    }

    public void removeBounty(UUID uuid, String name, double amount) {
        PlayerData data = getOrLoadPlayer(uuid, name);
        // Clamped at zero, for example bounty 30 minus 50 gives 0, not -20.
        double newAmount = Math.max(0, data.getBounty() - amount);
        data.setBounty(newAmount);
        data.setLastGainTime(System.currentTimeMillis());
        storage.savePlayer(uuid, name, newAmount);
    }

    public void savePlayerData(UUID uuid) {
        // Only cached players are saved; an unknown UUID is a silent no-op.
        PlayerData data = playerData.get(uuid);
        if (data != null) {
            storage.savePlayer(uuid, data.getName(), data.getBounty());
        }
    }

    public void saveAll() {
        for (PlayerData data : playerData.values()) {
            storage.savePlayer(data.getUuid(), data.getName(), data.getBounty());
        }
    }

    // ===== Bounty transactions =====

    public double handlePvpKill(Player killer, Player victim) {
        PlayerData killerData = getOrLoadPlayer(killer.getUniqueId(), killer.getName());
        PlayerData victimData = getOrLoadPlayer(victim.getUniqueId(), victim.getName());

        // Example: victim bounty 500 with the default 20 percent gives a reward of 100. The killer
        // rises by 100 and the victim falls to 400.
        double percent = getKillRewardPercent() / 100.0;
        double reward = victimData.getBounty() * percent;
        // A victim with zero bounty, or a non-positive percent, returns 0 before any timestamp or
        // storage write.
        if (reward <= 0) {
            return 0;
        }

        killerData.setBounty(killerData.getBounty() + reward);
        killerData.setLastGainTime(System.currentTimeMillis());
        // The clamp only matters when the configured percent exceeds 100, where the reward would
        // be larger than the victim's bounty.
        victimData.setBounty(Math.max(0, victimData.getBounty() - reward));
        victimData.setLastGainTime(System.currentTimeMillis());

        storage.savePlayer(killer.getUniqueId(), killer.getName(), killerData.getBounty());
        storage.savePlayer(victim.getUniqueId(), victim.getName(), victimData.getBounty());

        return reward;
    }

    public double handleNaturalDeath(Player player) {
        PlayerData data = getOrLoadPlayer(player.getUniqueId(), player.getName());
        double percent = getNaturalDeathLossPercent() / 100.0;
        // Example: bounty 1000 at the default 2 percent loses 20, leaving 980.
        double loss = data.getBounty() * percent;
        if (loss <= 0) {
            return 0;
        }
        double newAmount = Math.max(0, data.getBounty() - loss);
        data.setBounty(newAmount);
        data.setLastGainTime(System.currentTimeMillis());
        storage.savePlayer(player.getUniqueId(), player.getName(), newAmount);
        return loss;
    }

    // ===== Scheduled tasks =====

    public void applyThresholdIncreases() {
        double threshold = getBountyIncreaseThreshold();
        double increase = getBountyIncreaseAmount();
        // A non-positive threshold or amount disables the task entirely.
        if (threshold <= 0 || increase <= 0) {
            return;
        }
        long intervalMs = getBountyIncreaseIntervalMinutes() * 60_000L;
        long now = System.currentTimeMillis();

        for (PlayerData data : playerData.values()) {
            Player p = Bukkit.getPlayer(data.getUuid());
            if (p == null || !p.isOnline()) continue;
            if (data.getBounty() >= threshold) {
                // Example: a 5-minute interval with the last increase 6 minutes ago adds the
                // default 3 points and restarts the interval from now.
                if (now - data.getLastThresholdIncrease() >= intervalMs) {
                    double newAmount = data.getBounty() + increase;
                    data.setBounty(newAmount);
                    data.setLastThresholdIncrease(now);
                    data.setLastGainTime(now);
                    storage.savePlayer(data.getUuid(), data.getName(), newAmount);
                    // The amount is formatted with String.valueOf(double), so the default shows as
                    // "3.0".
                    p.sendMessage(colorize(plugin.getConfig().getString("messages.bounty-increased-threshold", "&6&lSimpleBounty &8» &7Your bounty increased by &a%amount% &7for playing!").replace("%amount%", String.valueOf(increase))));
                }
            }
        }
    }

    public void applyDragonEggIncreases() {
        if (!isDragonEggBountyEnabled()) {
            return;
        }
        double increase = getDragonEggBountyAmount();
        if (increase <= 0) {
            return;
        }
        long intervalMs = getDragonEggIntervalMinutes() * 60_000L;
        long now = System.currentTimeMillis();

        for (PlayerData data : playerData.values()) {
            Player p = Bukkit.getPlayer(data.getUuid());
            if (p == null || !p.isOnline()) continue;
            // Only players currently carrying the egg gain points, and each one is limited to one
            // gain per interval through its own egg timestamp.
            if (hasDragonEgg(p)) {
                if (now - data.getLastEggIncrease() >= intervalMs) {
                    double newAmount = data.getBounty() + increase;
                    data.setBounty(newAmount);
                    data.setLastEggIncrease(now);
                    data.setLastGainTime(now);
                    storage.savePlayer(data.getUuid(), data.getName(), newAmount);
                    p.sendMessage(colorize(plugin.getConfig().getString("messages.bounty-increased-dragon-egg", "&6&lSimpleBounty &8» &7Your bounty increased by &a%amount% &7for holding the Dragon Egg!").replace("%amount%", String.valueOf(increase))));
                }
            }
        }
    }

    public void applyInactivityDecay() {
        if (!isLosePointsOnInactivity()) {
            return;
        }
        double decay = getInactivityDecayAmount();
        if (decay <= 0) {
            return;
        }
        long startMs = getInactivityDecayStartMinutes() * 60_000L;
        long intervalMs = getInactivityDecayIntervalMinutes() * 60_000L;
        long now = System.currentTimeMillis();

        for (PlayerData data : playerData.values()) {
            Player p = Bukkit.getPlayer(data.getUuid());
            if (p == null || !p.isOnline()) continue;
            // Inactivity is measured from the last gain time. Decay itself updates only the decay
            // time, so once the start period passes, a player keeps losing points every interval.
            // With the defaults that is 30 minutes of inactivity, then 1 point every 20 minutes,
            // until something stamps a new gain time.
            long inactiveFor = now - data.getLastGainTime();
            if (inactiveFor >= startMs) {
                if (now - data.getLastDecayTime() >= intervalMs) {
                    // Decay never pushes below zero; bounty 0.5 with a decay of 1 becomes 0. A
                    // player already at 0 still gets the message.
                    double newAmount = Math.max(0, data.getBounty() - decay);
                    data.setBounty(newAmount);
                    data.setLastDecayTime(now);
                    storage.savePlayer(data.getUuid(), data.getName(), newAmount);
                    p.sendMessage(colorize(plugin.getConfig().getString("messages.bounty-decreased-inactivity", "&6&lSimpleBounty &8» &7Your bounty decreased by &c%amount% &7due to inactivity!").replace("%amount%", String.valueOf(decay))));
                }
            }
        }
    }

    public void broadcastTopBounties() {
        // Nothing is broadcast when neither storage nor the cache has any entries.
        List<BountyEntry> top = getTopBounties(5);
        if (top.isEmpty()) {
            return;
        }
        String title = plugin.getConfig().getString("messages.bounty-top-title", "&6&l=== Top 5 Bounties ===");
        Bukkit.broadcastMessage(colorize(title));
        String entryFormat = plugin.getConfig().getString(
                "messages.bounty-top-entry",
                "&6%position%. &e%player% &8- &7%points% points &8(&7%reward% if killed&8)");
        for (int i = 0; i < top.size(); i++) {
            BountyEntry entry = top.get(i);
            // The shown reward uses the current kill percent. Points and reward are truncated by
            // the long cast: a reward of 199.9 displays as 199.
            double reward = entry.getBounty() * (getKillRewardPercent() / 100.0);
            String line = entryFormat
                    .replace("%position%", String.valueOf(i + 1))
                    .replace("%player%", entry.getPlayerName())
                    .replace("%points%", String.valueOf((long) entry.getBounty()))
                    .replace("%reward%", String.valueOf((long) reward));
            Bukkit.broadcastMessage(colorize(line));
        }
    }

    public List<BountyEntry> getTopBounties(int limit) {
        // Merge DB records with in-memory cache to catch unsaved changes
        Map<String, BountyEntry> merged = new LinkedHashMap<>();
        // Twice the limit is fetched from storage so there are spare candidates when cached values
        // differ from stored ones. Entries are keyed by lower-cased name, so a cached player
        // replaces the stored row with the same name.
        for (BountyEntry entry : storage.getTopBounties(limit * 2)) {
            merged.put(entry.getPlayerName().toLowerCase(), entry);
        }
        for (PlayerData data : playerData.values()) {
            merged.put(data.getName().toLowerCase(),
                    new BountyEntry(data.getUuid(), data.getName(), data.getBounty()));
        }
        List<BountyEntry> result = new ArrayList<>(merged.values());
        // Sorts descending by bounty. The LinkedHashMap insertion order only matters among equal
        // bounties, since the sort is stable.
        result.sort((a, b) -> Double.compare(b.getBounty(), a.getBounty()));
        // The returned list may be a subList view of the sorted list rather than a separate copy.
        return result.size() > limit ? result.subList(0, limit) : result;
    }

    public boolean hasDragonEgg(Player player) {
        PlayerInventory inv = player.getInventory();
        // Uses PlayerInventory.contains on the material alone, so any stack size counts.
        return inv.contains(Material.DRAGON_EGG);
    }

    private String colorize(String text) {
        // Turns '&' color codes from config strings into Minecraft formatting codes.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public String colorizeMessage(String key, String fallback) {
        // Public entry point for other code to fetch a config message, falling back to the given
        // text when the key is missing, and colorize it.
        return colorize(plugin.getConfig().getString(key, fallback));
    }
}
