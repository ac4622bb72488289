// Stand-in for Minecraft's mob (Minecraft can't run here), such as a zombie.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(Level level, String name, double maxHealth) {
        super(level, UUID.randomUUID(), name, maxHealth);
    }
}
