// Stand-in for Minecraft's living entity (Minecraft can't run here): attributes, health, and the
// mechanics that turn a hit, a jump or eating into NeoForge's events.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health;

    protected LivingEntity(Level level, UUID uuid, String name, double maxHealth) {
        super(level, uuid, name);
        for (Attribute attribute : Attributes.ALL) {
            attributes.put(attribute, new AttributeInstance(attribute.defaultValue()));
        }
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public float getMaxHealth() {
        return (float) getAttribute(Attributes.MAX_HEALTH).getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    /** Posts LivingDamageEvent.Pre, lowers health by its new damage and dies at 0; returns the damage dealt. */
    public float hurt(DamageSource source, float amount) {
        // Unlike Minecraft, no armor, resistance or hurt cooldown applies before this event here,
        // and hurt returns the damage rather than a boolean.
        float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount)).getNewDamage();
        setHealth(health - damage);
        if (health <= 0) {
            die(source);
        }
        return damage;
    }

    public void die(DamageSource source) {
        // Cancelling this event has no effect here, unlike NeoForge, where it stops the death.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
    }

    public void jumpFromGround() {
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    /** Finishes using (eating) the item. */
    public void eat(ItemStack stack) {
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, stack));
    }
}
