/*
 * Builds the Ponder tutorial scene for the tether winch, one timed instruction after another. It
 * shows the base plate, then the winch and its shaft, then the tank and the block beside it, spins
 * them and narrates each feature with keyframed text. Custom instructions add a player element and
 * a rope tied to it. flyPlayer moves the player between waypoints. The shared `at` array holds the
 * player's last position, so each flight starts where the previous one ended and later text can
 * point just above the player. Scene time is the sum of the idle calls, so each text's duration
 * has to be matched by the idles after it.
 */
package com.syneza.create_riftborne.ponder.scenes;

import com.syneza.create_riftborne.content.tether_winch.TetherRopeRenderer;
import com.syneza.create_riftborne.ponder.element.PonderPlayerElement;
import com.syneza.create_riftborne.ponder.element.TetherRopeElement;
import com.syneza.create_riftborne.ponder.instruction.CreatePonderPlayerInstruction;
import com.syneza.create_riftborne.ponder.instruction.CreateTetherRopeInstruction;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class TetherWinchScenes {

    private TetherWinchScenes() {}

    /**
     * Instructions play in the order they are added. Each text is followed by an idle slightly
     * longer than its duration, for example showText(80) then idle(90), which leaves a 10-tick gap
     * before the next keyframe.
     */
    public static void tetherWinch(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("tether_winch", "Flying with the Tether Winch");
        scene.configureBasePlate(0, 0, 5);
        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(5);

        BlockPos winchPos = util.grid().at(2, 1, 2);
        BlockPos shaftPos = util.grid().at(3, 1, 2);
        BlockPos tankPos = util.grid().at(0, 1, 2);

        // Winch and shaft are grouped so they appear and spin together. The same selection is
        // reused later to raise the speed to 256.
        Selection drive = util.select().position(winchPos).add(util.select().position(shaftPos));
        scene.world().showSection(drive, Direction.DOWN);
        scene.world().setKineticSpeed(drive, 32);
        scene.idle(10);

        scene.overlay().showText(80)
                .text("The Tether Winch lets you fly freely around it")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(winchPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(90);
        scene.overlay().showText(100)
                .text("It takes rotation from the back and needs at least 32 RPM")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(shaftPos, Direction.NORTH))
                .placeNearTarget();
        scene.idle(110);

        // The range covers x=0 and x=1 on row z=2, so the tank and the block next to it appear
        // together. Only x=1 is given a speed, at 32.
        scene.world().showSection(util.select().fromTo(0, 1, 2, 1, 1, 2), Direction.DOWN);
        PonderSceneHelper.fillFluidTank(scene, tankPos);
        scene.world().setKineticSpeed(util.select().position(1, 1, 2), 32);
        scene.overlay().showText(100)
                .text("It also needs Stabilized Phase Fluid, which it uses up while you fly")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(tankPos, Direction.UP))
                .placeNearTarget();
        scene.idle(110);

        // x 2.5 lines the player up with the winch column, and z 0.7 puts them in front of the
        // winch's north face. feetY 1.0 is the top of the base plate.
        final double startX = 2.5;
        final double startZ = 0.7;
        final double feetY = 1.0;

        // Must start equal to the player's spawn position, or the first glide would jump from a
        // different point.
        double[] at = {startX, feetY, startZ};

        PonderPlayerElement player = new PonderPlayerElement(
                new Vec3(startX, feetY, startZ), 180.0F);
        builder.addInstruction(new CreatePonderPlayerInstruction(player));
        scene.idle(5);

        scene.overlay().showControls(util.vector().blockSurface(winchPos, Direction.NORTH), Pointing.DOWN, 40)
                .rightClick();
        scene.overlay().showText(90)
                .text("Right-click the winch with an empty hand to attach yourself")
                .attachKeyFrame()
                .pointAt(new Vec3(startX, feetY + 1, startZ))
                .placeNearTarget();
        scene.idle(100);

        // The rope is added only after the attach prompt, so it appears at the moment the player
        // clips on. It runs from the winch centre to the player element.
        TetherRopeElement tetherRope = new TetherRopeElement(
                Vec3.atCenterOf(winchPos), player, 0.35, TetherRopeRenderer.NO_TINT);
        builder.addInstruction(new CreateTetherRopeInstruction(tetherRope));

        // Lifts the player from y 1.0 to 2.4 over 14 ticks, which is 0.1 blocks per tick.
        flyPlayer(builder, scene, player, at, new double[]{2.5, 2.4, 0.7}, 14);
        scene.overlay().showText(110)
                .text("You can fly anywhere within its reach. At the edge it pulls you back")
                .attachKeyFrame()
                .pointAt(new Vec3(2.5, 3.0, 2.5))
                .placeNearTarget();
        // The waypoints are chained, and each flight starts from the previous one's end because
        // flyPlayer updates `at`. Four flights of 12 ticks take 48 ticks.
        double[][] swoop = {
                {1.6, 2.6, 0.8},
                {1.0, 2.8, 1.6},
                {1.5, 2.6, 0.6},
                {2.3, 2.5, 0.5}
        };
        for (double[] waypoint : swoop) {
            flyPlayer(builder, scene, player, at, waypoint, 12);
        }

        // 48 ticks of swoop plus 72 of idle make 120, so the 110-tick text above ends before the
        // next keyframe.
        scene.idle(72);
        // Raising the existing drive to 256 RPM matches the reach figure given in the text.
        scene.world().setKineticSpeed(drive, 256);
        scene.overlay().showText(120)
                .text("The faster it spins, the faster you fly and the farther you can go. It reaches 10 blocks at 32 RPM and 20 blocks at 256 RPM")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(winchPos, Direction.NORTH))
                .placeNearTarget();
        // Circles the plate corners at a greater height. Five flights of 18 ticks plus the 40-tick
        // idle make 130 ticks, outlasting the 120-tick text.
        double[][] bigAirborne = {
                {0.4, 3.4, 0.4},
                {4.3, 3.8, 0.5},
                {4.5, 3.2, 3.9},
                {0.6, 3.5, 4.3},
                {0.8, 3.6, 0.7}
        };
        for (double[] waypoint : bigAirborne) {
            flyPlayer(builder, scene, player, at, waypoint, 18);
        }

        scene.idle(40);
        // `at` is read while the scene is being built, so this points at the last waypoint (0.8,
        // 3.6, 0.7). The +0.9 places the arrow near the player's upper body.
        scene.overlay().showText(120)
                .text("By default, Left Alt detaches you, even in mid-air. You take no fall damage for a few seconds after")
                .attachKeyFrame()
                .pointAt(new Vec3(at[0], at[1] + 0.9, at[2]))
                .placeNearTarget();
        scene.idle(130);
        scene.overlay().showText(130)
                .text("While attached, a bar on your screen shows the reach. The top arrow marks how much cable is out, the bottom one how far away you are")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(new Vec3(at[0], at[1] + 0.9, at[2]))
                .placeNearTarget();
        scene.idle(140);
        scene.overlay().showText(130)
                .text("Flying builds up phase blight, shown as blue hearts. Too much of it causes nausea and slowness")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(new Vec3(at[0], at[1] + 0.9, at[2]))
                .placeNearTarget();
        scene.idle(140);
        scene.overlay().showText(130)
                .text("At high levels it also teleports you short distances at random. It slowly goes away once you stop flying")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(new Vec3(at[0], at[1] + 0.9, at[2]))
                .placeNearTarget();
        scene.idle(140);
        scene.overlay().showText(110)
                .text("Eat Phasing Stew to lower your phase blight and stop the nausea and slowness right away")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(new Vec3(at[0], at[1] + 0.9, at[2]))
                .placeNearTarget();
        scene.idle(120);

        scene.overlay().showText(40)
                .text("When it runs out of fluid or rotation...")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(new Vec3(at[0], at[1] + 0.5, at[2]))
                .placeNearTarget();
        scene.idle(30);

        // Keeps the current x and z and drops only to feetY. Forty ticks, slower than the other
        // flights, give the slow descent the next text describes.
        double[] ground = {at[0], feetY, at[2]};
        flyPlayer(builder, scene, player, at, ground, 40);
        scene.overlay().showText(110)
                .text("...you float down slowly without fall damage. If you get past its full reach, the cable snaps")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(new Vec3(at[0], at[1] + 0.5, at[2]))
                .placeNearTarget();
        scene.idle(120);

        scene.markAsFinished();
    }

    /** Glides the player smoothly from {@code at} to {@code to}, one step per tick, then stores {@code to} in {@code at}. */
    private static void flyPlayer(SceneBuilder builder, CreateSceneBuilder scene,
                                  PonderPlayerElement player, double[] at, double[] to, int ticks) {
        // The start is copied before the loop because `at` is overwritten at the end.
        double fromX = at[0];
        double fromY = at[1];
        double fromZ = at[2];
        // Starting at i=1 makes the first move one fraction along and the last land exactly on
        // `to` (t=1). Example: from y 1.0 to 2.4 over 14 ticks, the first step is y 1.1. With
        // ticks 0 no move is queued, but `at` still changes.
        for (int i = 1; i <= ticks; i++) {
            double t = i / (double) ticks;
            Vec3 step = new Vec3(
                    fromX + (to[0] - fromX) * t,
                    fromY + (to[1] - fromY) * t,
                    fromZ + (to[2] - fromZ) * t);
            // Each step is a new effectively final Vec3 captured by its own lambda. The move
            // happens when the scene plays, not while it is being built.
            builder.addInstruction(PonderInstruction.simple(s -> player.moveTo(step)));
            scene.idle(1);
        }
        at[0] = to[0];
        at[1] = to[1];
        at[2] = to[2];
    }
}
