/*
 * Scripts the Ponder tutorial scenes for the Rift Engine and the Rift Anchor by queuing
 * instructions on a SceneBuilder, mostly through Create's CreateSceneBuilder wrapper. Every scene
 * except riftAnchor first calls showRiftShip for the view, the ghost hull and 2400 ticks of wind
 * and drifting clouds. It then reveals the engine and calls setEngineActive and showCoreOrb before
 * changing speeds or block entity data. All helpers work from SHIP_ENGINE_BASE at (7, 3, 5), so
 * literal grid positions such as the Core at (7, 5, 5) must move with it. Instructions play in the
 * order added, with idle supplying the gaps.
 */
package com.syneza.create_riftborne.ponder.scenes;

import com.syneza.create_riftborne.content.rift_engine.NoctiteCasingBlock;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlock;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleBlock;
import com.syneza.create_riftborne.content.rift_engine.core.RiftEngineCoreBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpExecutor;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.RiftEngineStabilizerBlock;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.RiftEngineStabilizerBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlock;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlockEntity;
import com.syneza.create_riftborne.difficulty.RiftborneDifficulty;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.ponder.element.GhostSectionElement;
import com.syneza.create_riftborne.ponder.instruction.BlockEntityRampInstruction;
import com.syneza.create_riftborne.ponder.instruction.DriftSectionInstruction;
import com.syneza.create_riftborne.ponder.instruction.ShowGhostSectionInstruction;
import com.syneza.create_riftborne.ponder.instruction.WindLinesInstruction;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import java.util.List;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.ParticleEmitter;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.instruction.FadeOutOfSceneInstruction;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.joml.Vector3f;

/**
 * Ponder scenes for the Rift Engine and the Rift Anchor. Most scenes show the
 * engine inside a ghost ship hull that flies past wind lines and drifting
 * clouds.
 */
public final class RiftEngineScenes {

    /**
     * Never instantiated: every scene and helper is static and keeps no state between scenes apart
     * from the two constants below.
     */
    private RiftEngineScenes() {
    }

    /**
     * Where the Rift Engine Base sits inside the ship hull.
     */
    private static final BlockPos SHIP_ENGINE_BASE = new BlockPos(7, 3, 5);

    /**
     * Opacity of the drifting cloud puffs.
     */
    private static final float SHIP_CLOUD_ALPHA = 0.15f;

    /**
     * Builds the engine one piece at a time, activates it, then packs it into a package. With
     * basePos at (7, 3, 5), the offsets below put the tank at (5, 4, 5), the console at (9, 4, 5),
     * the Core at (7, 5, 5) and the Stabilizer at (7, 7, 5). These are the same cells that
     * setEngineActive and showCoreOrb write to.
     */
    public static void riftEngine(SceneBuilder builder, SceneBuildingUtil util) {
        // Both the raw builder and the wrapper are passed on. Custom instructions such as the
        // ghost hull and drifting clouds go straight onto the builder, while titles, overlays and
        // world edits go through the wrapper.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("rift_engine", "Assembling the Rift Engine");

        BlockPos basePos = SHIP_ENGINE_BASE;
        BlockPos tankPos = basePos.offset(-2, 1, 0);
        BlockPos consolePos = basePos.offset(2, 1, 0);
        BlockPos corePos = basePos.above(2);
        BlockPos stabilizerPos = basePos.above(4);
        // The returned RiftShip is dropped because this scene never jumps. With the default solid
        // selection the ghost hull covers everything except the engine cells, which are revealed
        // below as ordinary sections.
        showRiftShip(builder, scene, util);
        scene.idle(25);

        // The Base appears alone first, so the text that follows can point at it before anything
        // else is visible.
        scene.world()
                .showSection(util.select()
                        .position(basePos), Direction.DOWN);
        // The text lasts 90 ticks and the idle is 100. Most idles in these scenes outlast their
        // text by about 10 ticks, so one text closes before the next opens.
        scene.overlay()
                .showText(90)
                .text("The Rift Engine Base controls the 5x5 engine. Place it first and it shows where every other block goes")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(basePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(100);

        // Reveal order: first the two casings beside the Base, then the four side casings at x 5
        // and 9 on heights 5 and 6, then the two top casings beside the Stabilizer cell. After
        // them come the tank, console, Core and Stabilizer, each wave 6 ticks apart. These eight
        // casings are exactly the set setEngineActive switches on.
        scene.world()
                .showSection(util.select()
                        .position(basePos.west())
                        .add(util.select()
                                .position(basePos.east())), Direction.DOWN);
        scene.idle(6);
        scene.world()
                .showSection(util.select()
                        .position(basePos.offset(-2, 2, 0))
                        .add(util.select()
                                .position(basePos.offset(2, 2, 0)))
                        .add(util.select()
                                .position(basePos.offset(-2, 3, 0)))
                        .add(util.select()
                                .position(basePos.offset(2, 3, 0))), Direction.DOWN);
        scene.idle(6);
        scene.world()
                .showSection(util.select()
                        .position(basePos.offset(-1, 4, 0))
                        .add(util.select()
                                .position(basePos.offset(1, 4, 0))), Direction.DOWN);
        scene.idle(6);
        scene.world()
                .showSection(util.select()
                        .position(tankPos), Direction.DOWN);
        scene.idle(6);
        scene.world()
                .showSection(util.select()
                        .position(consolePos), Direction.DOWN);
        scene.idle(6);
        scene.world()
                .showSection(util.select()
                        .position(corePos), Direction.DOWN);
        scene.idle(6);
        scene.world()
                .showSection(util.select()
                        .position(stabilizerPos), Direction.DOWN);
        scene.idle(6);
        // Cells (7, 4, 5) and (7, 6, 5) close the middle column between Base, Core and Stabilizer.
        // They come last, just before the tank text.
        scene.world()
                .showSection(util.select()
                        .position(basePos.above())
                        .add(util.select()
                                .position(basePos.above(3))), Direction.DOWN);
        scene.idle(20);

        scene.overlay()
                .showText(90)
                .text("For more fuel, up to two more Phase Fluid Tanks can go on top of this one instead of casings")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(tankPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(100);

        scene.overlay()
                .showText(40)
                .text("Once every block is in place...")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(basePos, Direction.SOUTH))
                .placeNearTarget();
        // The 45-tick idle outlasts the 40-tick text, so the blocks switch to their active states
        // right after it closes.
        scene.idle(45);
        // Active block states go in first, then the orb data on the Core, then rotation. The other
        // scenes use the same order.
        setEngineActive(scene, util);
        showCoreOrb(scene, util);
        // Spins (7, 4, 5) through (7, 10, 5), which is the middle column plus the three cells
        // above the Stabilizer. operateEngine later drives this same column at 256 and 128 RPM.
        scene.world()
                .setKineticSpeed(util.select()
                        .fromTo(basePos.above(), basePos.above(7)), 32);
        scene.idle(10);
        scene.overlay()
                .showText(80)
                .text("...the engine assembles automatically")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(basePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(90);

        // North is the Base's front, matching the FACING value setEngineActive writes. The click
        // marker and the text below both use this point.
        Vec3 baseFront = util.vector()
                .blockSurface(basePos, Direction.NORTH);
        scene.overlay()
                .showControls(baseFront,
                        Pointing.DOWN, 40)
                .whileSneaking()
                .rightClick()
                .withItem(AllItems.CARDBOARD.asStack());
        // The 7-tick pause lets the click marker show before the text. Most clicks in these scenes
        // are followed by the same 7-tick gap.
        scene.idle(7);
        scene.overlay()
                .showText(100)
                .text("Sneak and right-click the Base with Cardboard to pack the whole engine into a package")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(baseFront)
                .placeNearTarget();
        scene.idle(35);
        // engineCells covers the whole engine outline in one selection, so the engine vanishes in
        // a single upward hide. This happens 35 ticks into the 100-tick text, which stays up over
        // the empty space.
        scene.world()
                .hideSection(engineCells(util, basePos), Direction.UP);
        scene.idle(10);
        // Spawns the package just north of the Base at (7.5, 3.3, 4.7), with an initial motion of
        // 0.3 up and 0.1 north. Its eight casings match the eight casing cells revealed earlier.
        // The remaining stacks are one each of Base, tank, console, Core and Stabilizer, plus two
        // shafts.
        scene.world()
                .createItemEntity(new Vec3(basePos.getX() + 0.5, basePos.getY() + 0.3, basePos.getZ() - 0.3),
                        new Vec3(0, 0.3, -0.1), PackageItem.containing(
                                List.of(new ItemStack(RiftborneBlocks.RIFT_ENGINE_BASE.get()),
                                        new ItemStack(RiftborneBlocks.NOCTITE_CASING.get(), 8),
                                        new ItemStack(RiftborneBlocks.PHASE_FLUID_TANK.get()),
                                        new ItemStack(RiftborneBlocks.RIFT_ENGINE_CONSOLE.get()),
                                        new ItemStack(RiftborneBlocks.RIFT_ENGINE_CORE.get()),
                                        new ItemStack(RiftborneBlocks.RIFT_ENGINE_STABILIZER.get()),
                                        AllBlocks.SHAFT.asStack(2))));
        // The 70-tick idle gives the item time to arc and land before the scene is marked
        // finished.
        scene.idle(70);

        scene.markAsFinished();
    }

    /**
     * Sets up the scene view, shows the ghost ship hull around the engine
     * base and starts the flight effects.
     */
    private static RiftShip showRiftShip(SceneBuilder builder, CreateSceneBuilder scene, SceneBuildingUtil util) {
        // The Base cell is already inside engineCells, so with this default the hull subtracts
        // exactly the engine outline and nothing more.
        return showRiftShip(builder, scene, util, util.select()
                .position(SHIP_ENGINE_BASE));
    }

    /**
     * {@link #showRiftShip} for ponders whose build starts somewhere other
     * than {@link #SHIP_ENGINE_BASE}: the ghost hull leaves out whatever is
     * being built.
     */
    private static RiftShip showRiftShip(SceneBuilder builder, CreateSceneBuilder scene, SceneBuildingUtil util,
                                         Selection solid) {
        // The 15-wide plate lines up with the hull's x range of 0 to 14. The -2 z offset moves it
        // to cover the hull's z range of 0 to 11.
        scene.configureBasePlate(0, -2, 15);
        // Zooming to 0.8 and lowering the view by 4.5 keeps the 12-block-tall hull in frame.
        // remoteControl zooms further by calling scaleSceneView again after this returns, so its
        // later call wins.
        scene.scaleSceneView(0.8f);
        scene.setSceneOffsetY(-4.5f);
        scene.removeShadow();
        // The hull fades in over 15 ticks from below, using the same helper jumpRiftShip calls to
        // rebuild it.
        ElementLink<WorldSectionElement> hull = showShipHull(builder, util, solid, 15,
                Direction.DOWN);
        // Wind and clouds are queued once with a 2400-tick lifetime and run alongside the rest of
        // the scene. The record keeps the hull link, the cloud instructions and the solid
        // selection, so a jump can later act on exactly these pieces.
        return new RiftShip(hull, shipFlight(builder, util, 2400), solid);
    }

    /**
     * Carries what jumpRiftShip needs to replay the ship: the hull link it fades out, the cloud
     * instructions it skips ahead, and the solid selection it must subtract again when it rebuilds
     * the hull.
     */
    private record RiftShip(ElementLink<WorldSectionElement> hull, List<DriftSectionInstruction> clouds,
                            Selection solid) {
    }

    /**
     * Shows the ship as a translucent ghost section, minus the engine cells
     * and the given solid selection.
     */
    private static ElementLink<WorldSectionElement> showShipHull(SceneBuilder builder, SceneBuildingUtil util,
                                                                 Selection solid, int fadeTicks, Direction from) {
        // The box from (0, 0, 0) to (14, 11, 11) is 15 by 12 by 12 blocks, the same size and
        // centre jumpRiftShip uses for its particle cloud. Removing the engine cells and the solid
        // selection keeps those cells out of the translucent ghost. They can then be shown as
        // normal sections without a ghost copy in the same place.
        Selection ship = util.select()
                .fromTo(0, 0, 0, 14, 11, 11)
                .substract(engineCells(util, SHIP_ENGINE_BASE))
                .substract(solid);
        // The ghost is drawn at 0.3 opacity, twice the 0.15 used for the cloud puffs.
        ShowGhostSectionInstruction show = new ShowGhostSectionInstruction(fadeTicks, from,
                new GhostSectionElement(ship, 0.3f));
        builder.addInstruction(show);
        // The link is what later fade-out instructions target. A caller that wants to fade this
        // hull must keep the returned value.
        return show.createLink(builder.getScene());
    }

    /**
     * Wind lines around the hull and three drifting cloud puffs that make the
     * ship look like it is flying.
     */
    private static List<DriftSectionInstruction> shipFlight(SceneBuilder builder, SceneBuildingUtil util, int ticks) {
        // Four boxes sit just outside the hull on every side: x -4 to -1 on one side, x 15 to 18
        // on the other, y 12 to 13 above and y -2 to -1 below. Each spans z -6 to 6. The lines are
        // coloured with the INPUT palette entry and last the given number of ticks.
        builder.addInstruction(new WindLinesInstruction(
                List.of(new AABB(-4, 1, -6, -1, 10, 6), new AABB(15, 1, -6, 18, 10, 6),
                        new AABB(2, 12, -6, 12, 13, 6),
                        new AABB(2, -2, -6, 12, -1, 6)),
                new Vec3(0, 0, 5), PonderPalette.INPUT.getColor(), 3 / 10f, 3, 10, ticks));
        // three puffs, each starting at its own offset and drift phase
        return List.of(
                driftingCloud(builder, util.select()
                        .fromTo(16, 12, 0, 19, 13, 1), new Vec3(-23, -11, -14), 0, ticks),
                driftingCloud(builder, util.select()
                        .fromTo(21, 12, 0, 23, 13, 1), new Vec3(-4, -5, 0), 14, ticks),
                driftingCloud(builder, util.select()
                        .fromTo(16, 12, 4, 17, 13, 5), new Vec3(-10, -16, 9), 27, ticks));
    }

    /**
     * Shows a faint ghost section, moves it to its start offset and lets it
     * drift for the given number of ticks.
     */
    private static DriftSectionInstruction driftingCloud(SceneBuilder builder, Selection puff, Vec3 start,
                                                         double phase, int ticks) {
        // Zero fade ticks and no direction, so the puff is present at once at SHIP_CLOUD_ALPHA
        // rather than sliding in.
        ShowGhostSectionInstruction show = new ShowGhostSectionInstruction(0, null,
                new GhostSectionElement(puff, SHIP_CLOUD_ALPHA));
        builder.addInstruction(show);
        // The link is created right after the show instruction is queued, so both follow-up
        // instructions act on this exact puff.
        ElementLink<WorldSectionElement> cloud = show.createLink(builder.getScene());
        // The offset is applied in a lambda when the scene plays, because the element only
        // resolves once the show instruction has run; a null resolve is skipped. For example, the
        // first puff is selected at x 16 to 19, y 12 to 13, z 0 to 1. Shifted by (-23, -11, -14),
        // it starts at x -7 to -4, y 1 to 2, z -14 to -13.
        builder.addInstruction(scene -> {
            WorldSectionElement element = scene.resolve(cloud);
            if (element != null)
                element.setAnimatedOffset(start, true);
        });
        // The drift instruction is returned as well as queued, so jumpRiftShip can advance it
        // later with skip.
        DriftSectionInstruction drift = new DriftSectionInstruction(cloud, new Vec3(0, 0, 0.3), 40, phase, ticks);
        builder.addInstruction(drift);
        return drift;
    }

    /**
     * The engine's own shape, relative to the given base position.
     */
    private static Selection engineCells(SceneBuildingUtil util, BlockPos base) {
        // For base (7, 3, 5) this selects x 5 to 9 on rows 4 to 6, plus x 6 to 8 on rows 3 and 7,
        // all at z 5. That is a 5x5 square with its four corners cut off, 21 cells in all.
        // showShipHull subtracts it from the ghost, and riftEngine hides it in one call.
        return util.select()
                .fromTo(base.offset(-2, 1, 0), base.offset(2, 3, 0))
                .add(util.select()
                        .fromTo(base.offset(-1, 0, 0), base.offset(1, 0, 0)))
                .add(util.select()
                        .fromTo(base.offset(-1, 4, 0), base.offset(1, 4, 0)));
    }

    /**
     * Shows running the engine: charge the Stabilizer with rotation, fuel the tank, pick a
     * destination, trigger with redstone, then play a full jump. The RiftShip is kept because
     * jumpRiftShip needs its hull link, clouds and solid selection.
     */
    public static void operateEngine(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("rift_engine_operate", "Operating the Rift Engine");

        RiftShip ship = showRiftShip(builder, scene, util);
        scene.idle(5);

        // A button on the side of the console starts the jump later on.
        BlockPos consolePos = util.grid()
                .at(9, 4, 5);
        // West of the console is (8, 4, 5), inside the engine outline. A wall button facing west
        // hangs on the block to its east, which is the console. Because the button is placed
        // before the engine section is shown, it appears together with the engine.
        BlockPos buttonPos = consolePos.west();
        scene.world()
                .setBlock(buttonPos, Blocks.POLISHED_BLACKSTONE_BUTTON.defaultBlockState()
                        .setValue(BlockStateProperties.ATTACH_FACE, AttachFace.WALL)
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST), false);
        // An independent section returns a link, which jumpRiftShip needs to fade the engine out.
        // It spans the engine's bounding box, x 5 to 9, y 3 to 7 at z 5, and so includes the
        // button cell.
        ElementLink<WorldSectionElement> engine = scene.world()
                .showIndependentSection(util.select()
                        .fromTo(5, 3, 5, 9, 7, 5), Direction.DOWN);
        // The 15-tick idle lets the engine settle before setEngineActive swaps in the active block
        // states.
        scene.idle(15);
        setEngineActive(scene, util);

        BlockPos tankPos = util.grid()
                .at(5, 4, 5);
        BlockPos corePos = util.grid()
                .at(7, 5, 5);
        BlockPos stabilizerPos = util.grid()
                .at(7, 7, 5);
        // The engine's middle column carries the rotation.
        Selection column = util.select()
                .fromTo(7, 4, 5, 7, 10, 5);
        // 256 here, and the 128 set later, are the two speeds the overlay texts describe; the
        // numbers must stay in step with those texts.
        scene.world()
                .setKineticSpeed(column, 256);
        showCoreOrb(scene, util);

        // Ramp the Stabilizer's charge up while the column runs at 256 RPM.
        builder.addInstruction(new BlockEntityRampInstruction(stabilizerPos,
                "Charge", 0.2f, 0.55f, 120));
        scene.overlay()
                .showText(110)
                .text("The engine takes rotation through its middle column, from above or below. At 256 RPM the Stabilizer charges up")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(stabilizerPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(120);
        // Dropping to 128 shows the hold band. No ramp is queued here, so the charge stays at the
        // 0.55 the first ramp reached.
        scene.world()
                .setKineticSpeed(column, 128);
        scene.overlay()
                .showText(100)
                .text("Between 128 and 255 RPM the charge holds, and below 128 it slowly drains")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(stabilizerPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(110);
        scene.world()
                .setKineticSpeed(column, 256);
        // The second ramp runs from 0.55 to full over 440 ticks. The idles before the button press
        // add up to at least 510 ticks (100, 120, 60, 10, 60, 140, 20). The Stabilizer therefore
        // reads full before the jump, as the later text requires.
        builder.addInstruction(new BlockEntityRampInstruction(stabilizerPos,
                "Charge", 0.55f, 1f, 440));

        // The helper fills the tank before the text points at it, so the fluid is visible while it
        // is explained.
        PonderSceneHelper.fillPhaseFluidTank(scene, util, tankPos);
        scene.overlay()
                .showText(90)
                .text("Fill the Phase Fluid Tank with Stabilized Phase Fluid. Longer jumps and heavier ships cost more")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(tankPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(100);

        // Set the selected destination on the Base directly.
        scene.overlay()
                .showControls(util.vector()
                        .blockSurface(consolePos, Direction.SOUTH), Pointing.DOWN, 40)
                .rightClick();
        // The Console click is only drawn on screen. The dimension id is stored under SelDim, and
        // the position is packed into one long by BlockPos.asLong under SelPos; here that is the
        // overworld at (0, 64, -2000).
        scene.world()
                .modifyBlockEntityNBT(util.select()
                        .position(SHIP_ENGINE_BASE), RiftEngineBaseBlockEntity.class, tag -> {
                    tag.putString("SelDim", "minecraft:overworld");
                    tag.putLong("SelPos", new BlockPos(0, 64, -2000).asLong());
                });
        scene.overlay()
                .showText(110)
                .text("Right-click the Rift Engine Console and choose a Rift Anchor as the destination")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(consolePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(120);
        scene.overlay()
                .showText(120)
                .text("Or set a distance in the Directional tab to jump that far straight forward. A Wrench on the Base changes which way is forward")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(consolePos, Direction.SOUTH))
                .placeNearTarget();
        // Reverse-portal particles from the Core drift along -z, the north-facing front of the
        // Base. After the wrench click, the second burst drifts along +x instead, to show the new
        // forward direction. Each burst runs for 40 cycles.
        scene.effects()
                .emitParticles(Vec3.atCenterOf(corePos),
                        scene.effects()
                                .particleEmitterWithinBlockSpace(ParticleTypes.REVERSE_PORTAL, new Vec3(0, 0, -0.06)),
                        1f, 40);
        scene.idle(60);
        scene.overlay()
                .showControls(util.vector()
                        .blockSurface(SHIP_ENGINE_BASE, Direction.DOWN), Pointing.UP, 30)
                .rightClick()
                .withItem(AllItems.WRENCH.asStack());
        scene.idle(10);
        scene.effects()
                .emitParticles(Vec3.atCenterOf(corePos),
                        scene.effects()
                                .particleEmitterWithinBlockSpace(ParticleTypes.REVERSE_PORTAL, new Vec3(0.06, 0, 0)),
                        1f, 40);
        scene.idle(60);

        // The pointer (7.5, 3.81, 4.92) sits just in front of the Base's north face near its top,
        // where the lamp is described.
        scene.overlay()
                .showText(130)
                .text("The lamp on the Base is white when the engine can jump, orange while it is not fully charged or still cooling down, and red when something blocks the jump")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(new Vec3(7.5, 3.81, 4.92))
                .placeNearTarget();
        scene.idle(140);

        Vec3 buttonPoint = util.vector()
                .blockSurface(consolePos, Direction.WEST);
        scene.overlay()
                .showText(110)
                .text("Then power the Console with redstone. The jump only starts when the Stabilizer is full")
                .attachKeyFrame()
                .pointAt(buttonPoint)
                .placeNearTarget();
        scene.idle(20);
        // After the helper's press, POWERED is cleared 10 ticks later, so the button shows as
        // released while the jump plays.
        PonderSceneHelper.pressPulseButton(scene, buttonPos, buttonPoint);
        scene.idle(10);
        scene.world()
                .modifyBlock(buttonPos, state -> state.setValue(BlockStateProperties.POWERED, false), false);
        // The jump takes 126 ticks of its own: 81 ticks of charge-up, then pauses of 8, 12 and 25
        // ticks. Only after that does the next text appear.
        jumpRiftShip(builder, scene, util, ship, engine);

        // The text is a format string, so %% prints a single percent sign. The 10% matches
        // jumpRiftShip writing a Charge of 0.9 after a full charge of 1.
        scene.overlay()
                .showText(100)
                .text("After a few seconds the whole ship teleports to the anchor. This uses 10%% of the Stabilizer's charge")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(stabilizerPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(110);
        scene.overlay()
                .showText(120)
                .text("Each jump gives everyone on board some phase blight, shown as blue hearts. A helmet with Phase Stability blocks it")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(util.grid()
                                .at(7, 5, 5), Direction.SOUTH))
                .placeNearTarget();
        scene.idle(130);

        // Smoke rises from near the top of the Core cell at (7.5, 5.9, 5.5) while the cooldown
        // warning is shown.
        ParticleEmitter danger = scene.effects()
                .simpleParticleEmitter(ParticleTypes.LARGE_SMOKE, new Vec3(0, 0.05, 0));
        scene.effects()
                .emitParticles(new Vec3(7.5, 5.9, 5.5), danger, 1f, 30);
        scene.overlay()
                .showText(110)
                .colored(PonderPalette.RED)
                .text("After a jump the Core has to cool down. Never break it during that time, or it will explode")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(util.grid()
                                .at(7, 5, 5), Direction.SOUTH))
                .placeNearTarget();
        scene.idle(120);

        scene.markAsFinished();
    }

    /**
     * Plays a jump: charge-up particles around the Core, a jump burst while
     * the engine and hull fade out, then the post-jump state is written and
     * the ship fades back in with another burst.
     */
    private static void jumpRiftShip(SceneBuilder builder, CreateSceneBuilder scene, SceneBuildingUtil util, RiftShip ship,
                                     ElementLink<WorldSectionElement> engine) {
        // Charge-up particles around the Core, growing with progress.
        BlockPos corePos = SHIP_ENGINE_BASE.above(2);
        // tick runs 0, 3, ..., 78: 27 emissions, 3 ticks apart, 81 ticks in all. progress goes
        // from 0 to 0.975 (78 / 80) and never reaches 1. progress is a fresh local on each pass,
        // so each lambda captures its own value.
        for (int tick = 0; tick < 80; tick += 3) {
            float progress = tick / 80f;
            // Reuses the Base block entity's own charge-particle routine, adapted to the Ponder
            // level through PonderSceneHelper.ponderSpray.
            scene.effects()
                    .emitParticles(Vec3.atCenterOf(corePos),
                            (level, x, y, z) -> RiftEngineBaseBlockEntity.emitChargeParticles(corePos, progress,
                                    PonderSceneHelper.ponderSpray(level)),
                            1f, 1);
            scene.idle(3);
        }
        // The jump burst and a particle cloud over the whole ship.
        Vec3 shipCenter = new Vec3(7.5, 6, 6);
        Vec3 shipSize = new Vec3(15, 12, 12);
        // One emitter serves both the departure and the arrival burst, calling JumpExecutor's
        // burst and ship-cloud routines each time it fires.
        ParticleEmitter bursts = (level, x, y, z) -> {
            JumpExecutor.emitJumpBurst(shipCenter, PonderSceneHelper.ponderSpray(level));
            JumpExecutor.emitShipCloud(shipCenter, shipSize, PonderSceneHelper.ponderSpray(level));
        };
        scene.effects()
                .emitParticles(shipCenter, bursts, 1f, 1);
        // Engine and hull fade out over 6 ticks. The 8-tick idle lets both finish before the state
        // changes below are written, so the values change while nothing is visible.
        builder.addInstruction(new FadeOutOfSceneInstruction(6, null, engine));
        builder.addInstruction(new FadeOutOfSceneInstruction(6, null, ship.hull()));
        scene.idle(8);
        // Move the clouds ahead so the ship seems to arrive somewhere else.
        builder.addInstruction(PonderInstruction.simple(ponderScene -> ship.clouds()
                .forEach(cloud -> cloud.skip(ponderScene, 17.0))));
        // The arrival state, written rather than ticked down.
        scene.world()
                .modifyBlockEntityNBT(util.select()
                        .position(SHIP_ENGINE_BASE.above(4)), RiftEngineStabilizerBlockEntity.class,
                        tag -> tag.putFloat("Charge", 0.9f));
        // The tank at (5, 4, 5) loses 2000 units through its fluid handler. EXECUTE makes the
        // drain real rather than a simulation. Under the IFluidHandler contract, a tank holding
        // less simply gives up what it has.
        scene.world()
                .modifyBlockEntity(SHIP_ENGINE_BASE.offset(-2, 1, 0), PhaseFluidTankBlockEntity.class, be -> be
                        .getFluidHandler()
                        .drain(2000, IFluidHandler.FluidAction.EXECUTE));
        // A cooldown of 1200 is written here. showCoreOrb writes 200 for a Core that starts
        // mid-cooldown.
        scene.world()
                .modifyBlockEntityNBT(util.select()
                        .position(corePos), RiftEngineCoreBlockEntity.class,
                        tag -> tag.putDouble("CooldownRemaining", 1200));
        // 12 ticks pass with nothing shown between the departure and arrival bursts.
        scene.idle(12);
        scene.effects()
                .emitParticles(shipCenter, bursts, 1f, 1);
        // The engine returns as a new independent section with no direction. Its link is not kept,
        // because nothing later in these scenes fades the engine again.
        scene.world()
                .showIndependentSection(util.select()
                        .fromTo(5, 3, 5, 9, 7, 5), null);
        // The hull is rebuilt with the same solid selection and a 10-tick fade, so it matches the
        // one that left. The final 25-tick idle lets it settle.
        showShipHull(builder, util, ship.solid(), 10, null);
        scene.idle(25);
    }

    /**
     * Shows a loop that keeps the Stabilizer charged cheaply: a torch on the Stabilizer powers an
     * Adjustable Chain Gearshift, which switches the drive between 256 and 128 RPM.
     */
    public static void automateEngine(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("rift_engine_automate", "Automating the Rift Engine (Spoiler)");

        // The warning is an independent text at height 100, not tied to any block. It plays before
        // the ship is shown, so it appears over an empty scene. §l is the Minecraft bold
        // formatting code.
        scene.overlay()
                .showText(70)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .text("§lSpoiler ahead")
                .independent(100);
        scene.idle(80);

        // The four cells (7, 8, 5), (7, 8, 6), (7, 9, 6) and the torch cell (7, 7, 6) are kept out
        // of the ghost hull, because they are shown later as solid blocks.
        showRiftShip(builder, scene, util, util.select()
                .fromTo(7, 8, 5, 7, 8, 6)
                .add(util.select()
                        .position(7, 9, 6))
                .add(util.select()
                        .position(7, 7, 6)));
        scene.idle(5);

        // A plain showSection is enough here, because this scene never jumps and so never needs a
        // link to fade the engine.
        scene.world()
                .showSection(util.select()
                        .fromTo(5, 3, 5, 9, 7, 5), Direction.DOWN);
        scene.idle(15);
        setEngineActive(scene, util);
        BlockPos extensionPos = util.grid()
                .at(7, 8, 5);
        BlockPos acgPos = util.grid()
                .at(7, 8, 6);
        BlockPos torchPos = util.grid()
                .at(7, 7, 6);
        // topDrive is the cell above the Stabilizer, the gearshift behind it and the cell above
        // the gearshift. drive adds the four middle column cells (7, 4..7, 5), so all of them
        // change speed together.
        Selection topDrive = util.select()
                .position(extensionPos)
                .add(util.select()
                        .position(7, 8, 6))
                .add(util.select()
                        .position(7, 9, 6));
        Selection drive = util.select()
                .position(7, 4, 5)
                .add(util.select()
                        .position(7, 5, 5))
                .add(util.select()
                        .position(7, 6, 5))
                .add(util.select()
                        .position(7, 7, 5))
                .add(topDrive);
        // At first only the engine's own column spins, since topDrive is not yet shown.
        scene.world()
                .setKineticSpeed(util.select()
                        .fromTo(7, 4, 5, 7, 7, 5), 256);
        showCoreOrb(scene, util);

        scene.overlay()
                .showText(110)
                .text("Charging at 256 RPM takes a lot of stress. Once the Stabilizer is full, that stress is wasted")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(util.grid()
                                .at(7, 7, 5), Direction.SOUTH))
                .placeNearTarget();
        scene.idle(120);

        // Turning the camera 90 degrees brings the z = 6 cells behind the engine into view.
        scene.rotateCameraY(-90);
        scene.world()
                .showSection(topDrive, Direction.DOWN);
        scene.world()
                .setKineticSpeed(drive, 256);
        scene.overlay()
                .showText(130)
                .text("Connect the Stabilizer to an Adjustable Chain Gearshift running at 128 RPM. When powered, it doubles that to 256 RPM")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(acgPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(140);
        scene.world()
                .showSection(util.select()
                        .position(7, 7, 6), Direction.SOUTH);
        // Red dust rising slowly from the top of the torch cell at (7.5, 8, 6.5) marks the torch
        // as lit.
        ParticleEmitter redstone = scene.effects()
                .simpleParticleEmitter(new DustParticleOptions(new Vector3f(1f, 0.1f, 0.1f), 1f),
                        new Vec3(0, 0.04, 0));
        scene.effects()
                .emitParticles(new Vec3(7.5, 8, 6.5), redstone, 1f, 50);
        scene.overlay()
                .showText(130)
                .text("Put a redstone torch on the Stabilizer. It stays lit while the Stabilizer is not full, which powers the gearshift")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(torchPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(140);

        Vec3 stabilizerSide = util.vector()
                .blockSurface(util.grid()
                        .at(7, 7, 5), Direction.WEST);
        scene.overlay()
                .showText(40)
                .text("Once the Stabilizer is full...")
                .attachKeyFrame()
                .pointAt(stabilizerSide)
                .placeNearTarget();
        scene.idle(45);
        // Torch off and drive down to 128 happen with no idle between them, so cause and effect
        // appear together.
        scene.world()
                .setBlock(torchPos, wallTorch(false), false);
        scene.world()
                .setKineticSpeed(drive, 128);
        scene.idle(10);
        scene.overlay()
                .showText(120)
                .text("...it turns the torch off and the speed drops back to 128 RPM. That holds the charge with far less stress")
                .attachKeyFrame()
                .pointAt(stabilizerSide)
                .placeNearTarget();
        scene.idle(130);

        // The reverse pair: the torch is lit again and the drive returns to 256, with a shorter
        // 30-cycle burst of dust.
        scene.world()
                .setBlock(torchPos, wallTorch(true), false);
        scene.effects()
                .emitParticles(new Vec3(7.5, 8, 6.5), redstone, 1f, 30);
        scene.world()
                .setKineticSpeed(drive, 256);
        scene.idle(10);
        scene.overlay()
                .showText(110)
                .text("When a jump uses some charge, the torch lights up again and the gearshift goes back to 256 RPM")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(acgPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(120);

        scene.markAsFinished();
    }

    /**
     * Facing south hangs the torch on the block to its north. For (7, 7, 6) that is the Stabilizer
     * at (7, 7, 5). Lit and unlit torches differ only in LIT.
     */
    private static BlockState wallTorch(boolean lit) {
        return Blocks.REDSTONE_WALL_TORCH.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
                .setValue(BlockStateProperties.LIT, lit);
    }

    /**
     * Walks through cooling and heating the Core with a fan and the blocks around it, ending with
     * the risks of overheating.
     */
    public static void coreTemperature(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("rift_engine_cooling", "Cooling and Overheating the Core");

        // The solid selection (7..8, 5, 6..7) plus (7, 4, 7) keeps five cells out of the ghost so
        // they can be shown as real blocks: the first fan cell, the back fan cell, the blue ice
        // cell, (8, 5, 6) and the magma cell under the back fan.
        showRiftShip(builder, scene, util, util.select()
                .fromTo(7, 5, 6, 8, 5, 7)
                .add(util.select()
                        .position(7, 4, 7)));
        scene.idle(5);
        scene.world()
                .showSection(util.select()
                        .fromTo(5, 3, 5, 9, 7, 5), Direction.DOWN);
        scene.idle(15);
        setEngineActive(scene, util);
        BlockPos corePos = util.grid()
                .at(7, 5, 5);
        // Start the Core in the middle of a cooldown.
        showCoreOrb(scene, util, true);
        ParticleEmitter smoke = scene.effects()
                .simpleParticleEmitter(ParticleTypes.LARGE_SMOKE, new Vec3(0, 0.05, 0));
        scene.effects()
                .emitParticles(new Vec3(7.5, 5.7, 5.5), smoke, 1f, 40);
        scene.idle(30);

        scene.rotateCameraY(-90);
        BlockPos fanPos = util.grid()
                .at(7, 5, 6);
        // Facing north points the fan at the Core at (7, 5, 5), one block in front of it.
        scene.world()
                .setBlock(fanPos, AllBlocks.ENCASED_FAN.getDefaultState()
                        .setValue(DirectionalKineticBlock.FACING, Direction.NORTH), false);
        scene.world()
                .showSection(util.select()
                        .position(7, 5, 6), Direction.SOUTH);
        scene.world()
                .setKineticSpeed(util.select()
                        .position(7, 5, 6), 128);
        // Cloud particles move along -z towards the Core, starting just south of its face at z
        // 5.9.
        ParticleEmitter wind = scene.effects()
                .simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0, 0, -0.2));
        scene.effects()
                .emitParticles(new Vec3(7.5, 5.5, 5.9), wind, 1f, 30);
        scene.overlay()
                .showText(110)
                .text("An Encased Fan blowing at the Core cools it faster. A fan with air right in front of it also pushes the ship")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(fanPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(120);
        // A second fan one block further back blows through the block in
        // front of the Core, where the water goes.
        BlockPos backFan = util.grid()
                .at(7, 5, 7);
        scene.world()
                .setBlock(backFan, AllBlocks.ENCASED_FAN.getDefaultState()
                        .setValue(DirectionalKineticBlock.FACING, Direction.NORTH), false);
        scene.world()
                .showSection(util.select()
                        .position(backFan), Direction.SOUTH);
        scene.world()
                .setKineticSpeed(util.select()
                        .position(backFan), 128);
        // The first fan cell (7, 5, 6) becomes water, and the true flag adds break particles. The
        // back fan at (7, 5, 7) now blows through the water into the Core.
        scene.world()
                .setBlock(fanPos, Blocks.WATER.defaultBlockState(), true);
        ParticleEmitter frost = scene.effects()
                .simpleParticleEmitter(ParticleTypes.SNOWFLAKE, new Vec3(0, 0.02, -0.1));
        scene.effects()
                .emitParticles(new Vec3(7.5, 5.5, 5.9), frost, 1.5f, 50);
        scene.overlay()
                .showText(130)
                .text("Water right in front of the fan, like for bulk washing, cools the Core almost instantly and keeps the fan from pushing the ship")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(fanPos, Direction.UP))
                .placeNearTarget();
        scene.idle(140);

        // The same cell becomes lava, and flame particles replace the snowflakes.
        scene.world()
                .setBlock(fanPos, Blocks.LAVA.defaultBlockState(), true);
        ParticleEmitter heat = scene.effects()
                .simpleParticleEmitter(ParticleTypes.FLAME, new Vec3(0, 0.05, -0.1));
        scene.effects()
                .emitParticles(new Vec3(7.5, 5.5, 5.9), heat, 1.5f, 60);
        scene.overlay()
                .showText(120)
                .text("Lava or fire in front of the fan, like for bulk blasting, heats the Core up instead")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(fanPos, Direction.UP))
                .placeNearTarget();
        scene.idle(130);

        // Block alternatives: powder snow in front of the fan, blue ice next
        // to it, magma under it.
        BlockPos besideFan = util.grid()
                .at(8, 5, 7);
        BlockPos underFan = util.grid()
                .at(7, 4, 7);
        // Powder snow goes into the same cell. Blue ice at (8, 5, 7) then sits beside the back
        // fan, and magma at (7, 4, 7) under it, each shown 40 ticks apart while the 160-tick text
        // stays up.
        scene.world()
                .setBlock(fanPos, Blocks.POWDER_SNOW.defaultBlockState(), true);
        scene.effects()
                .emitParticles(new Vec3(7.5, 5.5, 5.9), frost, 1.5f, 40);
        scene.overlay()
                .showText(160)
                .text("Blocks are easier to place than fluids. Powder snow in front of the fan or ice next to it cools the Core, and magma under the fan heats it")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(fanPos, Direction.UP))
                .placeNearTarget();
        scene.idle(40);
        scene.world()
                .setBlock(besideFan, Blocks.BLUE_ICE.defaultBlockState(), false);
        scene.world()
                .showSection(util.select()
                        .position(besideFan), Direction.DOWN);
        scene.idle(40);
        scene.world()
                .setBlock(underFan, Blocks.MAGMA_BLOCK.defaultBlockState(), false);
        scene.world()
                .showSection(util.select()
                        .position(underFan), Direction.UP);
        scene.effects()
                .emitParticles(new Vec3(7.5, 5.5, 5.9), heat, 1.5f, 60);
        scene.idle(90);
        // Afterwards lava is in front of the fan and magma below it, with the ice removed. The
        // Core therefore reads as hot for the overheating texts that follow.
        scene.world()
                .setBlock(fanPos, Blocks.LAVA.defaultBlockState(), true);
        scene.world()
                .setBlock(besideFan, Blocks.AIR.defaultBlockState(), true);
        scene.idle(20);
        // The camera turns back before the remaining texts point at the Core's south face.
        scene.rotateCameraY(90);

        // Lava particles above the Core at (7.5, 5.7, 5.5) mark it as close to its maximum
        // temperature.
        ParticleEmitter coreHeat = scene.effects()
                .simpleParticleEmitter(ParticleTypes.LAVA, new Vec3(0, 0.05, 0));
        scene.effects()
                .emitParticles(new Vec3(7.5, 5.7, 5.5), coreHeat, 1f, 60);
        scene.overlay()
                .showText(120)
                .colored(PonderPalette.RED)
                .text("Near its maximum temperature, jumps can misfire. Engineer's Goggles on the Core show the exact chance")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(corePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(130);
        scene.overlay()
                .showText(130)
                .colored(PonderPalette.RED)
                .text("On a misfire the ship lands in The Rift instead of at its destination. Pick \"Leave the Rift\" in the Console to get back")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(corePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(140);

        scene.overlay()
                .showText(120)
                .colored(PonderPalette.RED)
                .text("When the Core is this hot, a full Stabilizer slowly overcharges. After a few minutes it explodes and hurts everyone nearby")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(util.grid()
                                .at(7, 7, 5), Direction.SOUTH))
                .placeNearTarget();
        scene.idle(130);

        scene.markAsFinished();
    }

    /**
     * Shows reinforcing the frame blocks one by one and all at once, then removing one
     * reinforcement with a wrench.
     */
    public static void reinforceEngine(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("rift_engine_reinforce", "Reinforcing the Rift Engine");

        showRiftShip(builder, scene, util);
        scene.idle(5);
        scene.world()
                .showSection(util.select()
                        .fromTo(5, 3, 5, 9, 7, 5), Direction.DOWN);
        scene.idle(15);
        setEngineActive(scene, util);
        showCoreOrb(scene, util);

        BlockPos tankPos = util.grid()
                .at(5, 4, 5);
        // These eight positions are the same casings setEngineActive writes for base (7, 3, 5).
        // Together with the tank at (5, 4, 5) they make the nine frame blocks the text counts.
        Selection casings = util.select()
                .position(6, 3, 5)
                .add(util.select()
                        .position(8, 3, 5))
                .add(util.select()
                        .position(5, 5, 5))
                .add(util.select()
                        .position(9, 5, 5))
                .add(util.select()
                        .position(5, 6, 5))
                .add(util.select()
                        .position(9, 6, 5))
                .add(util.select()
                        .position(6, 7, 5))
                .add(util.select()
                        .position(8, 7, 5));
        Selection frame = util.select()
                .position(tankPos)
                .add(casings);
        scene.world()
                .setBlocks(casings, RiftborneBlocks.NOCTITE_CASING.get().defaultBlockState()
                        .setValue(NoctiteCasingBlock.ACTIVE, true), false);
        // Built once and reused, first for the single casing and then for all eight.
        BlockState reinforced = RiftborneBlocks.NOCTITE_CASING.get().defaultBlockState()
                .setValue(NoctiteCasingBlock.ACTIVE, true)
                .setValue(NoctiteCasingBlock.REINFORCED, true);
        ParticleEmitter sparks = scene.effects()
                .simpleParticleEmitter(ParticleTypes.CRIT, new Vec3(0, 0, 0));
        // The item depends on the current difficulty setting and is read while the scene is built.
        // Its display name is passed into the texts through %s, so they name whichever item that
        // setting uses.
        Item reinforceItem = RiftborneDifficulty.get()
                .reinforcementItem();
        String reinforceName = new ItemStack(reinforceItem).getHoverName()
                .getString();
        // Outlines the tank and the eight casings for 80 ticks under the key reinforce_frame.
        scene.overlay()
                .showOutline(PonderPalette.WHITE, "reinforce_frame", frame, 80);
        scene.idle(20);

        BlockPos oneCasing = util.grid()
                .at(6, 3, 5);
        scene.overlay()
                .showControls(util.vector()
                        .blockSurface(oneCasing, Direction.SOUTH), Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(reinforceItem));
        scene.idle(7);
        // Only (6, 3, 5) changes first, right after the 7-tick click animation.
        scene.world()
                .setBlock(oneCasing, reinforced, false);
        scene.effects()
                .emitParticles(util.vector()
                        .centerOf(oneCasing), sparks, 1.5f, 15);
        scene.overlay()
                .showText(100)
                .attachKeyFrame()
                .text("Right-click a frame casing or the Phase Fluid Tank with %s to reinforce it", reinforceName)
                .pointAt(util.vector()
                        .blockSurface(oneCasing, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(110);

        // All the rest follow in one step. The tank keeps ACTIVE set alongside REINFORCED.
        scene.world()
                .setBlocks(casings, reinforced, false);
        scene.world()
                .setBlock(tankPos, RiftborneBlocks.PHASE_FLUID_TANK.get().defaultBlockState()
                        .setValue(PhaseFluidTankBlock.ACTIVE, true).setValue(PhaseFluidTankBlock.REINFORCED, true), false);
        // Sparks centred on the Core cell (7.5, 5.5, 5.5), two per cycle for 20 cycles, mark the
        // whole frame changing at once.
        scene.effects()
                .emitParticles(new Vec3(7.5, 5.5, 5.5), sparks, 2f, 20);
        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .text("Each reinforced casing or tank makes jumps cheaper. With all 9 reinforced, jumps cost a quarter of the fuel")
                .pointAt(util.vector()
                        .blockSurface(tankPos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay()
                .showText(100)
                .attachKeyFrame()
                .text("A fully reinforced frame also stops an overcharged Stabilizer from exploding")
                .pointAt(util.vector()
                        .blockSurface(util.grid()
                                .at(7, 7, 5), Direction.SOUTH))
                .placeNearTarget();
        scene.idle(110);

        BlockPos undoCasing = util.grid()
                .at(8, 3, 5);
        scene.overlay()
                .showControls(util.vector()
                        .blockSurface(undoCasing, Direction.SOUTH), Pointing.DOWN, 40)
                .rightClick()
                .withItem(AllItems.WRENCH.asStack());
        scene.idle(7);
        // (8, 3, 5) returns to the plain active casing state it had before it was reinforced.
        scene.world()
                .setBlock(undoCasing, RiftborneBlocks.NOCTITE_CASING.get().defaultBlockState()
                        .setValue(NoctiteCasingBlock.ACTIVE, true), false);
        scene.effects()
                .emitParticles(util.vector()
                        .centerOf(undoCasing), sparks, 1f, 10);
        scene.overlay()
                .showText(100)
                .attachKeyFrame()
                .text("Right-click a reinforced casing with a Wrench to remove the reinforcement and get the %s back", reinforceName)
                .colored(PonderPalette.BLUE)
                .pointAt(util.vector()
                        .blockSurface(undoCasing, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(110);

        scene.markAsFinished();
    }

    /**
     * Shows the Core upgrade and loading a dimension block into it. Apart from the usual
     * activation and orb, nothing in the world changes; only overlays and particles play.
     */
    public static void interdimensionalJumps(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("rift_engine_interdimensional", "Jumping Across Dimensions");

        showRiftShip(builder, scene, util);
        scene.idle(5);
        scene.world()
                .showSection(util.select()
                        .fromTo(5, 3, 5, 9, 7, 5), Direction.DOWN);
        scene.idle(15);
        setEngineActive(scene, util);
        showCoreOrb(scene, util);
        BlockPos corePos = util.grid()
                .at(7, 5, 5);
        BlockPos consolePos = util.grid()
                .at(9, 4, 5);

        scene.overlay()
                .showText(90)
                .attachKeyFrame()
                .text("By default, the Rift Engine can only jump within its own dimension")
                .colored(PonderPalette.RED)
                .pointAt(util.vector()
                        .blockSurface(corePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(100);

        // Portal particles with no motion burst from the Core's centre, two per cycle for 20
        // cycles, as the shard click lands.
        ParticleEmitter portal = scene.effects()
                .simpleParticleEmitter(ParticleTypes.PORTAL, new Vec3(0, 0, 0));
        scene.overlay()
                .showControls(util.vector()
                        .blockSurface(corePos, Direction.SOUTH), Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(RiftborneItems.CORRUPTED_SHARD.get()));
        scene.idle(7);
        scene.effects()
                .emitParticles(util.vector()
                        .centerOf(corePos), portal, 2f, 20);
        scene.overlay()
                .showText(100)
                .attachKeyFrame()
                .text("Right-click the Core with a Corrupted Shard to upgrade it")
                .pointAt(util.vector()
                        .blockSurface(corePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(110);

        scene.overlay()
                .showControls(util.vector()
                        .blockSurface(corePos, Direction.SOUTH), Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(Items.NETHERRACK));
        scene.idle(7);
        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .text("Then put the block of the target dimension into the Core: Netherrack for the Nether, End Stone for the End, Nocturnal End Stone for the Rift")
                .pointAt(util.vector()
                        .blockSurface(corePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(130);

        scene.overlay()
                .showText(100)
                .attachKeyFrame()
                .text("It holds one block of each kind. A Mechanical Arm can refill it")
                .colored(PonderPalette.BLUE)
                .pointAt(util.vector()
                        .blockSurface(corePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(110);

        // Portal particles with upward motion over the Core, 2.5 per cycle, mark the jump that
        // uses up the block.
        ParticleEmitter warp = scene.effects()
                .simpleParticleEmitter(ParticleTypes.PORTAL, new Vec3(0, 0.1, 0));
        scene.effects()
                .emitParticles(new Vec3(7.5, 5.9, 5.5), warp, 2.5f, 30);
        scene.overlay()
                .showText(120)
                .attachKeyFrame()
                .text("Pick a Rift Anchor in that dimension on the Console and start the jump with redstone. The block is used up")
                .pointAt(util.vector()
                        .blockSurface(consolePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(130);

        scene.markAsFinished();
    }

    /**
     * Covers turning a second console into a Remote Console, then binding and using the handheld
     * remote.
     */
    public static void remoteControl(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("rift_engine_remote", "Controlling the Engine Remotely");

        // The second console sits below and in front of the engine; zoom out
        // a little more so it stays in view.
        showRiftShip(builder, scene, util, util.select()
                .position(7, 2, 3));
        // Must come after showRiftShip, which sets the scale to 0.8; this later call replaces it.
        scene.scaleSceneView(0.7f);
        scene.idle(5);
        scene.world()
                .showSection(util.select()
                        .fromTo(5, 3, 5, 9, 7, 5), Direction.DOWN);
        scene.idle(15);
        setEngineActive(scene, util);
        showCoreOrb(scene, util);

        BlockPos consolePos = util.grid()
                .at(9, 4, 5);
        BlockPos cockpitPos = util.grid()
                .at(7, 2, 3);
        // An independent section, so the cockpit can be hidden again on its own once its part is
        // over.
        ElementLink<WorldSectionElement> cockpit = scene.world()
                .showIndependentSection(util.select()
                        .position(7, 2, 3), Direction.DOWN);
        scene.idle(10);
        scene.overlay()
                .showText(110)
                .text("Place a second Rift Engine Console somewhere else on the ship")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(cockpitPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);
        // The block is swapped in place while its section is showing: an active, north-facing
        // console marked REMOTE. The change appears without a new reveal.
        scene.world()
                .setBlock(cockpitPos, RiftborneBlocks.RIFT_ENGINE_CONSOLE.get().defaultBlockState()
                        .setValue(RiftEngineConsoleBlock.FACING, Direction.NORTH)
                        .setValue(RiftEngineConsoleBlock.REMOTE,
                                true)
                        .setValue(RiftEngineConsoleBlock.ACTIVE,
                                true),
                        false);
        ParticleEmitter link = scene.effects()
                .simpleParticleEmitter(ParticleTypes.PORTAL, new Vec3(0, 0.1, 0));
        scene.effects()
                .emitParticles(util.vector()
                        .centerOf(cockpitPos), link, 1f, 20);
        scene.overlay()
                .showControls(util.vector()
                        .blockSurface(cockpitPos, Direction.NORTH), Pointing.DOWN, 50)
                .whileSneaking()
                .rightClick();
        scene.overlay()
                .showText(120)
                .text("Sneak and right-click it to turn it into a Remote Console for the ship's engine")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(cockpitPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(130);
        // Hiding it upward removes the cockpit before the handheld remote part, which points only
        // at the engine's console.
        scene.world()
                .hideIndependentSection(cockpit, Direction.UP);
        scene.idle(15);

        scene.overlay()
                .showText(110)
                .text("There is also a handheld Rift Engine Remote. It can start jumps and call the ship to you from any distance")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(consolePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(120);
        scene.overlay()
                .showControls(util.vector()
                        .blockSurface(consolePos, Direction.SOUTH), Pointing.DOWN, 40)
                .whileSneaking()
                .rightClick()
                .withItem(new ItemStack(RiftborneItems.RIFT_ENGINE_REMOTE.get()));
        scene.idle(7);
        scene.overlay()
                .showText(120)
                .text("Sneak and right-click a Console with the remote to bind it to that ship")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(consolePos, Direction.SOUTH))
                .placeNearTarget();
        scene.idle(130);

        // a point in the air in front of the engine
        Vec3 airPos = new Vec3(7.5, 5, 3.5);
        // (7.5, 5, 3.5) is 1.5 blocks north of the engine's front at z 5, level with the Core.
        scene.overlay()
                .showControls(airPos, Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(RiftborneItems.RIFT_ENGINE_REMOTE.get()));
        scene.idle(7);
        scene.overlay()
                .showText(140)
                .text("Then right-click in the air to start a jump to the destination selected on the Console")
                .attachKeyFrame()
                .pointAt(airPos)
                .placeNearTarget();
        scene.idle(150);
        scene.overlay()
                .showControls(airPos, Pointing.DOWN, 40)
                .whileSneaking()
                .rightClick()
                .withItem(new ItemStack(RiftborneItems.RIFT_ENGINE_REMOTE.get()));
        scene.idle(7);
        scene.overlay()
                .showText(120)
                .text("Sneak and right-click in the air to call the ship to you instead. It lands a few blocks in front of you")
                .attachKeyFrame()
                .pointAt(airPos)
                .placeNearTarget();
        scene.idle(130);

        scene.markAsFinished();
    }

    /**
     * A standalone scene on a 5x5 plate. It uses neither the ship helpers nor SHIP_ENGINE_BASE.
     */
    public static void riftAnchor(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("rift_anchor", "Marking destinations with Rift Anchors");

        scene.configureBasePlate(0, 0, 5);
        scene.world()
                .showSection(util.select()
                        .layer(0), Direction.UP);
        scene.idle(10);

        BlockPos anchorPos = util.grid()
                .at(2, 1, 2);
        scene.world()
                .showSection(util.select()
                        .position(2, 1, 2), Direction.DOWN);
        scene.overlay()
                .showText(80)
                .text("Rift Anchors mark places the Rift Engine can jump to")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(anchorPos, Direction.WEST))
                .placeNearTarget();
        scene.idle(90);

        scene.world()
                .showSection(util.select()
                        .position(2, 1, 3), Direction.DOWN);
        Selection powered = util.select()
                .fromTo(2, 1, 2, 2, 1, 3);
        // Both the anchor at (2, 1, 2) and the cell south of it at (2, 1, 3) spin at 64 RPM, above
        // the 32 RPM threshold the text names.
        scene.world()
                .setKineticSpeed(powered, 64);
        scene.overlay()
                .showText(90)
                .text("Power it with a cogwheel next to it or a shaft from below. At 32 RPM or more it turns on")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(util.grid()
                                .at(2, 1, 3), Direction.UP))
                .placeNearTarget();
        scene.idle(100);

        scene.overlay()
                .showControls(util.vector()
                        .blockSurface(anchorPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick();
        scene.overlay()
                .showText(90)
                .text("New anchors are named after their coordinates. Right-click one to rename it")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(anchorPos, Direction.UP))
                .placeNearTarget();
        scene.idle(100);

        scene.overlay()
                .showText(90)
                .text("Anchors start out private, so only you can jump to them. You can make one public in the same UI")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(anchorPos, Direction.WEST))
                .placeNearTarget();
        scene.idle(100);

        scene.overlay()
                .showText(90)
                .text("Other players can find nearby public anchors with a scan in their Rift Engine Console")
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(anchorPos, Direction.WEST))
                .placeNearTarget();
        scene.idle(100);

        scene.overlay()
                .showText(100)
                .text("The UI also shows the anchor's share code. Others can enter it in their Rift Engine Console to add a public anchor from any distance")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(util.vector()
                        .blockSurface(anchorPos, Direction.UP))
                .placeNearTarget();
        scene.idle(110);

        scene.markAsFinished();
    }

    /**
     * Switches every block of the engine at {@link #SHIP_ENGINE_BASE} to its
     * active state.
     */
    private static void setEngineActive(CreateSceneBuilder scene, SceneBuildingUtil util) {
        // Always uses the ship's base; the three-argument form accepts any base position.
        setEngineActive(scene, util, SHIP_ENGINE_BASE);
    }

    private static void setEngineActive(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos base) {
        // Eight casings: the two beside the Base, two on each side at heights +2 and +3 two blocks
        // out, and the two flanking the Stabilizer cell. For base (7, 3, 5) they are (6, 3, 5),
        // (8, 3, 5), (5, 5, 5), (9, 5, 5), (5, 6, 5), (9, 6, 5), (6, 7, 5) and (8, 7, 5).
        Selection casings = util.select()
                .position(base.west())
                .add(util.select()
                        .position(base.east()))
                .add(util.select()
                        .position(base.offset(-2, 2, 0)))
                .add(util.select()
                        .position(base.offset(2, 2, 0)))
                .add(util.select()
                        .position(base.offset(-2, 3, 0)))
                .add(util.select()
                        .position(base.offset(2, 3, 0)))
                .add(util.select()
                        .position(base.offset(-1, 4, 0)))
                .add(util.select()
                        .position(base.offset(1, 4, 0)));
        scene.world()
                .setBlocks(casings, RiftborneBlocks.NOCTITE_CASING.get().defaultBlockState()
                        .setValue(NoctiteCasingBlock.ACTIVE, true), false);
        // Base, console and Stabilizer all face north, and the false flag means no particles. The
        // Core at base.above(2) and the middle column are left untouched; showCoreOrb handles the
        // Core.
        scene.world()
                .setBlock(base, RiftborneBlocks.RIFT_ENGINE_BASE.get().defaultBlockState()
                        .setValue(RiftEngineBaseBlock.FACING, Direction.NORTH)
                        .setValue(RiftEngineBaseBlock.ACTIVE, true), false);
        // Only ACTIVE is set on the tank; reinforceEngine adds REINFORCED later.
        scene.world()
                .setBlock(base.offset(-2, 1, 0), RiftborneBlocks.PHASE_FLUID_TANK.get().defaultBlockState()
                        .setValue(PhaseFluidTankBlock.ACTIVE, true), false);
        scene.world()
                .setBlock(base.offset(2, 1, 0), RiftborneBlocks.RIFT_ENGINE_CONSOLE.get().defaultBlockState()
                        .setValue(RiftEngineConsoleBlock.FACING, Direction.NORTH)
                        .setValue(RiftEngineConsoleBlock.ACTIVE, true), false);
        scene.world()
                .setBlock(base.above(4), RiftborneBlocks.RIFT_ENGINE_STABILIZER.get().defaultBlockState()
                        .setValue(RiftEngineStabilizerBlock.FACING, Direction.NORTH)
                        .setValue(RiftEngineStabilizerBlock.ACTIVE, true), false);
    }

    /**
     * Puts the orb into the Core; optionally starts it mid-cooldown.
     */
    private static void showCoreOrb(CreateSceneBuilder scene, SceneBuildingUtil util) {
        // The common case: the orb is placed with no cooldown.
        showCoreOrb(scene, util, false);
    }

    private static void showCoreOrb(CreateSceneBuilder scene, SceneBuildingUtil util, boolean cooling) {
        // Targets base.above(2), the Core at (7, 5, 5). OrbPresent is set on every call, while
        // CooldownRemaining is written only when cooling is true: 200 here, against the 1200
        // jumpRiftShip writes after a jump.
        scene.world()
                .modifyBlockEntityNBT(util.select()
                        .position(SHIP_ENGINE_BASE.above(2)), RiftEngineCoreBlockEntity.class, tag -> {
                    tag.putBoolean("OrbPresent", true);
                    if (cooling)
                        tag.putDouble("CooldownRemaining", 200);
                });
    }
}
