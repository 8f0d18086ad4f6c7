/*
 * Read-only snapshot of a player's UUID, name and bounty, used for the lists that getTopBounties
 * returns.
 */
package com.elrono.simplebounty.data;

import java.util.UUID;

public final class BountyEntry {
    private final UUID uuid;
    private final String playerName;
    private final double bounty;

    public BountyEntry(UUID uuid, String playerName, double bounty) {
        this.uuid = uuid;
        this.playerName = playerName;
        this.bounty = bounty;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public double getBounty() {
        return bounty;
    }
}
