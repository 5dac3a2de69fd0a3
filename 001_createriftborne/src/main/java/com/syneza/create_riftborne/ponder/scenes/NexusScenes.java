/*
 * Scripts three Ponder tutorial scenes for the A.P.E.X. Nexus: building it, feeding Genesis and
 * the production boost, then Ascension and conversion. Each scene method is a timeline: sections,
 * overlays and world edits are queued in order, and `idle` calls set how many ticks pass between
 * them. The scenes fake the Nexus's state by writing meter, charge and link values into its block
 * entity NBT through the shared helpers below, and never let it run on its own. Item feeding and
 * mob eating are worked out ahead of time, one tick at a time, by `feedNexus` and
 * `floatIntoNexus`. They queue a move per tick and then discard the entity and pulse the Nexus on
 * the tick it reaches the ball.
 */
package com.syneza.create_riftborne.ponder.scenes;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.apex.nexus.ApexNexusBlockEntity;
import com.syneza.create_riftborne.content.apex.nexus.AscensionEvents;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.ponder.PonderEase;
import com.syneza.create_riftborne.ponder.element.GhostSectionElement;
import com.syneza.create_riftborne.ponder.instruction.ShowGhostSectionInstruction;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity;
import com.simibubi.create.content.kinetics.press.PressingBehaviour;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.redstone.nixieTube.NixieTubeBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.ParticleEmitter;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.instruction.FadeOutOfSceneInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** The A.P.E.X. Nexus scenes: build, Genesis, then Ascension. */
public final class NexusScenes {

    /**
     * Only static scene builders and helpers live here, so no instance is ever needed.
     */
    private NexusScenes() {}

    /**
     * Sits on the netherite at (4, 1, 4), the middle of the 9-wide base plate used by all three
     * scenes.
     */
    private static final BlockPos NEXUS = new BlockPos(4, 2, 4);
    /**
     * Both unit positions are 40 blocks from the Nexus on the x axis and lie outside the base
     * plate. They are only stored as packed longs by `linkNexusUnits` and never shown as blocks.
     */
    private static final BlockPos NEXUS_UNIT_WEST = new BlockPos(-36, 1, 4);
    private static final BlockPos NEXUS_UNIT_EAST = new BlockPos(44, 1, 4);

    /**
     * Ball centre: the bottom centre of the Nexus block (4.5, 2, 4.5) raised 4.5 gives (4.5, 6.5,
     * 4.5). Flights, stares and drains all aim here.
     */
    private static final Vec3 NEXUS_BALL = Vec3.atBottomCenterOf(NEXUS).add(0, 4.5, 0);
    /**
     * Lies 0.4 below the ball at (4.5, 6.1, 4.5). It is only used as the point that overlay text
     * aims at.
     */
    private static final Vec3 NEXUS_CUBE = NEXUS_BALL.subtract(0, 0.4, 0);
    // Initial motion of items popped out of the ball.
    private static final Vec3 NEXUS_POP = new Vec3(-0.06, 0.28, -0.1);
    /**
     * A fixed spot where the texts about popped results point. It is not computed from
     * `NEXUS_POP`, so moving the ball or changing the pop motion means updating this by hand.
     */
    private static final Vec3 NEXUS_LANDING = new Vec3(3.3, 1.2, 2.5);

    /**
     * Shows the base and Nexus, ghosts the missing casings, swaps them for real ones, then
     * explains linking and packing. It ends with the whole structure turned into a single package
     * item.
     */
    public static void nexusBuild(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("nexus_build", "Building the A.P.E.X. Nexus");
        // The same 9×9 plate, 0.65 scale and −3 offset are used in every scene here, so the ball
        // at y 6.5 sits the same in each view.
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(.65f);
        scene.setSceneOffsetY(-3);

        // The netherite block is the one directly under the Nexus, at (4, 1, 4).
        Selection netherite = util.select().position(NEXUS.below());
        // A 3×3 slab at y 1 minus its centre leaves exactly the eight casing positions.
        Selection casings = util.select().fromTo(3, 1, 3, 5, 1, 5).substract(netherite);
        Vec3 nexusFront = util.vector().blockSurface(NEXUS, Direction.NORTH);

        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(10);
        scene.world().showSection(netherite, Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(util.select().position(NEXUS), Direction.DOWN);
        scene.idle(10);

        // Added straight to the builder rather than through the scene helpers, because the link to
        // its element is needed later.
        ShowGhostSectionInstruction showBlueprint = new ShowGhostSectionInstruction(
            15, null,
            new GhostSectionElement(casings, 0.45f, 0.45f, 0.85f, 1f)
        );
        builder.addInstruction(showBlueprint);
        // The link must be taken after the instruction is added. Without it the fade-out further
        // down has nothing to target.
        ElementLink<WorldSectionElement> blueprint = showBlueprint.createLink(builder.getScene());

        scene.idle(30);
        scene.overlay().showText(100)
            .text("The A.P.E.X. Nexus sits on a Netherite Block with eight Noctite Casings around it. Missing blocks show up in blue")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(NEXUS.below().north(), Direction.NORTH))
            .placeNearTarget();
        scene.idle(110);

        scene.overlay().showControls(nexusFront, Pointing.DOWN, 40)
            .whileSneaking()
            .rightClick()
            .withItem(AllItems.WRENCH.asStack());
        scene.overlay().showText(90)
            .text("Sneak and right-click the Nexus with a Wrench to place them from your inventory")
            .attachKeyFrame()
            .pointAt(nexusFront)
            .placeNearTarget();
        scene.idle(35);

        // The ghost fades and the real casings drop in on the same tick, so the blueprint is
        // replaced in place.
        builder.addInstruction(new FadeOutOfSceneInstruction(10, null, blueprint));
        scene.world().showSection(casings, Direction.DOWN);
        scene.idle(70);

        scene.overlay().showText(80)
            .text("It only works in the world, never on a ship")
            .colored(PonderPalette.RED)
            .attachKeyFrame()
            .pointAt(nexusFront)
            .placeNearTarget();
        scene.idle(90);

        scene.overlay().showText(70)
            .text("Two A.P.E.X. Units running at level 9, up to 16 blocks away...")
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(NEXUS, Direction.WEST))
            .placeNearTarget();
        scene.idle(45);
        // Links only, without setting `Charge`. The later text describes the charge-up that
        // follows.
        linkNexusUnits(scene, util, false);
        scene.idle(55);

        scene.overlay().showText(150)
            .text("...link to it with cables, and it charges up its cube for ten seconds")
            .attachKeyFrame()
            .pointAt(NEXUS_CUBE)
            .placeNearTarget();
        scene.idle(170);

        scene.overlay().showControls(nexusFront, Pointing.DOWN, 40)
            .whileSneaking()
            .rightClick()
            .withItem(AllItems.CARDBOARD.asStack());
        scene.idle(7);
        scene.overlay().showText(100)
            .text("Sneak and right-click the Nexus with Cardboard to pack it and its base into a package")
            .colored(PonderPalette.BLUE)
            .attachKeyFrame()
            .pointAt(nexusFront)
            .placeNearTarget();
        scene.idle(35);
        // This 3×3×2 box covers the casings, the netherite and the Nexus, so the whole structure
        // vanishes.
        scene.world().hideSection(util.select().fromTo(3, 1, 3, 5, 2, 5), Direction.UP);
        scene.idle(10);
        // The package holds one Nexus, one netherite block and eight casings, matching the blocks
        // just hidden.
        scene.world().createItemEntity(new Vec3(4.5, 1.3, 4.5), new Vec3(0, 0.3, -0.1), PackageItem.containing(List.of(new ItemStack(RiftborneBlocks.APEX_NEXUS.get()), new ItemStack(Blocks.NETHERITE_BLOCK), new ItemStack(RiftborneBlocks.NOCTITE_CASING.get(), 8))));
        scene.idle(70);

        scene.markAsFinished();
    }

    /**
     * Shows the press boost, items feeding Genesis, the Primordium made from a Rift Ichor Chunk,
     * and the x3 overclock from a heavy core.
     */
    public static void nexusGenesis(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("nexus_genesis", "Genesis and the Nexus Boost");
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(.65f);
        scene.setSceneOffsetY(-3);

        // The press hangs two blocks above the depot. The drive row at y 3 spans x 0 to 2, so it
        // includes the press itself and gives it speed 32.
        BlockPos press = util.grid().at(2, 3, 7);
        BlockPos depot = util.grid().at(2, 1, 7);
        Selection drive = util.select().fromTo(0, 3, 7, 2, 3, 7);
        Vec3 pressFront = util.vector().blockSurface(press, Direction.NORTH);

        // Queued before anything is shown, so the Nexus appears already linked and fully charged.
        linkNexusUnits(scene, util, true);

        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(5);
        scene.world().showSection(util.select().fromTo(3, 1, 3, 5, 2, 5), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(depot), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(drive, Direction.DOWN);
        scene.world().setKineticSpeed(drive, 32);
        scene.idle(30);

        scene.overlay().showText(150)
            .text("An active Nexus doubles the output of Millstones, Crushing Wheels, Presses, Mixers and Saws up to 16 blocks away")
            .attachKeyFrame()
            .pointAt(pressFront)
            .placeNearTarget();
        scene.idle(45);

        // One ingot in, two sheets out, to show the doubled output. The heavy core section repeats
        // this with three.
        pressOnDepot(scene, press, depot, new ItemStack(Items.IRON_INGOT), AllItems.IRON_SHEET.asStack(2));
        scene.idle(70);

        Vec3 ironSpot = new Vec3(5.5, 1, 1.5);
        scene.overlay().showText(70)
            .text("Items dropped near the Nexus...")
            .attachKeyFrame()
            .pointAt(ironSpot.add(0, 0.2, 0))
            .placeNearTarget();
        // Delays of 30, 40 and 50 stagger the three flights. Their gulp strength comes from each
        // stack through the three-argument `NexusDrop` constructor.
        feedNexus(scene, List.of(
            new NexusDrop(new ItemStack(Items.IRON_BLOCK, 16), ironSpot, 30),
            new NexusDrop(new ItemStack(Items.COBBLESTONE, 32), new Vec3(3.5, 1, 1), 40),
            new NexusDrop(new ItemStack(Items.OAK_LOG, 16), new Vec3(6.5, 1, 3), 50)
        ));

        scene.overlay().showText(120)
            .text("...fly into the cube, and their weight fills Genesis. The cube grows until Genesis is full at 1,000,000 kpg")
            .attachKeyFrame()
            .pointAt(NEXUS_CUBE)
            .placeNearTarget();
        scene.idle(20);
        // Fills Mass from 0 to the config's default Genesis target over 40 ticks, one NBT write
        // per tick.
        fillNexusMeter(scene, util, "Mass", 0, RiftborneConfig.GENESIS_TARGET_MASS.getDefault(), 40);
        scene.idle(70);

        scene.overlay().showText(90)
            .text("It also eats mobs and ship blocks that touch the cube")
            .colored(PonderPalette.RED)
            .attachKeyFrame()
            .pointAt(NEXUS_CUBE)
            .placeNearTarget();
        scene.idle(100);

        Vec3 chunkSpot = new Vec3(2.5, 1, 1.5);
        scene.overlay().showText(70)
            .text("With Genesis full, a Rift Ichor Chunk dropped near it...")
            .attachKeyFrame()
            .pointAt(chunkSpot.add(0, 0.2, 0))
            .placeNearTarget();
        // An explicit gulp of 3.3 is passed here instead of the stack-derived one.
        feedNexus(scene, List.of(new NexusDrop(new ItemStack(RiftborneItems.RIFT_ICHOR_CHUNK.get()), chunkSpot, 30, 3.3f)));
        // `feedNexus` returns on the tick after the chunk is eaten. Resetting Mass and popping the
        // Primordium here makes both happen right after the gulp.
        setNexusMeter(scene, util, "Mass", 0);
        scene.world().createItemEntity(NEXUS_BALL, NEXUS_POP, new ItemStack(RiftborneItems.PRIMORDIUM.get()));

        scene.idle(30);
        scene.overlay().showText(100)
            .text("...turns into a Primordium, and Genesis starts over")
            .attachKeyFrame()
            .pointAt(NEXUS_LANDING)
            .placeNearTarget();
        scene.idle(110);

        scene.overlay().showControls(NEXUS_LANDING.add(0, 0.6, 0), Pointing.DOWN, 50)
            .whileSneaking()
            .withItem(new ItemStack(RiftborneItems.PRIMORDIUM.get()));
        scene.idle(7);
        scene.overlay().showText(100)
            .text("Hold a Primordium and sneak within 10 blocks of an active Nexus to fully restore your health and hunger")
            .colored(PonderPalette.BLUE)
            .attachKeyFrame()
            .pointAt(NEXUS_LANDING)
            .placeNearTarget();
        scene.idle(110);

        Vec3 coreSpot = new Vec3(5, 1, 1);
        scene.overlay().showText(70)
            .text("A Primordial Heavy Core dropped near it...")
            .attachKeyFrame()
            .pointAt(coreSpot.add(0, 0.2, 0))
            .placeNearTarget();
        feedNexus(scene, List.of(new NexusDrop(new ItemStack(RiftborneItems.PRIMORDIAL_HEAVY_CORE.get()), coreSpot, 30, 2.0f)));
        // Sets the end to the largest long, a time that no game tick reaches, so the overclock
        // stays on for the rest of the scene.
        scene.world().modifyBlockEntityNBT(
            util.select().position(NEXUS), ApexNexusBlockEntity.class,
            tag -> tag.putLong("OverclockEnd", Long.MAX_VALUE)
        );
        scene.idle(20);
        scene.overlay().showText(130)
            .text("...raises the boost to x3 for 30 seconds. More cores add time, up to 2 minutes")
            .attachKeyFrame()
            .pointAt(pressFront)
            .placeNearTarget();
        scene.idle(30);

        // Same input as before but three sheets, matching the x3 text.
        pressOnDepot(scene, press, depot, new ItemStack(Items.IRON_INGOT), AllItems.IRON_SHEET.asStack(3));
        scene.idle(60);

        scene.markAsFinished();
    }

    /**
     * Marks and drains a villager into the cube, fills Ascension, then runs a poppy through a
     * Nexus Conversion while a nixie tube shows the matching redstone levels.
     */
    public static void nexusAscension(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("nexus_ascension", "Ascension and Nexus Conversion");
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(.65f);
        scene.setSceneOffsetY(-3);

        // The nixie is directly north of the Nexus, at the block the final redstone text points
        // to.
        Selection nixie = util.select().position(4, 2, 3);
        Vec3 villagerFeet = new Vec3(6.5, 1, 1.5);
        float villagerHeight = EntityType.VILLAGER.getHeight();
        // The villager's middle is half its type height above the feet. It is used as the aim
        // point for text, burst and drain.
        Vec3 villagerMiddle = villagerFeet.add(0, villagerHeight / 2f, 0);

        // Starting state: linked, charged, Genesis full and nixie at 10. This matches the "10 with
        // Genesis full" level stated at the end.
        linkNexusUnits(scene, util, true);
        setNexusMeter(scene, util, "Mass", RiftborneConfig.GENESIS_TARGET_MASS.getDefault());
        setNixie(scene, nixie, 10);

        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(5);
        scene.world().showSection(util.select().fromTo(3, 1, 3, 5, 2, 5), Direction.DOWN);
        scene.idle(10);
        // The villager has no AI, so nothing but the queued edits moves or turns it. Yaw 145 is
        // set on body and head as well, so it does not turn on its own before `stareAtNexus`
        // starts.
        ElementLink<EntityElement> villager = scene.world().createEntity(level -> {
            Villager v = new Villager(EntityType.VILLAGER, level);
            v.setNoAi(true);
            v.moveTo(villagerFeet.x, villagerFeet.y, villagerFeet.z, 145, 0);
            v.setYBodyRot(145);
            v.setYHeadRot(145);
            return v;
        });
        scene.idle(30);

        scene.overlay().showText(80)
            .text("With Genesis full, right-click a mob within 24 blocks of the Nexus with a Rift Ichor Chunk to mark it...")
            .attachKeyFrame()
            .pointAt(villagerMiddle)
            .placeNearTarget();
        scene.idle(25);
        scene.overlay().showControls(villagerFeet.add(0, villagerHeight + 0.4, 0), Pointing.DOWN, 30)
            .rightClick()
            .withItem(new ItemStack(RiftborneItems.RIFT_ICHOR_CHUNK.get()));
        scene.idle(20);
        // The emitter ignores the coordinates it is handed and makes one mark burst at the
        // villager's middle.
        scene.effects().emitParticles(villagerMiddle, (w, x, y, z) -> AscensionEvents.emitMarkBurst(villagerMiddle, PonderSceneHelper.ponderSpray(w)), 1, 1);
        // The starting yaw 145 must match the spawn yaw, or the first eased tick would snap the
        // head.
        stareAtNexus(scene, villager, villagerFeet.add(0, EntityType.VILLAGER.getDimensions().eyeHeight(), 0), 145, 16);
        // The three drains add up to 20 + 120 + 100 = 240 ticks, with one soul stream every 10
        // ticks while the texts run.
        drainIntoNexus(scene, villagerMiddle, 20);

        scene.overlay().showText(110)
            .text("...it comes to the Nexus and stares at the cube while it is drained. This fills Ascension")
            .attachKeyFrame()
            .pointAt(villagerMiddle)
            .placeNearTarget();
        drainIntoNexus(scene, villagerMiddle, 120);

        scene.overlay().showText(90)
            .text("Villagers and Wandering Traders count six times as much as other mobs")
            .colored(PonderPalette.BLUE)
            .attachKeyFrame()
            .pointAt(villagerMiddle)
            .placeNearTarget();
        drainIntoNexus(scene, villagerMiddle, 100);

        scene.overlay().showText(100)
            .text("Once drained, a mob floats up into the cube and is eaten")
            .colored(PonderPalette.RED)
            .attachKeyFrame()
            .pointAt(villagerMiddle.add(0, 1, 0))
            .placeNearTarget();
        floatIntoNexus(scene, villager, villagerFeet, villagerHeight);
        scene.idle(30);

        scene.overlay().showText(70)
            .text("Mark more mobs until Ascension is full...")
            .attachKeyFrame()
            .pointAt(NEXUS_CUBE)
            .placeNearTarget();
        scene.idle(30);
        // Same linear fill as Genesis, 0 to the default Ascension target over 40 ticks. The nixie
        // then jumps to 15.
        fillNexusMeter(scene, util, "Ascension", 0, RiftborneConfig.ASCENSION_TARGET.getDefault(), 40);
        setNixie(scene, nixie, 15);
        scene.idle(20);

        scene.overlay().showText(110)
            .text("...then Rift Engine jumps within 64 blocks of the Nexus are free")
            .attachKeyFrame()
            .pointAt(NEXUS_CUBE.subtract(0, 1, 0))
            .placeNearTarget();
        scene.idle(120);

        Vec3 poppySpot = new Vec3(2, 1, 2);
        scene.overlay().showText(70)
            .text("With both meters full, drop an item that has a Nexus Conversion recipe near it...")
            .attachKeyFrame()
            .pointAt(poppySpot.add(0, 0.2, 0))
            .placeNearTarget();
        // After the poppy is eaten, both meters reset and the nixie drops to 5 (units linked
        // only). The iron block result pops from the ball.
        feedNexus(scene, List.of(new NexusDrop(new ItemStack(Items.POPPY), poppySpot, 30, 3.3f)));
        setNexusMeter(scene, util, "Mass", 0);
        setNexusMeter(scene, util, "Ascension", 0);
        setNixie(scene, nixie, 5);
        scene.world().createItemEntity(NEXUS_BALL, NEXUS_POP, new ItemStack(Items.IRON_BLOCK));
        scene.idle(30);

        scene.overlay().showText(110)
            .text("...and it turns into the result, using up both meters. JEI shows all Nexus Conversions")
            .attachKeyFrame()
            .pointAt(NEXUS_LANDING)
            .placeNearTarget();
        scene.idle(120);

        scene.overlay().showText(110)
            .text("It gives a redstone signal: 5 with both units linked, 10 with Genesis full, 15 with Ascension full")
            .colored(PonderPalette.BLUE)
            .attachKeyFrame()
            .pointAt(util.vector().blockSurface(util.grid().at(4, 2, 3), Direction.NORTH))
            .placeNearTarget();
        scene.idle(120);

        scene.markAsFinished();
    }

    // --- Nexus Plumbing -----------------------------------------------------

    private static void linkNexusUnits(CreateSceneBuilder scene, SceneBuildingUtil util, boolean charged) {
        // Packs both unit positions into a long array under `PonderUnits`. `Charge` is written as
        // 1 only when `charged` is true; otherwise any stored charge is left unchanged.
        scene.world().modifyBlockEntityNBT(
            util.select().position(NEXUS), ApexNexusBlockEntity.class,
            tag -> {
                tag.putLongArray("PonderUnits", new long[]{NEXUS_UNIT_WEST.asLong(), NEXUS_UNIT_EAST.asLong()});
                if (charged) tag.putFloat("Charge", 1f);
            }
        );
    }

    /**
     * The meter name is used directly as the NBT key; the scenes pass "Mass" or "Ascension".
     */
    private static void setNexusMeter(CreateSceneBuilder scene, SceneBuildingUtil util, String meter, float value) {
        scene.world().modifyBlockEntityNBT(
            util.select().position(NEXUS), ApexNexusBlockEntity.class,
            tag -> tag.putFloat(meter, value)
        );
    }

    /** Steps a Nexus meter linearly from {@code from} to {@code to} over {@code ticks} — the Genesis/Ascension fill. */
    private static void fillNexusMeter(CreateSceneBuilder scene, SceneBuildingUtil util, String meter, float from, float to, int ticks) {
        // Starting at t = 1 means the first write is already one step past `from`, and the last
        // write is exactly `to`. For example, 0 to T over 40 ticks writes T/40, 2T/40 … T. When
        // `ticks` is 0, nothing is written and no time passes.
        for (int t = 1; t <= ticks; t++) {
            setNexusMeter(scene, util, meter, from + (to - from) * t / ticks);
            scene.idle(1);
        }
    }

    /**
     * Runs a short pulse of the given intensity on the Nexus.
     */
    private static void gulpNexus(CreateSceneBuilder scene, float intensity) {
        scene.world().modifyBlockEntity(NEXUS, ApexNexusBlockEntity.class, be -> {
            // The tick is read when the instruction plays, not when the scene is built, so the
            // pulse is timed to the playback moment.
            be.setLastEat(AnimationTickHolder.getTicks(be.getLevel()), intensity);
        });
    }

    /**
     * Sets the tube's shown signal through its `RedstoneStrength` NBT rather than through real
     * redstone.
     */
    private static void setNixie(CreateSceneBuilder scene, Selection nixie, int signal) {
        scene.world().modifyBlockEntityNBT(
            nixie, NixieTubeBlockEntity.class,
            tag -> tag.putInt("RedstoneStrength", signal)
        );
    }

    /**
     * `delay` is the number of ticks the item waits before it starts flying. `gulp` is the pulse
     * intensity used when it is eaten.
     */
    private record NexusDrop(ItemStack stack, Vec3 at, int delay, float gulp) {
        NexusDrop(ItemStack stack, Vec3 at, int delay) {
            // Without an explicit gulp, the intensity is derived from the stack by
            // `ApexNexusBlockEntity.gulpIntensity`.
            this(stack, at, delay, ApexNexusBlockEntity.gulpIntensity(stack));
        }
    }

    /**
     * Drops items, flies each one toward the cube after its delay, and pulses the
     * Nexus on the tick it is eaten. Travel time comes from each item's distance
     * to the ball.
     */
    private static void feedNexus(CreateSceneBuilder scene, List<NexusDrop> drops) {
        // `eaten[i]` is the tick when drop i disappears, and `end` is the latest of these, so the
        // timeline runs exactly `end` ticks and overlapping flights animate together.
        List<ElementLink<EntityElement>> items = new ArrayList<>();
        int[] eaten = new int[drops.size()];
        int end = 0;
        for (int i = 0; i < drops.size(); i++) {
            NexusDrop drop = drops.get(i);
            items.add(PonderSceneHelper.spawnPonderItem(scene, drop.stack(), drop.at()));
            // Stop short of the ball's center so the item is eaten at its edge.
            double flight = drop.at().distanceTo(NEXUS_BALL) - 1.6;
            // Ticks of flight = remaining distance / 0.35 per tick, rounded up. Iron at (5.5, 1,
            // 1.5) is about 6.34 from the ball, so flight is 4.74 → 14 ticks, and with delay 30 it
            // is eaten at tick 44.
            eaten[i] = drop.delay() + Mth.ceil(flight / 0.35);
            end = Math.max(end, eaten[i]);
        }
        for (int t = 1; t <= end; t++) {
            for (int i = 0; i < drops.size(); i++) {
                NexusDrop drop = drops.get(i);
                // Each item moves only on ticks strictly between its delay and its eaten tick.
                // Iron moves on ticks 31 to 43, 13 steps or 4.55 blocks, and is discarded on tick
                // 44 just short of the ball's edge.
                if (t == eaten[i]) {
                    scene.world().modifyEntity(items.get(i), Entity::discard);
                    gulpNexus(scene, drop.gulp());
                } else if (t > drop.delay() && t < eaten[i]) {
                    // The direction is taken from the drop point rather than a tracked position,
                    // so each item travels in a straight line at 0.35 per tick.
                    Vec3 step = NEXUS_BALL.subtract(drop.at()).normalize().scale(0.35);
                    PonderSceneHelper.moveEntity(scene, items.get(i), step.x, step.y, step.z);
                }
            }
            scene.idle(1);
        }
    }

    /**
     * Turns a mob from {@code fromYaw} to look at the cube, easing yaw and pitch
     * over {@code ticks}.
     */
    private static void stareAtNexus(CreateSceneBuilder scene, ElementLink<EntityElement> mob, Vec3 eye, float fromYaw, int ticks) {
        // Yaw follows Minecraft's convention, atan2(dz, dx) in degrees minus 90. For the villager,
        // dx = −2 and dz = 3 give about 123.7 − 90 = 33.7°. Pitch is negative because the ball is
        // above the eyes, which looks upward.
        double dx = NEXUS_BALL.x - eye.x;
        double dz = NEXUS_BALL.z - eye.z;
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90;
        float pitch = (float) -(Mth.atan2(NEXUS_BALL.y - eye.y, Math.sqrt(dx * dx + dz * dz)) * Mth.RAD_TO_DEG);
        for (int t = 1; t <= ticks; t++) {
            // The eased fraction goes from near 0 to 1 over `ticks`. `rotLerp` then turns the
            // short way round, so 145 to 33.7 is a turn of about −111°.
            float f = PonderEase.smooth().apply(t / (float) ticks);
            float turn = Mth.rotLerp(f, fromYaw, yaw);
            // Pitch is scaled from 0, assuming the mob starts looking level.
            float look = pitch * f;
            scene.world().modifyEntity(mob, e -> {
                e.setYRot(turn);
                e.setYBodyRot(turn);
                e.setYHeadRot(turn);
                e.setXRot(look);
            });
            scene.idle(1);
        }
    }

    /**
     * One soul stream every 10 ticks, with a final shorter wait so the total idle equals `ticks`.
     * For example, 25 gives streams at 0, 10 and 20 with waits of 10, 10 and 5; a value of 0 does
     * nothing.
     */
    private static void drainIntoNexus(CreateSceneBuilder scene, Vec3 middle, int ticks) {
        for (int t = 0; t < ticks; t += 10) {
            scene.effects().emitParticles(middle, soulStream(middle), 1, 1);
            scene.idle(Math.min(10, ticks - t));
        }
    }

    /**
     * The emitter ignores the coordinates Ponder passes in and always streams from `middle` to the
     * ball, using the world's random.
     */
    private static ParticleEmitter soulStream(Vec3 middle) {
        return (w, x, y, z) -> ApexNexusBlockEntity.emitSoulStream(middle, NEXUS_BALL, w.random, PonderSceneHelper.ponderSpray(w));
    }

    /** Floats the mob into the cube, then eats it as the ball churns up its mass. */
    private static void floatIntoNexus(CreateSceneBuilder scene, ElementLink<EntityElement> mob, Vec3 feet, float height) {
        // `pos` mirrors the entity's position locally, because `moveEntity` only queues moves and
        // the loop needs the current position to choose each step.
        Vec3 pos = feet;
        int t = 1;
        // The loop stops once the mob's middle is within 2 blocks of the ball centre.
        while (pos.add(0, height / 2f, 0).distanceTo(NEXUS_BALL) > 2) {
            // Rise straight up off the pedestal first, then fly toward the ball.
            Vec3 step = pos.y - NEXUS.getY() < 1
                ? new Vec3(0, 0.05, 0)
                : NEXUS_BALL.subtract(pos).normalize().scale(0.06);
            // While the feet are under y 3 the mob rises 0.05 per tick; from the villager's y 1
            // that is about 40 ticks. After that it flies 0.06 per tick straight at the ball.
            PonderSceneHelper.moveEntity(scene, mob, step.x, step.y, step.z);
            pos = pos.add(step);
            // Every tenth tick a fresh soul stream starts from the mob's current middle, so the
            // drain follows it upward.
            if (t % 10 == 0) {
                scene.effects().emitParticles(pos, soulStream(pos.add(0, height / 2f, 0)), 1, 1);
            }
            scene.idle(1);
            t++;
        }
        Vec3 middle = pos.add(0, height / 2f, 0);
        // The mob is discarded on the tick the loop ends. A poof then plays at its last middle,
        // and a churn pulse is sized from the config's default mob mass.
        scene.world().modifyEntity(mob, Entity::discard);
        scene.effects().emitParticles(middle, (w, x, y, z) -> ApexNexusBlockEntity.emitDevourPoof(middle, PonderSceneHelper.ponderSpray(w)), 1, 1);
        gulpNexus(scene, ApexNexusBlockEntity.churnIntensity(RiftborneConfig.NEXUS_MOB_MASS.getDefault().floatValue()));
    }

    /**
     * Clears the depot, places the input and starts a belt-mode press stroke. After 30 ticks it
     * plays the press particles and swaps the input for the output. Idle inside totals 40 ticks,
     * and the output overlay is still showing when the method returns.
     */
    private static void pressOnDepot(CreateSceneBuilder scene, BlockPos press, BlockPos depot, ItemStack input, ItemStack output) {
        Vec3 depotCenter = Vec3.atCenterOf(depot);
        scene.world().removeItemsFromBelt(depot);
        scene.world().createItemOnBeltLike(depot, Direction.NORTH, input);
        scene.overlay().showControls(depotCenter, Pointing.UP, 30).withItem(input);
        scene.idle(10);
        scene.world().modifyBlockEntity(press, MechanicalPressBlockEntity.class, be ->
            be.getPressingBehaviour().start(PressingBehaviour.Mode.BELT)
        );
        scene.idle(30);
        scene.world().modifyBlockEntity(press, MechanicalPressBlockEntity.class, be ->
            be.getPressingBehaviour().makePressingParticleEffect(depotCenter.add(0, 0.5, 0), input)
        );
        scene.world().removeItemsFromBelt(depot);
        scene.world().createItemOnBeltLike(depot, Direction.UP, output);
        scene.idle(10);
        scene.overlay().showControls(depotCenter, Pointing.UP, 50).withItem(output);
    }
}
