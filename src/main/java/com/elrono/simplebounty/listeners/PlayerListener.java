/*
 * Connects player events to BountyManager. A join loads or creates the player's data and a quit
 * saves it. A death takes one of two paths: a kill by another player goes to handlePvpKill, and
 * any other death goes to handleNaturalDeath. Each returns an amount, and a message goes out only
 * when that amount is positive. All handlers run at MONITOR priority, so they see each event after
 * other listeners have acted on it.
 */
package com.elrono.simplebounty.listeners;

import com.elrono.simplebounty.SimpleBountyPlugin;
import com.elrono.simplebounty.manager.BountyManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final SimpleBountyPlugin plugin;
    private final BountyManager bountyManager;

    public PlayerListener(SimpleBountyPlugin plugin, BountyManager bountyManager) {
        this.plugin = plugin;
        this.bountyManager = bountyManager;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The return value is ignored; the call is made so the player's data is loaded, and the
        // current name is passed along.
        bountyManager.getOrLoadPlayer(player.getUniqueId(), player.getName());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Saves by UUID only, so it relies on the join handler having loaded data under the same
        // UUID.
        bountyManager.savePlayerData(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();

        // The pattern match also rejects a null killer. A player credited with their own death is
        // sent to the natural-death path instead.
        if (victim.getKiller() instanceof Player killer && !killer.equals(victim)) {
            // One value is used both as the killer's reward and as the victim's loss in the two
            // messages below.
            double reward = bountyManager.handlePvpKill(killer, victim);
            // A zero or negative reward sends no message to either player.
            if (reward > 0) {
                killer.sendMessage(colorize(plugin.getConfig().getString(
                        "messages.bounty-killer-reward",
                        "&6&lSimpleBounty &8» &7You received &a%reward% &7points for killing &e%player%&7!"
                ).replace("%reward%", String.valueOf((long)reward))
                .replace("%player%", victim.getName())));

                victim.sendMessage(colorize(plugin.getConfig().getString(
                        "messages.bounty-decreased-pvp",
                        "&6&lSimpleBounty &8» &7You lost &c%amount% &7bounty points to &e%player%&7!"
                ).replace("%amount%", String.valueOf((long)reward))
                .replace("%player%", killer.getName())));
            }
        } else {
            // Covers deaths with no player killer, including self-kills.
            double loss = bountyManager.handleNaturalDeath(victim);
            if (loss > 0) {
                victim.sendMessage(colorize(plugin.getConfig().getString(
                        "messages.bounty-decreased-natural-death",
                        "&6&lSimpleBounty &8» &7You lost &c%amount% &7bounty due to a natural death!"
                ).replace("%amount%", String.valueOf((long)loss))));
            }
        }
    }

    /**
     * Converts '&' colour codes from config text into Minecraft colour codes.
     */
    private String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
