// Stand-in for the Minecraft server (Minecraft can't run here): one overworld, the player list,
// the commands, and a tick counter; starting, ticking and stopping post NeoForge's events. A tick ticks
// every online player; the overworld's blocks are read from world/blocks.txt at start, written at stop.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private static final Path WORLD = Path.of("world", "blocks.txt");
    private final Level overworld = new Level(Level.OVERWORLD);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private int tickCount;

    public void startServer() {
        try {
            overworld.load(WORLD);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public void tickServer() {
        // Posts only ServerTickEvent.Pre; NeoForge also posts ServerTickEvent.Post after the tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerPlayer player : playerList.getPlayers()) player.tick();
        tickCount++;
    }

    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        try {
            overworld.save(WORLD);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Level overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, overworld, new Vec3(0, 64, 0), Vec2.ZERO);
    }
}
