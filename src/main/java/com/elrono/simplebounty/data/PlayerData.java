/*
 * Mutable per-player bounty record. The UUID is fixed, while the name, the bounty and four
 * timestamps can change through setters. The constructor gives all four timestamps the same `now`
 * value, so each timed interval counts from creation until its setter moves it. No validation is
 * done here, so range rules must come from the callers.
 */
package com.elrono.simplebounty.data;

import java.util.UUID;

public class PlayerData {
    /**
     * Final, so the UUID is the stable identity of the record while the name may change.
     */
    private final UUID uuid;
    private String name;
    private double bounty;
    private long lastGainTime;
    private long lastDecayTime;
    private long lastThresholdIncrease;
    private long lastEggIncrease;

    /**
     * `now` is stored unchanged; its time unit is whatever the caller supplies.
     */
    public PlayerData(UUID uuid, String name, double bounty, long now) {
        this.uuid = uuid;
        this.name = name;
        this.bounty = bounty;
        this.lastGainTime = now;
        this.lastDecayTime = now;
        this.lastThresholdIncrease = now;
        this.lastEggIncrease = now;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getBounty() {
        return bounty;
    }

    public void setBounty(double bounty) {
        this.bounty = bounty;
    }

    public long getLastGainTime() {
        return lastGainTime;
    }

    public void setLastGainTime(long lastGainTime) {
        this.lastGainTime = lastGainTime;
    }

    public long getLastDecayTime() {
        return lastDecayTime;
    }

    public void setLastDecayTime(long lastDecayTime) {
        this.lastDecayTime = lastDecayTime;
    }

    public long getLastThresholdIncrease() {
        return lastThresholdIncrease;
    }

    public void setLastThresholdIncrease(long lastThresholdIncrease) {
        this.lastThresholdIncrease = lastThresholdIncrease;
    }

    public long getLastEggIncrease() {
        return lastEggIncrease;
    }

    public void setLastEggIncrease(long lastEggIncrease) {
        this.lastEggIncrease = lastEggIncrease;
    }
}
