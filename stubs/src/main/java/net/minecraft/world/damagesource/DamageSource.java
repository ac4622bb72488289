// Stand-in for Minecraft's damage source (Minecraft can't run here): what hit (an arrow, or the
// attacker's hand) and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity directEntity;
    private final Entity causingEntity;

    /**
     * No damage type here, unlike Minecraft's, which always carries one.
     */
    public DamageSource(Entity directEntity, Entity causingEntity) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }
}
