/*
 * Builds the Ponder scene about harvesting Corrupted Shards. On a 5 by 5 plate, setBlock calls
 * separated by idles step a row of End Stone through Dimming, Gloaming and Nocturnal towards a
 * Diurnal End Stone, which then turns Corrupted with a cluster section shown above it. The cluster
 * is then hidden, the stone destroyed and a floating shard spawned, while text overlays, each
 * attaching a key frame, explain the mechanic. Most idles run a little longer than the text shown
 * before them so that lines do not overlap.
 */
package com.syneza.create_riftborne.ponder.scenes;

import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.ParticleEmitter;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class CorruptedShardScenes {

	private CorruptedShardScenes() {
	}

	public static void corruptedShard(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		scene.title("corrupted_shard", "Harvesting Corrupted Shards");
		scene.configureBasePlate(0, 0, 5);
		// Only layer 0 is revealed here; the cluster above it stays hidden until the trigger.
		scene.world().showSection(util.select().layer(0), Direction.UP);
		scene.idle(20);

		// All five blocks lie on the row z 2, running from the corruption source at x 4 to the
		// Diurnal End Stone at x 0.
		BlockPos sourcePos = util.grid().at(4, 0, 2);
		BlockPos far = util.grid().at(3, 0, 2);
		BlockPos mid = util.grid().at(2, 0, 2);
		BlockPos near = util.grid().at(1, 0, 2);
		BlockPos diurnalPos = util.grid().at(0, 0, 2);

		// This is the block above the Diurnal End Stone, revealed as its own section so it can
		// later be hidden on its own.
		Selection crystalSpot = util.select().position(0, 1, 2);
		// This is the centre of that block, raised to 1.6 so text and controls point at the
		// cluster rather than the stone.
		Vec3 crystalPoint = new Vec3(0.5, 1.6, 2.5);

		// 1 - existing nocturnal end stone corrupts neighbouring end stone. no shards yet
		scene.overlay().showText(90)
				.text("After the Ender Dragon is defeated, Nocturnal End Stone slowly corrupts the End Stone next to it")
				.attachKeyFrame()
				.pointAt(util.vector().blockSurface(sourcePos, Direction.UP))
				.placeNearTarget();
		scene.idle(100);

		// 2 - place diurnal end stone
		scene.overlay().showText(100)
				.text("Place a Diurnal End Stone in its path. It can only be found in the Rift")
				.attachKeyFrame()
				.pointAt(util.vector().blockSurface(diurnalPos, Direction.UP))
				.placeNearTarget();
		scene.idle(110);

		// 3 - corruption cascade
		BlockState dimming = RiftborneBlocks.DIMMING_END_STONE.get().defaultBlockState();
		BlockState gloaming = RiftborneBlocks.GLOAMING_END_STONE.get().defaultBlockState();
		BlockState nocturnal = RiftborneBlocks.NOCTURNAL_END_STONE.get().defaultBlockState();
		// One portal emitter with a slight upward drift is reused for every burst in the scene.
		ParticleEmitter creep = scene.effects().simpleParticleEmitter(ParticleTypes.PORTAL, new Vec3(0, 0.05, 0));

		scene.overlay().showText(110)
				.text("End Stone turns into Dimming, then Gloaming, then Nocturnal End Stone, one step at a time")
				.attachKeyFrame()
				.pointAt(new Vec3(2.5, 1, 2.5))
				.placeNearTarget();
		scene.idle(25);
		// Each 16-tick step pushes every corrupting block one stage further and starts the next
		// block, so far turns Nocturnal while near is still Dimming.
		scene.world().setBlock(far, dimming, true);
		scene.idle(16);
		scene.world().setBlock(far, gloaming, true);
		scene.world().setBlock(mid, dimming, true);
		scene.idle(16);
		scene.world().setBlock(far, nocturnal, true);
		scene.world().setBlock(mid, gloaming, true);
		scene.world().setBlock(near, dimming, true);
		scene.idle(16);
		scene.world().setBlock(mid, nocturnal, true);
		scene.world().setBlock(near, gloaming, true);
		// Near is left at Gloaming here so its final step can be shown on its own as the trigger.
		scene.idle(70);

		scene.overlay().showText(90)
				.text("What matters is the block right next to the Diurnal End Stone")
				.attachKeyFrame()
				.pointAt(util.vector().blockSurface(near, Direction.UP))
				.placeNearTarget();
		scene.idle(95);

		// 4 - trigger
		scene.overlay().showText(40)
				.text("When that block turns Nocturnal...")
				.attachKeyFrame()
				.pointAt(util.vector().blockSurface(near, Direction.UP))
				.placeNearTarget();
		scene.idle(45);
		scene.world().setBlock(near, nocturnal, true);
		scene.effects().emitParticles(new Vec3(1.5, 0.9, 2.5), creep, 2, 18);
		scene.idle(12);

		// The stone changes only after near turns Nocturnal, and the cluster section appears in
		// the same tick.
		scene.world().setBlock(diurnalPos,
				RiftborneBlocks.CORRUPTED_DIURNAL_END_STONE.get().defaultBlockState(), true);
		ElementLink<WorldSectionElement> crystal = scene.world().showIndependentSection(crystalSpot, Direction.DOWN);
		scene.effects().emitParticles(crystalPoint, creep, 2.5f, 24);
		scene.idle(20);

		scene.overlay().showText(110)
				.text("...the Diurnal End Stone becomes Corrupted Diurnal End Stone with a Corrupted Cluster on top")
				.attachKeyFrame()
				.pointAt(crystalPoint)
				.placeNearTarget();
		scene.idle(120);

		// 5 - break for shards
		scene.overlay().showControls(crystalPoint, Pointing.DOWN, 40).leftClick();
		scene.overlay().showText(90)
				.text("Break the cluster to get Corrupted Shards")
				.attachKeyFrame()
				.pointAt(crystalPoint)
				.placeNearTarget();
		scene.idle(70);

		// The cluster is hidden first, and the stone is destroyed six ticks later so the two do
		// not vanish at once.
		scene.world().hideIndependentSection(crystal, Direction.UP);
		scene.idle(6);
		scene.world().destroyBlock(diurnalPos);
		scene.effects().emitParticles(new Vec3(0.5, 1, 2.5), creep, 2.5f, 24);
		// The shard hovers with no gravity and zero motion where the stone stood, so it stays in
		// view through the following texts.
		scene.world().createEntity(level -> {
			ItemEntity e = new ItemEntity(level, 0.5, 1.2, 2.5,
					new ItemStack(RiftborneItems.CORRUPTED_SHARD.get()));
			e.setNoGravity(true);
			e.setDeltaMovement(Vec3.ZERO);
			return e;
		});
		scene.idle(25);

		scene.overlay().showText(110)
				.text("This uses up both the cluster and the stone, so each Diurnal End Stone gives one harvest")
				.colored(PonderPalette.RED)
				.attachKeyFrame()
				.pointAt(new Vec3(0.5, 1.2, 2.5))
				.placeNearTarget();
		scene.idle(120);

		scene.overlay().showText(120)
				.text("This only works in the End, and Diurnal End Stone cannot be crafted. For more shards, bring more of it from the Rift")
				.colored(PonderPalette.RED)
				.attachKeyFrame()
				.pointAt(new Vec3(2.5, 1, 2.5))
				.placeNearTarget();
		scene.idle(130);

		// 6 - shards as fuel
		scene.overlay().showText(130)
				.text("Shards let a Slipgate send to another dimension. Right-click the Slipgate with one for 100 transfers")
				.attachKeyFrame()
				.pointAt(new Vec3(0.5, 1.2, 2.5))
				.placeNearTarget();
		scene.idle(140);

		scene.overlay().showText(120)
				.text("Standing next to Nocturnal End Stone also drains your phase blight, and the corruption spreads faster while it does")
				.colored(PonderPalette.BLUE)
				.attachKeyFrame()
				.pointAt(new Vec3(2.5, 1, 2.5))
				.placeNearTarget();
		scene.idle(130);

		scene.markAsFinished();
	}
}
