package com.cysario.frontierstats;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Per-player record of furthest travel, kills, deaths and bounty data. lastUpdated is stamped by
 * most changes, but addBountyKill and resetStreak leave it as it was.
 */
public class PlayerStats {
    private UUID playerUUID;
    private String playerName;
    private double furthestDistance;
    private BlockPos furthestPosition;
    private int totalDeaths;
    private int playerKills;
    private long lastUpdated;

    // Bounty system fields
    private int currentKillStreak; // Track current streak
    private BlockPos lastKnownPosition; // Last known position
    private Set<String> claimedMilestones; // Track which milestones this player has claimed
    private int bountiesKilled; // Track how many bounties this player has killed
    private int highestStreakKilled; // Track the highest streak this player has ended


    public PlayerStats(UUID playerUUID, String playerName) {
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.furthestDistance = 0.0;
        this.furthestPosition = BlockPos.ZERO;
        this.totalDeaths = 0;
        this.playerKills = 0;
        this.lastUpdated = System.currentTimeMillis();
        this.currentKillStreak = 0; // Start with 0 streak
        this.claimedMilestones = new HashSet<>(); // Start with no claimed milestones
        this.bountiesKilled = 0;
        this.highestStreakKilled = 0;
    }

    /**
     * Only X and Z count, so height never adds distance. For example, (3, 64, 4) gives 5.0.
     */
    public double calculateDistance(BlockPos pos) {
        // Computed in double so far-out coordinates don't overflow int
        return Math.sqrt((double) pos.getX() * pos.getX() + (double) pos.getZ() * pos.getZ());
    }

    public void updatePosition(BlockPos newPos) {
        double newDistance = calculateDistance(newPos);
        // The check is strict, so reaching the same distance again keeps the earlier position and
        // timestamp.
        if (newDistance > furthestDistance) {
            furthestDistance = newDistance;
            furthestPosition = newPos;
            lastUpdated = System.currentTimeMillis();
        }
    }

    // Milestone tracking
    public boolean hasClaimed(String milestoneId) {
        // Safety check in case claimedMilestones is null
        if (claimedMilestones == null) {
            claimedMilestones = new HashSet<>();
        }
        return claimedMilestones.contains(milestoneId);
    }

    public void claimMilestone(String milestoneId) {
        // Safety check in case claimedMilestones is null
        if (claimedMilestones == null) {
            claimedMilestones = new HashSet<>();
        }
        claimedMilestones.add(milestoneId);
        this.lastUpdated = System.currentTimeMillis();
    }

    public Set<String> getClaimedMilestones() {
        // Safety check in case claimedMilestones is null
        if (claimedMilestones == null) {
            claimedMilestones = new HashSet<>();
        }
        // This returns the live set, so anything a caller adds or removes changes the claims
        // directly.
        return claimedMilestones;
    }

    // Kill streak tracking
    public void addKill() {
        // Raises both the lifetime kills and the current streak. incrementPlayerKills raises the
        // lifetime kills only.
        this.playerKills++;
        this.currentKillStreak++;
        this.lastUpdated = System.currentTimeMillis();
    }

    public void addBountyKill(int streakKilled) {
        this.bountiesKilled++;
        // The highest streak ended only ever goes up.
        if (streakKilled > highestStreakKilled) {
            highestStreakKilled = streakKilled;
        }
    }

    public int getBountiesKilled() {
        return this.bountiesKilled;
    }

    public int getHighestStreakKilled() {
        return this.highestStreakKilled;
    }

    public void updateCurrentPosition(BlockPos pos) {
        // The last known position is stored on every call, even when the furthest record stays the
        // same.
        this.lastKnownPosition = pos;
        updatePosition(pos); // Also update furthest distance
    }

    public BlockPos getLastKnownPosition() {
        return this.lastKnownPosition;
    }

    public void resetStreak() {
        this.currentKillStreak = 0;
    }

    public int getCurrentKillStreak() {
        return currentKillStreak;
    }

    public void incrementDeaths() {
        this.totalDeaths++;
        this.lastUpdated = System.currentTimeMillis();
    }

    public void incrementPlayerKills() {
        this.playerKills++;
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * With no deaths the ratio is the raw kill count, so 4 kills and 0 deaths gives 4.0. Otherwise
     * 6 kills and 4 deaths gives 1.5.
     */
    public double getKDRatio() {
        if (totalDeaths == 0) {
            // Return total kills if no deaths
            return playerKills;
        }
        return (double) playerKills / totalDeaths;
    }

    // Getters
    public double getFurthestDistance() {
        return furthestDistance;
    }

    public String getPlayerName() {
        return playerName;
    }

    public BlockPos getFurthestPosition() {
        return furthestPosition;
    }

    public int getTotalDeaths() {
        return totalDeaths;
    }

    public int getPlayerKills() {
        return playerKills;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }
}
