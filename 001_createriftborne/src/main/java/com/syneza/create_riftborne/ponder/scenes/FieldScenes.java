/*
 * Builds two scripted Ponder scenes, one for the Stasis Field and one for the Repulsor Field, on
 * the same 5x5 layout. The field sits at (2,1,2), driven by shafts on layer 0, with a pump and
 * fluid tank to its east and a 3x3x3 zone box above. Neither scene runs the real field: the code
 * sets block states and block entity NBT directly, eases ship sections with
 * EasedSectionInstruction, and moves entities one tick at a time using deltas worked out here (a
 * sine bob, BounceInstruction heights, or the flingPath simulation). Instructions added through
 * builder and through the wrapping scene go onto one timeline, so the idle after each eased move
 * is what gives the move time to play.
 */
package com.syneza.create_riftborne.ponder.scenes;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.field.RepulsorFieldBlock;
import com.syneza.create_riftborne.content.field.RepulsorFieldBlockEntity;
import com.syneza.create_riftborne.content.field.StasisFieldBlock;
import com.syneza.create_riftborne.content.field.StasisFieldBlockEntity;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.ponder.PonderEase;
import com.syneza.create_riftborne.ponder.instruction.BounceInstruction;
import com.syneza.create_riftborne.ponder.instruction.EasedSectionInstruction;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.instruction.RotateSceneInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ponder scenes for the Stasis and Repulsor Fields.
 */
public final class FieldScenes {

    /**
     * Only static scene methods live here, so the class is never instantiated.
     */
    private FieldScenes() {}

    /**
     * Stasis Field: the zone, rotation and fluid needs, a ship held in place, and the
     * size, speed, friction, lens, comparator and redstone controls.
     */
    public static void stasisField(SceneBuilder builder, SceneBuildingUtil util) {
        // The Create wrapper and the raw builder are both used below: the wrapper for world,
        // overlay and effects calls, the raw builder for custom instructions.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("stasis_field", "Trapping ships with the Stasis Field");
        scene.configureBasePlate(0, 0, 5);
        scene.scaleSceneView(0.75f);

        // The pump sits east of the field and the tank at (4,1,2) further east, so the row x 2..4
        // on y 1 is revealed in one section.
        BlockPos fieldPos = util.grid().at(2, 1, 2);
        BlockPos pumpPos = util.grid().at(3, 1, 2);
        Vec3 shipFront = util.vector().blockSurface(util.grid().at(2, 4, 2), Direction.NORTH);
        // Drive covers the three floor shafts plus the field block, so every later speed change
        // through it reaches the field too, while the pump keeps its own speed.
        Selection drive = util.select().fromTo(1, 0, 2, 3, 0, 2).add(util.select().position(fieldPos));

        scene.world().showSection(util.select().layer(0), Direction.UP);
        // The floor shafts spin before the field appears, so the field arrives already turning at
        // full speed.
        scene.world().setKineticSpeed(util.select().fromTo(1, 0, 2, 3, 0, 2), 256f);
        scene.idle(20);

        // The zone size is written before the field is shown, so it appears with a 3x3 zone that
        // matches the outline drawn below.
        setZoneSize(scene, util, fieldPos, 3, 3);
        scene.world().showSection(util.select().fromTo(2, 1, 2, 4, 1, 2), Direction.DOWN);
        PonderSceneHelper.fillFluidTank(scene, util.grid().at(4, 1, 2));
        scene.world().setKineticSpeed(drive, 256f);
        scene.world().setKineticSpeed(util.select().position(pumpPos), 64f);
        scene.idle(15);

        // The emitter looks up the block entity each time it fires and does nothing if that block
        // entity is not a stasis field or it reports no box. The box is local, so it is shifted by
        // fieldPos into scene coordinates before sparks are drawn.
        scene.effects().emitParticles(Vec3.atCenterOf(fieldPos), (level, x, y, z) -> {
            if (!(level.getBlockEntity(fieldPos) instanceof StasisFieldBlockEntity field))
                return;
            AABB box = field.getLocalFieldBox();
            if (box != null)
                StasisFieldBlockEntity.emitZoneSparks(box.move(fieldPos), level.random, PonderSceneHelper.ponderSpray(level));
        }, 0.1f, 40 * 60);

        // A flat outline at the field first, which then grows out to the full zone.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.INPUT, "stasis_zone",
            new AABB(2, 2, 2, 3, 2, 3), 1);
        // The one-tick wait lets the flat outline register under the "stasis_zone" key, so the
        // next call on the same key grows it over 20 ticks instead of drawing the full box at
        // once.
        scene.idle(1);
        // The full box spans x and z 1..4 and y 3.5..6.5. That is three blocks each way, centred
        // on the field's column at x and z 2.5.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.INPUT, "stasis_zone",
            new AABB(1, 3.5, 1, 4, 6.5, 4), 20);
        scene.idle(15);
        // ACTIVE is switched on only once the outline has finished growing, so the block's look
        // changes together with the zone.
        scene.world().modifyBlock(fieldPos, s -> s.setValue(StasisFieldBlock.ACTIVE, true), false);

        scene.overlay().showText(90)
            .text("The Stasis Field creates a zone in front of it")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(fieldPos, Direction.UP))
            .placeNearTarget();
        // Each idle runs ten ticks longer than the text before it, leaving a short gap between
        // messages.
        scene.idle(100);
        scene.overlay().showText(90)
            .text("It takes rotation from below and starts working at 32 RPM")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(util.grid().at(1, 0, 2), Direction.UP))
            .placeNearTarget();
        scene.idle(100);
        scene.overlay().showText(100)
            .text("It runs on Stabilized Phase Fluid, which it uses up while active")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(pumpPos, Direction.UP))
            .placeNearTarget();
        scene.idle(110);

        // A stand-in ship slides into the zone from the east.
        ElementLink<WorldSectionElement> ship =
            scene.world().showIndependentSection(util.select().fromTo(1, 4, 2, 3, 5, 2), Direction.WEST);
        // The ship is first shifted five blocks east with no animation, so the eased move of five
        // blocks west over 40 ticks brings it back to its own cells at x 1..3, y 4..5.
        scene.world().moveSection(ship, new Vec3(5, 0, 0), 0);
        builder.addInstruction(new EasedSectionInstruction(ship, new Vec3(-5, 0, 0), 40, PonderEase.easeOut()));
        scene.idle(40);

        scene.overlay().showText(110)
            .text("Other ships inside the zone float at the height they entered. It can be used as a docking spot or as a trap")
            .attachKeyFrame()
            .pointAt(shipFront)
            .placeNearTarget();
        scene.idle(120);

        // Show the two zone-size panels on the front, then cycle through a few sizes.
        builder.addInstruction(new RotateSceneInstruction(25, 20, true));
        // The view turns by (25, 20) here and by (-25, -20) after the size demo, so the camera
        // ends where it began.
        scene.idle(20);
        // The two highlights sit 0.25 east and 0.25 west of the centre of the north face, one on
        // each zone-size panel.
        scene.overlay().showFilterSlotInput(util.vector().blockSurface(fieldPos, Direction.NORTH).add(0.25, 0, 0),
            Direction.NORTH, 80);
        scene.overlay().showFilterSlotInput(util.vector().blockSurface(fieldPos, Direction.NORTH).add(-0.25, 0, 0),
            Direction.NORTH, 80);
        scene.overlay().showControls(util.vector().blockSurface(fieldPos, Direction.NORTH), Pointing.DOWN, 60)
            .rightClick();
        scene.overlay().showText(110)
            .text("Set the zone width and length from 1 to 16 on its two input panels. Bigger zones use more fluid")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(fieldPos, Direction.NORTH))
            .placeNearTarget();
        scene.idle(30);
        // The sizes go 5x3, then 3x5, then back to 3x3. The first value goes into ScrollValue and
        // the second into ZoneLength through setZoneSize.
        setZoneSize(scene, util, fieldPos, 5, 3);
        scene.idle(20);
        setZoneSize(scene, util, fieldPos, 3, 5);
        scene.idle(50);
        setZoneSize(scene, util, fieldPos, 3, 3);
        builder.addInstruction(new RotateSceneInstruction(-25, -20, true));
        scene.idle(30);

        // At lower speed the ship slowly sinks.
        scene.world().setKineticSpeed(drive, 192f);
        scene.overlay().showText(110)
            .text("At lower speed it holds ships only partly, so they slowly sink")
            .colored(PonderPalette.RED)
            .attachKeyFrame()
            .pointAt(shipFront)
            .placeNearTarget();
        // The ship drops 0.4 blocks over 60 ticks and is never raised again, so it stays 0.4 lower
        // until it leaves.
        builder.addInstruction(new EasedSectionInstruction(ship, new Vec3(0, -0.4, 0), 60, PonderEase.linear()));
        scene.idle(70);
        scene.world().setKineticSpeed(drive, 256f);
        scene.idle(50);

        // Wrench turns friction off.
        scene.overlay().showControls(util.vector().blockSurface(fieldPos, Direction.UP), Pointing.DOWN, 50)
            .rightClick()
            .withItem(AllItems.WRENCH.asStack());
        scene.idle(7);
        // Friction is switched off through NBT seven ticks after the wrench prompt appears.
        scene.world().modifyBlockEntityNBT(util.select().position(fieldPos), StasisFieldBlockEntity.class,
            tag -> tag.putBoolean("Friction", false));
        scene.overlay().showText(110)
            .text("With friction on, caught ships move along with the field. Use a Wrench to turn it off and let them float freely")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(fieldPos, Direction.UP))
            .placeNearTarget();
        scene.idle(120);

        // Lens Upgrade.
        scene.overlay().showControls(util.vector().blockSurface(fieldPos, Direction.UP), Pointing.DOWN, 40)
            .rightClick()
            .withItem(new ItemStack(RiftborneItems.SPATIAL_LENS.get()));
        scene.overlay().showText(110)
            .text("Mobs, items and players need the Lens Upgrade. Right-click its top with a Spatial Lens to unlock it")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(fieldPos, Direction.UP))
            .placeNearTarget();
        scene.idle(120);

        // Entities held in the zone; the sheep bobs gently on a sine wave.
        ElementLink<EntityElement> sheep = spawnSheep(scene, 2.6, 4.0, 1.4, 40);
        // The ingots have no gravity and no motion, so they hang where they were spawned until
        // moveEntity shifts them.
        ElementLink<EntityElement> ingots = scene.world().createEntity(l -> {
            ItemEntity e = new ItemEntity(l, 1.5, 5.0, 3.4, new ItemStack(Items.IRON_INGOT, 3));
            e.setNoGravity(true);
            e.setDeltaMovement(Vec3.ZERO);
            return e;
        });
        scene.overlay().showText(100)
            .text("Now mobs and dropped items float in the zone, and players can fly in it")
            .attachKeyFrame()
            .pointAt(new Vec3(2.6, 4.6, 1.4))
            .placeNearTarget();

        // The amplitude is in blocks and the period is in ticks.
        double bobAmp = 0.08;
        int bobPeriod = 40;
        for (int t = 0; t < bobPeriod * 2; t++) {
            // dy is the difference between two consecutive sine samples, so the moves add up to
            // bobAmp times sin(2πt/bobPeriod). On the first tick dy = 0.08 × sin(2π/40) ≈ 0.0125,
            // and after the 80 ticks, which are two whole periods, the total is sin(4π) − sin(0) =
            // 0, so the sheep ends back where it started.
            double dy = bobAmp * (Math.sin(2 * Math.PI * (t + 1) / bobPeriod)
                - Math.sin(2 * Math.PI * t / bobPeriod));
            PonderSceneHelper.moveEntity(scene, sheep, 0, dy, 0);
            scene.idle(1);
        }
        scene.idle(30);

        // Comparator lights while the ship is in the zone, then the ship leaves.
        Selection comparator = showComparator(scene, util);
        scene.idle(15);
        // toggleRedstonePower flips the current state, so this call and the one after the ship
        // leaves must stay paired, or the comparator is left lit.
        scene.world().toggleRedstonePower(comparator);
        scene.idle(15);
        scene.overlay().showText(110)
            .text("A Comparator gives a signal while a ship is in the zone")
            .colored(PonderPalette.BLUE)
            .attachKeyFrame()
            .pointAt(comparatorTop(util))
            .placeNearTarget();
        scene.idle(55);

        // The first 3 blocks carry the ship from x 1..3 to x 4..6, just past the zone's east edge
        // at x = 4. That is the moment the comparator turns off. The next 3 blocks slide it away
        // while it is hidden.
        builder.addInstruction(new EasedSectionInstruction(ship, new Vec3(3, 0, 0), 30, PonderEase.easeIn()));
        scene.idle(30);
        scene.world().toggleRedstonePower(comparator);
        builder.addInstruction(new EasedSectionInstruction(ship, new Vec3(3, 0, 0), 15, PonderEase.linear()));
        scene.world().hideIndependentSection(ship, Direction.EAST);
        scene.idle(55);
        // The comparator must be hidden before showLever runs, because the lever is placed in the
        // same cell (1,1,2).
        scene.world().hideSection(comparator, Direction.UP);
        scene.idle(20);

        BlockPos lever = showLever(scene, util);
        Vec3 leverPoint = util.vector().blockSurface(fieldPos, Direction.WEST);
        scene.idle(30);
        scene.overlay().showText(100)
            .text("A redstone signal switches the field off")
            .attachKeyFrame()
            .pointAt(leverPoint)
            .placeNearTarget();
        scene.idle(45);
        PonderSceneHelper.flipLever(scene, lever, leverPoint);
        // ACTIVE is cleared right after the lever flip, and the fall below reads as the result.
        scene.world().modifyBlock(fieldPos, s -> s.setValue(StasisFieldBlock.ACTIVE, false), false);

        // With the field off, the held entities fall.
        int fallTicks = 20;
        // The loop reads entries 0 through fallTicks, so each heights array must hold at least
        // fallTicks + 1 values. The start values 3.0 and 4.0 equal the distances from the sheep's
        // y of 4.0 and the ingots' y of 5.0 down to y = 1.
        double[] sheepFall = BounceInstruction.heights(3.0, 0, 0.08, 0, fallTicks);
        double[] ingotFall = BounceInstruction.heights(4.0, 0, 0.04, 0, fallTicks);
        for (int t = 1; t <= fallTicks; t++) {
            // Only the change in height between consecutive entries is applied each tick, so the
            // entity follows the curve relative to where it already is.
            PonderSceneHelper.moveEntity(scene, sheep, 0, sheepFall[t] - sheepFall[t - 1], 0);
            PonderSceneHelper.moveEntity(scene, ingots, 0, ingotFall[t] - ingotFall[t - 1], 0);
            scene.idle(1);
        }
        scene.idle(40);

        scene.markAsFinished();
    }

    /**
     * Places a comparator and a redstone lamp west of the field.
     */
    private static Selection showComparator(CreateSceneBuilder scene, SceneBuildingUtil util) {
        // The comparator faces east, with the field as its east neighbour and the lamp on its west
        // side.
        scene.world().setBlock(util.grid().at(1, 1, 2), Blocks.COMPARATOR.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST), false);
        scene.world().setBlock(util.grid().at(0, 1, 2), Blocks.REDSTONE_LAMP.defaultBlockState(), false);
        Selection comparator = util.select().fromTo(0, 1, 2, 1, 1, 2);
        scene.world().showSection(comparator, Direction.DOWN);
        return comparator;
    }

    private static Vec3 comparatorTop(SceneBuildingUtil util) {
        // blockSurface with DOWN gives the bottom face of the comparator's cell. Adding 0.125
        // lifts the point to the top of the comparator, which is 2/16 of a block tall.
        return util.vector().blockSurface(util.grid().at(1, 1, 2), Direction.DOWN).add(0, 0.125f, 0);
    }

    /**
     * Lever on the field's west side.
     */
    private static BlockPos showLever(CreateSceneBuilder scene, SceneBuildingUtil util) {
        BlockPos lever = util.grid().at(1, 1, 2);
        // The lever sits on the field's west side, and the returned position is what flipLever
        // later toggles.
        scene.world().setBlock(lever, PonderSceneHelper.wallLever(Direction.WEST), false);
        scene.world().showSection(util.select().position(lever), Direction.DOWN);
        return lever;
    }

    /**
     * Sets a field's zone width and length through its block entity NBT.
     */
    private static void setZoneSize(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos pos, int width,
                                    int length) {
        // Works for both field block entities.
        scene.world().modifyBlockEntityNBT(util.select().position(pos), KineticBlockEntity.class, tag -> {
            tag.putInt("ScrollValue", width);
            tag.putInt("ZoneLength", length);
        });
    }

    /**
     * Repulsor Field: the zone, a stand-in ship pushed out of it, entities flung out,
     * and the size, speed, lens, comparator, redstone and wrench controls.
     */
    public static void repulsorField(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("repulsor_field", "Pushing things away with the Repulsor Field");
        scene.configureBasePlate(0, 0, 5);
        scene.scaleSceneView(0.75f);

        BlockPos fieldPos = util.grid().at(2, 1, 2);
        BlockPos pumpPos = util.grid().at(3, 1, 2);
        // As in the stasis scene, drive includes the field, so the 128 RPM step further down slows
        // the field as well as the shafts.
        Selection drive = util.select().fromTo(1, 0, 2, 3, 0, 2).add(util.select().position(fieldPos));

        // Blocks of the stand-in ship that gets pushed out.
        Selection shipBlocks = util.select().fromTo(1, 4, 2, 3, 5, 2);

        // The full zone, and a point on its east side for the text.
        AABB zone = new AABB(1, 3.5, 1, 4, 6.5, 4);
        // The point sits on the zone's east face (x = 4) at mid height and mid depth, where the
        // ships come in.
        Vec3 zoneSide = new Vec3(4, 5, 2.5);

        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.world().setKineticSpeed(util.select().fromTo(1, 0, 2, 3, 0, 2), 256f);
        scene.idle(20);

        setZoneSize(scene, util, fieldPos, 3, 3);
        scene.world().showSection(util.select().fromTo(2, 1, 2, 4, 1, 2), Direction.DOWN);
        PonderSceneHelper.fillFluidTank(scene, util.grid().at(4, 1, 2));
        scene.world().setKineticSpeed(drive, 256f);
        scene.world().setKineticSpeed(util.select().position(pumpPos), 64f);
        scene.idle(15);

        // Unlike the stasis sparks, these also take the field's current push direction. That makes
        // the sparks follow the mode change made with the wrench later on.
        scene.effects().emitParticles(Vec3.atCenterOf(fieldPos), (level, x, y, z) -> {
            if (!(level.getBlockEntity(fieldPos) instanceof RepulsorFieldBlockEntity field))
                return;
            AABB box = field.getLocalFieldBox();
            if (box != null)
                RepulsorFieldBlockEntity.emitZoneSparks(box.move(fieldPos), field.pushDirection(),
                    level.random, PonderSceneHelper.ponderSpray(level));
        }, 0.2f, 40 * 60);

        scene.overlay().chaseBoundingBoxOutline(PonderPalette.OUTPUT, "repulsor_zone",
            new AABB(2, 2, 2, 3, 2, 3), 1);
        scene.idle(1);
        // The chase reuses the flat-then-full trick, with the same one-tick wait, on the
        // "repulsor_zone" key.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.OUTPUT, "repulsor_zone", zone, 20);
        scene.idle(15);
        scene.world().modifyBlock(fieldPos, s -> s.setValue(RepulsorFieldBlock.ACTIVE, true), false);

        scene.overlay().showText(90)
            .text("The Repulsor Field creates a zone in front of it")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(fieldPos, Direction.UP))
            .placeNearTarget();
        scene.idle(100);
        scene.overlay().showText(90)
            .text("It takes rotation from below and starts working at 32 RPM")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(util.grid().at(1, 0, 2), Direction.UP))
            .placeNearTarget();
        scene.idle(100);
        scene.overlay().showText(100)
            .text("It runs on Stabilized Phase Fluid, which it uses up while active")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(pumpPos, Direction.UP))
            .placeNearTarget();
        scene.idle(110);

        scene.overlay().showText(110)
            .text("It pushes other ships out of the zone, away from the middle")
            .attachKeyFrame()
            .pointAt(zoneSide)
            .placeNearTarget();

        // A depth of 1.1 gives brake = round(11) = 11 ticks. pushShipBack therefore idles 20 + 11
        // + 11 + 20 = 62 ticks itself, and the 55 after it lets the 110-tick text run out before
        // the next one.
        pushShipBack(builder, scene, shipBlocks, 1.1, null);
        scene.idle(55);
        scene.overlay().showText(100)
            .text("The push is strongest in the middle, and heavy ships get pushed just as hard")
            .pointAt(zone.getCenter())
            .placeNearTarget();
        scene.idle(110);

        // Show the two zone-size panels on the front, then cycle through a few sizes.
        builder.addInstruction(new RotateSceneInstruction(25, 20, true));
        scene.idle(20);
        scene.overlay().showFilterSlotInput(util.vector().blockSurface(fieldPos, Direction.NORTH).add(0.25, 0, 0),
            Direction.NORTH, 80);
        scene.overlay().showFilterSlotInput(util.vector().blockSurface(fieldPos, Direction.NORTH).add(-0.25, 0, 0),
            Direction.NORTH, 80);
        scene.overlay().showControls(util.vector().blockSurface(fieldPos, Direction.NORTH), Pointing.DOWN, 60)
            .rightClick();
        scene.overlay().showText(110)
            .text("Set the zone width and length from 1 to 16 on its two input panels. Bigger zones use more fluid")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(fieldPos, Direction.NORTH))
            .placeNearTarget();
        scene.idle(30);
        setZoneSize(scene, util, fieldPos, 5, 3);
        scene.idle(20);
        setZoneSize(scene, util, fieldPos, 3, 5);
        scene.idle(50);
        setZoneSize(scene, util, fieldPos, 3, 3);
        builder.addInstruction(new RotateSceneInstruction(-25, -20, true));
        scene.idle(30);

        // At half speed the ship gets further into the zone before it is pushed back.
        scene.world().setKineticSpeed(drive, 128f);
        scene.overlay().showText(110)
            .text("At lower speed the push is weaker, so ships get further in")
            .colored(PonderPalette.RED)
            .attachKeyFrame()
            .pointAt(zoneSide)
            .placeNearTarget();
        pushShipBack(builder, scene, shipBlocks, 2.1, null);
        scene.idle(30);
        scene.world().setKineticSpeed(drive, 256f);
        scene.idle(20);

        // Lens Upgrade.
        scene.overlay().showControls(util.vector().blockSurface(fieldPos, Direction.UP), Pointing.DOWN, 40)
            .rightClick()
            .withItem(new ItemStack(RiftborneItems.SPATIAL_LENS.get()));
        scene.overlay().showText(110)
            .text("Mobs, items and players need the Lens Upgrade. Right-click its top with a Spatial Lens to unlock it")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(fieldPos, Direction.UP))
            .placeNearTarget();
        scene.idle(120);

        // A sheep and some items inside the zone get flung out.
        Vec3 sheepFeet = new Vec3(2.1, 5.0, 3.1);
        Vec3 ingotsAt = new Vec3(2.9, 5.4, 3.3);
        ElementLink<EntityElement> sheep = spawnSheep(scene, sheepFeet.x, sheepFeet.y, sheepFeet.z, 30);
        ElementLink<EntityElement> ingots = scene.world().createEntity(l -> {
            ItemEntity e = new ItemEntity(l, ingotsAt.x, ingotsAt.y, ingotsAt.z, new ItemStack(Items.IRON_INGOT, 3));
            e.setNoGravity(true);
            e.setDeltaMovement(Vec3.ZERO);
            return e;
        });

        scene.overlay().showText(100)
            .text("Now mobs and dropped items get pushed out too")
            .attachKeyFrame()
            .pointAt(new Vec3(2.5, 5.5, 3.2))
            .placeNearTarget();
        scene.idle(15);
        // The sheep gets a 0.9 × 1.3 box with drag 0.91 and gravity 0.08, and the ingots a 0.25
        // cube with drag 0.98 and gravity 0.04. Both use 20 ticks, which the loop below relies on
        // when it indexes ingotMoves by the sheep list's size.
        List<Vec3> sheepMoves = flingPath(sheepFeet, zone, 0.9, 1.3, 0.91, 0.08, 20, null);
        List<Vec3> ingotMoves = flingPath(ingotsAt, zone, 0.25, 0.25, 0.98, 0.04, 20, null);
        for (int t = 0; t < sheepMoves.size(); t++) {
            Vec3 sheepStep = sheepMoves.get(t);
            Vec3 ingotStep = ingotMoves.get(t);
            PonderSceneHelper.moveEntity(scene, sheep, sheepStep.x, sheepStep.y, sheepStep.z);
            PonderSceneHelper.moveEntity(scene, ingots, ingotStep.x, ingotStep.y, ingotStep.z);
            scene.idle(1);
        }
        // After 20 ticks the entities are out of view and are discarded rather than hidden, so
        // nothing from them remains in the scene.
        scene.world().modifyEntity(sheep, Entity::discard);
        scene.world().modifyEntity(ingots, Entity::discard);
        scene.idle(70);

        Selection comparator = showComparator(scene, util);
        scene.idle(30);
        scene.overlay().showText(110)
            .text("A Comparator gives a signal while a ship is in the zone")
            .colored(PonderPalette.BLUE)
            .attachKeyFrame()
            .pointAt(comparatorTop(util))
            .placeNearTarget();
        scene.idle(45);

        // Passing the comparator makes pushShipBack power it exactly while the ship is inside the
        // zone.
        pushShipBack(builder, scene, shipBlocks, 1.1, comparator);
        scene.idle(40);
        // The lever goes into the comparator's cell, so the comparator is hidden first.
        scene.world().hideSection(comparator, Direction.UP);
        scene.idle(20);

        // The lever switches the field off, then back on.
        BlockPos lever = showLever(scene, util);
        Vec3 leverPoint = util.vector().blockSurface(fieldPos, Direction.WEST);
        scene.idle(30);
        scene.overlay().showText(100)
            .text("A redstone signal switches the field off")
            .attachKeyFrame()
            .pointAt(leverPoint)
            .placeNearTarget();
        scene.idle(45);
        // The first flip switches the field off and the second turns it back on. The lever and
        // ACTIVE end powered-off and active, as they were before.
        PonderSceneHelper.flipLever(scene, lever, leverPoint);
        scene.world().modifyBlock(fieldPos, s -> s.setValue(RepulsorFieldBlock.ACTIVE, false), false);
        scene.idle(60);
        // Switched back on.
        PonderSceneHelper.flipLever(scene, lever, leverPoint);
        scene.world().modifyBlock(fieldPos, s -> s.setValue(RepulsorFieldBlock.ACTIVE, true), false);
        scene.idle(40);
        scene.world().hideSection(util.select().position(lever), Direction.UP);
        scene.idle(20);

        // Wrench switches the push mode.
        scene.overlay().showControls(util.vector().blockSurface(fieldPos, Direction.UP), Pointing.DOWN, 50)
            .rightClick()
            .withItem(AllItems.WRENCH.asStack());
        scene.idle(7);
        // UpwardOnly is set through NBT. The forward push it selects is shown below by passing a
        // forward vector to flingPath.
        scene.world().modifyBlockEntityNBT(util.select().position(fieldPos), RepulsorFieldBlockEntity.class,
            tag -> tag.putBoolean("UpwardOnly", true));
        scene.overlay().showText(100)
            .text("Use a Wrench to switch between pushing outward and pushing forward, the way the field faces")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(fieldPos, Direction.UP))
            .placeNearTarget();
        scene.idle(110);

        // A sheep in the zone gets pushed straight up and out.
        Vec3 riserFeet = new Vec3(2.5, 3.6, 1.45);
        ElementLink<EntityElement> riser = spawnSheep(scene, riserFeet.x, riserFeet.y, riserFeet.z, 30);
        scene.idle(10);
        scene.overlay().showText(110)
            .text("Facing up, it pushes ships, mobs, items and players out of the top of the zone")
            .attachKeyFrame()
            .pointAt(new Vec3(2.5, 6.6, 1.45))
            .placeNearTarget();
        scene.idle(15);
        // With forward = (0, 1, 0), each push adds strength straight up, whatever the sheep's
        // offset from the middle.
        for (Vec3 step : flingPath(riserFeet, zone, 0.9, 1.3, 0.91, 0.08, 20, new Vec3(0, 1, 0))) {
            PonderSceneHelper.moveEntity(scene, riser, step.x, step.y, step.z);
            scene.idle(1);
        }
        scene.world().modifyEntity(riser, Entity::discard);
        scene.idle(90);

        scene.markAsFinished();
    }

    /**
     * Slides a ship into the zone, lets it get {@code depth} blocks further in before it is pushed
     * back out, then moves it away. The comparator, if given, is powered while the ship is inside.
     */
    private static void pushShipBack(SceneBuilder builder, CreateSceneBuilder scene, Selection shipBlocks,
                                     double depth, @Nullable Selection comparator) {
        ElementLink<WorldSectionElement> ship = scene.world().showIndependentSection(shipBlocks, Direction.WEST);
        // The ship jumps 7 blocks east and then moves 4 back, so it sits 3 east of its cells at x
        // [4, 7), touching the zone edge at x = 4. A depth of 1.1 brings it to [2.9, 5.9), which
        // is 1.1 blocks inside the zone.
        scene.world().moveSection(ship, new Vec3(7, 0, 0), 0);
        builder.addInstruction(new EasedSectionInstruction(ship, new Vec3(-4, 0, 0), 20, PonderEase.linear()));
        scene.idle(20);
        // The comparator powers on when the ship reaches the zone edge and off when it is back
        // there. The two toggles leave it in its starting state.
        if (comparator != null)
            scene.world().toggleRedstonePower(comparator);
        // The braking time grows with depth at 10 ticks per block: 1.1 gives 11 ticks and 2.1
        // gives 21. The way in eases out and the way back eases in, so the ship slows to a stop
        // and then speeds away.
        int brake = (int) Math.round(depth * 10);
        builder.addInstruction(new EasedSectionInstruction(ship, new Vec3(-depth, 0, 0), brake, PonderEase.easeOut()));
        scene.idle(brake);
        builder.addInstruction(new EasedSectionInstruction(ship, new Vec3(depth, 0, 0), brake, PonderEase.easeIn()));
        scene.idle(brake);
        if (comparator != null)
            scene.world().toggleRedstonePower(comparator);
        // The last 4 blocks east restore the 7-block offset it started with. The hide starts at
        // the same moment, so the ship fades out as it leaves.
        builder.addInstruction(new EasedSectionInstruction(ship, new Vec3(4, 0, 0), 20, PonderEase.linear()));
        scene.world().hideIndependentSection(ship, Direction.EAST);
        scene.idle(20);
    }

    /**
     * Simulates an entity being pushed by the repulsor zone and returns its movement for each tick.
     * While its box touches the zone it is pushed away from the middle, or along {@code forward} if
     * given, with the push falling off toward the zone's edge; drag and gravity apply every tick.
     */
    private static List<Vec3> flingPath(Vec3 feet, AABB zone, double width, double height, double drag,
                                        double gravity, int ticks, @Nullable Vec3 forward) {
        // The defaults are read from the config specs, so the scene always shows the default
        // tuning rather than the values set on a server.
        double push = RiftborneConfig.REPULSOR_FIELD_ENTITY_PUSH.getDefault();
        double floor = RiftborneConfig.REPULSOR_FIELD_FALLOFF_FLOOR.getDefault();
        // reach is half the zone's x width, so 1.5 for the 3-wide zone. The falloff is worked out
        // from the middle point, not from the box faces.
        double reach = zone.getXsize() / 2;
        Vec3 middle = zone.getCenter();
        Vec3 pos = feet;
        Vec3 vel = Vec3.ZERO;
        List<Vec3> moves = new ArrayList<>();
        for (int t = 0; t < ticks; t++) {
            // The box is built like an entity hitbox: centred on the feet in x and z, and rising
            // height blocks from the feet. Pushing stops once this box no longer touches the zone.
            AABB box = new AABB(pos.x - width / 2, pos.y, pos.z - width / 2,
                pos.x + width / 2, pos.y + height, pos.z + width / 2);
            if (box.intersects(zone)) {
                Vec3 away = pos.subtract(middle);
                // The 0.001 floor avoids dividing by zero when the feet sit exactly on the middle.
                double dist = Math.max(away.length(), 0.001);
                // Strength is push at dist 0, falls linearly, and levels off at push × floor from
                // dist ≥ reach outward. At dist 0.75 with reach 1.5 it is push × (floor + (1 −
                // floor) × 0.5).
                double strength = push * (floor + (1 - floor) * Math.clamp((reach - dist) / reach, 0.0, 1.0));
                // For the outward push, away is divided by dist to make it a unit vector and then
                // scaled by strength. A forward vector is scaled as it is, so it should have
                // length 1 for the push to equal strength.
                vel = vel.add(forward != null ? forward.scale(strength) : away.scale(strength / dist));
            }
            pos = pos.add(vel);
            // The velocity is recorded before drag and gravity are applied, so the first move
            // already carries the first push. After the entity leaves the zone, each tick only
            // slows it and pulls it down.
            moves.add(vel);
            // Horizontal speed is multiplied by drag. Vertical speed first loses gravity and is
            // then multiplied by 0.98.
            vel = new Vec3(vel.x * drag, (vel.y - gravity) * 0.98, vel.z * drag);
        }
        return moves;
    }

    private static ElementLink<EntityElement> spawnSheep(CreateSceneBuilder scene, double x, double y, double z,
                                                         float yaw) {
        // No AI and no gravity keep the sheep still, so it moves only through moveEntity. The yaw
        // is copied to body and head so the whole model faces the same way.
        return scene.world().createEntity(l -> {
            Sheep s = new Sheep(EntityType.SHEEP, l);
            s.setNoAi(true);
            s.setNoGravity(true);
            s.moveTo(x, y, z, yaw, 0f);
            s.setYBodyRot(yaw);
            s.setYHeadRot(yaw);
            return s;
        });
    }
}
