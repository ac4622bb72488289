/*
 * Drives the mod from a script. It builds the mod bus, constructs the mod, posts common setup and
 * starts the server. It then reads actions one per line and maps each onto the player, block,
 * entity or server call that Minecraft would make for it. The first word picks the action, and the
 * second usually names an online player. Mobs that are hit are kept by name for the whole run, so
 * damage to them adds up across lines. Parse and lookup failures are printed and the loop carries
 * on; the server stops when input ends or a stop line arrives.
 */
package com.cysario.frontierstats.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.cysario.frontierstats.FrontierStats;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * The host's part, played here since Minecraft can't run: constructs the mod as NeoForge does, starts
 * the stand-in server, and does what Minecraft would for each action read, one a line, from the
 * session file named (or standard input). README.md lists the actions.
 */
public class Host {
    public static void main(String[] args) throws Exception {
        // The mod is constructed on this bus before FMLCommonSetupEvent is posted, so any listener
        // its constructor adds to modBus is there to receive the event; if the event were posted
        // first, no such listener would hear it.
        IEventBus modBus = BusBuilder.builder().build();
        new FrontierStats(modBus, new ModContainer(FrontierStats.MODID));
        modBus.post(new FMLCommonSetupEvent());

        // Started before the first line is read, so join and tick act on a running server.
        MinecraftServer server = new MinecraftServer();
        server.startServer();
        // Non-player targets of hit, keyed by the name typed. An entry outlives its line, so
        // successive hits wear one mob down. It is dropped at zero health, so the next hit on that
        // name meets a fresh mob.
        Map<String, LivingEntity> mobs = new HashMap<>();

        // Reads the file named in args[0], else standard input; try-with-resources closes the
        // reader either way.
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in))) {
            String line;
            // Ends at end of input or at a line that is just stop, with surrounding spaces
            // allowed; both lead to stopServer below.
            while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                String[] w = line.split("\\s+");
                // w[1] is looked up as a player even for tick and wait, where it is a count; a
                // miss there does no harm because those actions skip the check below.
                ServerPlayer player = w.length > 1 ? server.getPlayerList().getPlayerByName(w[1]) : null;
                // join makes its own player, and tick and wait need none, so only these three go
                // ahead with player null.
                if (player == null && !List.of("join", "tick", "wait").contains(w[0])) {
                    // A one-word line such as jump has no name to report, so the whole line is
                    // echoed.
                    System.out.println(w.length > 1 ? "no player " + w[1] + " online" : "no player named: " + line);
                    continue;
                }
                // The catches below report a bad line and move on to the next.
                // NumberFormatException extends IllegalArgumentException, so the multi-catch must
                // stay ahead of the IllegalArgumentException catch; otherwise bad numbers would
                // print only their bare message.
                try {
                    switch (w[0]) {
                        case "join" -> server.getPlayerList().placeNewPlayer(new ServerPlayer(server, w[1]));
                        case "leave" -> server.getPlayerList().remove(player);
                        // Sends everything from the first slash on, so "type P /guild list" runs
                        // "/guild list". With no slash, indexOf gives -1, and the
                        // StringIndexOutOfBoundsException is reported as a missing word.
                        case "type" -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.substring(line.indexOf('/')));
                        // Block name in w[2], coordinates in w[3] to w[5].
                        case "place" -> player.placeBlock(pos(w, 3), Blocks.byName(w[2]));
                        case "break" -> System.out.printf("break speed %.3f%n", player.destroyBlock(pos(w, 2)));
                        case "click" -> System.out.println(player.useItemOn(pos(w, 2)) ? "opened" : "cancelled");
                        // walk passes false, false; swim passes true, false; dive passes true,
                        // true.
                        case "walk", "swim", "dive" -> player.travelTo(new Vec3(Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                                Double.parseDouble(w[4])), !w[0].equals("walk"), w[0].equals("dive"));
                        // Looks up the Items constant by its upper-cased name, so bread finds
                        // Items.BREAD. An unknown name throws NoSuchFieldException, which is
                        // caught below as a ReflectiveOperationException.
                        case "eat" -> player.eat(new ItemStack((Item) Items.class.getField(w[2].toUpperCase()).get(null)));
                        case "jump" -> player.jumpFromGround();
                        case "hit" -> {
                            // An online player of that name takes the hit first; only if none is
                            // online does the mob map supply the target.
                            LivingEntity target = server.getPlayerList().getPlayerByName(w[2]);
                            if (target == null) {
                                target = mobs.computeIfAbsent(w[2], name -> switch (name) {
                                    case "ender_dragon" -> new EnderDragon(server.overworld());
                                    case "wither" -> new WitherBoss(server.overworld());
                                    default -> new Mob(server.overworld(), name, 20);
                                });
                            }
                            // A fifth word arrow makes the arrow the direct source, while the
                            // player stays the causing entity.
                            boolean arrow = w.length > 4 && w[4].equals("arrow");
                            float dealt = target.hurt(new DamageSource(arrow ? new AbstractArrow(player) : player, player), Float.parseFloat(w[3]));
                            System.out.printf("dealt %.2f, %s health %.2f%n", dealt, w[2], target.getHealth());
                            // Players never enter the map, so this only removes dead mobs.
                            if (target.getHealth() <= 0) mobs.remove(w[2]);
                        }
                        case "tick" -> {
                            // Runs w[1] server ticks; zero or a negative count runs none.
                            for (int i = 0; i < Integer.parseInt(w[1]); i++) server.tickServer();
                        }
                        // w[1] is in seconds.
                        case "wait" -> Thread.sleep(Long.parseLong(w[1]) * 1000);
                        case "attributes" -> {
                            for (Attribute attribute : Attributes.ALL) {
                                System.out.printf("%s: %.3f%n", attribute.name(), player.getAttribute(attribute).getValue());
                            }
                        }
                        default -> System.out.println("unknown action: " + w[0]);
                    }
                } catch (ReflectiveOperationException e) {
                    // Only the eat action uses reflection, so w[2] here is the item name.
                    System.out.println("no item " + w[2]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException | StringIndexOutOfBoundsException e) {
                    System.out.println("a word or number is missing or wrong: " + line);
                } catch (IllegalArgumentException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
        server.stopServer();
    }

    /**
     * Reads three integers starting at w[from]. Too few words or a non-number throws, and the
     * catches in main report it.
     */
    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }
}
