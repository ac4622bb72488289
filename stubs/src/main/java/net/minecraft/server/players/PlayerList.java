// Stand-in for Minecraft's player list (Minecraft can't run here): the online players, joining,
// leaving, respawning, and broadcasts to every player's chat.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(players.values());
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players.values()) {
            if (player.getName().getString().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.put(player.getUUID(), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player.getUUID());
    }

    /**
     * This stub heals the same player object, unlike Minecraft, which replaces it with a new
     * ServerPlayer on respawn.
     */
    public void respawn(ServerPlayer player) {
        player.setHealth(player.getMaxHealth());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    /**
     * The overlay flag is ignored here, unlike Minecraft, which shows such messages above the
     * hotbar.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        System.out.println("[broadcast] " + message.getString());
        for (ServerPlayer player : players.values()) {
            player.chat.add(message.getString());
        }
    }
}
