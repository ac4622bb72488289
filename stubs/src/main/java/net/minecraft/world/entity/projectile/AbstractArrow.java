// Stand-in for Minecraft's arrow (Minecraft can't run here): an arrow shot by its owner.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class AbstractArrow extends Entity {
    public AbstractArrow(Entity owner) {
        // The owner gives only the level and is not kept, unlike Minecraft's arrow, which
        // remembers it.
        super(owner.level(), UUID.randomUUID(), "Arrow");
    }
}
