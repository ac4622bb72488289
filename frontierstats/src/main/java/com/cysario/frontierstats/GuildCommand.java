/*
 * Defines the /guild command tree and turns each subcommand into calls on GuildManager (membership
 * and invites) and GuildWarManager (declarations, peace and war status), reporting results as
 * coloured chat messages. Brigadier sends each parsed command to one private handler. Each handler
 * gets the calling player, checks preconditions through the managers, makes the change, then tells
 * the caller and, where relevant, the online members of the affected guild or the whole server.
 * The class holds no state, so all guild and war state lives in the managers. An invite must be
 * pending before accept or decline can succeed, and a war must be pending before it can be
 * accepted or declined. Handlers return 1 on success and 0 on failure, which Brigadier reports as
 * the command result.
 */
package com.cysario.frontierstats;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Has no fields. An instance is needed only because onRegisterCommands is a non-static subscriber,
 * so the object itself, not the class, has to be registered on the NeoForge event bus.
 */
public class GuildCommand {
    
    /**
     * Runs whenever the server rebuilds its command dispatcher. Each subcommand below is bound to
     * a method reference, so renaming a handler means changing the binding here too.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Guild and war names use StringArgumentType.word(), which accepts a single unquoted word,
        // so names containing spaces cannot be typed here. "war peace" is executable both bare,
        // which passes a null opponent, and with a guild argument, which passes that name through
        // to proposePeace.
        event.getDispatcher().register(
            Commands.literal("guild")
                .then(Commands.literal("create")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(this::createGuild)))
                .then(Commands.literal("invite")
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(this::invitePlayer)))
                .then(Commands.literal("accept")
                    .executes(this::acceptInvite))
                .then(Commands.literal("decline")
                    .executes(this::declineInvite))
                .then(Commands.literal("leave")
                    .executes(this::leaveGuild))
                .then(Commands.literal("info")
                    .executes(this::guildInfo))
                .then(Commands.literal("list")
                    .executes(this::listGuilds))
                .then(Commands.literal("war")
                    .then(Commands.literal("declare")
                        .then(Commands.argument("guild", StringArgumentType.word())
                            .executes(this::declareWar)))
                    .then(Commands.literal("accept")
                        .executes(this::acceptWar))
                    .then(Commands.literal("decline")
                        .executes(this::declineWar))
                    .then(Commands.literal("peace")
                        .executes(context -> proposePeace(context, null))
                        .then(Commands.argument("guild", StringArgumentType.word())
                            .executes(context -> proposePeace(context, StringArgumentType.getString(context, "guild")))))
                    .then(Commands.literal("status")
                        .executes(this::warStatus)))
        );
    }
    
    /**
     * Only a player can create a guild. GuildManager.createGuild is the sole validator, and it
     * returns false for every reason it refuses, so the failure text has to cover all of them at
     * once.
     */
    private int createGuild(CommandContext<CommandSourceStack> context) {
        // getPlayer() returns null when the source is not a player, such as the console or a
        // command block, so those sources get a silent 0.
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;
        
        String guildName = StringArgumentType.getString(context, "name");
        
        if (GuildManager.createGuild(guildName, player.getUUID(), player.getName().getString())) {
            // The false argument keeps the success message from being relayed to server operators.
            // It goes only to the caller.
            context.getSource().sendSuccess(() -> 
                Component.literal("✨ Guild '" + guildName + "' created!")
                    .withStyle(ChatFormatting.GREEN), false);
            return 1;
        } else {
            context.getSource().sendFailure(
                Component.literal("Failed to create guild. Name may be taken or you're already in a guild.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }
    
    /**
     * Sends an invite from the caller to one named online player. GuildManager.sendInvite decides
     * whether the invite is allowed, and the invited player is told how to answer with /guild
     * accept or /guild decline.
     */
    private int invitePlayer(CommandContext<CommandSourceStack> context) {
        ServerPlayer inviter = context.getSource().getPlayer();
        if (inviter == null) return 0;
        
        // The catch covers the selector failing to resolve a player, which EntityArgument reports
        // by throwing. Any other exception inside the block also ends up reported as "Player not
        // found."
        try {
            ServerPlayer invited = EntityArgument.getPlayers(context, "player").iterator().next();
            
            Guild guild = GuildManager.getPlayerGuild(inviter.getUUID());
            
            // The caller's guild name, or null when they have none, is passed on as it is.
            // GuildManager.sendInvite is left to decide whether the caller may invite at all.
            if (GuildManager.sendInvite(inviter.getUUID(), invited.getUUID(), guild != null ? guild.getGuildName() : null)) {
                context.getSource().sendSuccess(() -> 
                    Component.literal("✉ Invite sent to " + invited.getName().getString())
                        .withStyle(ChatFormatting.GREEN), false);
                
                invited.sendSystemMessage(
                    Component.literal("✉ You've been invited to guild: " + guild.getGuildName())
                        .withStyle(ChatFormatting.GOLD));
                invited.sendSystemMessage(
                    Component.literal("Use /guild accept to join, or /guild decline to refuse")
                        .withStyle(ChatFormatting.YELLOW));
                return 1;
            } else {
                context.getSource().sendFailure(
                    Component.literal("Failed to invite player. They may already be in a guild, you're not the leader, or they left before.")
                        .withStyle(ChatFormatting.RED));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().sendFailure(
                Component.literal("Player not found.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }
    
    /**
     * The pending invite is read first for two reasons. It separates "no invite" from other
     * failures, and it gives the guild name for the confirmation message.
     */
    private int acceptInvite(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;
        
        String guildName = GuildManager.getPendingInvite(player.getUUID());
        if (guildName == null) {
            context.getSource().sendFailure(
                Component.literal("You have no pending guild invites.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        // After a successful accept, the guild is looked up again by the player's UUID, so the
        // member loop sees the guild they have just joined.
        if (GuildManager.acceptInvite(player.getUUID(), player.getName().getString())) {
            Guild guild = GuildManager.getPlayerGuild(player.getUUID());
            
            context.getSource().sendSuccess(() -> 
                Component.literal("✨ You joined guild: " + guildName)
                    .withStyle(ChatFormatting.GREEN), false);
            
            // Only online members are reached, because getPlayerList().getPlayer returns null for
            // offline UUIDs. The joining player is skipped so they do not get their own join
            // notice on top of the confirmation.
            for (UUID memberUUID : guild.getMembers()) {
                ServerPlayer member = context.getSource().getServer().getPlayerList().getPlayer(memberUUID);
                if (member != null && !member.getUUID().equals(player.getUUID())) {
                    member.sendSystemMessage(
                        Component.literal("✨ " + player.getName().getString() + " has joined the guild!")
                            .withStyle(ChatFormatting.GREEN));
                }
            }
            return 1;
        } else {
            context.getSource().sendFailure(
                Component.literal("Failed to join guild.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }
    
    /**
     * Declining only clears the invite keyed by this player's UUID through cancelInvite. The
     * inviting guild is not notified.
     */
    private int declineInvite(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;
        
        // Looked up before cancelling, because the name is needed for the message and would no
        // longer be pending afterwards.
        String guildName = GuildManager.getPendingInvite(player.getUUID());
        if (guildName == null) {
            context.getSource().sendFailure(
                Component.literal("You have no pending guild invites.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        GuildManager.cancelInvite(player.getUUID());
        
        context.getSource().sendSuccess(() -> 
            Component.literal("Declined invite to: " + guildName)
                .withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }
    
    /**
     * Leaving is presented to the player as permanent for that guild; the message says they cannot
     * rejoin. Whether it actually is depends on GuildManager.leaveGuild and its invite rules.
     */
    private int leaveGuild(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;
        
        Guild guild = GuildManager.getPlayerGuild(player.getUUID());
        if (guild == null) {
            context.getSource().sendFailure(
                Component.literal("You're not in a guild.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        // The name is read from the guild object before leaveGuild runs, so the message uses the
        // name held before the change.
        String guildName = guild.getGuildName();
        
        if (GuildManager.leaveGuild(player.getUUID(), player.getName().getString())) {
            context.getSource().sendSuccess(() -> 
                Component.literal("⚠ You left '" + guildName + "'. You cannot rejoin this guild.")
                    .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD), false);
            
            // The loop iterates the same guild object fetched before the leave. Only online
            // members are messaged.
            for (UUID memberUUID : guild.getMembers()) {
                ServerPlayer member = context.getSource().getServer().getPlayerList().getPlayer(memberUUID);
                if (member != null) {
                    member.sendSystemMessage(
                        Component.literal("⚠ " + player.getName().getString() + " has left the guild.")
                            .withStyle(ChatFormatting.YELLOW));
                }
            }
            return 1;
        } else {
            // A false result from leaveGuild returns 0 without a message of its own. Any
            // explanation has to come from GuildManager.
            return 0;
        }
    }
    
    /**
     * Prints the caller's guild header and member count, then at most ten member lines, each
     * marked when that member is the leader.
     */
    private int guildInfo(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;
        
        Guild guild = GuildManager.getPlayerGuild(player.getUUID());
        if (guild == null) {
            context.getSource().sendFailure(
                Component.literal("You're not in a guild.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        context.getSource().sendSuccess(() -> 
            Component.literal("=== Guild: " + guild.getGuildName() + " ===")
                .withStyle(ChatFormatting.GOLD), false);
        context.getSource().sendSuccess(() -> 
            Component.literal("Members: " + guild.getMemberCount())
                .withStyle(ChatFormatting.YELLOW), false);
        
        // Caps the listing at ten names. For example, a guild of 13 members prints 10 names, then
        // reaches count 10 on the eleventh UUID and prints "... and 3 more" before breaking.
        int count = 0;
        for (UUID memberUUID : guild.getMembers()) {
            if (count >= 10) {
                // Declared inside the loop as its own variable so the Supplier lambda below can
                // capture an effectively final value.
                int remaining = guild.getMemberCount() - 10;
                context.getSource().sendSuccess(() -> 
                    Component.literal("... and " + remaining + " more")
                        .withStyle(ChatFormatting.GRAY), false);
                break;
            }
            
            // Names are resolved only from the online player list, so offline members are shown as
            // "Unknown".
            ServerPlayer member = context.getSource().getServer().getPlayerList().getPlayer(memberUUID);
            String memberName = member != null ? member.getName().getString() : "Unknown";
            boolean isLeader = guild.isLeader(memberUUID);
            
            String displayName = memberName + (isLeader ? " (Leader)" : "");
            context.getSource().sendSuccess(() -> 
                Component.literal("  • " + displayName)
                    .withStyle(ChatFormatting.WHITE), false);
            count++;
        }
        
        return 1;
    }
    
    /**
     * Works from any command source, console included, since it never asks for a player. It lists
     * every guild from GuildManager with its member count.
     */
    private int listGuilds(CommandContext<CommandSourceStack> context) {
        var guilds = GuildManager.getAllGuilds();
        
        // An empty registry still counts as success (returns 1), because showing that no guilds
        // exist is a valid answer.
        if (guilds.isEmpty()) {
            context.getSource().sendSuccess(() -> 
                Component.literal("No guilds exist yet.")
                    .withStyle(ChatFormatting.GRAY), false);

            return 1;
        }

        context.getSource().sendSuccess(() -> 
            Component.literal("=== All Guilds ===")
                .withStyle(ChatFormatting.GOLD), false);

        for (Guild guild : guilds) {
            context.getSource().sendSuccess(() -> 
                Component.literal(String.format("%s (%d members)", 
                    guild.getGuildName(), guild.getMemberCount()))
                    .withStyle(ChatFormatting.YELLOW), false);
        }
        
        return 1;
    }
    
    /**
     * Three checks run in order before anything changes. The caller must have a guild, must be its
     * leader, and must name a guild that exists. Only then is GuildWarManager asked to record the
     * declaration.
     */
    private int declareWar(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;
        
        Guild myGuild = GuildManager.getPlayerGuild(player.getUUID());
        if (myGuild == null) {
            context.getSource().sendFailure(
                Component.literal("You must be in a guild to declare war.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        if (!myGuild.isLeader(player.getUUID())) {
            context.getSource().sendFailure(
                Component.literal("Only the guild leader can declare war.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        String targetGuildName = StringArgumentType.getString(context, "guild");
        // The target name is looked up exactly as typed. A miss returns null and is reported with
        // the typed name.
        Guild targetGuild = GuildManager.getGuild(targetGuildName);
        
        if (targetGuild == null) {
            context.getSource().sendFailure(
                Component.literal("Guild not found: " + targetGuildName)
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        // Both names come from the Guild objects rather than the raw argument, so the war manager
        // receives the stored guild names.
        if (GuildWarManager.declareWar(myGuild.getGuildName(), targetGuild.getGuildName())) {
            context.getSource().sendSuccess(() -> 
                Component.literal("⚔ War declared on " + targetGuild.getGuildName() + "!")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
            
            // Only the target guild's online members are told. The attacking guild's other members
            // get no message here.
            for (UUID memberUUID : targetGuild.getMembers()) {
                ServerPlayer member = context.getSource().getServer().getPlayerList().getPlayer(memberUUID);
                if (member != null) {
                    member.sendSystemMessage(
                        Component.literal("⚔ " + myGuild.getGuildName() + " has declared WAR! Use /guild war accept or decline")
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                }
            }
            return 1;
        } else {
            context.getSource().sendFailure(
                Component.literal("Failed to declare war (already at war?).")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }
    
    /**
     * Only the defending leader can accept. The attacker is not typed in but taken from the
     * pending declaration recorded for the caller's guild.
     */
    private int acceptWar(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;
        
        Guild myGuild = GuildManager.getPlayerGuild(player.getUUID());
        if (myGuild == null || !myGuild.isLeader(player.getUUID())) {
            context.getSource().sendFailure(
                Component.literal("Only guild leaders can accept war declarations.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        String attacker = GuildWarManager.getPendingWarDeclaration(myGuild.getGuildName());
        if (attacker == null) {
            context.getSource().sendFailure(
                Component.literal("No pending war declarations.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        if (GuildWarManager.acceptWar(myGuild.getGuildName(), attacker)) {
            // Acceptance is announced to every online player. In the message the attacker comes
            // first and the accepting guild second.
            context.getSource().getServer().getPlayerList().broadcastSystemMessage(
                Component.literal("⚔⚔⚔ WAR BEGINS: " + attacker + " vs " + myGuild.getGuildName() + " ⚔⚔⚔")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
            return 1;
        }
        // If acceptWar refuses, the handler returns 0 and sends no chat message.
        return 0;
    }
    
    /**
     * Mirrors acceptWar. It uses the same leader check and the same pending-declaration lookup,
     * but resolves the declaration through declineWar and tells only the caller.
     */
    private int declineWar(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;
        
        Guild myGuild = GuildManager.getPlayerGuild(player.getUUID());
        if (myGuild == null || !myGuild.isLeader(player.getUUID())) {
            context.getSource().sendFailure(
                Component.literal("Only guild leaders can decline wars.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        String attacker = GuildWarManager.getPendingWarDeclaration(myGuild.getGuildName());
        if (attacker == null) {
            context.getSource().sendFailure(
                Component.literal("No pending war declarations.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        if (GuildWarManager.declineWar(myGuild.getGuildName(), attacker)) {
            context.getSource().sendSuccess(() -> 
                Component.literal("Declined war with " + attacker)
                    .withStyle(ChatFormatting.YELLOW), false);
            return 1;
        }
        return 0;
    }
    
    /**
     * opponent is null for the bare "/guild war peace" form and a guild name otherwise. It is
     * passed unchanged to both getActiveWar and proposePeace, so how null is resolved is up to
     * GuildWarManager.
     */
    private int proposePeace(CommandContext<CommandSourceStack> context, String opponent) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;
        
        Guild myGuild = GuildManager.getPlayerGuild(player.getUUID());
        if (myGuild == null || !myGuild.isLeader(player.getUUID())) {
            context.getSource().sendFailure(
                Component.literal("Only guild leaders can propose peace.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        // The war is fetched before the proposal is recorded. It is used to tell "not at war"
        // apart, and afterwards to read agreement and the guild names.
        GuildWarManager.GuildWar war = GuildWarManager.getActiveWar(myGuild.getGuildName(), opponent);
        if (war == null) {
            context.getSource().sendFailure(
                Component.literal("Your guild is not at war.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        if (GuildWarManager.proposePeace(myGuild.getGuildName(), opponent)) {
            // Read after proposePeace has run. If this proposal completes agreement from both
            // sides, peace is announced to the whole server. Otherwise only the proposer is told
            // that the opponent still has to agree.
            if (war.bothAgreePeace()) {
                context.getSource().getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal("🕊 PEACE: " + war.getGuild1() + " and " + war.getGuild2() + " have ended their war")
                        .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD), false);
            } else {
                context.getSource().sendSuccess(() -> 
                    Component.literal("Peace proposed. Waiting for " + war.getOpponent(myGuild.getGuildName()) + " to agree.")
                        .withStyle(ChatFormatting.YELLOW), false);
            }
            return 1;
        }
        return 0;
    }
    
    /**
     * Any member, not only the leader, can check status. Being at peace is reported as success.
     */
    private int warStatus(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return 0;
        
        Guild myGuild = GuildManager.getPlayerGuild(player.getUUID());
        if (myGuild == null) {
            context.getSource().sendFailure(
                Component.literal("You're not in a guild.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        
        GuildWarManager.GuildWar war = GuildWarManager.getActiveWar(myGuild.getGuildName());
        if (war == null) {
            context.getSource().sendSuccess(() -> 
                Component.literal("Your guild is not at war.")
                    .withStyle(ChatFormatting.GREEN), false);
        } else {
            // Remaining time is the war's end time minus the current wall-clock time, in
            // milliseconds.
            long timeLeft = war.getEndTime() - System.currentTimeMillis();
            // Integer division truncates toward zero, where one day is 86,400,000 ms. For example,
            // 216,000,000 ms left (2.5 days) shows 2 days, and anything under one day, including a
            // slightly overdue war, shows 0.
            long daysLeft = timeLeft / (1000 * 60 * 60 * 24);
            
            context.getSource().sendSuccess(() -> 
                Component.literal("⚔ At war with: " + war.getOpponent(myGuild.getGuildName()))
                    .withStyle(ChatFormatting.RED), false);
            context.getSource().sendSuccess(() -> 
                Component.literal("Time remaining: " + daysLeft + " days")
                    .withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }
}
