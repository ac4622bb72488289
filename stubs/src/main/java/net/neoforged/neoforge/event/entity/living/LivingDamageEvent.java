// Stand-in for NeoForge's LivingDamageEvent (NeoForge can't run here): Pre carries the damage about
// to be dealt; what a handler sets as new damage is what the host deals.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Damage is held here directly, not in a DamageContainer as in NeoForge.
 */
public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) {
        super(entity);
    }

    public static class Pre extends LivingDamageEvent {
        private final DamageSource source;
        private final float originalDamage;
        private float newDamage;

        public Pre(LivingEntity entity, DamageSource source, float damage) {
            super(entity);
            this.source = source;
            this.originalDamage = damage;
            this.newDamage = damage;
        }

        public DamageSource getSource() { return source; }
        public float getOriginalDamage() { return originalDamage; }
        public float getNewDamage() { return newDamage; }
        public void setNewDamage(float newDamage) { this.newDamage = newDamage; }
    }
}
