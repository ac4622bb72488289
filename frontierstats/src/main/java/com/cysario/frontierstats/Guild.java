/*
 * Holds a guild's name, leader, member set and ban list. Membership and bans are linked: removing
 * a member also bans them, and a banned player can no longer be added.
 */
package com.cysario.frontierstats;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Guild {
    private String guildName;
    private UUID leader;
    private Set<UUID> members;
    private Set<UUID> bannedPlayers;
    private long createdAt;

    public Guild(String name, UUID leaderUUID) {
        this.guildName = name;
        this.leader = leaderUUID;
        this.members = new HashSet<>();
        this.bannedPlayers = new HashSet<>();
        // The founder starts as both leader and the first member, so a new guild's member count is
        // 1.
        this.members.add(leaderUUID);
        this.createdAt = System.currentTimeMillis();
    }

    public boolean isMember(UUID playerUUID) {
        return members.contains(playerUUID);
    }

    public boolean isBanned(UUID playerUUID) {
        return bannedPlayers.contains(playerUUID);
    }

    public boolean addMember(UUID playerUUID) {
        if (bannedPlayers.contains(playerUUID)) {
            return false;
        }
        // Set.add returns false for an existing member as well as for a banned player.
        return members.add(playerUUID);
    }

    public void removeMember(UUID playerUUID) {
        members.remove(playerUUID);
        // Removal always bans, so a later addMember for this player returns false.
        bannedPlayers.add(playerUUID);
    }

    public boolean isLeader(UUID playerUUID) {
        return leader.equals(playerUUID);
    }

    public void transferLeadership(UUID newLeader) {
        // Transfer silently does nothing for non-members.
        if (members.contains(newLeader)) {
            this.leader = newLeader;
        }
    }

    public String getGuildName() {
        return guildName;
    }

    public UUID getLeader() {
        return leader;
    }

    public Set<UUID> getMembers() {
        // The live internal set is returned, so callers' changes alter this guild directly.
        return members;
    }

    public Set<UUID> getBannedPlayers() {
        return bannedPlayers;
    }

    public int getMemberCount() {
        return members.size();
    }
}
