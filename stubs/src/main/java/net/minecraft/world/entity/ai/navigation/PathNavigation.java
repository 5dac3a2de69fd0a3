/* Stand-in for Minecraft's PathNavigation: moves a mob toward a target; the path here is the straight line, handed to the move control each tick; it ends at the target or when the mob is stuck. */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected NodeEvaluator nodeEvaluator;
    private final PathFinder pathFinder;
    @Nullable private Vec3 target;
    private double speedModifier;
    private int ticks;
    private Vec3 lastCheck = Vec3.ZERO;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        this.pathFinder = createPathFinder(768);
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    public NodeEvaluator getNodeEvaluator() {
        return nodeEvaluator;
    }

    protected boolean hasValidPathType(PathType pathType) {
        return pathType != PathType.OPEN;
    }

    public boolean isStableDestination(BlockPos pos) {
        return !level.getBlockState(pos.below()).isAir();
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        ticks = 0;
        lastCheck = mob.position();
        speedModifier = speed;
        return true;
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
    }

    /**
     * Hands the target to the move control (and jumps when a wall blocks the mob on the ground) until the mob stands within
     * half a block of it, or gives up when it gained less than half a block in the last 60 ticks.
     */
    public void tick() {
        if (target == null) return;
        Vec3 to = target.subtract(mob.position());
        if (to.horizontalDistanceSqr() < 0.25 && Math.abs(to.y) < 2 || ++ticks % 60 == 0 && mob.position().distanceToSqr(lastCheck) < 0.25) {
            stop();
            return;
        }
        if (ticks % 60 == 0) lastCheck = mob.position();
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
        if (mob.horizontalCollision && mob.onGround()) mob.getJumpControl().jump();
    }
}
