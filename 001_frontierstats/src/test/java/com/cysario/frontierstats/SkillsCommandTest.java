package com.cysario.frontierstats;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

class SkillsCommandTest extends ModTest {
    @Test
    void showsXpWithinTheLevelAgainstWhatTheLevelNeeds() {
        ServerPlayer alice = join("Alice");
        SkillsManager.grantXP(alice, Skill.MINING, 49, "test");
        assertTrue(type(alice, "/skills").contains("Mining: Level 1 (49/50 XP)"));
        SkillsManager.grantXP(alice, Skill.MINING, 1, "test");
        assertTrue(type(alice, "/skills").contains("Mining: Level 2 (0/141 XP)"));
    }
}
