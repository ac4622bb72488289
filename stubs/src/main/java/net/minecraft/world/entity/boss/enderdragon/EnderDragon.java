// Stand-in for Minecraft's Ender Dragon (Minecraft can't run here).
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    public EnderDragon(Level level) {
        super(level, "Ender Dragon", 200);
    }
}
