/*
 * Builds two tutorial scenes for the ponder system. The first shows stabilized phase fluid being
 * lit, smoking and hardening into jelly, first as one block, then through adjacent heat, then as a
 * pool that hardens layer by layer while its flowing edge drains, and finally a player bouncing on
 * it. The second drops two ships and compares how high they bounce. The private helpers each queue
 * their instructions at the builder's current time, so every call must come after the idle that
 * should precede it. Effects reuse the gameplay emitters through the spray and emitter adapters in
 * PonderSceneHelper.
 */
package com.syneza.create_riftborne.ponder.scenes;

import com.syneza.create_riftborne.content.phase_fluid.PhaseCrystallizer;
import com.syneza.create_riftborne.content.phase_fluid.PhaseIgnitionEvents;
import com.syneza.create_riftborne.content.phase_fluid.PhaseJellyBlock;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.ponder.PonderEase;
import com.syneza.create_riftborne.ponder.element.PonderPlayerElement;
import com.syneza.create_riftborne.ponder.instruction.BounceInstruction;
import com.syneza.create_riftborne.ponder.instruction.CreatePonderPlayerInstruction;
import com.syneza.create_riftborne.ponder.instruction.EasedSectionInstruction;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.instruction.RotateSceneInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Ponder scenes for Phase Jelly: a {@code phase_jelly} tutorial covering crystallization
 * and bounciness, and a {@code phase_jelly_ships} scene showing the ship bounce.
 */
public final class PhaseJellyScenes {

    private PhaseJellyScenes() {
    }

    public static void phaseJelly(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("phase_jelly", "Crystallizing Phase Jelly");
        scene.configureBasePlate(0, 0, 5);
        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(10);

        BlockState fluid = RiftborneBlocks.STABILIZED_PHASE_FLUID_BLOCK.get().defaultBlockState();
        BlockPos single = util.grid().at(2, 1, 2);
        // The 0.875 height offset matches the one lightPhaseFluid uses, so the text and the
        // flint-and-steel cue point at the same spot on top of the fluid.
        Vec3 singleTop = new Vec3(2.5, 1.875, 2.5);

        // --- Crystallizability: stabilized Phase Fluid crystallizes once it is lit. ---
        // Show a single block crystallizing first.
        ElementLink<WorldSectionElement> singleLink =
                scene.world().showIndependentSection(util.select().position(single), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("Stabilized Phase Fluid can be crystallized into Phase Jelly")
                .attachKeyFrame()
                .pointAt(singleTop).placeNearTarget();
        scene.idle(90);
        scene.overlay().showText(60)
                .text("This needs heat. Light it with Flint and Steel...")
                .attachKeyFrame()
                .pointAt(singleTop).placeNearTarget();
        scene.idle(20);
        // Lighting takes 10 ticks of cue before the flames and smoke start, so the 60-tick idle
        // that follows is the visible smoking time before the block hardens.
        lightPhaseFluid(scene, single);
        scene.idle(60);
        hardenPhaseFluid(scene, single);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("...it smokes for a few seconds, then hardens")
                .attachKeyFrame()
                .pointAt(singleTop).placeNearTarget();
        scene.idle(90);
        // The single block is hidden before it is reset to fluid, so the swap from jelly back to
        // fluid is never seen on screen.
        scene.world().hideIndependentSection(singleLink, Direction.UP);
        scene.idle(15);
        // Reset the source so the heat scene below shows the fluid hardening a second time.
        scene.world().setBlock(single, fluid, false);

        // --- Heat sources: a heat source next to the fluid starts it too. ---
        BlockPos[] heated =
                {util.grid().at(0, 1, 2), single, util.grid().at(4, 1, 2)};
        BlockPos torch = util.grid().at(4, 1, 3);
        ElementLink<WorldSectionElement> heatLink =
                scene.world().showIndependentSection(util.select().fromTo(0, 1, 2, 4, 1, 3), Direction.DOWN);
        // Running the torch's own animate tick makes the torch flicker like a placed torch for the
        // rest of the heat section.
        scene.effects().emitParticles(Vec3.atCenterOf(torch), PonderSceneHelper.animateTickEmitter(torch), 0.08f, 130);
        scene.idle(10);
        // All three heated positions start smoking together, and they harden in the same tick
        // after the 60-tick idle below.
        phaseTransformSmoke(scene, heated);
        scene.overlay().showText(90)
                .text("A heat source next to it starts it too, like magma, fire or a torch")
                .attachKeyFrame()
                .pointAt(util.vector().topOf(util.grid().at(2, 1, 3))).placeNearTarget();
        scene.idle(60);
        for (BlockPos pos : heated) {
            hardenPhaseFluid(scene, pos);
        }
        scene.idle(50);
        scene.world().hideIndependentSection(heatLink, Direction.UP);
        scene.idle(15);

        BlockPos corner = util.grid().at(4, 1, 4);
        // Fill the pool with source blocks, grouped into diagonal layers counted from the corner.
        List<List<BlockPos>> layers = new ArrayList<>();
        for (int x = 0; x < 5; x++) {
            for (int z = 2; z < 5; z++) {
                BlockPos pos = util.grid().at(x, 1, z);
                scene.world().setBlock(pos, fluid, false);
                // The layer index is the distance from the corner at (4,1,4) summed over x and z.
                // For example, (4,1,4) gives 0, (3,1,4) gives 1 and (0,1,2) gives 4+2=6. Every
                // index from 0 to 6 is filled, so no layer is ever empty.
                int layer = (4 - x) + (4 - z);
                // The list grows until the index exists, because positions do not arrive in layer
                // order.
                while (layers.size() <= layer) {
                    layers.add(new ArrayList<>());
                }
                layers.get(layer).add(pos);
            }
        }
        // Flowing fluid spilling out in front of the pool.
        List<BlockPos> spill =
                List.of(util.grid().at(1, 1, 1), util.grid().at(2, 1, 1), util.grid().at(3, 1, 1), util.grid().at(2, 1, 0));
        for (BlockPos pos : spill) {
            scene.world().setBlock(pos,
                    fluid.setValue(LiquidBlock.LEVEL, pos.getZ() == 1 ? 2 : 4), false);
        }

        // The pool appears layer by layer, sweeping diagonally from the corner.
        ElementLink<WorldSectionElement> pool = null;
        for (List<BlockPos> layer : layers) {
            // Each selection starts from the layer's first position and then adds every position
            // in the layer, so the whole diagonal drops in at once.
            Selection pour = util.select().position(layer.get(0));
            for (BlockPos pos : layer) {
                pour = pour.add(util.select().position(pos));
            }
            if (pool == null) {
                pool = scene.world().showIndependentSection(pour, Direction.DOWN);
            } else {
                scene.world().showSectionAndMerge(pour, Direction.DOWN, pool);
            }
            // With 7 layers and 3 ticks per layer, the pour sweep takes about 21 ticks.
            scene.idle(3);
        }
        Selection spilled =
                util.select().fromTo(1, 1, 1, 3, 1, 1).add(util.select().position(2, 1, 0));
        scene.world().showSectionAndMerge(spilled, Direction.DOWN, pool);
        scene.idle(20);

        Vec3 cornerTop = new Vec3(4.5, 1.875, 4.5);
        scene.overlay().showText(60)
                .text("Once the reaction has started...")
                .attachKeyFrame()
                .pointAt(cornerTop).placeNearTarget();
        scene.idle(20);
        // Only the corner block is lit. The hardening loop below walks the same layers in the same
        // order, so the reaction visibly spreads outward from the lit corner.
        lightPhaseFluid(scene, corner);
        scene.idle(60);
        // The transmutation spreads through all connected fluid, diagonal layer
        // by diagonal layer.
        for (List<BlockPos> layer : layers) {
            for (BlockPos pos : layer) {
                hardenPhaseFluid(scene, pos);
            }
            scene.idle(3);
        }
        scene.idle(10);
        scene.overlay().showText(70)
                .text("...it spreads through all connected fluid")
                .attachKeyFrame()
                .pointAt(new Vec3(2.5, 2.0, 3.5)).placeNearTarget();
        scene.idle(80);

        // The flowing spill drains away step by step.
        scene.overlay().showText(100)
                .text("Only source blocks turn into jelly. Flowing fluid drains away")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(new Vec3(2.5, 1.5, 1.5)).placeNearTarget();
        // Level takes the values 4, 6 and 8, with 15 ticks between steps. At z 1 the level goes 4,
        // 6 and then air, because 8 or more becomes air. The block at z 0 gets 2 extra, so it goes
        // 6, then air, then stays air. The far end of the spill drains first.
        for (int level = 4; level <= 8; level += 2) {
            scene.idle(15);
            for (BlockPos pos : spill) {
                int next = level + (pos.getZ() == 1 ? 0 : 2);
                scene.world().setBlock(pos, next >= 8 ? Blocks.AIR.defaultBlockState() : fluid.setValue(LiquidBlock.LEVEL, next), false);
            }
        }
        scene.idle(70);

        // --- Bounciness: drop a player onto it to show how it throws them back. ---
        Vec3 onJelly = new Vec3(2.5, 2.0, 3.0);
        // The player is created 2.5 blocks above the jelly top and falls that distance as the
        // start of the bounce.
        double drop = 2.5;
        PonderPlayerElement player =
                new PonderPlayerElement(onJelly.add(0, drop, 0), 180);
        builder.addInstruction(new CreatePonderPlayerInstruction(player));
        scene.idle(10);
        scene.overlay().showText(90)
                .text("Players bounce on it twice as high as on a Slime Block")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(onJelly).placeNearTarget();
        bouncePlayer(builder, scene, player, onJelly, drop);

        scene.idle(50);
        scene.markAsFinished();
    }

    /** Moves the player along the computed bounce heights, one step per tick. */
    private static void bouncePlayer(SceneBuilder builder, CreateSceneBuilder scene, PonderPlayerElement player,
                                     Vec3 feet, double drop) {
        // The jelly's first-bounce value is scaled by 0.8 before it is passed on, and the same 0.8
        // is also given as a separate argument to heights.
        double first = 0.8 * PhaseJellyBlock.FIRST_BOUNCE;
        double[] heights = BounceInstruction.heights(drop, first, 0.8, 0.08, 4, 70);
        // Index 0 is skipped. Each remaining height becomes one moveTo followed by one tick of
        // idle, so the bounce lasts as many ticks as the array has entries after the first.
        for (int i = 1; i < heights.length; i++) {
            // Every step is a fresh Vec3 captured by its own lambda, so each instruction moves the
            // player to its own height rather than to the last one.
            Vec3 step = feet.add(0, heights[i], 0);
            builder.addInstruction(PonderInstruction.simple(s -> player.moveTo(step)));
            scene.idle(1);
        }
    }

    /** Ignites a crystallizable-fluid position with flint and steel, like a player would. */
    private static void lightPhaseFluid(CreateSceneBuilder scene, BlockPos pos) {
        Vec3 top = new Vec3(pos.getX() + 0.5, pos.getY() + 0.875, pos.getZ() + 0.5);
        // The flint-and-steel hint shows for 30 ticks. The flames start 10 ticks in, while the
        // hint is still showing.
        scene.overlay().showControls(top, Pointing.DOWN, 30).rightClick().withItem(new ItemStack(Items.FLINT_AND_STEEL));
        scene.idle(10);
        // The emitter runs a single cycle, so the ignition flames fire once. The lambda ignores
        // the emitter's coordinates and uses the position the gameplay code derives from the
        // block.
        scene.effects().emitParticles(top, (w, x, y, z) -> PhaseIgnitionEvents.emitIgnitionFlames(pos, PonderSceneHelper.ponderSpray(w)), 1, 1);
        phaseTransformSmoke(scene, pos);
    }

    /** The phase-transform smoke, emitted like a phase-fluid block would emit it. */
    private static void phaseTransformSmoke(CreateSceneBuilder scene, BlockPos... sources) {
        for (BlockPos pos : sources) {
            scene.effects().emitParticles(Vec3.atCenterOf(pos),
                    (w, x, y, z) -> PhaseCrystallizer.emitTransformSmoke(pos, PonderSceneHelper.ponderSpray(w)), 0.3f, 60);
        }
    }

    /** Hardens one crystallizable fluid position into Phase Jelly. */
    private static void hardenPhaseFluid(CreateSceneBuilder scene, BlockPos pos) {
        // Passing false to setBlock suppresses the default block particles, so only the harden
        // burst on the next line marks the change.
        scene.world().setBlock(pos, RiftborneBlocks.PHASE_JELLY.get().defaultBlockState(), false);
        scene.effects().emitParticles(Vec3.atCenterOf(pos), (w, x, y, z) -> PhaseCrystallizer.emitHardenBurst(pos, PonderSceneHelper.ponderSpray(w)), 1, 1);
    }

    public static void phaseJellyShips(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("phase_jelly_ships", "Bouncing ships off Phase Jelly");
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(0.85f);
        // Showing layers 0 to 1 brings in the floor, with the two landing pads on the same plate.
        // The ships are shown separately so they can be moved.
        scene.world().showSection(util.select().fromTo(0, 0, 0, 6, 1, 6), Direction.UP);
        scene.idle(10);

        // The same gravity is handed to all four bounce instructions, so the two ships fall at the
        // same rate and differ only in the third argument.
        double gravity = 0.025;
        ElementLink<WorldSectionElement> jellyShip =
                scene.world().showIndependentSection(util.select().fromTo(0, 4, 3, 2, 5, 3), Direction.DOWN);
        ElementLink<WorldSectionElement> slimeShip =
                scene.world().showIndependentSection(util.select().fromTo(4, 4, 3, 6, 5, 3), Direction.DOWN);
        scene.idle(20);
        builder.addInstruction(new RotateSceneInstruction(25, 20, true));
        scene.idle(25);
        scene.overlay().showText(50)
                .text("When a ship falls onto Phase Jelly...")
                .attachKeyFrame()
                .pointAt(util.vector().topOf(util.grid().at(1, 0, 3))).placeNearTarget();
        scene.idle(30);
        // Both ships get identical arguments except 0.9 against 0.5. The 30 plus 140 ticks of idle
        // that follow outlast the 160 passed here.
        builder.addInstruction(new BounceInstruction(jellyShip, 3, 0.9, gravity, 6, 160));
        builder.addInstruction(new BounceInstruction(slimeShip, 3, 0.5, gravity, 6, 160));
        scene.idle(30);
        scene.overlay().showText(110)
                .text("...it bounces back much higher than off a Slime Block")
                .attachKeyFrame()
                .pointAt(util.vector().topOf(util.grid().at(1, 0, 3))).placeNearTarget();
        scene.idle(140);

        // Reset: grass replaces the floor under the second ship, the ships are carried back up.
        scene.world().setBlocks(util.select().fromTo(4, 0, 2, 6, 0, 4), Blocks.GRASS_BLOCK.defaultBlockState(), true);
        scene.idle(10);
        // The slime ship is raised one block more than the jelly ship, 4 against 3, over the same
        // 25 ticks.
        builder.addInstruction(new EasedSectionInstruction(jellyShip, new Vec3(0, 3, 0), 25, PonderEase.smooth()));
        builder.addInstruction(new EasedSectionInstruction(slimeShip, new Vec3(0, 4, 0), 25, PonderEase.smooth()));
        scene.idle(30);
        // Blocks added to the second ship, part of the same section: they bounce along.
        scene.world().showSectionAndMerge(util.select().fromTo(4, 3, 3, 6, 3, 3), Direction.DOWN, slimeShip);
        scene.idle(20);

        scene.overlay().showText(50)
                .text("With Phase Jelly on the ship...")
                .attachKeyFrame()
                .pointAt(new Vec3(5.5, 4.5, 3.0)).placeNearTarget();
        scene.idle(30);
        builder.addInstruction(new BounceInstruction(jellyShip, 3, 0.9, gravity, 6, 160));
        // This time both ships use 0.9, matching the jelly ship, which is what the following text
        // claims.
        builder.addInstruction(new BounceInstruction(slimeShip, 3, 0.9, gravity, 6, 160));
        scene.idle(30);
        scene.overlay().showText(110)
                .text("...it bounces just as well off any block")
                .attachKeyFrame()
                .pointAt(util.vector().topOf(util.grid().at(5, 0, 3))).placeNearTarget();
        scene.idle(140);

        // Rotate the view back.
        builder.addInstruction(new RotateSceneInstruction(-25, -20, true));
        scene.idle(20);
        scene.overlay().showText(100)
                .text("On a ship, Phase Jelly weighs as little as wool")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(new Vec3(5.5, 1.5, 3.0)).placeNearTarget();
        scene.idle(110);
        scene.markAsFinished();
    }
}
