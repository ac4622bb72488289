// Stand-in for Minecraft's attributes (Minecraft can't run here): the ones the skills change.
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

/**
 * Minecraft has many more attributes than these five.
 */
public class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("max health", 20.0);
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement speed", 0.1);
    public static final Attribute STEP_HEIGHT = new Attribute("step height", 0.6);
    public static final Attribute KNOCKBACK_RESISTANCE = new Attribute("knockback resistance", 0.0);
    public static final Attribute OXYGEN_BONUS = new Attribute("oxygen bonus", 0.0);

    public static final List<Attribute> ALL = List.of(MAX_HEALTH, MOVEMENT_SPEED, STEP_HEIGHT, KNOCKBACK_RESISTANCE, OXYGEN_BONUS);
}
