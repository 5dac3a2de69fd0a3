/* Stand-in for Minecraft's GoalSelector: a mob's goals by priority; each tick it stops goals that may not go on, starts usable ones whose control flags are free (a lower priority number wins), and ticks the running ones. */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final List<WrappedGoal> availableGoals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
        availableGoals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return new java.util.LinkedHashSet<>(availableGoals);
    }

    public void tick() {
        for (WrappedGoal w : List.copyOf(availableGoals)) if (w.isRunning() && !w.canContinueToUse()) w.stop();
        EnumSet<Goal.Flag> taken = EnumSet.noneOf(Goal.Flag.class);
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.isRunning()) {
                taken.addAll(w.getGoal().getFlags());
            } else if (w.getGoal().getFlags().stream().noneMatch(taken::contains) && w.canUse()) {
                w.start();
                taken.addAll(w.getGoal().getFlags());
            }
        }
        for (WrappedGoal w : List.copyOf(availableGoals)) if (w.isRunning()) w.tick();
    }
}
