// Stand-in for Minecraft's items (Minecraft can't run here): a few, with vanilla's food values.
package net.minecraft.world.item;

import net.minecraft.world.food.FoodProperties;

public class Items {
    public static final Item BREAD = new Item(new FoodProperties(5, 6.0f));
    public static final Item COOKED_BEEF = new Item(new FoodProperties(8, 12.8f));
    public static final Item STICK = new Item(null);
}
