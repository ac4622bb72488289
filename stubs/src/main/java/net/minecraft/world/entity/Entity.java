// Stand-in for Minecraft's entity (Minecraft can't run here): identity, level, position and
// whether it stands on the ground, in water or under water.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private final UUID uuid;
    private final String name;
    public int tickCount;
    private Vec3 position = new Vec3(0, 64, 0);
    private boolean onGround = true;
    private boolean inWater;
    private boolean underWater;

    protected Entity(Level level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() { return uuid; }
    public Component getName() { return Component.literal(name); }
    public Level level() { return level; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x(), position.y(), position.z()); }
    /**
     * Always zero here; Minecraft's gives the entity's pitch and yaw.
     */
    public Vec2 getRotationVector() { return Vec2.ZERO; }
    public boolean onGround() { return onGround; }
    public boolean isInWater() { return inWater; }
    public boolean isUnderWater() { return underWater; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** Where it is: on the ground, swimming in water, or under water. */
    public void setMedium(boolean inWater, boolean underWater) {
        this.onGround = !inWater && !underWater;
        this.inWater = inWater || underWater;
        this.underWater = underWater;
    }
}
