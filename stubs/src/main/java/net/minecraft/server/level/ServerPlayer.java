// Stand-in for Minecraft's server-side player (Minecraft can't run here): keeps and prints what
// reaches its chat, and turns breaking, placing and right-clicking blocks into NeoForge's events.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Every message that reached this player's chat, oldest first. */
    public final List<String> chat = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, String name) {
        super(server.overworld(), name);
        this.server = server;
    }

    public Level serverLevel() {
        return level();
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
        System.out.println("[" + getName().getString() + "] " + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, level(), position(), getRotationVector());
    }

    /** Breaks the block: BreakSpeed, then BreakEvent, then the block is gone unless cancelled; returns the break speed. */
    public float destroyBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(this, pos));
        float speed = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, 1.0f)).getNewSpeed();
        if (!NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, state, this)).isCanceled()) {
            level().removeBlock(pos, false);
        }
        return speed;
    }

    public void placeBlock(BlockPos pos, Block block) {
        level().setBlock(pos, block.defaultBlockState(), 3);
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(pos, block.defaultBlockState(), this));
    }

    /** Right-clicks the block; false when a handler cancelled it. */
    public boolean useItemOn(BlockPos pos) {
        ICancellableEvent event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, pos));
        return !event.isCanceled();
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Respawns at once, unlike Minecraft, where a dead player respawns only when the client
        // asks.
        server.getPlayerList().respawn(this);
    }
}
