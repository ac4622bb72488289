// Stand-in for Minecraft's item (Minecraft can't run here): its food properties, or none.
package net.minecraft.world.item;

import net.minecraft.world.food.FoodProperties;

public class Item {
    private final FoodProperties food;

    public Item(FoodProperties food) {
        this.food = food;
    }

    public FoodProperties getFood() {
        return food;
    }
}
