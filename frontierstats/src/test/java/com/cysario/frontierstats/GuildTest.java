/*
 * Tests the /guild command as players would use it. It compares the exact chat text each command
 * sends back and, through last, the notices that reach other players. Membership, invitations,
 * leadership passing on, wars between guilds and chest protection are all driven by typed commands
 * and block actions. The one exception is a war expiry forced by reflection. Every test starts
 * from ModTest's empty save, so no guild exists at the start.
 */
package com.cysario.frontierstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

class GuildTest extends ModTest {
    /**
     * One reply covers several refusals. The tests below meet it for an invite by a non-leader, an
     * invite of a player who left this guild, and an invite of one already in another guild.
     */
    static final String REFUSED = "Failed to invite player. They may already be in a guild, you're not the leader, or they left before.";

    /**
     * The newest message in that player's chat, used for notices caused by someone else's command.
     */
    static String last(ServerPlayer player) {
        return player.chat.get(player.chat.size() - 1);
    }

    @Test
    void createListAndInfo() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        assertEquals("No guilds exist yet.", type(alice, "/guild list"));
        assertEquals("You're not in a guild.", type(alice, "/guild info"));
        assertEquals("\u2728 Guild 'Wolves' created!", type(alice, "/guild create Wolves"));
        String failed = "Failed to create guild. Name may be taken or you're already in a guild.";
        // Names clash regardless of case, and a player already in a guild can't found another;
        // both get the same reply.
        assertEquals(failed, type(bob, "/guild create wolves"));
        assertEquals(failed, type(alice, "/guild create Ravens"));
        // The count reads "(1 members)", with no singular form.
        assertEquals("=== All Guilds ===\nWolves (1 members)", type(bob, "/guild list"));
        assertEquals("=== Guild: Wolves ===\nMembers: 1\n  \u2022 Alice (Leader)", type(alice, "/guild info"));
    }

    @Test
    void inviteAcceptDeclineAndLeaveForGood() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        type(alice, "/guild create Wolves");
        assertEquals("Player not found.", type(alice, "/guild invite Nobody"));
        assertEquals("\u2709 Invite sent to Bob", type(alice, "/guild invite Bob"));
        assertTrue(bob.chat.contains("\u2709 You've been invited to guild: Wolves"));
        assertEquals("\u2728 You joined guild: Wolves", type(bob, "/guild accept"));
        assertEquals("\u2728 Bob has joined the guild!", last(alice));
        // Only the leader may invite.
        assertEquals(REFUSED, type(bob, "/guild invite Carol"));
        type(alice, "/guild invite Carol");
        // Declining clears the invite, so both accept and decline then find none pending.
        assertEquals("Declined invite to: Wolves", type(carol, "/guild decline"));
        assertEquals("You have no pending guild invites.", type(carol, "/guild accept"));
        assertEquals("You have no pending guild invites.", type(carol, "/guild decline"));

        // When the leader leaves, the other member becomes leader, and the leaver can never be
        // invited back to this guild.
        assertEquals("\u26a0 You left 'Wolves'. You cannot rejoin this guild.", type(alice, "/guild leave"));
        assertEquals("\u26a0 Alice has left the guild.", last(bob));
        assertTrue(type(bob, "/guild info").endsWith("Bob (Leader)"));
        assertEquals(REFUSED, type(bob, "/guild invite Alice"));
        type(carol, "/guild create Ravens");
        assertEquals(REFUSED, type(bob, "/guild invite Carol"));
        assertEquals("You're not in a guild.", type(alice, "/guild leave"));
        // The last member leaving deletes the guild, so only the other guild is listed.
        type(bob, "/guild leave");
        assertNull(GuildManager.getGuild("Wolves"));
        assertEquals("=== All Guilds ===\nRavens (1 members)", type(alice, "/guild list"));
    }

    @Test
    void warsAreDeclaredAcceptedAndEndInPeaceOrAfterSevenDays() throws ReflectiveOperationException {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        ServerPlayer dave = join("Dave");
        // The replies show the order of checks: a guild is needed first, then leadership, then a
        // target guild that exists.
        assertEquals("You must be in a guild to declare war.", type(alice, "/guild war declare Ravens"));
        FightTest.guildOf(alice, bob, "Wolves");
        type(carol, "/guild create Ravens");
        type(dave, "/guild create Owls");
        assertEquals("Only the guild leader can declare war.", type(bob, "/guild war declare Ravens"));
        assertEquals("Guild not found: Nobody", type(alice, "/guild war declare Nobody"));
        assertEquals("\u2694 War declared on Ravens!", type(alice, "/guild war declare Ravens"));
        assertEquals("\u2694 Wolves has declared WAR! Use /guild war accept or decline", last(carol));
        // The declaring side has nothing to accept. A non-leader of that side gets the leadership
        // refusal rather than the no-pending one.
        assertEquals("No pending war declarations.", type(alice, "/guild war accept"));
        assertEquals("Only guild leaders can accept war declarations.", type(bob, "/guild war accept"));
        type(carol, "/guild war accept");
        // The start of a war is announced to everyone, including a player in an uninvolved guild.
        assertEquals("\u2694\u2694\u2694 WAR BEGINS: Wolves vs Ravens \u2694\u2694\u2694", last(dave));
        assertEquals("Failed to declare war (already at war?).", type(carol, "/guild war declare Wolves"));
        // The pattern accepts either 6 or 7 days remaining.
        assertTrue(type(alice, "/guild war status").matches("\u2694 At war with: Ravens\nTime remaining: [67] days"));

        // Peace needs both leaders: after one proposes, the war still shows for the other side
        // until that side proposes too.
        assertEquals("Peace proposed. Waiting for Ravens to agree.", type(alice, "/guild war peace"));
        assertTrue(type(carol, "/guild war status").startsWith("\u2694 At war with: Wolves\n"));
        type(carol, "/guild war peace");
        assertEquals("\ud83d\udd4a PEACE: Wolves and Ravens have ended their war", last(dave));
        assertEquals("Your guild is not at war.", type(alice, "/guild war status"));
        assertEquals("Your guild is not at war.", type(alice, "/guild war peace"));

        type(dave, "/guild war declare Ravens");
        assertEquals("Declined war with Owls", type(carol, "/guild war decline"));
        assertEquals("No pending war declarations.", type(carol, "/guild war decline"));

        // A guild can be at war with two others at once. With two wars, peace must name the enemy,
        // and ending one war leaves the other running.
        type(alice, "/guild war declare Owls");
        type(dave, "/guild war accept");
        type(alice, "/guild war declare Ravens");
        type(carol, "/guild war accept");
        type(carol, "/guild war peace");
        assertEquals("Peace proposed. Waiting for Owls to agree.", type(alice, "/guild war peace Owls"));
        type(alice, "/guild war peace Ravens");
        assertEquals("\ud83d\udd4a PEACE: Wolves and Ravens have ended their war", last(dave));
        assertTrue(type(dave, "/guild war status").startsWith("\u2694 At war with: Wolves\n"));
        // endTime is set just in the past through reflection, and the war is gone after 20 server
        // ticks with no command run in between.
        Field endTime = GuildWarManager.GuildWar.class.getDeclaredField("endTime");
        endTime.setAccessible(true);
        endTime.setLong(GuildWarManager.getActiveWar("Owls"), System.currentTimeMillis() - 1);
        for (int i = 0; i < 20; i++) SERVER.tickServer();
        assertEquals("Your guild is not at war.", type(dave, "/guild war status"));
    }

    @Test
    void chestsOpenForOwnerGuildAndEnemiesAtWarOnly() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        ServerPlayer dave = join("Dave");
        FightTest.guildOf(alice, bob, "Wolves");
        type(carol, "/guild create Ravens");
        BlockPos chest = new BlockPos(5, 64, 5);
        // A chest placed by a guild member is protected under that guild.
        place(alice, Blocks.CHEST, 5, 64, 5);
        assertEquals("\u2713 Chest protected (Guild: Wolves)", last(alice));
        // The owner and a guild mate can open it; an outsider and a guildless player are refused.
        assertTrue(alice.useItemOn(chest));
        assertTrue(bob.useItemOn(chest));
        assertFalse(carol.useItemOn(chest));
        assertEquals("\ud83d\udd12 This chest is protected!", last(carol));
        assertFalse(dave.useItemOn(chest));
        type(alice, "/guild war declare Ravens");
        type(carol, "/guild war accept");
        // Once the two guilds are at war, the enemy may open it, but a bystander still may not.
        assertTrue(carol.useItemOn(chest));
        assertFalse(dave.useItemOn(chest));

        // A guildless player's chest is protected with no guild named.
        place(dave, Blocks.CHEST, 6, 64, 6);
        assertEquals("\u2713 Chest protected", last(dave));
        assertFalse(alice.useItemOn(new BlockPos(6, 64, 6)));

        // Breaking a protected chest is refused: the block stays, no woodcutting XP is given, and
        // the chest stays locked.
        dave.destroyBlock(chest);
        assertEquals("\ud83d\udd12 This chest is protected!", last(dave));
        assertEquals(Blocks.CHEST, SERVER.overworld().getBlockState(chest).getBlock());
        assertFalse(dave.useItemOn(chest));
        assertEquals(0, xp(dave, Skill.WOODCUTTING));
        // When the owner breaks it, its registry entry goes away. A chest set back with setBlock
        // rather than placed by a player then opens for the player who was refused before.
        alice.destroyBlock(chest);
        assertNull(ChestRegistry.getChestData(chest, SERVER.overworld()));
        SERVER.overworld().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        assertTrue(dave.useItemOn(chest));
    }
}
