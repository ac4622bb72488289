package com.cysario.frontierstats;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

class StartTest extends ModTest {
    @Test
    void modStartRegistersHandlersCommandsAndSetup() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            MOD_BUS.post(new FMLCommonSetupEvent());
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Frontier Stats initialized!"), log.toString());

        ServerPlayer alice = join("Alice");
        alice.jumpFromGround();
        assertTrue(type(alice, "/skills").contains("Athletics: Level 1 (1/"));
        assertTrue(type(alice, "/leaderboard kd").contains("Top 10 Warriors"));
        assertTrue(type(alice, "/bounty").contains("No active bounties"));
        assertTrue(type(alice, "/guild list").contains("No guilds exist yet."));
    }
}
