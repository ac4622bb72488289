/*
 * Turns server-side player activity into skill XP, scales block-breaking speed and combat damage
 * by skill bonuses, keeps kill, death and streak stats with bounty rewards, and guards chests
 * through the chest registry. Each public method is an event subscriber called by the event bus.
 * They share four static maps keyed by player UUID that hold per-player movement, breath and
 * break-timing state, and these maps are emptied on logout. Server start loads every manager's
 * stored data and server stop saves it.
 */
package com.cysario.frontierstats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The handlers are instance methods, so the bus must be given an instance of this class. The
 * per-player maps are static, so a second instance would share them.
 */
public class PlayerStatsHandler {

    /**
     * Holds the position seen on the previous server tick for each online player. A missing entry
     * makes the next tick a baseline sample that grants nothing.
     */
    private static final Map<UUID, Vec3> lastPositions = new HashMap<>();
    /**
     * Holds the distance travelled since the last movement XP award. After every tick it stays
     * below 16, because of the modulo step in onPlayerTick.
     */
    private static final Map<UUID, Double> travelDistances = new HashMap<>();
    /**
     * Counts consecutive ticks spent underwater. It resets to zero on surfacing or after each
     * breath-training award.
     */
    private static final Map<UUID, Integer> underwaterTicks = new HashMap<>();
    /**
     * Holds the wall-clock millisecond time of a player's latest left click on a block. The entry
     * is removed when they break a block or log out.
     */
    private static final Map<UUID, Long> blockBreakStartTimes = new HashMap<>();

    /**
     * Runs for every player on every tick, on both logical sides. The first block is throttled by
     * the player's own tickCount against UPDATE_INTERVAL, so position stats and milestones refresh
     * about every five seconds. Movement and breath tracking below run on every server tick.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        if (!player.level().isClientSide && player.tickCount % UPDATE_INTERVAL == 0) {
            PlayerStats stats = StatsManager.getStats(player);
            stats.updateCurrentPosition(player.blockPosition());

            if (player instanceof ServerPlayer serverPlayer) {
                MilestoneManager.checkMilestones(serverPlayer, stats, serverPlayer.server);
            }
        }

        // Everything after this point touches the static maps, so client-side calls stop here and
        // cannot add to the same counters.
        if (player.level().isClientSide) return;
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        SkillsManager.getSkills(serverPlayer);
        UUID playerId = player.getUUID();
        Vec3 currentPos = player.position();

        // The first tick seen for a player, whether after login or after logout cleared the maps,
        // only records a baseline. Without it, lastPos below would be null.
        if (!lastPositions.containsKey(playerId)) {
            lastPositions.put(playerId, currentPos);
            travelDistances.put(playerId, 0.0);
            return;
        }

        Vec3 lastPos = lastPositions.get(playerId);
        double distance = currentPos.distanceTo(lastPos);
        double totalDistance = travelDistances.getOrDefault(playerId, 0.0) + distance;

        lastPositions.put(playerId, currentPos);
        travelDistances.put(playerId, totalDistance);

        // Every 16 blocks travelled grants XP, keeping the remainder for the next chunk
        if (totalDistance >= 16.0) {
            boolean onGround = player.onGround();
            boolean inWater = player.isInWater();
            // Only the movement state on the tick the threshold is crossed matters. A player
            // crossing 16 blocks while airborne gets no XP, yet the total is still reduced below.
            boolean inAir = !onGround && !inWater;

            if (!inAir) {
                if (inWater) {
                    SkillsManager.grantXP(serverPlayer, Skill.SWIMMING, 1, "swimming");
                } else if (onGround) {
                    SkillsManager.grantXP(serverPlayer, Skill.AGILITY, 1, "sprinting");
                }
            }

            // Keeps the overshoot. A total of 17.3 blocks grants one XP and leaves 1.3, while a
            // 40-block move in a single tick still grants only one XP and leaves 8.
            travelDistances.put(playerId, totalDistance % 16.0);
        }

        // This is a separate check from isInWater above, so breath training is counted on every
        // tick, independent of the 16-block movement award.
        boolean isUnderwater = player.isUnderWater();
        if (isUnderwater) {
            int ticks = underwaterTicks.getOrDefault(playerId, 0) + 1;
            underwaterTicks.put(playerId, ticks);

            // At 20 ticks per second, this grants one Swimming XP per two seconds of continuous
            // submersion. Surfacing even for one tick restarts the count from zero.
            if (ticks >= 40) {
                SkillsManager.grantXP(serverPlayer, Skill.SWIMMING, 1, "breath training");
                underwaterTicks.put(playerId, 0);
            }
        } else {
            underwaterTicks.put(playerId, 0);
        }
    }

    /**
     * Rewards finishing the use of any item that has food properties, with XP equal to its
     * saturation truncated toward zero. Saturation 2.4 gives 2 XP, and anything below 1.0 gives
     * none.
     */
    @SubscribeEvent
    public void onPlayerEat(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ItemStack item = event.getItem();
            FoodProperties foodProperties = item.getFoodProperties(player);

            if (foodProperties != null) {
                float saturation = foodProperties.saturation();
                long xp = (long) saturation;

                if (xp > 0) {
                    SkillsManager.grantXP(player, Skill.ENDURANCE, xp, "eating");
                }
            }
        }
    }

    /**
     * Every jump grants one Athletics XP, with no cooldown or movement check.
     */
    @SubscribeEvent
    public void onPlayerJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SkillsManager.grantXP(player, Skill.ATHLETICS, 1, "jumping");
        }
    }

    /**
     * On the damage source, getEntity is the responsible entity rather than the projectile, so
     * arrows shot by a guildmate are zeroed too. onLivingDamage edits the same event at the same
     * default priority; a damage already set to zero stays zero under its multipliers.
     */
    @SubscribeEvent
    public void onPlayerAttack(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof Player victim) {
            if (event.getSource().getEntity() instanceof Player attacker) {
                if (GuildManager.areGuildMembers(attacker.getUUID(), victim.getUUID())) {
                    event.setNewDamage(0);
                }
            }
        }
    }

    @SubscribeEvent
    public void onBlockStartBreak(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            blockBreakStartTimes.put(player.getUUID(), System.currentTimeMillis());
        }
    }

    /**
     * Awards XP by the first matching tool tag, checked in the order pickaxe, axe, shovel. A block
     * in several tags counts only for the first, and blocks in none of these tags give nothing.
     */
    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            Block block = event.getState().getBlock();
            SkillsManager.getSkills(player);

            blockBreakStartTimes.remove(player.getUUID());

            if (event.getState().is(BlockTags.MINEABLE_WITH_PICKAXE)) {
                // Any pickaxe block not in the ore table, such as stone, falls back to 1 XP.
                // Deepslate iron ore, for example, gives 10.
                long xp = 1;

                if (block == Blocks.DIAMOND_ORE || block == Blocks.DEEPSLATE_DIAMOND_ORE) {
                    xp = 50;
                } else if (block == Blocks.EMERALD_ORE || block == Blocks.DEEPSLATE_EMERALD_ORE) {
                    xp = 75;
                } else if (block == Blocks.ANCIENT_DEBRIS) {
                    xp = 100;
                } else if (block == Blocks.GOLD_ORE || block == Blocks.DEEPSLATE_GOLD_ORE) {
                    xp = 15;
                } else if (block == Blocks.IRON_ORE || block == Blocks.DEEPSLATE_IRON_ORE) {
                    xp = 10;
                } else if (block == Blocks.COAL_ORE || block == Blocks.DEEPSLATE_COAL_ORE) {
                    xp = 5;
                }

                SkillsManager.grantXP(player, Skill.MINING, xp, "mining");
            } else if (event.getState().is(BlockTags.MINEABLE_WITH_AXE)) {
                SkillsManager.grantXP(player, Skill.WOODCUTTING, 2, "woodcutting");
            } else if (event.getState().is(BlockTags.MINEABLE_WITH_SHOVEL)) {
                SkillsManager.grantXP(player, Skill.DIGGING, 1, "digging");
            }
        }
    }

    /**
     * The bonus multiplies the speed the game already computed, so 1.0 leaves breaking unchanged
     * and 1.25 makes it 25% faster. Only events for server players are scaled.
     */
    @SubscribeEvent
    public void onPlayerBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerSkills skills = SkillsManager.getSkills(player);

            if (event.getState().is(BlockTags.MINEABLE_WITH_PICKAXE)) {
                event.setNewSpeed((float)(event.getOriginalSpeed() * skills.getMiningSpeedBonus()));
            } else if (event.getState().is(BlockTags.MINEABLE_WITH_AXE)) {
                event.setNewSpeed((float)(event.getOriginalSpeed() * skills.getWoodcuttingSpeedBonus()));
            } else if (event.getState().is(BlockTags.MINEABLE_WITH_SHOVEL)) {
                event.setNewSpeed((float)(event.getOriginalSpeed() * skills.getDiggingSpeedBonus()));
            }
        }
    }

    /**
     * Handles both sides of a hit in one pass: first the attacker's skill multiplier, then the
     * victim's resistance applied to that already-scaled damage. In player-versus-player, 10
     * damage with a 1.5 combat bonus becomes 15, and a victim resistance of 0.2 cuts it to 12.
     */
    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent.Pre event) {
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            PlayerSkills skills = SkillsManager.getSkills(attacker);

            // The direct entity is the projectile itself, so only arrow-type projectiles use the
            // archery bonus. Melee and other sources fall to the combat bonus.
            if (event.getSource().getDirectEntity() instanceof AbstractArrow) {
                float bonus = (float) skills.getArcheryDamageBonus();
                event.setNewDamage(event.getNewDamage() * bonus);
            } else {
                float bonus = (float) skills.getCombatDamageBonus();
                event.setNewDamage(event.getNewDamage() * bonus);
            }
        }

        if (event.getEntity() instanceof ServerPlayer victim) {
            float damage = event.getOriginalDamage();
            PlayerSkills skills = SkillsManager.getSkills(victim);

            // Resistance is the fraction of damage removed, so 0.25 keeps three quarters of the
            // hit.
            double resistance = skills.getDamageResistance();
            float reducedDamage = event.getNewDamage() * (float)(1.0 - resistance);
            event.setNewDamage(reducedDamage);

            // XP comes from the original damage before any multipliers, doubled and truncated, so
            // 3.5 damage gives 7 XP. A hit already reduced to zero, whether by resistance or by
            // the guild check running earlier, grants no Defense XP.
            long xp = (long)(damage * 2.0f);
            if (xp > 0 && reducedDamage > 0) {
                SkillsManager.grantXP(victim, Skill.DEFENSE, xp, "taking damage");
            }
        }
    }

    /**
     * Player deaths and mob deaths are handled separately. A player is not a Mob, so at most one
     * of the two branches below applies.
     */
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player deadPlayer) {
            PlayerStats deadStats = StatsManager.getStats(deadPlayer);
            // The streak is read before resetStreak, so the bounty uses the streak the victim had
            // when they died.
            int deadStreak = deadStats.getCurrentKillStreak();

            deadStats.incrementDeaths();
            deadStats.resetStreak();

            // A kill by a guildmate still counts as a death for the victim but gives the killer no
            // kill, bounty or XP.
            if (event.getSource().getEntity() instanceof Player killer) {
                if (!GuildManager.areGuildMembers(killer.getUUID(), deadPlayer.getUUID())) {
                    PlayerStats killerStats = StatsManager.getStats(killer);
                    killerStats.addKill();

                    // Killing a player on a streak of 3 or more claims their bounty
                    if (deadStreak >= 3 && killer instanceof ServerPlayer serverKiller) {
                        killerStats.addBountyKill(deadStreak);
                        grantBountyReward(serverKiller, deadStreak, deadPlayer.getName().getString());
                    }

                    if (killer instanceof ServerPlayer serverKiller) {
                        if (event.getSource().getDirectEntity() instanceof AbstractArrow) {
                            SkillsManager.grantXP(serverKiller, Skill.ARCHERY, 100, "player kill");
                        } else {
                            SkillsManager.grantXP(serverKiller, Skill.COMBAT, 100, "player kill");
                        }
                    }
                }
            }
        }

        // Mob kills by a server player give 5 XP, with fixed larger amounts for the two boss
        // types. The killing blow picks Archery or Combat the same way as for player kills.
        if (event.getEntity() instanceof Mob) {
            if (event.getSource().getEntity() instanceof ServerPlayer killer) {
                long xp = 5;

                if (event.getEntity() instanceof EnderDragon) {
                    xp = 10000;
                } else if (event.getEntity() instanceof WitherBoss) {
                    xp = 5000;
                }

                if (event.getSource().getDirectEntity() instanceof AbstractArrow) {
                    SkillsManager.grantXP(killer, Skill.ARCHERY, xp, "mob kill");
                } else {
                    SkillsManager.grantXP(killer, Skill.COMBAT, xp, "mob kill");
                }
            }
        }
    }

    /**
     * Runs give commands as the server, at the hunter's level and position, naming the hunter by
     * their current name. Callers only reach this with a streak of 3 or more, so the tiers are 3
     * to 5, 6 to 10, 11 to 15, 16 to 20, and 21 or more. A streak of 12, for example, gives one
     * netherite ingot and one rare loot bag.
     */
    private void grantBountyReward(ServerPlayer hunter, int streak, String targetName) {
        MinecraftServer server = hunter.server;
        CommandSourceStack source = server.createCommandSourceStack().withSource(server).withLevel(hunter.serverLevel()).withPosition(hunter.position());

        List<String> rewards = new ArrayList<>();
        if (streak >= 21) {
            rewards.add("give " + hunter.getName().getString() + " minecraft:netherite_ingot 3");
            rewards.add("give " + hunter.getName().getString() + " farfromhome:legendary_loot_bag 1");
        } else if (streak >= 16) {
            rewards.add("give " + hunter.getName().getString() + " minecraft:netherite_ingot 2");
            rewards.add("give " + hunter.getName().getString() + " farfromhome:rare_loot_bag 2");
        } else if (streak >= 11) {
            rewards.add("give " + hunter.getName().getString() + " minecraft:netherite_ingot 1");
            rewards.add("give " + hunter.getName().getString() + " farfromhome:rare_loot_bag 1");
        } else if (streak >= 6) {
            rewards.add("give " + hunter.getName().getString() + " minecraft:diamond 10");
            rewards.add("give " + hunter.getName().getString() + " farfromhome:uncommon_loot_bag 2");
        } else {
            rewards.add("give " + hunter.getName().getString() + " minecraft:diamond 5");
            rewards.add("give " + hunter.getName().getString() + " farfromhome:uncommon_loot_bag 1");
        }

        for (String command : rewards) {
            // Each reward runs as its own command, in list order.
            server.getCommands().performPrefixedCommand(source, command);
        }

        // The false argument sends this as a chat line rather than an overlay, to every online
        // player.
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(String.format("\ud83d\udc80 %s claimed bounty on %s (%d streak)!",
                        hunter.getName().getString(), targetName, streak))
                        .withStyle(ChatFormatting.GOLD),
                false
        );
    }

    /**
     * Respawning gives the player a new entity, so the skill attribute bonuses are applied again.
     */
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SkillsManager.applyAllAttributes(player);
            player.sendSystemMessage(
                    Component.literal("Your skill bonuses have been restored!")
                            .withStyle(ChatFormatting.GREEN)
            );
        }
    }

    /**
     * Ticks guild wars once every 20 server ticks, which is about once per second at the normal
     * rate.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Pre event) {
        if (event.getServer().getTickCount() % 20 == 0) {
            GuildWarManager.tickWars();
        }
    }

    /**
     * PlayerSkills.onServerStart runs first, before any stored data is loaded.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        PlayerSkills.onServerStart();
        StatsManager.loadStats();
        GuildManager.loadGuilds();
        SkillsManager.loadSkills();
        ChestRegistry.loadChests();
        GuildWarManager.loadWars();
    }

    /**
     * Saves the five stores that onServerStarting loads.
     */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        StatsManager.saveStats();
        GuildManager.saveGuilds();
        SkillsManager.saveSkills();
        ChestRegistry.saveChests();
        GuildWarManager.saveWars();
    }

    /**
     * Registers every chest a player places, recording the player's guild name, or null when they
     * have no guild. The chat confirmation mentions the guild only when there is one.
     */
    @SubscribeEvent
    public void onChestPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (event.getPlacedBlock().getBlock() instanceof ChestBlock) {
                Guild guild = GuildManager.getPlayerGuild(player.getUUID());
                String guildName = guild != null ? guild.getGuildName() : null;

                ChestRegistry.registerChest(
                        player.getUUID(),
                        player.getName().getString(),
                        guildName,
                        event.getPos(),
                        player.level()
                );

                player.sendSystemMessage(
                        Component.literal("\u2713 Chest protected" +
                                        (guildName != null ? " (Guild: " + guildName + ")" : ""))
                                .withStyle(ChatFormatting.GREEN)
                );
            }
        }
    }

    // Runs before the skill XP for the break, so that a cancelled break gives none
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onChestBreak(BlockEvent.BreakEvent event) {
        // A denied break is cancelled and returns before unregistering, so the chest stays
        // protected. An allowed break removes its registration.
        if (event.getPlayer() instanceof ServerPlayer player) {
            if (event.getState().getBlock() instanceof ChestBlock) {
                if (!ChestRegistry.canAccessChest(player.getUUID(), event.getPos(), player.level())) {
                    event.setCanceled(true);
                    player.sendSystemMessage(
                            Component.literal("\ud83d\udd12 This chest is protected!")
                                    .withStyle(ChatFormatting.RED)
                    );
                    return;
                }
                ChestRegistry.unregisterChest(event.getPos(), player.level());
            }
        }
    }

    /**
     * Reads the block state from the level at the clicked position. Cancelling the event stops the
     * chest from opening for any player the registry denies.
     */
    @SubscribeEvent
    public void onChestOpen(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Level level = player.level();
            BlockPos pos = event.getPos();
            BlockState state = level.getBlockState(pos);

            if (state.getBlock() instanceof ChestBlock) {
                if (!ChestRegistry.canAccessChest(player.getUUID(), pos, level)) {
                    event.setCanceled(true);
                    player.sendSystemMessage(
                            Component.literal("\ud83d\udd12 This chest is protected!")
                                    .withStyle(ChatFormatting.RED)
                    );
                }
            }
        }
    }

    /**
     * Applies skill attribute bonuses on login, matching what respawn does.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SkillsManager.applyAllAttributes(player);
        }
    }

    /**
     * Clearing the movement maps makes the first tick after the next login a fresh baseline, so
     * distance covered across a logout is never counted.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().getUUID();
        lastPositions.remove(playerId);
        travelDistances.remove(playerId);
        underwaterTicks.remove(playerId);
        blockBreakStartTimes.remove(playerId);
    }

    /**
     * 100 ticks is five seconds at 20 ticks per second.
     */
    private static final int UPDATE_INTERVAL = 100;
}
