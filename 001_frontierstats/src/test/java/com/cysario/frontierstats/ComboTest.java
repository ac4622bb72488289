package com.cysario.frontierstats;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

class ComboTest extends ModTest {
    /** Moves the recorded server start back, as if the server had started that long ago. */
    static void serverStartedAgo(long millis) throws ReflectiveOperationException {
        Field start = PlayerSkills.class.getDeclaredField("serverStartTime");
        start.setAccessible(true);
        start.setLong(null, System.currentTimeMillis() - millis);
    }

    @Test
    void combosWaitThirtySecondsFromTheServerStart() throws ReflectiveOperationException {
        serverStartedAgo(60_000);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(SERVER));
        ServerPlayer alice = join("Alice");
        SkillsManager.grantXP(alice, Skill.MINING, 1, "test");
        SkillsManager.grantXP(alice, Skill.MINING, 1, "test");
        assertFalse(String.join("\n", alice.chat).contains("COMBO"));

        serverStartedAgo(31_000);
        SkillsManager.grantXP(alice, Skill.MINING, 1, "test");
        assertTrue(alice.chat.contains("5.0x COMBO! +1 Mining XP"), alice.chat.toString());
    }
}
