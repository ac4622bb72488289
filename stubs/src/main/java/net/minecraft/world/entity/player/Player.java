// Stand-in for Minecraft's player (Minecraft can't run here): an offline-mode UUID from the name,
// ticks that post PlayerTickEvent.Post, and travel one block a tick.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    protected Player(Level level, String name) {
        super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name, 20.0);
    }

    public void tick() {
        tickCount++;
        // Posts only PlayerTickEvent.Post; NeoForge also posts PlayerTickEvent.Pre before the
        // tick.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** Walks (or swims, or dives) to the target, one block a tick. */
    public void travelTo(Vec3 target, boolean inWater, boolean underWater) {
        setMedium(inWater, underWater);
        double distance;
        while ((distance = position().distanceTo(target)) > 0) {
            Vec3 at = position();
            Vec3 next = distance <= 1.0 ? target : new Vec3(at.x() + (target.x() - at.x()) / distance,
                    at.y() + (target.y() - at.y()) / distance, at.z() + (target.z() - at.z()) / distance);
            setPos(next.x(), next.y(), next.z());
            tick();
        }
    }
}
