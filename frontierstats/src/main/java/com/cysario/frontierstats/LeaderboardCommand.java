/*
 * Registers a /leaderboard command tree whose subcommands print rankings, one player's stats or a
 * hall of fame to the command source as styled chat lines. Each handler reads from StatsManager
 * and formats the values with String.format. Bare /leaderboard runs the same handler as
 * /leaderboard distance. Handlers return 1, except showPlayerStats, which returns 0 when the named
 * player is not found. onRegisterCommands is an instance @SubscribeEvent method, so an instance
 * must be registered on the event bus for the command to exist.
 */
package com.cysario.frontierstats;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class LeaderboardCommand {
    
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The root's executes makes the bare command work. "stats" requires a player argument, and
        // StringArgumentType.word() accepts only a single word without spaces.
        event.getDispatcher().register(
            Commands.literal("leaderboard")
                .executes(this::showDistanceLeaderboard)
                .then(Commands.literal("distance")
                    .executes(this::showDistanceLeaderboard))
                .then(Commands.literal("kd")
                    .executes(this::showKDLeaderboard))
                .then(Commands.literal("stats")
                    .then(Commands.argument("player", StringArgumentType.word())
                        .executes(this::showPlayerStats)))
                .then(Commands.literal("halloffame")
                    .executes(this::showHallOfFame))
                .then(Commands.literal("bounty")
                    .executes(this::showBountyHunters))
        );
    }

    private int showDistanceLeaderboard(CommandContext<CommandSourceStack> context) {
        // The header is sent even when the list is empty.
        List<PlayerStats> topTen = StatsManager.getTopTenByDistance();
        
        // The message is passed as a supplier, and false stops it from being echoed to server
        // operators.
        context.getSource().sendSuccess(() -> 
            Component.literal("=== Top 10 Explorers (Distance) ===").withStyle(ChatFormatting.GOLD),
            false
        );

        int rank = 1;
        for (PlayerStats stats : topTen) {
            // A final copy is needed because the lambda cannot capture rank, which changes on each
            // pass.
            final int currentRank = rank;
            context.getSource().sendSuccess(() -> 
                Component.literal(String.format("#%d - %s: %.0f blocks at [%d, %d, %d]", 
                    currentRank, 
                    stats.getPlayerName(), 
                    stats.getFurthestDistance(),
                    stats.getFurthestPosition().getX(),
                    stats.getFurthestPosition().getY(),
                    stats.getFurthestPosition().getZ()
                )).withStyle(ChatFormatting.YELLOW),
                false
            );
            rank++;
        }

        return 1;
    }

    private int showBountyHunters(CommandContext<CommandSourceStack> context) {
        List<PlayerStats> topHunters = StatsManager.getTopBountyHunters();
        
        // Unlike the distance and K/D tables, an empty result gets a message instead of a bare
        // header.
        if (topHunters.isEmpty()) {
            context.getSource().sendSuccess(() -> 
                Component.literal("No bounty hunters yet.").withStyle(ChatFormatting.GRAY),
                false
            );
            return 1;
        }
        
        context.getSource().sendSuccess(() -> 
            Component.literal("=== \uD83D\uDC80 Top Bounty Hunters \uD83D\uDC80 ===").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
            false
        );
        
        int rank = 1;
        for (PlayerStats stats : topHunters) {
            final int currentRank = rank;
            context.getSource().sendSuccess(() -> 
                Component.literal(String.format("#%d - %s: %d bounties claimed (max streak: %d)", 
                    currentRank, 
                    stats.getPlayerName(), 
                    stats.getBountiesKilled(),
                    stats.getHighestStreakKilled()
                )).withStyle(ChatFormatting.RED),
                false
            );
            rank++;
        }
        
        return 1;
    }

    private int showKDLeaderboard(CommandContext<CommandSourceStack> context) {
        List<PlayerStats> topTen = StatsManager.getTopTenByKD();
        
        context.getSource().sendSuccess(() -> 
            Component.literal("=== Top 10 Warriors (K/D Ratio) ===").withStyle(ChatFormatting.RED),
            false
        );

        int rank = 1;
        for (PlayerStats stats : topTen) {
            final int currentRank = rank;
            context.getSource().sendSuccess(() -> 
                Component.literal(String.format("#%d - %s: %.2f K/D (%d kills / %d deaths)", 
                    currentRank, 
                    stats.getPlayerName(), 
                    stats.getKDRatio(),
                    stats.getPlayerKills(),
                    stats.getTotalDeaths()
                )).withStyle(ChatFormatting.GOLD),
                false
            );
            rank++;
        }

        return 1;
    }

    private int showPlayerStats(CommandContext<CommandSourceStack> context) {
        String targetName = StringArgumentType.getString(context, "player");
        // Looks up the typed name, and a null result fails the command with a message.
        PlayerStats stats = StatsManager.findPlayerByName(targetName);
        
        if (stats == null) {
            context.getSource().sendFailure(
                Component.literal("Player not found: " + targetName).withStyle(ChatFormatting.RED)
            );
            // Returning 0 tells Brigadier the command did not succeed.
            return 0;
        }

        context.getSource().sendSuccess(() -> 
            Component.literal("=== Stats for " + stats.getPlayerName() + " ===").withStyle(ChatFormatting.GOLD),
            false
        );

        context.getSource().sendSuccess(() -> 
            Component.literal(String.format("Furthest Distance: %.0f blocks at [%d, %d, %d]", 
                stats.getFurthestDistance(),
                stats.getFurthestPosition().getX(),
                stats.getFurthestPosition().getY(),
                stats.getFurthestPosition().getZ()
            )).withStyle(ChatFormatting.YELLOW),
            false
        );

        context.getSource().sendSuccess(() -> 
            Component.literal(String.format("K/D Ratio: %.2f (%d kills / %d deaths)", 
                stats.getKDRatio(),
                stats.getPlayerKills(),
                stats.getTotalDeaths()
            )).withStyle(ChatFormatting.YELLOW),
            false
        );

        context.getSource().sendSuccess(() -> 
            Component.literal("Current Kill Streak: " + stats.getCurrentKillStreak()).withStyle(ChatFormatting.RED),
            false
        );

        return 1;
    }

    private int showHallOfFame(CommandContext<CommandSourceStack> context) {
        // Lists three distance tiers and four K/D tiers, each from highest to lowest, through
        // showMilestoneAchievers.
        context.getSource().sendSuccess(() -> 
            Component.literal("=== \u2B50 HALL OF FAME \u2B50 ===").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
            false
        );

        // Distance milestones
        context.getSource().sendSuccess(() -> 
            Component.literal("EXPLORATION LEGENDS:").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
            false
        );

        // These ids must match the ids StatsManager records, since an unknown id just shows "None
        // yet".
        showMilestoneAchievers(context, "distance_25000", "Legendary Frontiersman (25,000 blocks)");
        showMilestoneAchievers(context, "distance_15000", "Master Explorer (15,000 blocks)");
        showMilestoneAchievers(context, "distance_10000", "Expedition Leader (10,000 blocks)");

        // K/D milestones
        context.getSource().sendSuccess(() -> 
            Component.literal("\nCOMBAT LEGENDS:").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
            false
        );

        showMilestoneAchievers(context, "kd_50.0", "Death Incarnate (50.0 K/D)");
        showMilestoneAchievers(context, "kd_25.0", "Unkillable (25.0 K/D)");
        showMilestoneAchievers(context, "kd_15.0", "Godlike Killer (15.0 K/D)");
        showMilestoneAchievers(context, "kd_10.0", "Legendary Warrior (10.0 K/D)");

        return 1;
    }

    /**
     * Prints one line per milestone: the title followed by "None yet" or the names joined with ",
     * ", so ["A", "B", "C"] gives "A, B, C".
     */
    private void showMilestoneAchievers(CommandContext<CommandSourceStack> context, String milestoneId, String title) {
        List<String> achievers = StatsManager.getMilestoneAchievers(milestoneId);
        
        if (achievers.isEmpty()) {
            context.getSource().sendSuccess(() -> 
                Component.literal("  " + title + ": None yet").withStyle(ChatFormatting.GRAY),
                false
            );
        } else {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < achievers.size(); i++) {
                if (i > 0) names.append(", ");
                names.append(achievers.get(i));
            }
            
            // Copied into a final local so the lambda can capture the joined string.
            final String achieverList = names.toString();
            context.getSource().sendSuccess(() -> 
                Component.literal("  " + title + ": " + achieverList).withStyle(ChatFormatting.YELLOW),
                false
            );
        }
    }
}
