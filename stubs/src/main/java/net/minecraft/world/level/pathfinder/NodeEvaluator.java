/* Stand-in for Minecraft's NodeEvaluator: decides which nodes a mob's path finder may use. */
package net.minecraft.world.level.pathfinder;

public abstract class NodeEvaluator {
    protected boolean canPassDoors, canFloat, canOpenDoors;

    public void setCanPassDoors(boolean value) { canPassDoors = value; }
    public void setCanFloat(boolean value) { canFloat = value; }
}
