/*
 * Scripts the Ponder tutorial for the Hauler as one long timeline on an 8×8 plate: show blocks,
 * spawn item entities, then glide them into the Hauler. The scene uses two builders. The Create
 * wrapper handles world, overlay and effect calls, while the raw SceneBuilder adds custom
 * instructions and makes element links so that ghosts, the zone and sections can be faded later.
 * Each real pickup is faked by haulItems, which plays an optional airflow, moves the entities over
 * 30 ticks, discards them and then inserts a matching stack into slot 0 of the block entity. The
 * particle emitters read the live block entity every tick, so speed, NBT and fluid changes later
 * in the script also change what they show.
 */
package com.syneza.create_riftborne.ponder.scenes;

import com.syneza.create_riftborne.content.hauler.HaulerBlockEntity;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.syneza.create_riftborne.ponder.PonderEase;
import com.syneza.create_riftborne.ponder.element.GhostSectionElement;
import com.syneza.create_riftborne.ponder.element.HaulerZoneElement;
import com.syneza.create_riftborne.ponder.instruction.AirflowInstruction;
import com.syneza.create_riftborne.ponder.instruction.ShowGhostSectionInstruction;
import com.syneza.create_riftborne.ponder.instruction.ShowHaulerZoneInstruction;
import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import java.util.List;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.instruction.FadeOutOfSceneInstruction;
import net.createmod.ponder.foundation.instruction.RotateSceneInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Ponder scene scripts for the Hauler.
 *
 * <p>Items are not teleported: they glide towards the Hauler via {@link Entity#setPos} and are
 * discarded on arrival, after which the haul is inserted into the Hauler's single slot.</p>
 */
public final class HaulerScenes {

    /**
     * Private constructor, because the class only holds static scene methods.
     */
    private HaulerScenes() {
    }

    /**
     * Builds the whole scene in order; each idle call advances the timeline, so the text and
     * actions after it play at that later tick.
     */
    public static void hauler(SceneBuilder builder, SceneBuildingUtil util) {
        // The wrapper gives access to Create's world, overlay and effect helpers, while builder
        // stays in use for addInstruction and getScene.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("hauler", "Collecting items with the Hauler");

        scene.configureBasePlate(0, 0, 8);
        scene.scaleSceneView(0.8f);
        scene.setSceneOffsetY(-2f);

        // Layout: the Hauler sits at (5,3,3) with its mouth on the west face, the drive shaft behind
        // it at (6,3,3) and the storage chute below it.
        BlockPos hauler = util.grid().at(5, 3, 3);
        BlockPos shaft = util.grid().at(6, 3, 3);
        BlockPos storage = util.grid().at(5, 2, 3);
        BlockPos fluidPump = util.grid().at(5, 4, 3);
        BlockPos fluidTank = util.grid().at(5, 5, 3);

        Vec3 haulerCenter = Vec3.atCenterOf(hauler);
        Vec3 northFace = util.vector().blockSurface(hauler, Direction.NORTH);

        // The shaft column at x=7 plus the block behind the Hauler; a separate selection so it can
        // be shown, faded and ghosted as its own element.
        Selection shafts = util.select().fromTo(7, 1, 3, 7, 3, 3)
                .add(util.select().position(shaft)); // shaft behind the Hauler
        // Everything that should spin: the row at the base, the shaft column and the Hauler
        // itself.
        Selection kinetics = util.select().fromTo(7, 0, 2, 7, 0, 4)
                .add(shafts)
                .add(util.select().position(hauler));
        // Covers y=1..2 under the Hauler, so the storage block at (5,2,3) is part of it.
        Selection storageChute = util.select().fromTo(5, 1, 3, 5, 2, 3);

        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(10);
        scene.world().showSection(util.select().position(hauler), Direction.DOWN);
        scene.idle(20);

        // ── One cone, one shaft ───────────────────────────────────────────
        ShowGhostSectionInstruction ghostStorage = new ShowGhostSectionInstruction(15, Direction.UP,
                new GhostSectionElement(storageChute, 0.3f));
        builder.addInstruction(ghostStorage);
        // The link is taken right after the instruction is added so the ghost can be faded out in
        // the Slots part.
        ElementLink<WorldSectionElement> storageGhost = ghostStorage.createLink(builder.getScene());
        // Shown as an independent section so that shaftElem can later be faded out on its own.
        ElementLink<WorldSectionElement> shaftElem = scene.world().showIndependentSection(shafts, Direction.DOWN);
        scene.idle(20);

        ElementLink<EntityElement> ironA = PonderSceneHelper.spawnPonderItem(scene, Items.IRON_INGOT,
                2.6, 1, 3.2);
        ElementLink<EntityElement> ironB = PonderSceneHelper.spawnPonderItem(scene, Items.IRON_INGOT,
                3, 1, 4.2);
        ElementLink<EntityElement> gold = PonderSceneHelper.spawnPonderItem(scene, Items.GOLD_INGOT,
                1.6, 1, 3.5);
        ElementLink<EntityElement> copper = PonderSceneHelper.spawnPonderItem(scene, Items.COPPER_INGOT,
                5.5, 1, 0.6);

        scene.idle(10);
        // Pull particles while the Hauler is active.
        scene.effects().emitParticles(haulerCenter, (level, x, y, z) -> {
            if (level.getBlockEntity(hauler) instanceof HaulerBlockEntity haulerEntity
                    && haulerEntity.getPullRadius() > 0) {
                HaulerBlockEntity.emitPullParticles(haulerCenter,
                        haulerEntity.isSphere() ? null : haulerEntity.getPullDirection(),
                        haulerEntity.getPullRadius(), level.random, PonderSceneHelper.ponderSpray(level));
            }
        }, 0.2f, 2400);

        // Zone outline particles while the Hauler is active.
        scene.effects().emitParticles(haulerCenter, (level, x, y, z) -> {
            if (level.getBlockEntity(hauler) instanceof HaulerBlockEntity haulerEntity
                    && haulerEntity.getPullRadius() > 0) {
                HaulerBlockEntity.emitZoneOutline(haulerCenter,
                        haulerEntity.isSphere() ? null : haulerEntity.getPullDirection(),
                        haulerEntity.getPullRadius(), PonderSceneHelper.ponderSpray(level));
            }
        }, 0.25f, 2400);

        // Speed is set before the first text, so the particle emitters above begin as soon as the
        // pull radius turns positive.
        scene.world().setKineticSpeed(kinetics, 64);

        scene.overlay().showText(50)
                .text("When the Hauler spins...")
                .attachKeyFrame()
                .pointAt(northFace)
                .placeNearTarget();
        scene.idle(30);

        // The haul stack's count (2) matches the number of entities that glide in, so the stored
        // amount equals what the viewer saw.
        haulItems(builder, scene, hauler, List.of(ironA, ironB), new ItemStack(Items.IRON_INGOT, 2), true);
        scene.idle(10);

        scene.overlay().showText(70)
                .text("...it pulls in nearby items")
                .attachKeyFrame()
                .pointAt(northFace)
                .placeNearTarget();
        scene.idle(80);

        // Turn the camera to show the shaft behind the Hauler.
        builder.addInstruction(new RotateSceneInstruction(0, 70, true));
        scene.idle(20);
        scene.overlay().showText(90)
                .text("It takes rotation from the back and starts working at 16 RPM")
                .attachKeyFrame()
                .pointAt(util.vector().centerOf(shaft))
                .placeNearTarget();
        scene.idle(100);

        builder.addInstruction(new RotateSceneInstruction(0, -70, true));
        scene.idle(20);

        // Replace the drive shaft with a ghost copy.
        builder.addInstruction(new FadeOutOfSceneInstruction(15, null, shaftElem));
        builder.addInstruction(new ShowGhostSectionInstruction(15, null, new GhostSectionElement(shafts, 0.3f)));

        // Faster spin reaches farther; show the zone while the speed changes.
        scene.idle(20);
        // Drops to 16 and then ramps to 64 and 128 while the zone element is visible, so the zone
        // can be seen growing with speed.
        scene.world().setKineticSpeed(kinetics, 16);
        ShowHaulerZoneInstruction showZone = new ShowHaulerZoneInstruction(15, new HaulerZoneElement(hauler));
        builder.addInstruction(showZone);
        // Linked so the zone can be faded out after the Preview text.
        ElementLink<HaulerZoneElement> zone = showZone.createLink(builder.getScene());
        scene.overlay().showText(130)
                .text("The faster it spins, the farther it reaches: 3 blocks at 16 RPM, up to 8 at 256 RPM")
                .attachKeyFrame()
                .pointAt(northFace)
                .placeNearTarget();
        scene.idle(35);

        scene.world().setKineticSpeed(kinetics, 64);
        scene.idle(30);
        scene.world().setKineticSpeed(kinetics, 128);
        scene.idle(30);

        // ── Sphere ────────────────────────────────────────────────────────
        haulItems(builder, scene, hauler, List.of(gold), new ItemStack(Items.GOLD_INGOT), true);
        scene.idle(20);
        scene.overlay().showText(100)
                .text("By default it only pulls from a wide cone in front of it")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(hauler, Direction.WEST))
                .placeNearTarget();
        // The box surrounds the copper ingot spawned at (5.5, 1, 0.6): x 5.25..5.75, z 0.35..0.85,
        // half a block tall. It marks the item the cone misses.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.RED, "copper",
                new net.minecraft.world.phys.AABB(5.25, 1.0, 0.35, 5.75, 1.5, 0.85), 90);
        scene.idle(110);

        // A Wrench switches it to sphere mode.
        scene.overlay()
                .showControls(northFace, Pointing.DOWN, 40)
                .rightClick()
                .withItem(AllItems.WRENCH.asStack());
        scene.idle(7);
        // Writing the Sphere flag into NBT stands in for the wrench click shown just before; the
        // emitters then pass a null direction.
        scene.world().modifyBlockEntityNBT(util.select().position(hauler), HaulerBlockEntity.class,
                nbt -> nbt.putBoolean("Sphere", true));
        scene.overlay().showText(120)
                .text("Use a Wrench on it, or sneak and right-click it with an empty hand, to make it pull from all sides")
                .attachKeyFrame()
                .pointAt(northFace)
                .placeNearTarget();
        scene.idle(30);
        // Copper sits to the north, not in front of the mouth, so no mouth airflow is drawn.
        haulItems(builder, scene, hauler, List.of(copper), new ItemStack(Items.COPPER_INGOT), false);
        scene.idle(60);

        // ── Preview ───────────────────────────────────────────────────────
        scene.overlay().showControls(northFace, Pointing.DOWN, 60).withItem(AllItems.WRENCH.asStack());
        scene.idle(7);
        scene.overlay().showText(90)
                .text("Hold a Wrench to see how far it reaches")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(northFace)
                .placeNearTarget();
        scene.idle(100);
        builder.addInstruction(new FadeOutOfSceneInstruction(15, null, zone));
        scene.idle(20);

        // ── Slots ─────────────────────────────────────────────────────────
        builder.addInstruction(new FadeOutOfSceneInstruction(15, null, storageGhost));
        ElementLink<WorldSectionElement> storageElem = scene.world().showIndependentSection(storageChute, null);
        scene.idle(15);
        scene.overlay().showText(110)
                .text("It holds one stack of a single item and never pushes it out. Take items out with a chute, hopper or funnel")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(storage, Direction.NORTH))
                .placeNearTarget();
        scene.idle(20);

        ElementLink<EntityElement> stored = PonderSceneHelper.spawnPonderItem(scene, Items.IRON_INGOT,
                2.4, 1, 2.6);
        ElementLink<EntityElement> ironC = PonderSceneHelper.spawnPonderItem(scene, Items.IRON_INGOT,
                2, 1, 4);
        ElementLink<EntityElement> ironD = PonderSceneHelper.spawnPonderItem(scene, Items.IRON_INGOT,
                3.2, 1, 5);
        scene.idle(10);
        // Three entities and a haul of three iron, inserted into the same slot that already
        // received iron earlier.
        haulItems(builder, scene, hauler, List.of(stored, ironC, ironD),
                new ItemStack(Items.IRON_INGOT, 3), true);
        scene.idle(60);
        builder.addInstruction(new FadeOutOfSceneInstruction(15, null, storageElem));
        builder.addInstruction(new ShowGhostSectionInstruction(15, null, new GhostSectionElement(storageChute, 0.3f)));

        // ── Fluids ────────────────────────────────────────────────────────
        scene.idle(20);
        // Puts a wall column at x=3 between the Hauler and the diamond spawned at x=1.8, which is
        // what "hidden" refers to.
        scene.world().showSection(util.select().fromTo(3, 1, 2, 3, 4, 4), Direction.DOWN);
        scene.idle(15);
        ElementLink<EntityElement> hidden = PonderSceneHelper.spawnPonderItem(scene, Items.DIAMOND,
                1.8, 1, 2.8);
        scene.idle(10);
        scene.overlay().showText(80)
                .text("Without fluid it only pulls items it can see...")
                .attachKeyFrame()
                .pointAt(new Vec3(1.8, 1.2, 2.8))
                .placeNearTarget();
        scene.idle(90);
        scene.world().showSection(util.select().fromTo(5, 4, 3, 5, 5, 3), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().position(fluidPump), 64);
        // The tank and pump are visual; the fluid that matters is the 1000 units put straight into
        // the Hauler's handler next, with EXECUTE so it is really stored.
        PonderSceneHelper.fillFluidTank(scene, fluidTank);
        scene.world().modifyBlockEntity(hauler, HaulerBlockEntity.class, be -> be.getFluidHandler()
                .fill(new FluidStack(RiftborneFluids.STABILIZED_PHASE_FLUID, 1000),
                        IFluidHandler.FluidAction.EXECUTE));
        scene.idle(20);
        scene.overlay().showText(90)
                .text("...with Stabilized Phase Fluid it pulls them through walls too")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(fluidPump, Direction.NORTH))
                .placeNearTarget();
        scene.idle(20);
        haulItems(builder, scene, hauler, List.of(hidden), new ItemStack(Items.DIAMOND), true);
        scene.idle(60);
        scene.overlay().showText(100)
                .text("Each item pulled through a wall uses a little fluid")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(fluidTank, Direction.NORTH))
                .placeNearTarget();
        scene.idle(110);

        // Redstone
        BlockPos lever = util.grid().at(5, 3, 2);
        // The lever is placed first and then revealed with showSection, so it appears with the
        // drop-in animation.
        scene.world().setBlock(lever, PonderSceneHelper.wallLever(Direction.NORTH), false);
        scene.world().showSection(util.select().position(lever), Direction.DOWN);
        scene.idle(30);
        scene.overlay().showText(100)
                .text("A redstone signal switches the Hauler off")
                .attachKeyFrame()
                .pointAt(northFace)
                .placeNearTarget();
        scene.idle(45);
        PonderSceneHelper.flipLever(scene, lever, northFace);
        // The Powered flag is written in the same tick as the lever flip, so the block entity's
        // state follows the lever the viewer sees.
        scene.world().modifyBlockEntityNBT(util.select().position(hauler), HaulerBlockEntity.class,
                nbt -> nbt.putBoolean("Powered", true));
        scene.idle(20);
        // Spawned while powered, so it lies still until power is removed and haulItems is called
        // for it.
        ElementLink<EntityElement> ironE = PonderSceneHelper.spawnPonderItem(scene, Items.IRON_INGOT,
                5.6, 1, 0.7);
        scene.idle(50);
        PonderSceneHelper.flipLever(scene, lever, northFace);
        scene.world().modifyBlockEntityNBT(util.select().position(hauler), HaulerBlockEntity.class,
                nbt -> nbt.putBoolean("Powered", false));
        scene.idle(15);
        haulItems(builder, scene, hauler, List.of(ironE), new ItemStack(Items.IRON_INGOT), false);
        scene.idle(40);

        // Marks the end of the timeline after the last idle.
        scene.markAsFinished();
    }

    /**
     * Pulls the given item entities into the Hauler and stores the haul.
     * {@code throughMouth} also shows an airflow in front of the mouth.
     */
    private static void haulItems(SceneBuilder builder, CreateSceneBuilder scene, BlockPos hauler,
                                  List<ElementLink<EntityElement>> items, ItemStack haul,
                                  boolean throughMouth) {
        // Items glide to the block centre; for the Hauler at (5,3,3) that is (5.5, 3.5, 3.5).
        Vec3 haulerCenter = Vec3.atCenterOf(hauler);
        if (throughMouth) {
            // The mouth is on the west face.
            Vec3 mouth = haulerCenter.add(-0.5, 0, 0);
            // A zero-size box at the mouth is grown by 0.75 in y and z, then stretched 2.5 toward
            // -x. For the Hauler at (5,3,3) this gives x 2.5..5.0, y 2.75..4.25, z 2.75..4.25.
            AABB intakeBox = new AABB(mouth, mouth).inflate(0, 0.75, 0.75).expandTowards(-2.5, 0, 0);
            // EAST points the flow toward the Hauler; its 30-tick length matches the 30-tick glide
            // below.
            builder.addInstruction(new AirflowInstruction(PonderPalette.WHITE.getColor(),
                    intakeBox, 30, Direction.EAST, 5f, 1.5f, true, true));
        }
        // Takes 30 scene ticks because each tick of the glide ends with idle(1); the insert below
        // therefore happens after the items are gone.
        pullPonderItems(scene, items, haulerCenter, 30, PonderEase.easeIn());
        // A copy is inserted, so the stack the caller passed in is not handed to the handler
        // itself.
        scene.world().modifyBlockEntity(hauler, HaulerBlockEntity.class,
                be -> be.getItemHandler().insertItem(0, haul.copy(), false));
    }

    /**
     * Glides the items onto the target over {@code steps * ticksPerStep} ticks, then discards them.
     */
    private static void pullPonderItems(CreateSceneBuilder scene, List<ElementLink<EntityElement>> items,
                                        Vec3 target, int steps, int ticksPerStep) {
        // Turns a step count and a per-step length into one total tick count and always uses the
        // ease-in curve.
        pullPonderItems(scene, items, target, steps * ticksPerStep, PonderEase.easeIn());
    }

    /**
     * Each tick moves every item by the fraction of its remaining distance that the eased curve
     * covers in that tick, so the items land on the target at the end; then they are discarded.
     */
    private static void pullPonderItems(CreateSceneBuilder scene, List<ElementLink<EntityElement>> items,
                                        Vec3 target, int durationTicks,
                                        PonderEase.Curve curve) {
        // One pass per scene tick; each pass queues a move for every item and then idles one tick.
        for (int i = 0; i < durationTicks; i++) {
            double t0 = curve.apply((float) i / durationTicks);
            double t1 = curve.apply((float) (i + 1) / durationTicks);
            // Moves the fraction of the remaining distance that the curve covers this tick.
            // Example: with t0=0.5 and t1=0.6, step=0.1/0.5=0.2, and 20% of the half still left is
            // 10% of the whole path. When the curve gives 1 at the end, the last step is 1 and the
            // item lands exactly. A near-zero remainder snaps to 1 to avoid dividing by almost
            // nothing.
            double step = 1 - t0 <= 0.0001 ? 1 : Math.min(1, (t1 - t0) / (1 - t0));
            for (ElementLink<EntityElement> item : items)
                scene.world().modifyEntity(item, e -> {
                    // The old position is stored before the move so rendering blends from it to
                    // the new spot instead of jumping.
                    e.xo = e.getX();
                    e.yo = e.getY();
                    e.zo = e.getZ();
                    e.setPos(e.getX() + (target.x - e.getX()) * step,
                            e.getY() + (target.y - e.getY()) * step,
                            e.getZ() + (target.z - e.getZ()) * step);
                });
            scene.idle(1);
        }
        // Runs only after the last tick of movement, so the items vanish at the target.
        for (ElementLink<EntityElement> item : items)
            scene.world().modifyEntity(item, Entity::discard);
    }
}
