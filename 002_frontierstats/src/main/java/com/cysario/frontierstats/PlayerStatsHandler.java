/*
 * Connects server gameplay events to the mod's stats, skill, guild, guild-war and chest-protection
 * stores. Periodic player ticks record positions and check milestones. Block breaks and kills
 * grant skill XP, and break speed and outgoing damage are scaled by skill multipliers. Player
 * deaths update kill streaks and pay bounties through give commands. Placed chests are registered
 * and then guarded on break and right-click. All five stores are loaded when the server starts and
 * saved when it stops.
 */
package com.cysario.frontierstats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class PlayerStatsHandler {
    /**
     * The modulus is applied to each player's own tickCount, so players are sampled at different
     * moments rather than all on the same server tick.
     */
    private static final int UPDATE_INTERVAL = 100; // Update position every 100 ticks (5 seconds)

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        
        // Runs only on the logical server, and only when the player's age in ticks is a multiple
        // of 100 (0, 100, 200, ...).
        if (!player.level().isClientSide && player.tickCount % UPDATE_INTERVAL == 0) {
            PlayerStats stats = StatsManager.getStats(player);
            stats.updateCurrentPosition(player.blockPosition());
            
            // Check milestones periodically
            if (player instanceof ServerPlayer serverPlayer) {
                // Milestone checks need the server, so they run only for ServerPlayer instances.
                MilestoneManager.checkMilestones(serverPlayer, stats, serverPlayer.server);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerAttack(LivingDamageEvent.Pre event) {
        // getSource().getEntity() is the entity responsible for the damage, so a guild member's
        // arrow is covered as well as melee hits.
        if (event.getEntity() instanceof Player victim && 
            event.getSource().getEntity() instanceof Player attacker) {
            
            // Check if they're guild members
            if (GuildManager.areGuildMembers(attacker.getUUID(), victim.getUUID())) {
                // Cancel the damage
                event.setNewDamage(0.0f);
            }
        }
    }
    
    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            Block block = event.getState().getBlock();
            SkillsManager.getSkills(player);

            // The pickaxe tag is tested first, so a block that also carries the log or shovel tag
            // earns only mining XP.
            if (event.getState().is(BlockTags.MINEABLE_WITH_PICKAXE)) {
                // Any pickaxe-mineable block gives 1 XP unless it matches an ore below. For
                // example, deepslate diamond ore gives 50 and ancient debris gives 100.
                long xp = 1;

                if (block == Blocks.DIAMOND_ORE || block == Blocks.DEEPSLATE_DIAMOND_ORE) xp = 50;
                else if (block == Blocks.EMERALD_ORE || block == Blocks.DEEPSLATE_EMERALD_ORE) xp = 75;
                else if (block == Blocks.ANCIENT_DEBRIS) xp = 100;
                else if (block == Blocks.GOLD_ORE || block == Blocks.DEEPSLATE_GOLD_ORE) xp = 15;
                else if (block == Blocks.IRON_ORE|| block == Blocks.DEEPSLATE_IRON_ORE) xp = 10;
                else if (block == Blocks.COAL_ORE|| block == Blocks.DEEPSLATE_COAL_ORE) xp = 5;

                SkillsManager.grantXP(player, Skill.MINING, xp, "mining");

                event.getPlayer().getDigSpeed(event.getState(), event.getPos());
            }
            else if (event.getState().is(BlockTags.LOGS)) {
                // Every block in the logs tag gives a flat 2 woodcutting XP.
                SkillsManager.grantXP(player, Skill.WOODCUTTING, 2, "woodcutting");
            }
            else if (event.getState().is(BlockTags.MINEABLE_WITH_SHOVEL)) {
                // Every shovel-mineable block that is neither pickaxe-mineable nor a log gives 1
                // digging XP.
                SkillsManager.grantXP(player, Skill.DIGGING, 1, "digging");
            }
        }
    }

    @SubscribeEvent
    public void onPlayerBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Only break speed computed for a ServerPlayer is changed, and the same tag order as
        // onBlockBreak picks the skill.
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerSkills skills = SkillsManager.getSkills(player);

            if (event.getState().is(BlockTags.MINEABLE_WITH_PICKAXE)) {
                // The bonus is a multiplier where 1.0 means no change. An original speed of 8.0
                // with a bonus of 1.25 becomes 10.0.
                event.setNewSpeed((float) (event.getOriginalSpeed() * skills.getMiningSpeedBonus()));
            }
            else if (event.getState().is(BlockTags.LOGS)) {
                event.setNewSpeed((float) (event.getOriginalSpeed() * skills.getWoodcuttingSpeedBonus()));
            }
            else if (event.getState().is(BlockTags.MINEABLE_WITH_SHOVEL)) {
                event.setNewSpeed((float) (event.getOriginalSpeed() * skills.getDiggingSpeedBonus()));
            }
        }
    }

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent.Pre event) {
        // Applies to every living victim, players included, whenever a server player is the
        // responsible entity.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            PlayerSkills skills = SkillsManager.getSkills(attacker);

            // The direct entity decides the skill: an arrow-type projectile uses the archery
            // multiplier, and anything else, including melee, uses combat.
            if (event.getSource().getDirectEntity() instanceof AbstractArrow) {
                float bonus = (float) skills.getArcheryDamageBonus();
                // The multiplier applies to getNewDamage, so it stacks on any value already set by
                // another Pre handler.
                event.setNewDamage(event.getNewDamage() * bonus);
            } else {
                float bonus = (float) skills.getCombatDamageBonus();
                event.setNewDamage(event.getNewDamage() * bonus);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        // Player death tracking for streaks and stats
        if (event.getEntity() instanceof Player deadPlayer) {
            PlayerStats deadStats = StatsManager.getStats(deadPlayer);
            // The streak is read before resetStreak clears it. Reversing the order would make
            // every bounty see a streak of 0.
            int deadStreak = deadStats.getCurrentKillStreak();
            
            // Increment death count and reset their kill streak
            deadStats.incrementDeaths();
            deadStats.resetStreak();
            
            // Check if killed by another player
            if (event.getSource().getEntity() instanceof Player killer) {
                // Only count as a legitimate kill if not guild members
                if (!GuildManager.areGuildMembers(killer.getUUID(), deadPlayer.getUUID())) {
                    PlayerStats killerStats = StatsManager.getStats(killer);
                    killerStats.addKill();
                    
                    // If they had a streak, it's a bounty kill!
                    if (deadStreak >= 3 && killer instanceof ServerPlayer serverKiller) {
                        killerStats.addBountyKill(deadStreak);
                        
                        // Grant bounty reward based on streak
                        grantBountyReward(serverKiller, deadStreak, deadPlayer.getName().getString());
                    }

                    // Every counted player kill gives a fixed 100 XP, to archery for arrow-type
                    // kills and to combat otherwise.
                    if (killer instanceof ServerPlayer serverKiller) {
                        // Check what skill to grant to
                        if (event.getSource().getDirectEntity() instanceof AbstractArrow) {
                            SkillsManager.grantXP(serverKiller, Skill.ARCHERY, 100, "player kill");
                        } else {
                            SkillsManager.grantXP(serverKiller, Skill.COMBAT, 100, "player kill");
                        }
                    }
                }
            }
        }

        // A player is not a Mob, so this branch and the player-death branch above never both run
        // for one death.
        if (event.getEntity() instanceof Mob &&
                event.getSource().getEntity() instanceof ServerPlayer killer) {
            // Ordinary mobs give 5 XP, the ender dragon 10000 and the wither 5000, routed to
            // archery or combat like player kills.
            long xp = 5;

            if (event.getEntity() instanceof EnderDragon) xp = 10000;
            else if (event.getEntity() instanceof WitherBoss) xp = 5000;

            if (event.getSource().getDirectEntity() instanceof AbstractArrow) {
                SkillsManager.grantXP(killer, Skill.ARCHERY, xp, "mob kill");
            } else {
                SkillsManager.grantXP(killer, Skill.COMBAT, xp, "mob kill");
            }
        }
    }
    
    /**
     * Runs give commands as the server itself, placed at the hunter's level and position, with the
     * hunter's name as the target.
     */
    private void grantBountyReward(ServerPlayer hunter, int streak, String targetName) {
        MinecraftServer server = hunter.server;
        CommandSourceStack source = server.createCommandSourceStack()
            .withSource(server)
            .withLevel(hunter.serverLevel())
            .withPosition(hunter.position());
        
        // Reward scales with streak
        List<String> rewards = new ArrayList<>();
        
        // The tiers are tested from highest to lowest, so each streak lands in exactly one. For
        // example, a streak of 12 fails 21 and 16 and matches 11, giving 1 netherite ingot and 1
        // rare loot bag.
        if (streak >= 21) {
            // Legendary streak (21+)
            rewards.add("give " + hunter.getName().getString() + " minecraft:netherite_ingot 3");
            rewards.add("give " + hunter.getName().getString() + " farfromhome:legendary_loot_bag 1");
        } else if (streak >= 16) {
            // Epic streak (16-20)
            rewards.add("give " + hunter.getName().getString() + " minecraft:netherite_ingot 2");
            rewards.add("give " + hunter.getName().getString() + " farfromhome:rare_loot_bag 2");
        } else if (streak >= 11) {
            // Great streak (11-15)
            rewards.add("give " + hunter.getName().getString() + " minecraft:netherite_ingot 1");
            rewards.add("give " + hunter.getName().getString() + " farfromhome:rare_loot_bag 1");
        } else if (streak >= 6) {
            // Good streak (6-10)
            rewards.add("give " + hunter.getName().getString() + " minecraft:diamond 10");
            rewards.add("give " + hunter.getName().getString() + " farfromhome:uncommon_loot_bag 2");
        } else {
            // Basic streak (3-5)
            rewards.add("give " + hunter.getName().getString() + " minecraft:diamond 5");
            rewards.add("give " + hunter.getName().getString() + " farfromhome:uncommon_loot_bag 1");
        }
        
        // Execute reward commands
        for (String cmd : rewards) {
            // Commands run one at a time in list order through the server dispatcher.
            server.getCommands().performPrefixedCommand(source, cmd);
        }
        
        // Broadcast the bounty claim
        server.getPlayerList().broadcastSystemMessage(
            Component.literal(String.format("\ud83d\udc80 %s claimed bounty on %s (%d streak)!", 
                hunter.getName().getString(), targetName, streak))
                .withStyle(ChatFormatting.GOLD), 
            false
        );
    }

    
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Pre event) {
        // Update guild wars every second (20 ticks)
        if (event.getServer().getTickCount() % 20 == 0) {
            // Keyed to the server's tick count, so wars tick once per interval however many
            // players are online.
            GuildWarManager.tickWars();
        }
    }
    
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Every store is read here and, within this class, written back only in onServerStopping.
        // Between the two, all data lives in memory.
        StatsManager.loadStats();
        GuildManager.loadGuilds();
        SkillsManager.loadSkills();
        ChestRegistry.loadChests();
        GuildWarManager.loadWars();
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Saves the same five stores loaded in onServerStarting.
        StatsManager.saveStats();
        GuildManager.saveGuilds();
        SkillsManager.saveSkills();
        ChestRegistry.saveChests();
        GuildWarManager.saveWars();
    }

    @SubscribeEvent
    public void onChestPlace(BlockEvent.EntityPlaceEvent event) {
        // Only chests placed by a server player are registered. The owner's current guild, if any,
        // is stored with the chest.
        if (event.getEntity() instanceof ServerPlayer player &&
                event.getPlacedBlock().getBlock() instanceof ChestBlock) {

            Guild guild = GuildManager.getPlayerGuild(player.getUUID());
            String guildName = guild != null ? guild.getGuildName() : null;

            ChestRegistry.registerChest(
                    player.getUUID(),
                    player.getName().getString(),
                    guildName,
                    event.getPos(),
                    player.level()
            );

            player.sendSystemMessage(Component.literal(
                    "\u2713 Chest protected" + (guildName != null ? " (Guild: " + guildName + ")" : ""))
                    .withStyle(ChatFormatting.GREEN));
        }
    }

    @SubscribeEvent
    public void onChestBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player &&
                event.getState().getBlock() instanceof ChestBlock) {

            // Blocks the break when access is denied. The return skips unregistering, so the
            // protection stays.
            if (!ChestRegistry.canAccessChest(player.getUUID(), event.getPos(), player.level())) {
                event.setCanceled(true);
                player.sendSystemMessage(Component.literal("\ud83d\udd12 This chest is protected!")
                        .withStyle(ChatFormatting.RED));
                return;
            }

            // Remove protection when broken
            ChestRegistry.unregisterChest(event.getPos(), player.level());
        }
    }

    @SubscribeEvent
    public void onChestOpen(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Level level = player.level();
            BlockPos pos = event.getPos();

            // The block type is read from the level at the clicked position, and a denied click
            // cancels the whole interaction.
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof ChestBlock) {
                if (!ChestRegistry.canAccessChest(player.getUUID(), pos, level)) {
                    event.setCanceled(true);
                    player.sendSystemMessage(Component.literal("\ud83d\udd12 This chest is protected!")
                            .withStyle(ChatFormatting.RED));
                }
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Reapplies the attribute effects of the stored skill levels each time a player joins.
            SkillsManager.applyAllAttributes(player);
        }
    }
}
