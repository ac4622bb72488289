/*
 * Registers a /skills command that prints a skill summary for either the player running it or a
 * player named in its single word argument. Both paths find a PlayerSkills object and pass it,
 * with a display name, to displaySkills. displaySkills sends a header, the total level, a blank
 * line and one yellow line per Skill constant. Per-skill bonus text comes from getSkillBonus,
 * which turns the PlayerSkills bonus getters into readable strings. onRegisterCommands only takes
 * effect once an instance is registered as a listener on the event bus that fires
 * RegisterCommandsEvent.
 */
package com.cysario.frontierstats;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class SkillsCommand {
    
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare literal runs showOwnSkills, and adding one word, such as /skills someName, runs
        // showPlayerSkills instead. StringArgumentType.word() stops at whitespace, so a name
        // containing spaces cannot be passed.
        event.getDispatcher().register(
            Commands.literal("skills")
                .executes(this::showOwnSkills)
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(this::showPlayerSkills))
        );
    }
    
    private int showOwnSkills(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        // getPlayer yields null when the source is not a player, such as the server console;
        // returning 0 reports no success to Brigadier and sends no message.
        if (player == null) return 0;
        
        // Unlike the lookup in showPlayerSkills, this call creates and stores an empty entry for a
        // player who has none yet, so a query about yourself always gets data.
        PlayerSkills skills = SkillsManager.getSkills(player);
        return displaySkills(context, player.getName().getString(), skills);
    }
    
    private int showPlayerSkills(CommandContext<CommandSourceStack> context) {
        String targetName = StringArgumentType.getString(context, "player");
        
        // The name lookup goes through StatsManager, so a player known there who was never given
        // skills reaches the second failure below instead.
        PlayerStats stats = StatsManager.findPlayerByName(targetName);
        if (stats == null) {
            context.getSource().sendFailure(
                Component.literal("Player not found: " + targetName)
                    .withStyle(ChatFormatting.RED)
            );
            return 0;
        }
        
        // Get skills by UUID (this will work even if offline)
        PlayerSkills skills = SkillsManager.getSkillsByUUID(stats.getPlayerUUID());
        
        // getSkillsByUUID does not create entries, so null means no skills were ever created or
        // loaded for that UUID.
        if (skills == null) {
            context.getSource().sendFailure(
                Component.literal("No skill data for: " + targetName)
                    .withStyle(ChatFormatting.RED)
            );
            return 0;
        }
        
        // Try to get online player for name display
        ServerPlayer targetPlayer = context.getSource().getServer()
            .getPlayerList().getPlayer(stats.getPlayerUUID());
        
        // The live name is used while the target is online; otherwise the name stored in the stats
        // record is shown.
        return displaySkills(context, targetPlayer != null ? targetPlayer.getName().getString() : stats.getPlayerName(), skills);
    }
    
    /**
     * Returns 1 after sending every line. The false flag on each sendSuccess keeps the output from
     * being broadcast to operators.
     */
    private int displaySkills(CommandContext<CommandSourceStack> context, String playerName, PlayerSkills skills) {
        context.getSource().sendSuccess(() -> 
            Component.literal("=== Skills: " + playerName + " ===")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
            false
        );
        
        context.getSource().sendSuccess(() -> 
            Component.literal("Total Level: " + skills.getTotalLevel())
                .withStyle(ChatFormatting.AQUA),
            false
        );
        
        context.getSource().sendSuccess(() -> Component.literal(""), false);
        
        for (Skill skill : Skill.values()) {
            int level = skills.getLevel(skill);
            long currentXP = skills.getXP(skill);
            long xpForNext = Skill.getXPForLevel(level);
            // Progress within the current level is total XP minus what getTotalXPForLevel returns
            // for the level already reached, and it is shown against getXPForLevel(level).
            long xpInLevel = currentXP - Skill.getTotalXPForLevel(level);
            
            String bonus = getSkillBonus(skill, skills);
            
            // The supplier lambda can capture level, xpInLevel and bonus because each loop pass
            // declares them anew, which makes them effectively final.
            context.getSource().sendSuccess(() -> 
                Component.literal(
                    String.format("%s: Level %d (%d/%d XP) %s",
                        skill.getDisplayName(), 
                        level,
                        xpInLevel,
                        xpForNext,
                        bonus
                    )
                ).withStyle(ChatFormatting.YELLOW),
                false
            );
        }
        
        return 1;
    }
    
    private String getSkillBonus(Skill skill, PlayerSkills skills) {
        // The switch expression has no default, so the compiler requires a case for every Skill
        // constant, and any new constant needs a line here. Multiplier bonuses are shown as the
        // percentage above 1: a mining bonus of 1.25 gives (1.25 - 1) * 100 = "[+25.0% speed]".
        return switch (skill) {
            case MINING -> String.format("[+%.1f%% speed]", (skills.getMiningSpeedBonus() - 1) * 100);
            case WOODCUTTING -> String.format("[+%.1f%% speed]", (skills.getWoodcuttingSpeedBonus() - 1) * 100);
            case DIGGING -> String.format("[+%.1f%% speed]", (skills.getDiggingSpeedBonus() - 1) * 100);
            case COMBAT -> String.format("[+%.1f%% damage]", (skills.getCombatDamageBonus() - 1) * 100);
            case ARCHERY -> String.format("[+%.1f%% damage]", (skills.getArcheryDamageBonus() - 1) * 100);
            case DEFENSE -> String.format("[+%.1f hearts]", skills.getExtraHearts());
            case AGILITY -> String.format("[+%.1f%% speed]", (skills.getMovementSpeedBonus() - 1) * 100);
            case SWIMMING -> {
                int breathTicks = skills.getExtraBreathTicks();
                // Below one second of extra breath the raw tick count is shown. Otherwise it shows
                // whole seconds at 20 ticks each, so 50 ticks prints "+2s" because integer
                // division drops the remainder.
                String breathDisplay = breathTicks < 20 
                    ? String.format("+%d ticks", breathTicks)
                    : String.format("+%ds", breathTicks / 20);
                yield String.format("[+%.1f%% speed, %s breath]", (skills.getSwimSpeedBonus() - 1) * 100, breathDisplay);
            }
            // These two getters are shown as plain fractions, not as multipliers minus 1, so 0.1
            // prints as 10.0%.
            case ENDURANCE -> String.format("[+%.1f%% resistance, +%.1f%% knockback resist]", 
                skills.getDamageResistance() * 100, skills.getKnockbackResistance() * 100);
            case ATHLETICS -> String.format("[%.1f block step]", skills.getStepHeight());
        };
    }
}
