package com.cysario.frontierstats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

class FightTest extends ModTest {
    @Test
    void guildMatesHitForNothingAndOtherHitsTakeBonusAndResistanceTogether() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        type(alice, "/guild create Wolves");
        type(alice, "/guild invite Bob");
        type(bob, "/guild accept");

        assertEquals(0f, bob.hurt(new DamageSource(alice, alice), 4), 1e-6);
        assertEquals(20f, bob.getHealth(), 1e-6);

        float expected = 6 * (float) SkillsManager.getSkills(carol).getCombatDamageBonus()
                * (float) (1.0 - SkillsManager.getSkills(alice).getDamageResistance());
        assertEquals(expected, alice.hurt(new DamageSource(carol, carol), 6), 1e-5);
        assertEquals(6 * 1.05f * (1 - 0.00075f), expected, 1e-5);
        assertEquals(12, SkillsManager.getSkills(alice).getXP(Skill.DEFENSE));
    }
}
