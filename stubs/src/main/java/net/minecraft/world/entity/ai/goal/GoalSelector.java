/* Stand-in for Minecraft's GoalSelector: a mob's goals by priority; each tick it stops goals that may not go on, starts usable ones whose control flags are free or held by a goal of lower priority (a lower number wins; the holder stops), and ticks the running ones. */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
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
        for (WrappedGoal w : List.copyOf(availableGoals))
            if (w.isRunning() && !w.canContinueToUse()) w.stop();
        Map<Goal.Flag, WrappedGoal> locks = new EnumMap<>(Goal.Flag.class);
        for (WrappedGoal w : availableGoals) if (w.isRunning()) for (Goal.Flag f : w.getGoal().getFlags()) locks.putIfAbsent(f, w);
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.isRunning() || !w.getGoal().getFlags().stream().allMatch(f ->
                    locks.get(f) == null || w.getPriority() < locks.get(f).getPriority()) || !w.canUse()) continue;
            for (Goal.Flag f : w.getGoal().getFlags()) {
                WrappedGoal held = locks.put(f, w);
                if (held != null) held.stop();
            }
            w.start();
        }
        for (WrappedGoal w : List.copyOf(availableGoals)) if (w.isRunning()) w.tick();
    }
}
