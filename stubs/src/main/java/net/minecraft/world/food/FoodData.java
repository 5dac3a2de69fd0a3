/* Stand-in for Minecraft's FoodData: a player's food level and saturation. */
package net.minecraft.world.food;

/**
 * Unlike the game, this stub has no exhaustion or tick, so levels change only through the setters
 * and eat.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }
    public float getSaturationLevel() { return saturationLevel; }
    public void setSaturation(float saturation) { saturationLevel = saturation; }

    public boolean needsFood() { return foodLevel < 20; }

    public void eat(FoodProperties food) {
        foodLevel = Math.min(20, foodLevel + food.nutrition());
        saturationLevel = Math.min(foodLevel, saturationLevel + food.saturation());
    }
}
