/*
 * Adds a /bounty chat command. It reads player statistics from StatsManager and prints either a
 * ranked wanted list or one player's last known coordinates. With no argument it lists every entry
 * returned by StatsManager.getActiveBounties in the order given. With a player name it looks up
 * that player's stats and reports their streak and position. Each handler returns 1 on success and
 * 0 when it sends a failure message, following Brigadier's result-count convention.
 */
package com.cysario.frontierstats;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class BountyCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare literal and the single-word argument branch are two separate executable nodes.
        // Typing "/bounty" runs the board, and "/bounty Name" runs the lookup. word() accepts no
        // spaces, so a name is matched as one token.
        event.getDispatcher().register(
                Commands.literal("bounty")
                        // Show bounty board
                        .executes(this::showBountyBoard)

                        // Find specific bounty
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(this::findBounty))
        );
    }

    private int showBountyBoard(CommandContext<CommandSourceStack> context) {
        List<PlayerStats> bounties = StatsManager.getActiveBounties();

        if (bounties.isEmpty()) {
            // The false flag keeps this feedback from being broadcast to other operators. The same
            // applies to every sendSuccess call below.
            context.getSource().sendSuccess(
                    () -> Component.literal("No active bounties. The lands are peaceful... for now.")
                            .withStyle(ChatFormatting.GREEN),
                    false
            );
            return 1;
        }

        context.getSource().sendSuccess(
                () -> Component.literal("=== WANTED: DEAD OR ALIVE ===")
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                false
        );

        int rank = 1;
        for (PlayerStats stats : bounties) {
            // The lambda passed to sendSuccess can only capture effectively final locals, so the
            // mutable rank is copied each pass. For example, the third entry prints "#3".
            final int currentRank = rank;
            context.getSource().sendSuccess(
                    () -> Component.literal(String.format("\u2694 #%d - %s: %d kill streak",
                                    currentRank, stats.getPlayerName(), stats.getCurrentKillStreak()))
                            .withStyle(ChatFormatting.RED),
                    false
            );
            rank++;
        }

        context.getSource().sendSuccess(
                () -> Component.literal("Use /bounty <player> to track their location")
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC),
                false
        );

        return 1;
    }

    private int findBounty(CommandContext<CommandSourceStack> context) {
        String targetName = StringArgumentType.getString(context, "player");
        PlayerStats target = StatsManager.findPlayerByName(targetName);

        if (target == null) {
            context.getSource().sendFailure(
                    Component.literal("Player not found: " + targetName)
                            .withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        // A streak of 2 is refused and a streak of 3 passes. This cutoff is applied here on its
        // own, separately from whatever getActiveBounties uses to build the board.
        if (target.getCurrentKillStreak() < 3) {
            context.getSource().sendFailure(
                    Component.literal(targetName + " is not on the bounty board (needs 3+ kill streak)")
                            .withStyle(ChatFormatting.YELLOW)
            );
            return 0;
        }

        BlockPos pos = target.getLastKnownPosition();
        if (pos == null) {
            context.getSource().sendFailure(
                    Component.literal("Location unknown for " + targetName)
                            .withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        context.getSource().sendSuccess(
                () -> Component.literal(String.format("\ud83c\udfaf BOUNTY LOCATED: %s (%d streak) at [%d, %d, %d]",
                                targetName,
                                target.getCurrentKillStreak(),
                                pos.getX(), pos.getY(), pos.getZ()))
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                false
        );

        return 1;
    }
}
