/*
 * Mod entry point: the constructor wires everything up at load time by adding a setup listener to
 * the mod event bus, registering the common config spec and registering five listener objects on
 * the game event bus.
 */
package com.cysario.frontierstats;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(FrontierStats.MODID)
public class FrontierStats {
    public static final String MODID = "frontierstats";
    private static final Logger LOGGER = LogUtils.getLogger();

    public FrontierStats(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);

        // Registering as COMMON ties SPEC to a common config file, and the values defined in
        // FrontierStatsConfig are read from that file.
        modContainer.registerConfig(ModConfig.Type.COMMON, FrontierStatsConfig.SPEC);

        // Each register call subscribes that instance's annotated listener methods to game events.
        NeoForge.EVENT_BUS.register(new PlayerStatsHandler());
        NeoForge.EVENT_BUS.register(new LeaderboardCommand());
        NeoForge.EVENT_BUS.register(new BountyCommand());
        NeoForge.EVENT_BUS.register(new GuildCommand());
        NeoForge.EVENT_BUS.register(new SkillsCommand());
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Frontier Stats initialized!");
    }
}
