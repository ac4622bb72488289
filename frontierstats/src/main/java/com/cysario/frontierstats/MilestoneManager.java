/*
 * Grants one-time rewards when a player's tracked stats cross fixed thresholds. checkMilestones
 * runs the distance checks and then the K/D checks against a PlayerStats. Each threshold that is
 * reached and not yet claimed goes through three steps in order. First its id is added to the
 * claimed set, then executeReward runs its command list through the server's dispatcher, and then
 * broadcastMilestone announces it to everyone online. The id strings stored in PlayerStats are
 * what stop a reward from being given twice, so renaming one would let players who already claimed
 * it earn it again. Every method is static and the class holds no state of its own.
 */
package com.cysario.frontierstats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class MilestoneManager {

    /**
     * Both checks run on every call. When no new threshold has been reached, a call only reads
     * stats.
     */
    public static void checkMilestones(ServerPlayer player, PlayerStats stats, MinecraftServer server) {
        checkDistanceMilestones(player, stats, server);
        checkKDMilestones(player, stats, server);
    }

    private static void checkDistanceMilestones(ServerPlayer player, PlayerStats stats, MinecraftServer server) {
        // The furthest distance PlayerStats has recorded from the world origin, using X and Z
        // only. It only ever grows.
        double distance = stats.getFurthestDistance();

        // 1,000 blocks - Pioneer Pack
        if (distance >= 1000 && !stats.hasClaimed("distance_1000")) {
            // These are independent ifs rather than else-if. A player whose recorded distance
            // jumps from 900 to 5,200 between calls gets the 1,000, 2,500 and 5,000 rewards in one
            // call, in ascending order. Claiming before executeReward records the id before any
            // command runs.
            stats.claimMilestone("distance_1000");
            executeReward(player, server, getDistanceReward1000());
            broadcastMilestone(server, player.getName().getString(), "Pioneer Pack", "1,000 blocks");
        }

        // 2,500 blocks - Settler's Cache
        if (distance >= 2500 && !stats.hasClaimed("distance_2500")) {
            stats.claimMilestone("distance_2500");
            executeReward(player, server, getDistanceReward2500());
            broadcastMilestone(server, player.getName().getString(), "Settler's Cache", "2,500 blocks");
        }

        // 5,000 blocks - Frontier Outpost Kit
        if (distance >= 5000 && !stats.hasClaimed("distance_5000")) {
            stats.claimMilestone("distance_5000");
            executeReward(player, server, getDistanceReward5000());
            broadcastMilestone(server, player.getName().getString(), "Frontier Outpost Kit", "5,000 blocks");
        }

        // 7,500 blocks - Advanced Base Bundle
        if (distance >= 7500 && !stats.hasClaimed("distance_7500")) {
            stats.claimMilestone("distance_7500");
            executeReward(player, server, getDistanceReward7500());
            broadcastMilestone(server, player.getName().getString(), "Advanced Base Bundle", "7,500 blocks");
        }

        // 10,000 blocks - Expedition Supplies
        if (distance >= 10000 && !stats.hasClaimed("distance_10000")) {
            stats.claimMilestone("distance_10000");
            executeReward(player, server, getDistanceReward10000());
            broadcastMilestone(server, player.getName().getString(), "Expedition Supplies", "10,000 blocks");
        }

        // 15,000 blocks - Master Explorer's Reward
        if (distance >= 15000 && !stats.hasClaimed("distance_15000")) {
            stats.claimMilestone("distance_15000");
            executeReward(player, server, getDistanceReward15000());
            broadcastMilestone(server, player.getName().getString(), "Master Explorer's Reward", "15,000 blocks");
        }

        // 25,000 blocks - Legendary Frontiersman
        if (distance >= 25000 && !stats.hasClaimed("distance_25000")) {
            // Highest distance tier; distance beyond 25,000 earns nothing further here.
            stats.claimMilestone("distance_25000");
            executeReward(player, server, getDistanceReward25000());
            broadcastMilestone(server, player.getName().getString(), "Legendary Frontiersman", "25,000 blocks");
        }
    }

    private static void checkKDMilestones(ServerPlayer player, PlayerStats stats, MinecraftServer server) {
        // With zero deaths getKDRatio returns the raw kill count. So 3 kills and 0 deaths reads as
        // 3.0 and earns both the 2.5 and 3.0 milestones in the same call.
        double kd = stats.getKDRatio();

        // Don't give K/D milestones if player has 0 kills
        if (stats.getPlayerKills() == 0)
            return;

        // 2.5 K/D - Skilled Warrior
        if (kd >= 2.5 && !stats.hasClaimed("kd_2.5")) {
            // The ids keep the decimal point, as in "kd_2.5". No claim is ever removed here, so a
            // ratio that later falls back below a threshold keeps its reward.
            stats.claimMilestone("kd_2.5");
            executeReward(player, server, getKDReward2_5());
            broadcastMilestone(server, player.getName().getString(), "Skilled Warrior", "2.5 K/D ratio");
        }

        // 3.0 K/D - Deadly Combatant
        if (kd >= 3.0 && !stats.hasClaimed("kd_3.0")) {
            stats.claimMilestone("kd_3.0");
            executeReward(player, server, getKDReward3_0());
            broadcastMilestone(server, player.getName().getString(), "Deadly Combatant", "3.0 K/D ratio");
        }

        // 4.0 K/D - Elite Fighter
        if (kd >= 4.0 && !stats.hasClaimed("kd_4.0")) {
            stats.claimMilestone("kd_4.0");
            executeReward(player, server, getKDReward4_0());
            broadcastMilestone(server, player.getName().getString(), "Elite Fighter", "4.0 K/D ratio");
        }

        // 5.0 K/D - Master Slayer
        if (kd >= 5.0 && !stats.hasClaimed("kd_5.0")) {
            stats.claimMilestone("kd_5.0");
            executeReward(player, server, getKDReward5_0());
            broadcastMilestone(server, player.getName().getString(), "Master Slayer", "5.0 K/D ratio");
        }

        // 10.0 K/D - Legendary Warrior
        if (kd >= 10.0 && !stats.hasClaimed("kd_10.0")) {
            // The same ascending, independent pattern continues, so a ratio of 12 claims every
            // tier from 2.5 through 10.0 if none were claimed before.
            stats.claimMilestone("kd_10.0");
            executeReward(player, server, getKDReward10_0());
            broadcastMilestone(server, player.getName().getString(), "Legendary Warrior", "10.0 K/D ratio");
        }

        // 15.0 K/D - Godlike Killer
        if (kd >= 15.0 && !stats.hasClaimed("kd_15.0")) {
            stats.claimMilestone("kd_15.0");
            executeReward(player, server, getKDReward15_0());
            broadcastMilestone(server, player.getName().getString(), "Godlike Killer", "15.0 K/D ratio");
        }

        // 25.0 K/D - Unkillable
        if (kd >= 25.0 && !stats.hasClaimed("kd_25.0")) {
            stats.claimMilestone("kd_25.0");
            executeReward(player, server, getKDReward25_0());
            broadcastMilestone(server, player.getName().getString(), "Unkillable", "25.0 K/D ratio");
        }

        // 50.0 K/D - Death Incarnate
        if (kd >= 50.0 && !stats.hasClaimed("kd_50.0")) {
            // Top K/D tier, reached for example by 50 kills with 1 death, or by 50 kills and no
            // deaths.
            stats.claimMilestone("kd_50.0");
            executeReward(player, server, getKDReward50_0());
            broadcastMilestone(server, player.getName().getString(), "Death Incarnate", "50.0 K/D ratio");
        }
    }

    private static void executeReward(ServerPlayer player, MinecraftServer server, List<String> commands) {
        // The source is the server, placed in the player's level at the player's position and
        // rotation. Any coordinates or selectors the commands use therefore resolve around the
        // player.
        CommandSourceStack source = server.createCommandSourceStack()
                .withSource(server)
                .withLevel(player.serverLevel())
                .withPosition(player.position())
                .withRotation(player.getRotationVector());

        for (String command : commands) {
            // Each "@p" is replaced by the player's name, so "give @p minecraft:torch 32" becomes
            // "give <name> minecraft:torch 32". The item goes to this player by name instead of to
            // whoever the nearest-player selector would pick.
            String processedCommand = command.replace("@p", player.getName().getString());
            // Commands run one at a time in list order.
            server.getCommands().performPrefixedCommand(source, processedCommand);
        }

        // Sent once after the loop, whatever the individual commands did.
        player.sendSystemMessage(Component.literal("✨ Milestone reward claimed! ✨")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
    }

    private static void broadcastMilestone(MinecraftServer server, String playerName, String milestoneName,
            String achievement) {
        // Produces text such as "🏆 <name> achieved Pioneer Pack by reaching 1,000 blocks!". The
        // name, title and threshold come straight from the caller.
        Component message = Component.literal(
                String.format("🏆 %s achieved %s by reaching %s!", playerName, milestoneName, achievement))
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);

        // Goes to every player on the server's list, including the one who reached the milestone.
        server.getPlayerList().broadcastSystemMessage(message, false);
    }

    // Distance reward commands (using Far From Home loot bags)
    private static List<String> getDistanceReward1000() {
        // Each builder returns a fresh list whose "@p" tokens executeReward rewrites. Counts above
        // one stack, such as 256 or 1024, depend on the give command splitting them.
        List<String> commands = new ArrayList<>();
        // Pioneer Pack: Basic resources + common loot bags
        commands.add("give @p minecraft:oak_log 64");
        commands.add("give @p minecraft:cobblestone 64");
        commands.add("give @p minecraft:torch 32");
        commands.add("give @p minecraft:iron_pickaxe 1");
        commands.add("give @p minecraft:iron_axe 1");
        commands.add("give @p farfromhome:common_loot_bag 5");
        return commands;
    }

    private static List<String> getDistanceReward2500() {
        // Moves up from iron to a diamond pickaxe and adds the first uncommon bags.
        List<String> commands = new ArrayList<>();
        // Settler's Cache: Building materials + common/uncommon loot bags
        commands.add("give @p minecraft:spruce_log 128");
        commands.add("give @p minecraft:stone_bricks 128");
        commands.add("give @p minecraft:torch 64");
        commands.add("give @p minecraft:diamond_pickaxe 1");
        commands.add("give @p minecraft:glass 16");
        commands.add("give @p farfromhome:common_loot_bag 10");
        commands.add("give @p farfromhome:uncommon_loot_bag 3");
        return commands;
    }

    private static List<String> getDistanceReward5000() {
        // First tier with rare bags, and it doubles the log and brick counts of the previous tier.
        List<String> commands = new ArrayList<>();
        // Frontier Outpost Kit: Advanced materials + common/uncommon/rare loot bags
        commands.add("give @p minecraft:dark_oak_log 256");
        commands.add("give @p minecraft:deepslate_bricks 256");
        commands.add("give @p minecraft:torch 128");
        commands.add("give @p minecraft:diamond_pickaxe 1");
        commands.add("give @p minecraft:diamond_axe 1");
        commands.add("give @p minecraft:diamond_shovel 1");
        commands.add("give @p minecraft:ender_chest 1");
        commands.add("give @p minecraft:iron_block 32");
        commands.add("give @p farfromhome:common_loot_bag 20");
        commands.add("give @p farfromhome:uncommon_loot_bag 10");
        commands.add("give @p farfromhome:rare_loot_bag 3");
        return commands;
    }

    private static List<String> getDistanceReward7500() {
        // Spreads logs across four wood types and adds the first netherite ingots and a shulker
        // box.
        List<String> commands = new ArrayList<>();
        // Advanced Base Bundle: High-tier resources + common/uncommon/rare loot bags
        commands.add("give @p minecraft:oak_log 128");
        commands.add("give @p minecraft:spruce_log 128");
        commands.add("give @p minecraft:dark_oak_log 128");
        commands.add("give @p minecraft:birch_log 128");
        commands.add("give @p minecraft:stone_bricks 256");
        commands.add("give @p minecraft:deepslate_bricks 256");
        commands.add("give @p minecraft:torch 256");
        commands.add("give @p minecraft:netherite_ingot 2");
        commands.add("give @p minecraft:shulker_box 1");
        commands.add("give @p minecraft:iron_block 64");
        commands.add("give @p minecraft:gold_block 16");
        commands.add("give @p farfromhome:common_loot_bag 30");
        commands.add("give @p farfromhome:uncommon_loot_bag 15");
        commands.add("give @p farfromhome:rare_loot_bag 5");
        return commands;
    }

    private static List<String> getDistanceReward10000() {
        // First tier with legendary bags. The bag counts here are higher than in any earlier
        // distance tier.
        List<String> commands = new ArrayList<>();
        // Expedition Supplies: Large stockpile + rare/legendary loot bags
        commands.add("give @p minecraft:oak_log 256");
        commands.add("give @p minecraft:spruce_log 256");
        commands.add("give @p minecraft:dark_oak_log 256");
        commands.add("give @p minecraft:stone_bricks 256");
        commands.add("give @p minecraft:deepslate_bricks 256");
        commands.add("give @p minecraft:torch 512");
        commands.add("give @p minecraft:beacon 1");
        commands.add("give @p minecraft:shulker_box 2");
        commands.add("give @p minecraft:netherite_ingot 5");
        commands.add("give @p farfromhome:common_loot_bag 50");
        commands.add("give @p farfromhome:uncommon_loot_bag 25");
        commands.add("give @p farfromhome:rare_loot_bag 10");
        commands.add("give @p farfromhome:legendary_loot_bag 2");
        return commands;
    }

    private static List<String> getDistanceReward15000() {
        // Switches from logs to planks and tiles at 512 each and adds a full set of netherite
        // tools.
        List<String> commands = new ArrayList<>();
        // Master Explorer's Reward: Elite resources + multiple legendary loot bags
        commands.add("give @p minecraft:oak_planks 512");
        commands.add("give @p minecraft:stone_bricks 512");
        commands.add("give @p minecraft:deepslate_tiles 512");
        commands.add("give @p minecraft:quartz_block 512");
        commands.add("give @p minecraft:torch 1024");
        commands.add("give @p minecraft:beacon 2");
        commands.add("give @p minecraft:shulker_box 3");
        commands.add("give @p minecraft:netherite_pickaxe 1");
        commands.add("give @p minecraft:netherite_axe 1");
        commands.add("give @p minecraft:netherite_shovel 1");
        commands.add("give @p minecraft:netherite_sword 1");
        commands.add("give @p minecraft:netherite_hoe 1");
        commands.add("give @p minecraft:netherite_ingot 10");
        commands.add("give @p farfromhome:common_loot_bag 100");
        commands.add("give @p farfromhome:uncommon_loot_bag 50");
        commands.add("give @p farfromhome:rare_loot_bag 20");
        commands.add("give @p farfromhome:legendary_loot_bag 5");
        return commands;
    }

    private static List<String> getDistanceReward25000() {
        // Gives only legendary bags, dropping the lower bag tiers, and adds full netherite armor
        // and an elytra.
        List<String> commands = new ArrayList<>();
        // Legendary Frontiersman: Massive bulk resources + legendary loot bags
        commands.add("give @p minecraft:oak_planks 1024");
        commands.add("give @p minecraft:stone_bricks 1024");
        commands.add("give @p minecraft:deepslate_tiles 1024");
        commands.add("give @p minecraft:quartz_block 1024");
        commands.add("give @p minecraft:beacon 3");
        commands.add("give @p minecraft:shulker_box 5");
        commands.add("give @p minecraft:netherite_helmet 1");
        commands.add("give @p minecraft:netherite_chestplate 1");
        commands.add("give @p minecraft:netherite_leggings 1");
        commands.add("give @p minecraft:netherite_boots 1");
        commands.add("give @p minecraft:elytra 1");
        commands.add("give @p farfromhome:legendary_loot_bag 10");
        return commands;
    }

    // K/D reward commands (using Far From Home loot bags)
    private static List<String> getKDReward2_5() {
        // The smallest K/D reward, consistent with it being the first tier the ratio checks reach.
        List<String> commands = new ArrayList<>();
        commands.add("give @p farfromhome:common_loot_bag 5");
        commands.add("give @p minecraft:diamond_sword 1");
        return commands;
    }

    private static List<String> getKDReward3_0() {
        // Adds uncommon bags and an enchanting table to the bag-and-gear mix.
        List<String> commands = new ArrayList<>();
        commands.add("give @p farfromhome:common_loot_bag 10");
        commands.add("give @p farfromhome:uncommon_loot_bag 5");
        commands.add("give @p minecraft:diamond 10");
        commands.add("give @p minecraft:enchanting_table 1");
        return commands;
    }

    private static List<String> getKDReward4_0() {
        // Brings in netherite ingots and 32 diamonds.
        List<String> commands = new ArrayList<>();
        commands.add("give @p farfromhome:common_loot_bag 25");
        commands.add("give @p farfromhome:uncommon_loot_bag 10");
        commands.add("give @p minecraft:diamond 32");
        commands.add("give @p minecraft:netherite_ingot 3");
        return commands;
    }

    private static List<String> getKDReward5_0() {
        // The last K/D tier that mixes bag rarities, ending at 2 legendary bags.
        List<String> commands = new ArrayList<>();
        commands.add("give @p farfromhome:common_loot_bag 50");
        commands.add("give @p farfromhome:uncommon_loot_bag 25");
        commands.add("give @p farfromhome:rare_loot_bag 10");
        commands.add("give @p farfromhome:legendary_loot_bag 2");
        return commands;
    }

    private static List<String> getKDReward10_0() {
        // From this tier on each reward is a single command giving legendary bags only.
        List<String> commands = new ArrayList<>();
        commands.add("give @p farfromhome:legendary_loot_bag 10");
        return commands;
    }

    private static List<String> getKDReward15_0() {
        // Twice the legendary count of the 10.0 tier.
        List<String> commands = new ArrayList<>();
        commands.add("give @p farfromhome:legendary_loot_bag 20");
        return commands;
    }

    private static List<String> getKDReward25_0() {
        // 30 legendary bags, ten more than the 15.0 tier.
        List<String> commands = new ArrayList<>();
        commands.add("give @p farfromhome:legendary_loot_bag 30");
        return commands;
    }

    private static List<String> getKDReward50_0() {
        // The largest K/D reward, paired with the top threshold checked in checkKDMilestones.
        List<String> commands = new ArrayList<>();
        commands.add("give @p farfromhome:legendary_loot_bag 50");
        return commands;
    }
}
