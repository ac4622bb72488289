// Stand-in for Minecraft's Wither (Minecraft can't run here).
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class WitherBoss extends Mob {
    public WitherBoss(Level level) {
        super(level, "Wither", 300);
    }
}
