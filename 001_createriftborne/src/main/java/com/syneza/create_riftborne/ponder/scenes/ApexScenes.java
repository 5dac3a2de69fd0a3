/*
 * Builds the Ponder tutorial scenes for the Shulker Burner and the A.P.E.X. Unit. Each public
 * method wraps the given SceneBuilder in a CreateSceneBuilder. It then issues a timed run of show,
 * hide, overlay, effect and block-state instructions and ends with markAsFinished. Instructions
 * play in the order they are issued, and only the idle calls move time forward. The A.P.E.X.
 * scenes share fixed block positions for the Tier 1 and Tier 2 layouts. They also share private
 * helpers that select parts of the structure, switch its blocks to their active states, write the
 * Base's run state into its block entity NBT and grow the tank column above the burner.
 */
package com.syneza.create_riftborne.ponder.scenes;

import com.syneza.create_riftborne.content.apex.ApexBaseBlock;
import com.syneza.create_riftborne.content.apex.ApexBaseBlockEntity;
import com.syneza.create_riftborne.content.apex.ApexTapBlock;
import com.syneza.create_riftborne.content.apex.burner.EmptyShulkerBurnerItem;
import com.syneza.create_riftborne.content.apex.burner.ShulkerBurnerBlock;
import com.syneza.create_riftborne.content.apex.burner.ShulkerBurnerBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.NoctiteCasingBlock;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlock;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlockEntity;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.ponder.element.GhostSectionElement;
import com.syneza.create_riftborne.ponder.instruction.ShowGhostSectionInstruction;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import java.util.List;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.instruction.FadeOutOfSceneInstruction;
import net.createmod.ponder.foundation.instruction.RotateSceneInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static scene-building methods and the layout constants they share. The private
 * constructor keeps it from being instantiated.
 */
public final class ApexScenes {

    private ApexScenes() {
    }

    /**
     * Scene for catching a Shulker. A Shulker with no AI stands on the plate cell where the burner
     * will later appear. The item use is shown, a capture burst plays and every Shulker is
     * discarded. Then the burner block drops into that same cell. The burner stays hidden until
     * then because only layer 0 is shown at the start.
     */
    public static void emptyShulkerBurner(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("empty_shulker_burner", "Catching a Shulker");
        scene.configureBasePlate(0, 0, 5);
        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(10);

        BlockPos burner = util.grid().at(2, 1, 2);
        Vec3 burnerSide = util.vector().blockSurface(burner, Direction.WEST);
        // Top face of the plate block directly under the burner position, so the Shulker stands in
        // the same cell that the burner section fills later.
        Vec3 feet = util.vector().topOf(util.grid().at(2, 0, 2));

        scene.world().createEntity(level -> {
            Shulker shulker = new Shulker(EntityType.SHULKER, level) {
                {
                    // Open the lid for the whole sequence.
                    entityData.set(DATA_PEEK_ID, (byte) 30);
                }
            };
            // The position is set directly at the cell's floor. yRotO is set together with the yaw
            // so the rendered rotation does not interpolate from a different previous value on the
            // first frames.
            shulker.setPosRaw(feet.x, feet.y, feet.z);
            shulker.yRotO = 180f;
            shulker.setYRot(180f);
            // Without AI the Shulker stays put and keeps the peek value set in its initializer for
            // the whole scene.
            shulker.setNoAi(true);
            return shulker;
        });
        scene.idle(35);

        scene.overlay().showText(100)
                .text("Right-click a Shulker with an Empty Shulker Burner...")
                .attachKeyFrame()
                .pointAt(burnerSide)
                .placeNearTarget();
        scene.idle(45);

        scene.overlay().showControls(util.vector().centerOf(burner), Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(RiftborneItems.EMPTY_SHULKER_BURNER.get()));
        scene.idle(20);
        // A single cycle with amount 1 runs the emitter once. It reuses the item's own capture
        // burst, fed the scene's random source and the ponder spray adapter, so the scene shows
        // the same particles as the item does.
        scene.effects().emitParticles(feet,
                (w, x, y, z) -> EmptyShulkerBurnerItem.emitCaptureBurst(feet, w.random, PonderSceneHelper.ponderSpray(w)),
                1.0F, 1);
        // Discards every Shulker in the scene. There is only the one created above, so it vanishes
        // in the same tick as the burst.
        scene.world().modifyEntities(Shulker.class, Entity::discard);
        scene.idle(30);

        scene.world().showSection(util.select().position(burner), Direction.DOWN);
        // Ambient burner particles from the block's animate-tick logic, at 0.06 per cycle for 400
        // cycles. Those 400 cycles cover the roughly 265 ticks of idles left in the scene.
        scene.effects().emitParticles(Vec3.atCenterOf(burner),
                PonderSceneHelper.animateTickEmitter(burner), 0.06f, 400);
        scene.idle(25);

        scene.overlay().showText(80)
                .text("...to catch it in a Shulker Burner")
                .attachKeyFrame()
                .pointAt(burnerSide)
                .placeNearTarget();
        scene.idle(90);
        scene.overlay().showText(80)
                .text("You now have the heat source for an A.P.E.X. Unit")
                .pointAt(burnerSide)
                .placeNearTarget();
        scene.idle(90);

        scene.markAsFinished();
    }

    /**
     * Scene for fueling the burner. The burner and a filled tank above it are shown, then fuels
     * are presented. feedShulkerBurner turns a shown click into a state change: lit for ordinary
     * fuel, superphase for the cake. The scene ends with a Deployer feeding a cake automatically.
     */
    public static void shulkerBurner(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("shulker_burner", "Fueling the Shulker Burner");
        scene.configureBasePlate(0, 0, 5);
        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(10);

        BlockPos burner = util.grid().at(2, 1, 2);
        BlockPos tank = util.grid().at(2, 2, 2);
        BlockPos deployer = util.grid().at(4, 1, 2);
        Vec3 burnerSide = util.vector().blockSurface(burner, Direction.WEST);
        Vec3 burnerFront = util.vector().blockSurface(burner, Direction.NORTH);

        scene.world().showSection(util.select().position(burner), Direction.DOWN);
        // 2400 cycles outlasts the scene, whose idles add up to about 965 ticks, so the ambient
        // particles never stop mid-scene.
        scene.effects().emitParticles(Vec3.atCenterOf(burner),
                PonderSceneHelper.animateTickEmitter(burner), 0.06f, 2400);
        scene.idle(20);
        scene.world().showSection(util.select().position(tank), Direction.DOWN);
        // The tank section is already shown when it is filled, so the fluid appears in place right
        // after the tank drops in.
        PonderSceneHelper.fillPhaseFluidTank(scene, util, tank);
        scene.idle(25);

        scene.overlay().showText(100)
                .text("The Shulker Burner heats the Phase Fluid Tanks of an A.P.E.X. Unit from below")
                .attachKeyFrame()
                .pointAt(burnerSide)
                .placeNearTarget();
        scene.idle(110);

        // Ender Pearls light it and keep it lit the longest.
        showBurnerFood(scene, burnerFront, new ItemStack(Items.ENDER_PEARL), true);
        scene.idle(15);
        // Passing false lights the burner without forcing superphase. SUPER keeps its current
        // value, which is still the default at this point.
        feedShulkerBurner(scene, burner, false);
        scene.idle(45);

        scene.overlay().showText(150)
                .text("Fuel lights it: Ender Pearls, Shulkies, Chorus Fruit or Noctite Nuggets")
                .attachKeyFrame()
                .pointAt(burnerSide)
                .placeNearTarget();

        // The other fuels, shown without a click.
        List<ItemStack> fuels = List.of(
                new ItemStack(RiftborneItems.SHULKIE.get()),
                new ItemStack(Items.CHORUS_FRUIT),
                new ItemStack(RiftborneItems.NOCTITE_NUGGET.get())
        );
        // Each fuel waits 35 ticks and then shows its 30-tick icon. The icons therefore appear one
        // after another with a 5-tick gap instead of overlapping.
        for (ItemStack fuel : fuels) {
            scene.idle(35);
            showBurnerFood(scene, burnerFront, fuel, false);
        }
        scene.idle(55);

        scene.overlay().showText(110)
                .text("Each keeps it lit for a while, Ender Pearls the longest. Lit, it allows the unit up to level 5")
                .pointAt(burnerSide)
                .placeNearTarget();
        scene.idle(120);
        showBurnerFood(scene, burnerFront, new ItemStack(RiftborneItems.SHULKER_CAKE.get()), true);
        scene.idle(15);
        // Passing true sets SUPER, and feedShulkerBurner never clears it again. Later feeds leave
        // the burner superphased.
        feedShulkerBurner(scene, burner, true);
        scene.idle(40);

        scene.overlay().showText(110)
                .text("A Shulker Cake makes it superphase. It burns hotter and allows up to level 9")
                .attachKeyFrame()
                .pointAt(burnerSide)
                .placeNearTarget();
        scene.idle(120);
        // A click icon with no feedShulkerBurner call after it. The block state and particles stay
        // unchanged, which matches the text that follows about refusing fuel.
        showBurnerFood(scene, burnerFront, new ItemStack(Items.ENDER_PEARL), true);
        scene.idle(30);

        scene.overlay().showText(100)
                .text("It only takes more fuel once it is about to run out")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(burnerSide)
                .placeNearTarget();
        scene.idle(110);

        // Automation: a Deployer holding a Shulker Cake feeds the burner.
        scene.world().modifyBlockEntityNBT(util.select().position(deployer), DeployerBlockEntity.class,
                nbt -> nbt.put("HeldItem",
                        new ItemStack(RiftborneItems.SHULKER_CAKE.get())
                                .saveOptional(scene.world().getHolderLookupProvider())));
        // Shown only after the HeldItem NBT has been written, so the Deployer appears already
        // holding the cake. saveOptional needs the scene's holder lookup to serialize the stack.
        scene.world().showSection(util.select().position(deployer), Direction.DOWN);
        // Speed 32 is set on the Deployer and on the plate block beneath it at (4,0,2), so the
        // block under the Deployer counts as turning too.
        scene.world().setKineticSpeed(
                util.select().position(deployer).add(util.select().position(4, 0, 2)), 32);
        scene.idle(20);

        scene.overlay().showText(110)
                .text("A Deployer or Mechanical Arm can keep it fed, topping it up just before it runs out")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(util.vector().topOf(deployer))
                .placeNearTarget();
        scene.idle(30);

        // The Deployer extends over 15 ticks. After the matching 15-tick idle, the cake is removed
        // and the burner is fed in the same tick, so the item seems to pass into the burner before
        // the head retracts.
        scene.world().moveDeployer(deployer, 1, 15);
        scene.idle(15);
        // Clearing HeldItem empties the Deployer's hand, which shows the cake as used up.
        scene.world().modifyBlockEntityNBT(util.select().position(deployer), DeployerBlockEntity.class,
                nbt -> nbt.remove("HeldItem"));
        feedShulkerBurner(scene, burner, true);
        scene.world().moveDeployer(deployer, -1, 15);
        scene.idle(80);

        scene.markAsFinished();
    }

    /**
     * Shows a 30-tick icon pointing down at the given face, holding the item. The right-click
     * marker is added only when click is true, which lets the alternative fuels be shown as
     * options and not as actions.
     */
    private static void showBurnerFood(CreateSceneBuilder scene, Vec3 front, ItemStack food, boolean click) {
        var controls = scene.overlay().showControls(front, Pointing.DOWN, 30).withItem(food);
        if (click)
            controls.rightClick();
    }

    /**
     * Sets LIT to true. SUPER becomes true if superphasing is requested or was already set, so a
     * normal feed after a cake keeps superphase. The false argument asks modifyBlock for no
     * block-change particles; the ignition burst below is emitted in their place, once.
     */
    private static void feedShulkerBurner(CreateSceneBuilder scene, BlockPos burner, boolean superphasing) {
        scene.world().modifyBlock(burner, s -> s
                .setValue(ShulkerBurnerBlock.LIT, true)
                .setValue(ShulkerBurnerBlock.SUPER, superphasing || s.getValue(ShulkerBurnerBlock.SUPER)), false);
        scene.effects().emitParticles(Vec3.atCenterOf(burner),
                (w, x, y, z) -> ShulkerBurnerBlockEntity.emitIgnitionBurst(burner, w.random, PonderSceneHelper.ponderSpray(w)),
                1.0F, 1);
    }

    // Layout of the Tier 1 unit.
    private static final BlockPos APEX_T1_BASE = new BlockPos(7, 1, 4);
    /**
     * The Tier 1 burner sits on the west edge of the 4..10 box (x = 4), in its middle row (z = 7).
     * Its tank column rises straight above it.
     */
    private static final BlockPos APEX_T1_BURNER = new BlockPos(4, 1, 7);
    /**
     * The Tap is on the top layer of the Tier 1 box (y = 7), directly above the center.
     */
    private static final BlockPos APEX_T1_TAP = new BlockPos(7, 7, 7);
    /**
     * Middle of the Tier 1 box: x (4+10)/2 = 7, y (1+7)/2 = 4, z 7. Text about the anomaly points
     * here.
     */
    private static final BlockPos APEX_T1_CENTER = new BlockPos(7, 4, 7);

    // Layout of the Tier 2 unit.
    private static final BlockPos APEX_T2_BASE = new BlockPos(10, 1, 4);
    /**
     * The Tier 2 burner is again on the west edge (x = 4), in the middle row of the 4..16 box (z =
     * 10).
     */
    private static final BlockPos APEX_T2_BURNER = new BlockPos(4, 1, 10);
    /**
     * The Tap is on the top layer of the Tier 2 box (y = 11).
     */
    private static final BlockPos APEX_T2_TAP = new BlockPos(10, 11, 10);
    /**
     * Middle of the Tier 2 box: x and z (4+16)/2 = 10, y (1+11)/2 = 6.
     */
    private static final BlockPos APEX_T2_CENTER = new BlockPos(10, 6, 10);
    /**
     * One block above the floor center (10,1,10). That floor block is the iron block the
     * manipulator stands on.
     */
    private static final BlockPos APEX_T2_MANIPULATOR = new BlockPos(10, 2, 10);

    // Bounding boxes of the two unit tiers.
    private static Selection apexT1Box(SceneBuildingUtil util) {
        // 7×7×7 blocks, from (4,1,4) to (10,7,10).
        return util.select().fromTo(4, 1, 4, 10, 7, 10);
    }

    private static Selection apexT2Box(SceneBuildingUtil util) {
        // 13×11×13 blocks, from (4,1,4) to (16,11,16).
        return util.select().fromTo(4, 1, 4, 16, 11, 16);
    }

    // The Burner, the column above it and the Tap.
    private static Selection apexParts(SceneBuildingUtil util, BlockPos burner, int tanksTo, BlockPos tap) {
        // The range is inclusive, from the burner up to burner.above(tanksTo). With Tier 1 and
        // tanksTo 5 that covers y 1 to 6 at (4,y,7). With Tier 2 and tanksTo 9 it covers y 1 to
        // 10.
        return util.select().fromTo(burner, burner.above(tanksTo)).add(util.select().position(tap));
    }

    // The fuel line west of the Burner.
    private static Selection apexFuelLine(SceneBuildingUtil util, BlockPos burner) {
        // Spans from burner.west(3) to burner.offset(-1,2,0). For Tier 1 that is (1,1,7) to
        // (3,3,7), a 3×3 upright slab. It holds the fluid tank at west(3) and the pump at
        // offset(-3,1,0).
        return util.select().fromTo(burner.west(3), burner.offset(-1, 2, 0));
    }

    /**
     * Sets ACTIVE on every casing, Base, Tap and phase tank inside the box and leaves any other
     * block state untouched. The false argument asks for no block-change particles, so the whole
     * frame switches at once.
     */
    private static void lightApexUnit(CreateSceneBuilder scene, Selection box) {
        scene.world().modifyBlocks(box, s -> {
            if (s.getBlock() instanceof NoctiteCasingBlock)
                return s.setValue(NoctiteCasingBlock.ACTIVE, true);
            if (s.getBlock() instanceof ApexBaseBlock)
                return s.setValue(ApexBaseBlock.ACTIVE, true);
            if (s.getBlock() instanceof ApexTapBlock)
                return s.setValue(ApexTapBlock.ACTIVE, true);
            if (s.getBlock() instanceof PhaseFluidTankBlock)
                return s.setValue(PhaseFluidTankBlock.ACTIVE, true);
            return s;
        }, false);
    }

    /**
     * Writes the Base's run state. Running is derived from effLevel, so passing 0 leaves the unit
     * stopped even with a phaseLevel set. No ScrollValue is written, so the tier keeps whatever
     * value the Base holds.
     */
    private static void runApexTier1(CreateSceneBuilder scene, SceneBuildingUtil util, int effLevel, int phaseLevel) {
        scene.world().modifyBlockEntityNBT(util.select().position(APEX_T1_BASE), ApexBaseBlockEntity.class, tag -> {
            tag.putBoolean("Running", effLevel > 0);
            tag.putInt("EffLevel", effLevel);
            tag.putInt("PhaseLevel", phaseLevel);
        });
    }

    /**
     * Same as the Tier 1 writer, but it also writes ScrollValue 1 so the Base reads as Tier 2.
     * Running again follows effLevel > 0.
     */
    private static void runApexTier2(CreateSceneBuilder scene, SceneBuildingUtil util, int effLevel, int phaseLevel) {
        scene.world().modifyBlockEntityNBT(util.select().position(APEX_T2_BASE), ApexBaseBlockEntity.class, tag -> {
            tag.putInt("ScrollValue", 1); // Tier 2
            tag.putBoolean("Running", effLevel > 0);
            tag.putInt("EffLevel", effLevel);
            tag.putInt("PhaseLevel", phaseLevel);
        });
    }

    /**
     * Hides the block range from above(bottom) to above(top) over the burner, then swaps in tanks
     * while it is out of view and drops it back in. It finally joins the new tanks to the column.
     * The two 15-tick idles make each call take 30 ticks of scene time.
     */
    private static void fillApexColumn(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos burner, int bottom, int top) {
        Selection picked = util.select().fromTo(burner.above(bottom), burner.above(top));
        // Swap the glass for tanks, then join them to the bottom tank.
        scene.world().hideSection(picked, Direction.UP);
        scene.idle(15);
        placeApexTanks(scene, burner, bottom, top);
        scene.world().showSection(picked, Direction.DOWN);
        scene.idle(15);
        joinApexTanks(scene, util, burner, bottom, top);
    }

    private static void placeApexTanks(CreateSceneBuilder scene, BlockPos burner, int bottom, int top) {
        // Clears TOP on the block just below the new range so it no longer renders as the cap of
        // the column. The block at bottom - 1 must therefore be a phase fluid tank. All calls here
        // use a bottom of 4 or more.
        scene.world().modifyBlock(burner.above(bottom - 1), s -> s.setValue(PhaseFluidTankBlock.TOP, false), false);
        // Only the block at y == top gets TOP, and every new tank gets BOTTOM false. The bottom of
        // the column is always the tank at burner.above(1).
        for (int y = bottom; y <= top; y++)
            scene.world().setBlock(burner.above(y), apexColumnTank(y == top), false);
    }

    private static void joinApexTanks(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos burner, int bottom, int top) {
        // The tank directly on the burner is the controller for the whole column.
        BlockPos bottomTank = burner.above();
        // Only the newly placed tanks are pointed at the controller; the older ones keep their
        // existing Controller value.
        scene.world().modifyBlockEntityNBT(util.select().fromTo(burner.above(bottom), burner.above(top)),
                PhaseFluidTankBlockEntity.class, nbt -> nbt.put("Controller", NbtUtils.writeBlockPos(bottomTank)));
        // Height is set to top because the column runs from above(1) to above(top). For example,
        // top = 5 gives Height 5 for five tanks.
        scene.world().modifyBlockEntityNBT(util.select().position(bottomTank),
                PhaseFluidTankBlockEntity.class, nbt -> nbt.putInt("Height", top));
        // Refills the controller after the height change so that the taller column also renders
        // full.
        PonderSceneHelper.fillPhaseFluidTank(scene, util, bottomTank);
    }

    /**
     * Scene for building a Tier 1 unit. The Base is placed, the wrench action reveals the rest
     * layer by layer, and the frame lights up. Packing with cardboard then hides the unit and
     * throws out three packages.
     */
    public static void apexBuild(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("apex_build", "Building the A.P.E.X. Unit");
        // The 15-wide plate, 0.6 scale and -3 vertical offset make room for the 7-high unit in
        // view.
        scene.configureBasePlate(0, 0, 15);
        scene.scaleSceneView(0.6f);
        scene.setSceneOffsetY(-3);

        Vec3 baseFront = util.vector().blockSurface(APEX_T1_BASE, Direction.NORTH);
        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(10);

        scene.world().showSection(util.select().position(APEX_T1_BASE), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(100)
                .text("The A.P.E.X. Unit turns an anomaly into rotation. Place its Base first and it shows where every other block goes")
                .attachKeyFrame()
                .pointAt(baseFront)
                .placeNearTarget();
        scene.idle(110);

        scene.overlay().showControls(baseFront, Pointing.DOWN, 40)
                .whileSneaking()
                .rightClick()
                .withItem(AllItems.WRENCH.asStack());
        scene.idle(7);
        scene.overlay().showText(100)
                .text("Sneak and right-click it with a Wrench to place all the other blocks at once from your inventory")
                .attachKeyFrame()
                .pointAt(baseFront)
                .placeNearTarget();

        // Reveal the unit one layer at a time, bottom to top.
        for (int y = 1; y <= 7; y++) {
            // Layers y 1 to 7 match the height of the Tier 1 box. At 3 ticks each, the whole
            // reveal takes 21 ticks.
            Selection layer = util.select().fromTo(4, y, 4, 10, y, 10);
            if (y == 1)
                layer = layer.substract(util.select().position(APEX_T1_BASE)); // already placed
            scene.world().showSection(layer, Direction.DOWN);
            scene.idle(3);
        }
        scene.idle(90);

        scene.overlay().showText(40)
                .text("Once every block is in place...")
                .attachKeyFrame()
                .pointAt(baseFront)
                .placeNearTarget();
        scene.idle(45);
        // The unit is lit only after the 90-tick pause and the first line of text, so the change
        // of state is visible.
        lightApexUnit(scene, apexT1Box(util));
        scene.effects().indicateSuccess(APEX_T1_BASE);
        scene.idle(10);

        scene.overlay().showText(80)
                .text("...the frame lights up and the unit is ready for fuel")
                .attachKeyFrame()
                .pointAt(baseFront)
                .placeNearTarget();
        scene.idle(90);

        scene.overlay().showControls(baseFront, Pointing.DOWN, 40)
                .whileSneaking()
                .rightClick()
                .withItem(AllItems.CARDBOARD.asStack());
        scene.idle(7);
        scene.overlay().showText(100)
                .text("Sneak and right-click the Base with Cardboard to pack the whole unit into packages")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(baseFront)
                .placeNearTarget();
        scene.idle(25);
        // The unit disappears upward before the packages appear, so it looks as if the packages
        // replace it.
        scene.world().hideSection(apexT1Box(util), Direction.UP);
        scene.idle(10);

        // Packages holding the unit's blocks.
        Vec3 spawn = Vec3.atBottomCenterOf(APEX_T1_BASE).add(0, 0.3, 0);
        // The spawn point is 0.3 above the bottom center of the Base. The three packages get x
        // velocities of -0.08, 0 and 0.08 with a slight negative z, so they fan apart and do not
        // stack.
        scene.world().createItemEntity(spawn, new Vec3(-0.08, 0.25, -0.06),
                PackageItem.containing(List.of(new ItemStack(RiftborneBlocks.APEX_BASE.get()))));
        scene.world().createItemEntity(spawn, new Vec3(0, 0.3, -0.1),
                PackageItem.containing(List.of(new ItemStack(RiftborneBlocks.NOCTITE_CASING.get()))));
        scene.world().createItemEntity(spawn, new Vec3(0.08, 0.25, -0.06),
                PackageItem.containing(List.of(new ItemStack(RiftborneBlocks.APEX_GLASS.get()))));
        scene.idle(70);

        scene.markAsFinished();
    }

    // === Fueling the A.P.E.X. Unit ===
    public static void apexFuel(SceneBuilder builder, SceneBuildingUtil util) {
        // Scene for fueling a lit Tier 1 unit. The frame and the working parts are shown as
        // separate sections, so the frame can later fade to a ghost outline. After the burner is
        // lit the Base goes from level 0 to level 3. Adding two tanks with fillApexColumn then
        // raises it to level 5.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("apex_fuel", "Fueling the A.P.E.X. Unit");
        scene.configureBasePlate(0, 0, 15);
        scene.scaleSceneView(0.6f);
        scene.setSceneOffsetY(-3);

        // Three blocks west of the burner and one up, which is (1,2,7). It lies inside the
        // fuel-line slab.
        BlockPos pump = APEX_T1_BURNER.offset(-3, 1, 0);
        Selection pumpSel = util.select().position(pump);
        Vec3 pumpFront = util.vector().blockSurface(pump, Direction.NORTH);
        Vec3 burnerSide = util.vector().blockSurface(APEX_T1_BURNER, Direction.WEST);
        Vec3 dials = util.vector().blockSurface(APEX_T1_BASE, Direction.NORTH);
        Vec3 anomaly = Vec3.atCenterOf(APEX_T1_CENTER);

        // The burner column, the Tap and the Base are kept solid. Everything else in the box is
        // the frame, which is handled on its own.
        Selection parts = apexParts(util, APEX_T1_BURNER, 5, APEX_T1_TAP).add(util.select().position(APEX_T1_BASE));
        Selection frame = apexT1Box(util).substract(parts);

        // The blocks are lit before any section is shown, so the unit appears already active.
        lightApexUnit(scene, apexT1Box(util));
        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(5);
        // The frame is shown as an independent section so that its link can be faded out on its
        // own later, without touching the parts.
        ElementLink<WorldSectionElement> walls = scene.world().showIndependentSection(frame, Direction.DOWN);
        scene.world().showSection(parts, Direction.DOWN);
        scene.idle(15);
        scene.world().showSection(apexFuelLine(util, APEX_T1_BURNER), Direction.DOWN);
        // The fluid tank at the start of the fuel line, (1,1,7), is filled as the line appears.
        PonderSceneHelper.fillFluidTank(scene, APEX_T1_BURNER.west(3));
        scene.idle(15);

        scene.world().setKineticSpeed(pumpSel, 16);
        // Only the bottom tank of the column is filled here. It is the controller for the tanks
        // above it.
        PonderSceneHelper.fillPhaseFluidTank(scene, util, APEX_T1_BURNER.above());

        scene.overlay().showText(90)
                .text("The A.P.E.X. Unit runs on Stabilized Phase Fluid. Pump it into its tanks")
                .attachKeyFrame()
                .pointAt(pumpFront)
                .placeNearTarget();
        scene.idle(100);

        scene.overlay().showControls(burnerSide, Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(Items.ENDER_PEARL));
        scene.idle(7);
        scene.world().modifyBlock(APEX_T1_BURNER, s -> s.setValue(ShulkerBurnerBlock.LIT, true), false);
        scene.effects().emitParticles(Vec3.atCenterOf(APEX_T1_BURNER),
                (w, x, y, z) -> ShulkerBurnerBlockEntity.emitIgnitionBurst(APEX_T1_BURNER, w.random, PonderSceneHelper.ponderSpray(w)),
                1.0F, 1);
        scene.effects().emitParticles(Vec3.atCenterOf(APEX_T1_BURNER),
                PonderSceneHelper.animateTickEmitter(APEX_T1_BURNER), 0.1f, 2400);
        // Writes level 0 and phase level 5. Running stays false, so the burner is lit but the unit
        // has not started yet.
        runApexTier1(scene, util, 0, 5); // level 0: not running yet
        scene.overlay().showText(50)
                .text("Light the Shulker Burner under the tanks...")
                .attachKeyFrame()
                .pointAt(burnerSide)
                .placeNearTarget();
        scene.idle(40);

        // Level 3 starts the unit, and the Tap turns at 256 at the same moment.
        runApexTier1(scene, util, 3, 5);
        scene.world().setKineticSpeed(util.select().position(APEX_T1_TAP), 256);
        scene.effects().indicateSuccess(APEX_T1_TAP);
        // The frame fades out over 15 ticks while a ghost of the same selection at 0.3 fades in.
        // The walls stay visible as an outline and no longer hide the anomaly.
        builder.addInstruction(new FadeOutOfSceneInstruction(15, null, walls));
        builder.addInstruction(new ShowGhostSectionInstruction(15, null, new GhostSectionElement(frame, 0.3f)));
        scene.idle(25); // wait for the wall fade-out

        scene.overlay().showText(80)
                .text("...and the unit starts, with an anomaly in its middle")
                .attachKeyFrame()
                .pointAt(anomaly)
                .placeNearTarget();
        scene.idle(90);
        scene.overlay().showText(80)
                .text("Never go inside a running unit. It kills instantly")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(anomaly)
                .placeNearTarget();
        scene.idle(90);

        scene.overlay().showText(100)
                .text("As it runs, it drains the fluid in its tanks. Every level needs twice as much as the one before")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(APEX_T1_BURNER.above(2), Direction.WEST))
                .placeNearTarget();
        scene.idle(110);
        scene.overlay().showText(100)
                .text("The level is never higher than the number of tanks or what the heat allows. Empty tanks stop it")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(APEX_T1_BURNER.above(3), Direction.WEST))
                .placeNearTarget();
        scene.idle(20);
        // A short 25-tick label on the Base, shown 20 ticks after the warning text starts.
        scene.overlay().showText(25).text("Lvl 3").colored(PonderPalette.BLUE).pointAt(dials).placeNearTarget();
        scene.idle(90);

        // Two more tanks raise it to level 5.
        fillApexColumn(scene, util, APEX_T1_BURNER, 4, 5);
        runApexTier1(scene, util, 5, 5);

        // The outline covers above(1) through above(5), the five tanks the Tier 1 column can hold.
        scene.overlay().showOutlineWithText(util.select().fromTo(APEX_T1_BURNER.above(), APEX_T1_BURNER.above(5)), 100)
                .text("Each tank stacked on the burner allows one more level. Tier 1 has room for five")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(APEX_T1_BURNER.above(4), Direction.WEST))
                .placeNearTarget();
        scene.overlay().showText(25).text("Lvl 5").colored(PonderPalette.BLUE).pointAt(dials).placeNearTarget();
        scene.idle(110);

        scene.markAsFinished();
    }

    /**
     * Tanks added to an already lit unit start ACTIVE. BOTTOM is always false because these tanks
     * sit above the column's first tank.
     */
    private static BlockState apexColumnTank(boolean top) {
        return RiftborneBlocks.PHASE_FLUID_TANK.get().defaultBlockState()
                .setValue(PhaseFluidTankBlock.ACTIVE, true)
                .setValue(PhaseFluidTankBlock.TOP, top)
                .setValue(PhaseFluidTankBlock.BOTTOM, false);
    }

    // === Getting rotation from the A.P.E.X. Unit ===
    public static void apexOutput(SceneBuilder builder, SceneBuildingUtil util) {
        // Scene for the Tap's output. The whole level-5 state is set up before anything is shown:
        // lit unit, five joined tanks, lit burner, spinning pump and Tap. The first frame is
        // already a running unit. The frame and fuel line appear only as ghosts, and the parts
        // appear solid.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("apex_output", "Getting rotation from the A.P.E.X. Unit");
        scene.configureBasePlate(0, 0, 15);
        scene.scaleSceneView(0.6f);
        scene.setSceneOffsetY(-3);

        BlockPos pump = APEX_T1_BURNER.offset(-3, 1, 0);
        // The two blocks directly above the Tap, shown later as the output line.
        Selection output = util.select().fromTo(APEX_T1_TAP.above(), APEX_T1_TAP.above(2));
        Vec3 dials = util.vector().blockSurface(APEX_T1_BASE, Direction.NORTH);

        Selection parts = apexParts(util, APEX_T1_BURNER, 5, APEX_T1_TAP).add(util.select().position(APEX_T1_BASE));
        Selection frame = apexT1Box(util).substract(parts);

        lightApexUnit(scene, apexT1Box(util));
        // Tanks are placed and joined directly, without the hide-and-show of fillApexColumn, since
        // nothing is visible yet and no time should pass.
        placeApexTanks(scene, APEX_T1_BURNER, 4, 5);
        joinApexTanks(scene, util, APEX_T1_BURNER, 4, 5);
        scene.world().modifyBlock(APEX_T1_BURNER, s -> s.setValue(ShulkerBurnerBlock.LIT, true), false);
        runApexTier1(scene, util, 5, 5);
        scene.world().setKineticSpeed(util.select().position(pump), 128);
        scene.world().setKineticSpeed(util.select().position(APEX_T1_TAP), 256);
        scene.effects().emitParticles(Vec3.atCenterOf(APEX_T1_BURNER),
                PonderSceneHelper.animateTickEmitter(APEX_T1_BURNER), 0.1f, 2400);

        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(5);
        // Both ghosts are added straight to the builder and slide in downward. Only the parts are
        // shown as solid sections.
        builder.addInstruction(new ShowGhostSectionInstruction(15, Direction.DOWN, new GhostSectionElement(frame, 0.3f)));
        builder.addInstruction(new ShowGhostSectionInstruction(15, Direction.DOWN,
                new GhostSectionElement(apexFuelLine(util, APEX_T1_BURNER), 0.3f)));
        scene.world().showSection(parts, Direction.DOWN);
        PonderSceneHelper.fillFluidTank(scene, APEX_T1_BURNER.west(3));
        scene.idle(25);
        scene.world().showSection(output, Direction.DOWN);
        // The output matches the Tap's 256, as the text that follows states.
        scene.world().setKineticSpeed(output, 256);
        scene.idle(15);

        scene.overlay().showText(90)
                .text("Rotation comes out of the A.P.E.X. Unit Tap on top, always at 256 RPM")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(APEX_T1_TAP.above(2), Direction.NORTH))
                .placeNearTarget();
        scene.idle(100);
        scene.overlay().showText(110)
                .text("Each level doubles its stress capacity. At level 9 it is over 8 million SU")
                .attachKeyFrame()
                .pointAt(util.vector().topOf(APEX_T1_TAP))
                .placeNearTarget();
        scene.idle(20);
        // This follows the doubling in the text above: four more doublings from level 5 give
        // 524,288 × 16 = 8,388,608 SU at level 9.
        scene.overlay().showText(70).text("Lvl 5: 524,288 SU").colored(PonderPalette.BLUE).pointAt(dials).placeNearTarget();
        scene.idle(100);

        // The goggle icon has no click marker, since wearing them is the action being shown.
        scene.overlay().showControls(dials, Pointing.DOWN, 60).withItem(AllItems.GOGGLES.asStack());
        scene.idle(7);
        scene.overlay().showText(100)
                .text("Engineer's Goggles on the Base, a tank or the Tap show the level and what holds it back")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(dials)
                .placeNearTarget();
        scene.idle(110);

        scene.markAsFinished();
    }

    // === Tier 2 and Rift Ichor ===
    public static void apexTier2(SceneBuilder builder, SceneBuildingUtil util) {
        // Scene for the Tier 2 unit. The tier is picked on the Base, and the unit is shown lit at
        // level 5. The cake then raises the phase cap to 9. Four single-tank steps each raise the
        // level by one. The scene ends with the manipulator and the chunks it yields through a
        // funnel.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("apex_tier2", "Tier 2 and Rift Ichor");
        scene.configureBasePlate(0, 0, 21);
        // The 21-wide plate, 0.42 scale and -5 offset fit the 13×11×13 unit in view.
        scene.scaleSceneView(0.42f);
        scene.setSceneOffsetY(-5);

        BlockPos pump = APEX_T2_BURNER.offset(-3, 1, 0);
        Selection pumpSel = util.select().position(pump);
        // The funnel sits on the north face of the Base and is shown only near the end.
        BlockPos funnel = APEX_T2_BASE.north();
        BlockPos ironBlock = APEX_T2_MANIPULATOR.below();

        Vec3 baseFront = util.vector().blockSurface(APEX_T2_BASE, Direction.NORTH);
        Vec3 burnerSide = util.vector().blockSurface(APEX_T2_BURNER, Direction.WEST);
        Vec3 anomaly = Vec3.atCenterOf(APEX_T2_CENTER);

        // The solid parts are the burner column from y 1 to 10, the Tap and the iron block under
        // the manipulator. The Base and the manipulator are taken out of the frame because each is
        // shown by itself at its own moment.
        Selection inner = apexParts(util, APEX_T2_BURNER, 9, APEX_T2_TAP).add(util.select().position(ironBlock));
        Selection frame = apexT2Box(util).substract(inner)
                .substract(util.select().position(APEX_T2_BASE))
                .substract(util.select().position(APEX_T2_MANIPULATOR));

        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(10);
        scene.world().showSection(util.select().position(APEX_T2_BASE), Direction.DOWN);
        scene.idle(15);

        // The value panel on the Base picks the tier.
        scene.overlay().showFilterSlotInput(baseFront, Direction.NORTH, 70);
        scene.overlay().showControls(baseFront, Pointing.DOWN, 50).rightClick();
        scene.idle(7);
        scene.overlay().showText(90)
                .text("Set the panel on the Base to Tier 2 for the bigger unit")
                .attachKeyFrame()
                .pointAt(baseFront)
                .placeNearTarget();
        scene.idle(100);

        ElementLink<WorldSectionElement> walls = scene.world().showIndependentSection(frame, Direction.DOWN);
        scene.world().showSection(inner, Direction.DOWN);
        scene.world().showSection(apexFuelLine(util, APEX_T2_BURNER), Direction.DOWN);
        PonderSceneHelper.fillFluidTank(scene, APEX_T2_BURNER.west(3));
        scene.idle(20);

        // Lighting happens after the sections are shown, so the frame switches state on screen.
        lightApexUnit(scene, apexT2Box(util));
        PonderSceneHelper.fillPhaseFluidTank(scene, util, APEX_T2_BURNER.above());
        scene.world().modifyBlock(APEX_T2_BURNER, s -> s.setValue(ShulkerBurnerBlock.LIT, true), false);
        scene.effects().emitParticles(Vec3.atCenterOf(APEX_T2_BURNER),
                PonderSceneHelper.animateTickEmitter(APEX_T2_BURNER), 0.1f, 2400);
        scene.world().setKineticSpeed(pumpSel, 128);
        scene.world().setKineticSpeed(util.select().position(APEX_T2_TAP), 256);
        runApexTier2(scene, util, 5, 5); // still level 5: the cake goes in next
        scene.effects().indicateSuccess(APEX_T2_BASE);
        scene.idle(30);

        scene.overlay().showText(130)
                .text("Only Tier 2 goes above level 5. It has room for nine tanks and needs a Shulker Cake in the burner")
                .attachKeyFrame()
                .pointAt(burnerSide)
                .placeNearTarget();
        scene.idle(60);
        scene.overlay().showControls(burnerSide, Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(RiftborneItems.SHULKER_CAKE.get()));
        scene.idle(7);
        // Only SUPER changes, because LIT was already set when the burner was lit earlier.
        scene.world().modifyBlock(APEX_T2_BURNER, s -> s.setValue(ShulkerBurnerBlock.SUPER, true), false);
        scene.effects().emitParticles(Vec3.atCenterOf(APEX_T2_BURNER),
                (w, x, y, z) -> ShulkerBurnerBlockEntity.emitIgnitionBurst(APEX_T2_BURNER, w.random, PonderSceneHelper.ponderSpray(w)),
                1.0F, 1);
        runApexTier2(scene, util, 5, 9); // superphase now, so it can climb to 9
        scene.idle(70);

        // Turns the view by 25 and 20 relative to its current angle. A later opposite rotation of
        // -25 and -20 restores it before the funnel appears.
        builder.addInstruction(new RotateSceneInstruction(25, 20, true));
        builder.addInstruction(new FadeOutOfSceneInstruction(20, null, walls));
        builder.addInstruction(new ShowGhostSectionInstruction(20, null, new GhostSectionElement(frame, 0.3f)));
        scene.idle(25);
        scene.overlay().showText(190)
                .text("From level 6 on, the rings pull into the anomaly. At level 9 they are gone")
                .attachKeyFrame()
                .pointAt(anomaly)
                .placeNearTarget();
        scene.idle(20);

        // Each step adds one tank and raises the level by one, while phaseLevel stays at 9. Each
        // step takes 30 ticks plus a 10-tick idle. The four steps take 160 ticks, which fits
        // inside the 190-tick text after its 20-tick lead.
        fillApexColumn(scene, util, APEX_T2_BURNER, 6, 6);
        runApexTier2(scene, util, 6, 9);
        scene.overlay().showText(25).text("Lvl 6").colored(PonderPalette.BLUE).pointAt(baseFront).placeNearTarget();
        scene.idle(10);
        fillApexColumn(scene, util, APEX_T2_BURNER, 7, 7);
        runApexTier2(scene, util, 7, 9);
        scene.overlay().showText(25).text("Lvl 7").colored(PonderPalette.BLUE).pointAt(baseFront).placeNearTarget();
        scene.idle(10);
        fillApexColumn(scene, util, APEX_T2_BURNER, 8, 8);
        runApexTier2(scene, util, 8, 9);
        scene.overlay().showText(25).text("Lvl 8").colored(PonderPalette.BLUE).pointAt(baseFront).placeNearTarget();
        scene.idle(10);
        fillApexColumn(scene, util, APEX_T2_BURNER, 9, 9);
        runApexTier2(scene, util, 9, 9);
        scene.overlay().showText(25).text("Lvl 9").colored(PonderPalette.BLUE).pointAt(baseFront).placeNearTarget();
        scene.idle(60);

        // The green outline marks the iron block for 60 ticks. It overlaps the text that points at
        // the same block.
        scene.overlay().showOutline(PonderPalette.GREEN, "apex_iron",
                util.select().position(ironBlock), 60);
        scene.overlay().showText(60)
                .text("Optionally, an Anomaly Manipulator goes on the Industrial Iron Block in the middle of the floor...")
                .attachKeyFrame()
                .pointAt(util.vector().topOf(ironBlock))
                .placeNearTarget();
        scene.idle(50);
        // The manipulator is shown only after the text, so it appears on the block that was just
        // highlighted.
        scene.world().showSection(util.select().position(APEX_T2_MANIPULATOR), Direction.DOWN);
        scene.idle(20);

        scene.overlay().showText(100)
                .text("...where it pulls Rift Ichor Chunks out of the anomaly at level 9")
                .attachKeyFrame()
                .pointAt(util.vector().centerOf(APEX_T2_MANIPULATOR))
                .placeNearTarget();
        scene.idle(110);
        builder.addInstruction(new RotateSceneInstruction(-25, -20, true));
        scene.idle(20);

        // The funnel slides in from the south side.
        scene.world().showSection(util.select().position(funnel), Direction.SOUTH);
        scene.idle(10);
        scene.overlay().showText(120)
                .text("The chunks go into the Base, up to 64. A funnel or hopper takes them out")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(funnel, Direction.NORTH))
                .placeNearTarget();
        // Chunks drop out at the funnel's mouth.
        Vec3 funnelMouth = util.vector().blockSurface(funnel, Direction.NORTH).add(0, -0.2, -0.1);
        // Three chunks drop at 15, 50 and 85 ticks after the text starts, all within its 120
        // ticks. Each gets a small upward and northward push.
        for (int i = 0; i < 3; i++) {
            scene.idle(i == 0 ? 15 : 35);
            scene.world().createItemEntity(funnelMouth, new Vec3(0, 0.12, -0.1),
                    new ItemStack(RiftborneItems.RIFT_ICHOR_CHUNK.get()));
        }
        scene.idle(60);

        scene.markAsFinished();
    }
}
