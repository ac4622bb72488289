// Stand-in for Minecraft's item stack (Minecraft can't run here).
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;

public class ItemStack {
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public FoodProperties getFoodProperties(LivingEntity entity) {
        return item.getFood();
    }
}
