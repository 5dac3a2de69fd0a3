/*
 * Builds three Ponder scenes for ship equipment by queuing instructions on a SceneBuilder, with
 * all timing set by idle calls measured in ticks. Each scene follows the same path: a ground or
 * sky section is shown, the hull arrives as a translucent ghost from showShipGhost, and
 * solidifyShip merges it into one real block held out as the ship section. Tanks are then filled
 * and a seated pilot is locked to that section. Motion is shown relative to the ship: the ship
 * section mostly stays put while the ground or cloud section is eased the other way. Shared
 * helpers fire drives, press and release buttons, swap the drifting cloud section and drive the
 * Phase Sticker's cruise and frame handles, which must be the same instances created earlier in
 * that scene.
 */
package com.syneza.create_riftborne.ponder.scenes;

import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerBlock;
import com.syneza.create_riftborne.content.pulse_drive.PulseDriveBlockEntity;
import com.syneza.create_riftborne.content.stasis_core.StasisCoreBlock;
import com.syneza.create_riftborne.content.stasis_core.StasisCoreBlockEntity;
import com.syneza.create_riftborne.ponder.PonderEase;
import com.syneza.create_riftborne.ponder.element.GhostSectionElement;
import com.syneza.create_riftborne.ponder.element.PonderPlayerElement;
import com.syneza.create_riftborne.ponder.instruction.AirflowInstruction;
import com.syneza.create_riftborne.ponder.instruction.CreatePonderPlayerInstruction;
import com.syneza.create_riftborne.ponder.instruction.CruiseInstruction;
import com.syneza.create_riftborne.ponder.instruction.EasedSectionInstruction;
import com.syneza.create_riftborne.ponder.instruction.EasedSectionRotationInstruction;
import com.syneza.create_riftborne.ponder.instruction.ForceArrowInstruction;
import com.syneza.create_riftborne.ponder.instruction.FrameInstruction;
import com.syneza.create_riftborne.ponder.instruction.GhostOpacityInstruction;
import com.syneza.create_riftborne.ponder.instruction.PlayerSectionLockInstruction;
import com.syneza.create_riftborne.ponder.instruction.ShowGhostSectionInstruction;
import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.ParticleEmitter;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.instruction.DisplayWorldSectionInstruction;
import net.createmod.ponder.foundation.instruction.FadeOutOfSceneInstruction;
import net.createmod.ponder.foundation.instruction.RotateSceneInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ponder scenes for ship equipment: the Stasis Core, the Pulse Drive and the
 * Phase Sticker, each shown on its own ship.
 */
public final class ShipEquipmentScenes {
    /**
     * The class holds only static scene builders and helpers, so the constructor is private and no
     * instance is ever made.
     */
    private ShipEquipmentScenes() {
    }

    /**
     * Shows the hull as a see-through ghost. Returns the section link, which the
     * scene later fades out.
     */
    private static ElementLink<WorldSectionElement> showShipGhost(SceneBuilder builder, Selection ship) {
        // The ghost comes in from above over 15 ticks at 30 percent opacity. This
        // GhostSectionElement is the element whose opacity solidifyShip raises later.
        var ghost = new ShowGhostSectionInstruction(15, Direction.DOWN,
                new GhostSectionElement(ship, 0.3f));
        builder.addInstruction(ghost);
        // The link is made only after the instruction is added, because it is created against the
        // scene the instruction now belongs to.
        return ghost.createLink(builder.getScene());
    }

    /**
     * Ends the ghost hover: fades the ghost to solid, swaps the real ship in, and
     * fades the ghost out, so the ship appears once instead of doubling.
     */
    private static void solidifyShip(SceneBuilder builder, CreateSceneBuilder scene,
                                     ElementLink<WorldSectionElement> ghost,
                                     Selection ship,
                                     ElementLink<WorldSectionElement> into) {
        // The real blocks are added only after this 20-tick fade and its matching idle, so the
        // fully opaque ghost covers the moment they appear.
        builder.addInstruction(new GhostOpacityInstruction(ghost, 1f, 20, PonderEase.smooth()));
        scene.idle(20);
        // The supplier resolves the target section when the instruction runs, not now, so the ship
        // blocks merge into whatever element `into` points at by then. The zero fade makes them
        // appear at once under the opaque ghost.
        builder.addInstruction(new DisplayWorldSectionInstruction(0, null, ship,
                () -> builder.getScene().resolve(into)));
        // Removing the ghost within one tick leaves only the merged real section. Without this
        // step, two copies of the hull would overlap on screen.
        builder.addInstruction(new FadeOutOfSceneInstruction(1, null, ghost));
    }

    // =====================================================================
    // The Stasis Core, on a floating ship
    // =====================================================================
    // Cancels out the ship's weight, so a pushed ship holds whatever height it
    // reaches.

    public static void stasisCore(SceneBuilder builder, SceneBuildingUtil util) {
        // Wraps the plain builder to reach Create's extras such as kinetics, pipe changes and item
        // overlays. Both builder and scene feed the same scene, so addInstruction calls on builder
        // and calls on scene run in the order they are written.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("stasis_core", "Hovering with the Stasis Core");
        // Sets a 9 by 9 plate at the origin. The sky selection below reaches x and z 12, past the
        // plate's edge.
        scene.configureBasePlate(0, 0, 9);
        // Pulled back a quarter: the scene is mostly air.
        scene.scaleSceneView(0.75f);
        scene.removeShadow();

        // The core, shaft and engine sit in a line along z at y 3, so one selection can spin all
        // three.
        var core = util.grid().at(4, 3, 4);
        var shaft = util.grid().at(4, 3, 5);
        var engine = util.grid().at(4, 3, 6);
        var pump = util.grid().at(5, 3, 4);
        var engineFloor = util.grid().at(7, 2, 2);
        var coreFace = util.vector().blockSurface(core, Direction.NORTH);
        // This is the centre of the ship's footprint. It serves as the pivot for the pilot lock
        // and for the ship's spin later on.
        var centre = new Vec3(4.5, 2.5, 4.5);

        // The ship fills the box from 1,1,1 to 7,5,7. The other selections subtract it so no block
        // is shown twice.
        var ship = util.select().fromTo(1, 1, 1, 7, 5, 7);
        // The bare floor you see first.
        var floor = util.select().fromTo(0, 0, 0, 8, 1, 8).substract(ship);
        // The sky around the ship, plus a strip of low blocks beyond the plate.
        var sky = util.select().fromTo(0, 2, 0, 12, 5, 12).substract(ship)
                .add(util.select().fromTo(9, 0, 0, 12, 1, 12));
        // These are kept as one selection so every speed change reaches the core, its shaft and
        // the engine together.
        var drives = util.select().position(core)
                .add(util.select().position(shaft)).add(util.select().position(engine));

        // The ground is its own section, so it can fall away below the ship later.
        var ground = scene.world().showIndependentSection(floor, Direction.UP);
        scene.idle(10);

        // The hull first appears as a ghost, then solidifies into the ship section.
        // The core's block is held out of the ghost: it is the real section the
        // hull merges into.
        var hull = ship.substract(util.select().position(core));
        // This single core block is the section that every later move, spin and pilot lock refers
        // to. After the merge it carries the whole hull.
        var shipSection = scene.world().showIndependentSection(util.select().position(core), Direction.DOWN);
        var ghost = showShipGhost(builder, hull);
        scene.idle(35);
        // The hull excludes the core, so the merge adds each block exactly once.
        solidifyShip(builder, scene, ghost, hull, shipSection);

        // Phase fluid for the core.
        PonderSceneHelper.fillFluidTank(scene, util.grid().at(6, 3, 4));

        scene.idle(20);

        // The pilot sits locked to the ship section.
        var seat = new Vec3(2.5, 3.265, 4.5);
        // The pilot is seated at a yaw of 90 degrees, the same heading passed to the lock below.
        var pilot = new PonderPlayerElement(seat, 90f).baby().seated();
        builder.addInstruction(new CreatePonderPlayerInstruction(pilot));
        // The lock lasts 2400 ticks, longer than the whole scene, so the pilot follows the ship
        // section through the spin later on.
        builder.addInstruction(new PlayerSectionLockInstruction(pilot, shipSection, seat, 90f, centre, 2400));

        // The ship's weight pulls down; the core's cancelling force pushes up from
        // the same point.
        var gravityBase = new Vec3(4.5, 2.5, 1.3);
        // Both arrows start at gravityBase, just north of the hull at x 4.5, and point opposite
        // ways, so their lengths can be compared by eye.
        var gravity = new ForceArrowInstruction.Arrow(gravityBase,
                new Vec3(0, -1, 0), PonderPalette.RED.getColor());
        var climb = new ForceArrowInstruction.Arrow(gravityBase,
                new Vec3(0, 1, 0), 0x4D99FF);
        // The climb arrow grows toward this length in three steps: 0.35 at 64 RPM, 0.7 at 128 and
        // 1.4 at 256. Each step equals the speed divided by 256, times fullLength.
        double fullLength = 1.4;

        // The weight arrow grows from 0 to 1.4 before the core starts, so the first text has a
        // force to point at.
        builder.addInstruction(new ForceArrowInstruction(gravity, 0, fullLength, 15, 110));
        scene.overlay().showText(100)
                .text("On a ship, the Stasis Core cancels out the ship's weight")
                .attachKeyFrame()
                .pointAt(coreFace)
                .placeNearTarget();
        scene.idle(110);

        // The core starts: its drive and the pump turn at 64 RPM.
        scene.world().setKineticSpeed(drives, 64f);
        // The pump gets the same 64 RPM but sits outside the drive selection, so later speed
        // changes leave it at 64.
        scene.world().setKineticSpeed(util.select().position(pump), 64f);
        // ACTIVE is turned on in the same tick as the speed change, so the block's look matches
        // the running drive. The trailing false asks for no particles.
        scene.world().modifyBlock(core, state -> state.setValue(StasisCoreBlock.ACTIVE, true), false);

        // The weight arrow holds its length while the cancelling arrow grows against it.
        builder.addInstruction(new ForceArrowInstruction(gravity, fullLength, fullLength, 0, 110 + 90 + 60));
        // 0.25 times 1.4 gives 0.35, the quarter of the weight cancelled at 64 RPM.
        builder.addInstruction(new ForceArrowInstruction(climb, 0, fullLength * 0.25, 20, 120));
        // Turns the view by 100 degrees to show the shaft behind the core. The opposite +100 turn
        // after the next text restores it exactly.
        builder.addInstruction(new RotateSceneInstruction(0f, -100f, true));
        scene.idle(20);

        scene.overlay().showText(90)
                .text("It takes rotation from the back or from below, and starts working at 32 RPM")
                .attachKeyFrame()
                .pointAt(util.vector().centerOf(shaft))
                .placeNearTarget();
        scene.idle(80);

        // Turn the view back.
        builder.addInstruction(new RotateSceneInstruction(0f, 100f, true));
        scene.idle(20);
        // Doubling the speed to 128 RPM cancels half the weight, so the climb arrow goes from 0.35
        // to 0.7.
        scene.world().setKineticSpeed(drives, 128f);
        builder.addInstruction(new ForceArrowInstruction(climb, fullLength * 0.25, fullLength * 0.5, 20, 60));

        scene.overlay().showText(130)
                .text("The faster it turns, the more weight it cancels. At 256 RPM the ship weighs nothing")
                .attachKeyFrame()
                .pointAt(coreFace)
                .placeNearTarget();
        scene.idle(60);

        // At 256 RPM the climb arrow reaches 1.4, the same length as the weight arrow. The two
        // arrows then show equal and opposite forces.
        scene.world().setKineticSpeed(drives, 256f);
        builder.addInstruction(new ForceArrowInstruction(climb, fullLength * 0.5, fullLength, 25, 80));
        scene.idle(80);

        scene.overlay().showText(110)
                .text("It runs on Stabilized Phase Fluid. The heavier the ship, the more it uses")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(pump, Direction.UP))
                .placeNearTarget();
        scene.idle(120);

        // The goggles overlay sits over the core face. The 7-tick idle after it lets the icon land
        // before the text.
        scene.overlay().showControls(coreFace, Pointing.DOWN, 60)
                .withItem(AllItems.GOGGLES.asStack());
        scene.idle(7);
        scene.overlay().showText(100)
                .text("Engineer's Goggles show how much weight it cancels right now")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(coreFace)
                .placeNearTarget();
        scene.idle(110);

        // A Pulse Drive under the ship fires downwards three times; the ground
        // drops away each time.
        var liftNozzle = new Vec3(4.5, 0.95, 4.5);
        // Aimed straight down (negative y), this is the same burst the stern drives later fire
        // sideways.
        var liftBurst = pulseBurst(new Vec3(0, -1, 0));
        // Tilting 25 and 20 degrees brings the underside into view. The opposite turn after the
        // three pulses undoes it exactly.
        builder.addInstruction(new RotateSceneInstruction(25f, 20f, true));
        scene.idle(25);
        scene.overlay().showText(130)
                .text("A weightless ship stays at its height until something pushes it. Here a Pulse Drive pointing down lifts it...")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(util.grid().at(4, 1, 4), Direction.DOWN))
                .placeNearTarget();
        scene.idle(20);

        int white = PonderPalette.WHITE.getColor();
        // This is the half-width of each airflow box, giving a 1.5-block square around the nozzle.
        double half = 0.75;
        // Worked example: the point 4.5,0.95,4.5 inflated by 0.75 on x and z spans 3.75 to 5.25.
        // The expansion then stretches y from 0.95 down to -1.55.
        var liftFlow = new AABB(liftNozzle, liftNozzle).inflate(half, 0, half).expandTowards(0, -2.5, 0);
        // Three pulses each drop the ground 2.5 blocks, 7.5 in all. This total is why the
        // returning ground later starts 7.5 below.
        for (int i = 0; i < 3; i++) {
            scene.effects().emitParticles(liftNozzle, liftBurst, 1f, 1);
            builder.addInstruction(new AirflowInstruction(white, liftFlow, 24, Direction.DOWN, 5f, 1.5f, true, true));
            // The ground moving down stands in for the ship moving up; the ship section itself
            // never moves here.
            builder.addInstruction(new EasedSectionInstruction(ground, new Vec3(0, -2.5, 0), 24,
                    PonderEase.easeOut()));
            // Idling 36 ticks per pulse leaves 12 ticks of rest after each 24-tick move.
            scene.idle(36);
        }
        builder.addInstruction(new RotateSceneInstruction(-25f, -20f, true));

        // The ground is swapped for the sky, which settles in from above.
        scene.world().hideIndependentSection(ground, Direction.DOWN);
        scene.idle(10);
        // The floor is hidden by now. The sky section takes its place, so the ship reads as high
        // above the ground.
        var clouds = scene.world().showIndependentSection(sky, Direction.DOWN);
        // A zero-tick move places the sky 4 blocks up at once. The eased move below brings it down
        // the same 4, so it settles at its built height.
        scene.world().moveSection(clouds, new Vec3(0, 4, 0), 0);
        builder.addInstruction(new EasedSectionInstruction(clouds, new Vec3(0, -4, 0), 30, PonderEase.smooth()));
        scene.idle(30);

        scene.overlay().showText(90)
                .text("...and the ship holds whatever height it reaches")
                .attachKeyFrame()
                .pointAt(coreFace)
                .placeNearTarget();
        scene.idle(100);

        // Both stern drives push once; with friction on, the ship stops again.
        var sternBurst = pulseBurst(new Vec3(1, 0, 0));
        // Both nozzles sit just past the stern at x 8.05, one on each drive row at z 2.5 and z
        // 6.5.
        var nozzle1 = new Vec3(8.05, 2.5, 2.5);
        var nozzle2 = new Vec3(8.05, 2.5, 6.5);
        // Each box is 1.5 blocks tall and wide around its nozzle; for the first, y and z span 1.75
        // to 3.25. It then runs 2 blocks east, so x spans 8.05 to 10.05.
        var booster1 = new AABB(nozzle1, nozzle1).inflate(0, half, half).expandTowards(2, 0, 0);
        var booster2 = new AABB(nozzle2, nozzle2).inflate(0, half, half).expandTowards(2, 0, 0);
        scene.effects().emitParticles(nozzle1, sternBurst, 1f, 1);
        scene.effects().emitParticles(nozzle2, sternBurst, 1f, 1);
        builder.addInstruction(new AirflowInstruction(white, booster1, 30, Direction.EAST, 5f, 1.5f, true, true));
        builder.addInstruction(new AirflowInstruction(white, booster2, 30, Direction.EAST, 5f, 1.5f, true, true));
        // The sky moves east while the drives blow east, which reads as the ship moving west. The
        // ease-out shows friction bringing it to a stop.
        builder.addInstruction(new EasedSectionInstruction(clouds, new Vec3(2.5, 0, 0), 40, PonderEase.easeOut()));
        scene.overlay().showText(100)
                .text("With friction on, the ship comes to a stop after a push")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(engineFloor, Direction.UP))
                .placeNearTarget();
        scene.idle(130);

        // Friction off: one push keeps the ship sliding and turning.
        scene.overlay().showControls(coreFace, Pointing.DOWN, 40)
                .rightClick().withItem(AllItems.WRENCH.asStack());
        scene.idle(7);
        // Friction is written straight into the block entity's saved data under the key Friction.
        // It is set back to true once the free slide has been shown.
        scene.world().modifyBlockEntityNBT(util.select().position(core),
                StasisCoreBlockEntity.class, tag -> tag.putBoolean("Friction", false));

        scene.overlay().showText(130)
                .text("Use a Wrench on it, or sneak and right-click it, to turn friction off. Then the ship keeps sliding and turning")
                .attachKeyFrame()
                .pointAt(coreFace)
                .placeNearTarget();
        scene.idle(30);
        scene.effects().emitParticles(nozzle1, sternBurst, 1f, 1);
        builder.addInstruction(new AirflowInstruction(white, booster1, 30, Direction.EAST, 5f, 1.5f, true, true));
        // Both moves use a linear ease, so the slide and spin keep a steady rate with no slowing.
        builder.addInstruction(new EasedSectionInstruction(clouds, new Vec3(6, 0, 0), 120, PonderEase.linear()));
        // Spins the ship section 300 degrees about centre. The later 60-degree ease-out brings the
        // total to 360, so the ship ends facing the way it started.
        builder.addInstruction(new EasedSectionRotationInstruction(shipSection, centre, new Vec3(0, 300, 0), 120,
                PonderEase.linear()));
        scene.idle(120);

        // Friction back on: the slide and the spin stop.
        scene.overlay().showControls(coreFace, Pointing.DOWN, 30)
                .rightClick().withItem(AllItems.WRENCH.asStack());
        scene.world().modifyBlockEntityNBT(util.select().position(core),
                StasisCoreBlockEntity.class, tag -> tag.putBoolean("Friction", true));
        // The clouds ease only 1 block further. They end 2.5 + 6 + 1 = 9.5 blocks east of where
        // they settled.
        builder.addInstruction(new EasedSectionInstruction(clouds, new Vec3(1, 0, 0), 40, PonderEase.easeOut()));
        builder.addInstruction(new EasedSectionRotationInstruction(shipSection, centre, new Vec3(0, 60, 0), 48,
                PonderEase.easeOut()));
        scene.idle(60);

        // At lower speed part of the weight comes back, and the ship sinks.
        scene.world().setKineticSpeed(drives, 128f);
        scene.overlay().showText(120)
                .text("At lower speed part of the weight comes back, and the ship slowly sinks")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(coreFace)
                .placeNearTarget();
        // The sky rising 4 blocks reads as the ship sinking. It reverses the 4-block settle from
        // earlier.
        builder.addInstruction(new EasedSectionInstruction(clouds, new Vec3(0, 4, 0), 40, PonderEase.easeIn()));
        scene.idle(30);

        // The sky gives way to the ground rising back up from below.
        scene.world().hideIndependentSection(clouds, Direction.UP);
        var groundBack = scene.world().showIndependentSection(floor, Direction.UP);
        // The ground starts 7.5 blocks below, the sum of the three 2.5-block drops. It then eases
        // up the same 7.5, so the floor ends at its built height.
        scene.world().moveSection(groundBack, new Vec3(0, -7.5, 0), 0);
        builder.addInstruction(new EasedSectionInstruction(groundBack, new Vec3(0, 7.5, 0), 80,
                PonderEase.easeOut()));
        scene.idle(100);
        scene.markAsFinished();
    }

    /** A Pulse Drive burst aimed along {@code dir}. */
    private static ParticleEmitter pulseBurst(Vec3 dir) {
        // Each call returns a new emitter with dir captured. When it fires, it hands the drive's
        // burst code the world's random source and the spawn point, and routes every particle that
        // code produces to that world's addParticle.
        return (w, x, y, z) -> PulseDriveBlockEntity
                .emitThrustBurst(w.random, new Vec3(x, y, z), dir,
                        (t, px, py, pz, vx, vy, vz) -> w.addParticle(t, px, py, pz, vx, vy, vz));
    }

    // =====================================================================
    // The Pulse Drive: a quick dash, and the fuel behind it
    // =====================================================================
    // The drive fires one burst per redstone pulse and the ship dashes the other
    // way.

    public static void pulseDrive(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("pulse_drive", "Dashing with the Pulse Drive");
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.75f);
        scene.removeShadow();

        // The engines sit at x 7 and the pumps one block inward at x 6, on the rows z 2 and z 6.
        var engine1 = util.grid().at(7, 2, 2);
        var engine2 = util.grid().at(7, 2, 6);
        var pump1 = util.grid().at(6, 2, 2);
        var pump2 = util.grid().at(6, 2, 6);
        var button = util.grid().at(2, 3, 3);
        // The press point sits just above the button block's floor at y 3.1, on the button's
        // centre column.
        var buttonFace = new Vec3(2.5, 3.1, 3.5);
        var nozzle1 = new Vec3(8.05, 2.5, 2.5);
        var nozzle2 = new Vec3(8.05, 2.5, 6.5);

        // The near drive is held out of the hull: it is the real section the
        // ghost solidifies into. The freight comes aboard later.
        var ship = util.select().fromTo(1, 1, 1, 7, 5, 7);
        // The freight is four blocks: x 5 and 6 at y 3, on rows z 3 and z 5.
        var freight = util.select().fromTo(5, 3, 3, 6, 3, 3)
                .add(util.select().fromTo(5, 3, 5, 6, 3, 5));
        // Only engine1 is held out as the real ship section. engine2 arrives with the rest of the
        // hull in the merge.
        var engines = util.select().position(engine1);
        // This selects everything up to y 5 in the 13 by 13 area that is not ship, so floor and
        // sky move together as one cloud section.
        var ground = util.select().fromTo(0, 0, 0, 12, 5, 12).substract(ship);
        var groundSection = scene.world().showIndependentSection(ground, Direction.DOWN);
        // The drift starts before the hull appears, so the surroundings are already moving while
        // the ship is assembled.
        cruiseClouds(builder, groundSection);
        scene.idle(10);
        // Built afloat as a ghost, then slotted onto the deck: assembly, not a
        // part appearing where it was never going to be.
        var shipHull = ship.substract(engines).substract(freight);
        var shipSection = scene.world().showIndependentSection(engines, Direction.DOWN);
        var ghost = showShipGhost(builder, shipHull);
        scene.idle(35);
        solidifyShip(builder, scene, ghost, shipHull, shipSection);

        // Fill both tanks.
        PonderSceneHelper.fillFluidTank(scene, util.grid().at(4, 2, 2));
        PonderSceneHelper.fillFluidTank(scene, util.grid().at(4, 2, 6));

        scene.idle(20);
        var seat = new Vec3(2.5, 3.265, 4.5);
        var pilot = new PonderPlayerElement(seat, 90f).baby().seated();
        builder.addInstruction(new CreatePonderPlayerInstruction(pilot));
        builder.addInstruction(new PlayerSectionLockInstruction(pilot, shipSection, seat, 90f,
                new Vec3(4.5, 2.5, 4.5), 2400));
        scene.idle(10);

        scene.overlay().showText(90)
                .text("On a ship, the Pulse Drive gives a quick dash")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(engine1, Direction.UP))
                .placeNearTarget();
        scene.idle(100);

        // The pumps start feeding phase fluid to the drives.
        scene.world().setKineticSpeed(util.select().position(pump1).add(util.select().position(pump2)), 64f);
        // The pipe change is spread from each pump after its speed is set, so fluid starts flowing
        // toward the drives.
        scene.world().propagatePipeChange(pump1);
        scene.world().propagatePipeChange(pump2);
        scene.idle(15);

        scene.overlay().showText(110)
                .text("It runs on Stabilized Phase Fluid. Pump it in from any side, or use a bucket")
                .attachKeyFrame()
                .pointAt(util.vector().centerOf(util.grid().at(5, 2, 2)))
                .placeNearTarget();
        scene.idle(120);

        // Every press fires both drives at once, so the push is straight.
        scene.overlay().showText(40)
                .text("When it gets a redstone pulse...")
                .attachKeyFrame()
                .pointAt(buttonFace)
                .placeNearTarget();
        scene.idle(30);

        // The first dashes move the clouds 3 blocks. Once the strength is raised, the stride is
        // passed as 6.0.
        double stride = 3.0;
        dashPulseDrives(builder, scene, button, buttonFace, groundSection, stride,
                engine1, nozzle1, engine2, nozzle2);
        scene.idle(20);

        scene.overlay().showText(90)
                .text("...it fires one burst and the ship dashes the other way")
                .attachKeyFrame()
                .pointAt(nozzle1)
                .placeNearTarget();
        scene.idle(100);

        // A second press right after a dash does nothing while the drive cools down.
        groundSection = swapClouds(builder, scene, groundSection, ground);
        // The swap comes first, so the dash moves the fresh section and not the hidden one.
        dashPulseDrives(builder, scene, button, buttonFace, groundSection, stride,
                engine1, nozzle1, engine2, nozzle2);
        // This second press fires nothing. No drive is stamped and the clouds are not moved, which
        // shows that a press during cooldown does nothing.
        PonderSceneHelper.pressPulseButton(scene, button, buttonFace);
        scene.idle(10);
        // The button is released by hand after 10 ticks, with the same change releaseButton makes
        // in the sticker scene.
        scene.world().modifyBlock(button, state -> state.setValue(BlockStateProperties.POWERED, false), false);
        scene.overlay().showText(120)
                .text("After each dash it has to cool down for a moment. The nozzle glows until it is ready")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(nozzle1)
                .placeNearTarget();
        scene.idle(40);
        // Forty ticks after the warning, the drives fire again normally.
        dashPulseDrives(builder, scene, button, buttonFace, groundSection, stride,
                engine1, nozzle1, engine2, nozzle2);
        scene.idle(70);

        // The strength is set on the drive's input panel.
        groundSection = swapClouds(builder, scene, groundSection, ground);
        var panel = util.vector().blockSurface(engine1, Direction.NORTH);
        scene.overlay().showFilterSlotInput(panel, Direction.NORTH, 80);
        scene.overlay().showControls(panel, Pointing.DOWN, 60).rightClick();
        scene.idle(10);
        scene.overlay().showText(110)
                .text("Set the strength on its input panel. A stronger dash goes faster and farther")
                .attachKeyFrame()
                .pointAt(panel)
                .placeNearTarget();
        scene.idle(100);
        // With double the stride, the stronger dash moves the clouds 6 blocks in the same 40
        // ticks.
        dashPulseDrives(builder, scene, button, buttonFace, groundSection, 6.0,
                engine1, nozzle1, engine2, nozzle2);
        scene.idle(30);

        scene.overlay().showText(100)
                .text("Each dash uses some fluid, more at higher strength")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(util.vector().centerOf(util.grid().at(4, 2, 2)))
                .placeNearTarget();
        scene.idle(110);

        // Cargo comes aboard; the dash is just as strong.
        groundSection = swapClouds(builder, scene, groundSection, ground);
        // The cargo is merged into the ship section so it rides with the ship. The next dash keeps
        // the same 6-block stride.
        scene.world().showSectionAndMerge(freight, Direction.DOWN, shipSection);
        scene.idle(10);
        scene.overlay().showText(100)
                .text("It pushes any ship just as hard, no matter how heavy it is")
                .attachKeyFrame()
                .pointAt(util.vector().topOf(util.grid().at(5, 3, 3)))
                .placeNearTarget();
        scene.idle(50);
        dashPulseDrives(builder, scene, button, buttonFace, groundSection, 6.0,
                engine1, nozzle1, engine2, nozzle2);
        scene.idle(70);

        scene.overlay().showControls(util.vector().blockSurface(engine1, Direction.UP), Pointing.DOWN, 60)
                .withItem(AllItems.GOGGLES.asStack());
        scene.idle(7);
        scene.overlay().showText(100)
                .text("Engineer's Goggles show the fuel, the strength and whether it is ready")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(engine1, Direction.UP))
                .placeNearTarget();
        scene.idle(110);
        scene.markAsFinished();
    }

    /** Keeps the clouds drifting past the ship for the rest of the scene. */
    private static void cruiseClouds(SceneBuilder builder, ElementLink<WorldSectionElement> clouds) {
        // Moving 28.8 blocks over 2400 ticks gives 0.012 blocks a tick, the same drift the Phase
        // Sticker scene gives its CruiseInstruction.
        builder.addInstruction(new EasedSectionInstruction(clouds, new Vec3(28.8, 0, 0), 2400, PonderEase.linear()));
    }

    /** Replaces the drifted clouds with a fresh set and returns its link. */
    private static ElementLink<WorldSectionElement> swapClouds(SceneBuilder builder, CreateSceneBuilder scene,
                                                               ElementLink<WorldSectionElement> old,
                                                               Selection cloudBlocks) {
        // The old section is hidden toward the east, the way the clouds drift.
        scene.world().hideIndependentSection(old, Direction.EAST);
        scene.idle(10);
        // cloudBlocks should be the selection the old section was built from, so the fresh section
        // appears at the built position.
        var clouds = scene.world().showIndependentSection(cloudBlocks, Direction.EAST);
        // Each new section needs its own drift, because the hidden section's instruction does not
        // carry over to it.
        cruiseClouds(builder, clouds);
        scene.idle(15);
        // The caller must replace its link with this one, or later dashes would move the hidden
        // section.
        return clouds;
    }

    /** Presses the button, fires both drives and moves the clouds by {@code stride}. */
    private static void dashPulseDrives(SceneBuilder builder,
                                        CreateSceneBuilder scene, BlockPos button,
                                        Vec3 buttonFace,
                                        ElementLink<WorldSectionElement> groundSection,
                                        double stride,
                                        BlockPos engine1,
                                        Vec3 nozzle1,
                                        BlockPos engine2,
                                        Vec3 nozzle2) {
        // The button is pressed first, then both drives fire in the same tick, so the push stays
        // even.
        PonderSceneHelper.pressPulseButton(scene, button, buttonFace);
        firePulseDrive(builder, scene, engine1, nozzle1);
        firePulseDrive(builder, scene, engine2, nozzle2);
        // This move is eased on top of the running drift, so the clouds jump stride blocks east in
        // 40 ticks and then keep drifting.
        builder.addInstruction(new EasedSectionInstruction(groundSection, new Vec3(stride, 0, 0), 40,
                PonderEase.easeOut()));
        scene.idle(10);
        // The release waits 10 ticks so the pressed button stays visible.
        scene.world().modifyBlock(button, state -> state.setValue(BlockStateProperties.POWERED, false), false);
    }

    /** One drive firing: particles, the puff it leaves, and the cooldown the block starts. */
    private static void firePulseDrive(SceneBuilder builder, CreateSceneBuilder scene,
                                       BlockPos drive, Vec3 nozzle) {
        // The block entity's last fire time is set to the current animation tick, the same clock
        // the scene animates on.
        scene.world().modifyBlockEntity(drive, PulseDriveBlockEntity.class,
                be -> be.setLastFireTick(AnimationTickHolder.getTicks(be.getLevel())));
        scene.effects().emitParticles(nozzle, pulseBurst(new Vec3(1, 0, 0)), 1f, 1);
        // This builds the same 1.5 by 1.5 box the Stasis Core scene makes by hand, running 2
        // blocks east of the nozzle.
        var booster = new AABB(nozzle, nozzle).inflate(0, 0.75, 0.75).expandTowards(2, 0, 0);
        builder.addInstruction(new AirflowInstruction(PonderPalette.WHITE.getColor(), booster, 30,
                Direction.EAST, 5f, 1.5f, true, true));
    }

    // =====================================================================
    // The Phase Sticker: holding a ship in place, and what can pull it loose
    // =====================================================================
    // The sticker locks a ship in place; a ship heavier than it can hold still
    // slides. More stickers hold a heavier ship.

    public static void phaseSticker(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("phase_sticker", "Locking a ship in place with the Phase Sticker");
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.75f);
        scene.removeShadow();

        var sticker = util.grid().at(4, 3, 4);
        var sticker2 = util.grid().at(3, 3, 5);
        var stickerButton = util.grid().at(3, 3, 4);
        // driveButton fires the drives, while stickerButton toggles the stickers.
        var driveButton = util.grid().at(2, 3, 3);
        // The sticker's press point lies on its west side at x 3.9.
        var stickerFace = new Vec3(3.9, 3.5, 4.5);
        var buttonFace = new Vec3(2.5, 3.1, 3.5);
        var surface = util.vector().blockSurface(sticker, Direction.UP);

        var ship = util.select().fromTo(1, 1, 1, 7, 5, 7);
        // Held out of the hull at first, so they can be added while the pads are
        // being shown.
        var freight = util.select().fromTo(5, 3, 3, 6, 3, 3)
                .add(util.select().fromTo(5, 3, 5, 6, 3, 5));
        // The sky and floor form one section, which is what the cruise moves.
        var ground = util.select().fromTo(0, 0, 0, 12, 5, 12).substract(ship);
        // The pad, and the box around the locked ship.
        var padBox = new AABB(4.06, 3.88, 4.06, 4.94, 4.07, 4.94);
        // This box is drawn around the ship when the frame opens, starting from padBox, the thin
        // slab over the pad.
        var shipLocked = new AABB(0.9, 0.9, 1.9, 8.1, 4.5, 7.1);
        // This is the shade for a lock that holds. The red below is passed for the lock that
        // cannot hold the loaded ship.
        int jade = 0x6688CC;
        int red = PonderPalette.RED.getColor();
        // The arrow base sits 6 blocks up, above the deck, where the push and hold arrows meet.
        var arrowBase = new Vec3(4.5, 6, 4.5);

        var groundSection = scene.world().showIndependentSection(ground, Direction.DOWN);
        // Started now, so the sky is moving the whole time this scene is on screen.
        var cruise = new CruiseInstruction.Cruise(1);
        // 60 times 40 gives 2400 ticks, the same as the pilot lock. The cruise handle, starting at
        // 1, scales this drift of 0.012 a tick, and the same handle must reach every lock and
        // release.
        builder.addInstruction(new CruiseInstruction(groundSection, new Vec3(0.012, 0, 0), cruise, 60 * 40));
        // The frame handle is shared in the same way: each lock opens it and each release closes
        // it.
        var frame = new FrameInstruction.Frame();
        builder.addInstruction(new FrameInstruction(frame, 60 * 40));
        scene.idle(10);
        // Built afloat as a ghost, then slotted onto the deck: assembly, not a
        // part appearing where it was never going to be.
        var shipHull = ship.substract(util.select().position(sticker))
                .substract(util.select().position(sticker2)).substract(freight);
        // Only the first sticker becomes the real ship section. The second stays out until it is
        // merged in later.
        var shipSection = scene.world().showIndependentSection(util.select().position(sticker), Direction.DOWN);
        var ghost = showShipGhost(builder, shipHull);
        scene.idle(35);
        solidifyShip(builder, scene, ghost, shipHull, shipSection);

        PonderSceneHelper.fillFluidTank(scene, util.grid().at(4, 2, 2));
        PonderSceneHelper.fillFluidTank(scene, util.grid().at(4, 2, 6));
        // The pumps at 6,2,2 and 6,2,6 run at 64 RPM, and their pipe changes spread, so the drives
        // have fluid before the pushes.
        scene.world().setKineticSpeed(util.select().position(6, 2, 2).add(util.select().position(6, 2, 6)), 64f);
        scene.world().propagatePipeChange(util.grid().at(6, 2, 2));
        scene.world().propagatePipeChange(util.grid().at(6, 2, 6));
        scene.idle(20);

        var seat = new Vec3(2.5, 3.265, 4.5);
        var pilot = new PonderPlayerElement(seat, 90f).baby().seated();
        builder.addInstruction(new CreatePonderPlayerInstruction(pilot));
        builder.addInstruction(new PlayerSectionLockInstruction(pilot, shipSection, seat, 90f,
                new Vec3(4.5, 2.5, 4.5), 2400));
        scene.idle(10);

        scene.overlay().showText(90)
                .text("On a ship, the Phase Sticker can lock it in place, even in midair")
                .attachKeyFrame()
                .pointAt(surface)
                .placeNearTarget();
        scene.idle(100);

        // Pulse on: the pad extends, the frame opens around the ship, and the
        // cruise stops.
        scene.overlay().showText(50)
                .text("When it gets a redstone pulse...")
                .attachKeyFrame()
                .pointAt(stickerFace)
                .placeNearTarget();
        scene.idle(30);
        PonderSceneHelper.pressPulseButton(scene, stickerButton, stickerFace);
        // A final phase of 0 stops the cruise at once, and the frame is drawn in jade.
        lockPhaseStickers(builder, scene, cruise, frame, padBox, shipLocked, jade, 0, sticker);
        scene.idle(10);
        releaseButton(scene, stickerButton);
        scene.idle(15);

        scene.overlay().showText(90)
                .text("...its pad pushes out and the ship stops right where it is")
                .attachKeyFrame()
                .pointAt(surface)
                .placeNearTarget();
        scene.idle(100);

        // The drives push against the lock, and the ship does not move.
        pushAgainstLockedShip(builder, scene, util, driveButton, buttonFace, groundSection, arrowBase, jade, 1.4, 0);
        // In the call above, the hold equals the 1.4 push and the slide is 0, so the ship does not
        // move.
        scene.idle(5);

        scene.overlay().showText(100)
                .text("Nothing can move a locked ship, not even its own thrusters")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(util.grid().at(7, 2, 2), Direction.UP))
                .placeNearTarget();
        scene.idle(110);

        scene.overlay().showText(110)
                .text("The Rift Engine cannot jump while the ship is locked, so release it first")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(surface)
                .placeNearTarget();
        scene.idle(120);

        // Second pulse: retract, release.
        PonderSceneHelper.pressPulseButton(scene, stickerButton, stickerFace);
        releasePhaseStickers(builder, scene, cruise, frame, padBox, sticker);
        scene.idle(10);
        releaseButton(scene, stickerButton);
        scene.idle(10);

        scene.overlay().showText(110)
                .text("Another pulse releases the ship. Keeping it locked costs no rotation and no fuel")
                .attachKeyFrame()
                .pointAt(surface)
                .placeNearTarget();
        scene.idle(120);

        // Cargo comes aboard, still with one sticker.
        scene.world().showSectionAndMerge(freight, Direction.DOWN, shipSection);
        scene.idle(20);
        PonderSceneHelper.pressPulseButton(scene, stickerButton, stickerFace);
        // A phase of 0.35 leaves the cruise running at 35 percent, eased in over 15 ticks. The red
        // frame marks a lock that cannot hold.
        lockPhaseStickers(builder, scene, cruise, frame, padBox, shipLocked, red, 0.35, sticker);
        scene.idle(10);
        releaseButton(scene, stickerButton);
        scene.idle(15);

        // The drives push again; this time the ship slides a little.
        pushAgainstLockedShip(builder, scene, util, driveButton, buttonFace, groundSection, arrowBase, red, 0.7, 1.2);
        // In the call above, the hold is 0.7 against the 1.4 push, and the clouds slide 1.2
        // blocks.
        scene.idle(5);
        scene.overlay().showText(120)
                .text("A Phase Sticker can only hold so much weight. A heavier ship just slows down")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(util.vector().topOf(util.grid().at(5, 3, 3)))
                .placeNearTarget();
        scene.idle(130);

        // Release, then add a second sticker: together they hold the heavier ship.
        PonderSceneHelper.pressPulseButton(scene, stickerButton, stickerFace);
        // Only the first sticker is retracted, since the second has not joined the ship yet.
        releasePhaseStickers(builder, scene, cruise, frame, padBox, sticker);
        scene.idle(10);
        releaseButton(scene, stickerButton);
        scene.idle(10);

        // The second sticker joins the ship section only now, so the earlier locks extended just
        // one pad.
        scene.world().showSectionAndMerge(util.select().position(sticker2), Direction.DOWN, shipSection);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("For a heavier ship, add more Phase Stickers...")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(sticker2, Direction.UP))
                .placeNearTarget();
        scene.idle(40);

        PonderSceneHelper.pressPulseButton(scene, stickerButton, stickerFace);
        // Both pads are passed, so both extend. The lock returns to a full stop in jade.
        lockPhaseStickers(builder, scene, cruise, frame, padBox, shipLocked, jade, 0, sticker, sticker2);
        scene.idle(10);
        releaseButton(scene, stickerButton);
        scene.idle(10);

        // The hold again equals the push at 1.4, with no slide, so the two stickers hold the
        // loaded ship.
        pushAgainstLockedShip(builder, scene, util, driveButton, buttonFace, groundSection, arrowBase, jade, 1.4, 0);
        scene.idle(5);
        scene.overlay().showText(90)
                .text("...together they hold it in place")
                .attachKeyFrame()
                .pointAt(surface)
                .placeNearTarget();
        scene.idle(100);

        scene.markAsFinished();
    }

    /** Extends the given pads, opens the frame around the ship and eases the cruise to {@code finalPhase}. */
    private static void lockPhaseStickers(SceneBuilder builder,
                                          CreateSceneBuilder scene, CruiseInstruction.Cruise cruise,
                                          FrameInstruction.Frame frame,
                                          AABB padBox,
                                          AABB shipLocked, int shade,
                                          double finalPhase, BlockPos... pads) {
        // Each given pad is extended first. With no pads passed, the loop does nothing and the
        // frame still opens.
        for (BlockPos p : pads) {
            scene.world().modifyBlock(p, state -> state.setValue(PhaseStickerBlock.EXTENDED, true), false);
        }
        // The frame opens from padBox to shipLocked over 10 ticks.
        builder.addInstruction(frame.open(padBox, shipLocked, shade, 10));
        // A full stop is instant; a slowed cruise eases in.
        builder.addInstruction(cruise.to(finalPhase, finalPhase == 0 ? 0 : 15));
    }

    /** Pads back in; the frame closes and the cruise eases back to full speed. */
    private static void releasePhaseStickers(SceneBuilder builder,
                                             CreateSceneBuilder scene, CruiseInstruction.Cruise cruise,
                                             FrameInstruction.Frame frame, AABB padBox,
                                             BlockPos... pads) {
        // Pass the same pads that were extended, or some stay out after the release.
        for (BlockPos p : pads) {
            scene.world().modifyBlock(p, state -> state.setValue(PhaseStickerBlock.EXTENDED, false), false);
        }
        // The frame shrinks back to padBox over 8 ticks.
        builder.addInstruction(frame.close(padBox, 8));
        // The cruise always returns to 1 over 30 ticks, whatever phase the lock left it at.
        builder.addInstruction(cruise.to(1, 30));
    }

    /**
     * Fires both drives against the locked ship: a white arrow for their push, an
     * arrow in {@code shade} of length {@code hold} for what the lock holds back,
     * and, if {@code slide} is above zero, the clouds moving by that much as the
     * ship slides.
     */
    private static void pushAgainstLockedShip(SceneBuilder builder,
                                              CreateSceneBuilder scene, SceneBuildingUtil util,
                                              BlockPos driveButton,
                                              Vec3 buttonFace,
                                              ElementLink<WorldSectionElement> groundSection,
                                              Vec3 arrowBase, int shade,
                                              double hold, double slide) {
        // The drive button is pressed, then both stern drives fire in the same tick.
        PonderSceneHelper.pressPulseButton(scene, driveButton, buttonFace);
        // These fixed positions match the engines and nozzles of this ship layout: x 7, rows z 2
        // and z 6, with nozzles at x 8.05.
        firePulseDrive(builder, scene, util.grid().at(7, 2, 2), new Vec3(8.05, 2.5, 2.5));
        firePulseDrive(builder, scene, util.grid().at(7, 2, 6), new Vec3(8.05, 2.5, 6.5));
        // The drives' push.
        builder.addInstruction(new ForceArrowInstruction(
                new ForceArrowInstruction.Arrow(arrowBase, new Vec3(-1, 0, 0), PonderPalette.WHITE.getColor()),
                0, 1.4, 8, 70));
        // What the lock holds back.
        builder.addInstruction(new ForceArrowInstruction(
                new ForceArrowInstruction.Arrow(arrowBase, new Vec3(1, 0, 0), shade),
                0, hold, 8, 70));
        // A slide of zero or less skips the move. A 1.4 hold against the 1.4 push shows no motion,
        // while a 0.7 hold with a slide of 1.2 moves the clouds 1.2 blocks over 25 ticks.
        if (slide > 0) {
            // A ship too heavy for the lock slides a short way.
            builder.addInstruction(new EasedSectionInstruction(groundSection, new Vec3(slide, 0, 0), 25,
                    PonderEase.easeOut()));
        }
        // The press stays visible for 10 ticks before the button is released.
        scene.idle(10);
        releaseButton(scene, driveButton);
    }

    /**
     * This undoes the powered state a press leaves on the button. Each press in these scenes is
     * followed by this after a short idle.
     */
    private static void releaseButton(CreateSceneBuilder scene, BlockPos button) {
        // The trailing false asks for no particles as the button pops back out.
        scene.world().modifyBlock(button, state -> state.setValue(BlockStateProperties.POWERED, false), false);
    }
}
