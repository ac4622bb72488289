// Stand-in for Minecraft's command source (Minecraft can't run here): who runs a command, and where
// its answers go: that player's chat, or the server's console.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Level level;
    private final Vec3 position;
    private final Vec2 rotation;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, Level level, Vec3 position, Vec2 rotation) {
        this.server = server;
        this.player = player;
        this.level = level;
        this.position = position;
        this.rotation = rotation;
    }

    public ServerPlayer getPlayer() { return player; }
    public MinecraftServer getServer() { return server; }

    /**
     * Ignores the argument and drops the player, so getPlayer gives null and answers go to the
     * console. Minecraft keeps the entity and swaps only the output.
     */
    public CommandSourceStack withSource(MinecraftServer source) {
        return new CommandSourceStack(server, null, level, position, rotation);
    }

    public CommandSourceStack withLevel(Level level) {
        return new CommandSourceStack(server, player, level, position, rotation);
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(server, player, level, position, rotation);
    }

    public CommandSourceStack withRotation(Vec2 rotation) {
        return new CommandSourceStack(server, player, level, position, rotation);
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        deliver(message.get());
    }

    public void sendFailure(Component message) {
        deliver(message);
    }

    private void deliver(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println("[server] " + message.getString());
        }
    }
}
