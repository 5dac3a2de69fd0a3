/*
 * Draws short wind streaks for a fixed number of ticks. Every interval ticks, a streak starts at a
 * random point inside one of the boxes, grows along the wind vector, then shrinks from its tail.
 * Each live streak is redrawn as a GhostLineOutline every tick, and the list is cleared on the
 * first tick so a replay starts empty.
 */
package com.syneza.create_riftborne.ponder.instruction;

import com.syneza.create_riftborne.ponder.element.GhostLineOutline;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WindLinesInstruction extends TickingInstruction {

	private final List<AABB> boxes;
	private final Vec3 wind;
	private final int color;
	private final float opacity;
	private final int interval;
	private final int lerpTicks;

	private final List<Streak> streaks = new ArrayList<>();

	public WindLinesInstruction(List<AABB> boxes, Vec3 wind, int color, float opacity, int interval, int lerpTicks, int ticks) {
		super(false, ticks);
		this.boxes = boxes;
		this.wind = wind;
		this.color = color;
		this.opacity = opacity;
		this.interval = interval;
		this.lerpTicks = lerpTicks;
	}

	@Override
	protected void firstTick(PonderScene scene) {
		super.firstTick(scene);
		streaks.clear();
	}

	@Override
	public void tick(PonderScene scene) {
		super.tick(scene);
		int age = totalTicks - remainingTicks;
		// This is a streak's lifetime; with lerpTicks 5 it is 11, the head reaches the full wind
		// vector at k 5 and the tail catches up by k 10.
		int life = 2 * lerpTicks + 1;

		// Interval must be positive and boxes non-empty; streaks start only while more than life
		// ticks remain, so each can finish.
		if (age % interval == 0 && remainingTicks > life) {
			RandomSource random = scene.getWorld().getRandom();
			AABB box = boxes.get(random.nextInt(boxes.size()));
			Vec3 base = new Vec3(
					box.minX + random.nextDouble() * box.getXsize(),
					box.minY + random.nextDouble() * box.getYsize(),
					box.minZ + random.nextDouble() * box.getZsize());
			streaks.add(new Streak(base, age, new GhostLineOutline(base, opacity)));
		}

		streaks.removeIf(streak -> age - streak.born >= life);

		for (Streak streak : streaks) {
			int k = age - streak.born;
			float grow = Mth.clamp((float) k / lerpTicks, 0, 1);
			// For example, with lerpTicks 5 at k 7, grow is 1 and shrink is (11-7-1)/5 = 0.6, so
			// the tail sits at 0.4 of the wind vector and the head at its end.
			float shrink = Mth.clamp((float) (life - k - 1) / lerpTicks, 0, 1);

			Vec3 tail = streak.base.add(wind.scale(shrink < grow ? 1 - shrink : 0));
			Vec3 head = streak.base.add(wind.scale(shrink < grow ? 1 : grow));

			streak.line.update(streak.tail, streak.head, tail, head);
			streak.tail = tail;
			streak.head = head;

			// The streak itself is the outline key, so its one outline is updated each tick.
			scene.getOutliner().showOutline(streak, streak.line)
					.lineWidth(1 / 16f)
					.colored(color);
		}
	}

	private static final class Streak {
		final Vec3 base;
		final int born;
		final GhostLineOutline line;
		Vec3 tail;
		Vec3 head;

		Streak(Vec3 base, int born, GhostLineOutline line) {
			this.base = base;
			this.born = born;
			this.line = line;
			this.tail = base;
			this.head = base;
		}
	}
}
