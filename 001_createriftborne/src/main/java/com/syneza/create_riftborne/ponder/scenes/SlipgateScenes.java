/*
 * Builds two scripted Ponder tutorial scenes, one for the item gate and one for the fluid gate, as
 * timelines of world edits, overlays and idle pauses that run in call order. Both scenes use the
 * same row at z=2: fuel tank at x0, pump at x1, sender at x2, receiver at x4, with the spinning
 * blocks one layer below. The scene moves cargo itself: slipItem and slipBatch take cargo out of
 * the sender, push a new stack into the receiver through acceptDelivery, and call slipPuffs for
 * the particles. Frequencies are written into each gate's NBT before the gate is revealed, so
 * every idle length decides when the next step happens.
 */
package com.syneza.create_riftborne.ponder.scenes;

import com.syneza.create_riftborne.content.slipgate.AbstractSlipgateBlockEntity;
import com.syneza.create_riftborne.content.slipgate.FluidSlipgateBlock;
import com.syneza.create_riftborne.content.slipgate.FluidSlipgateBlockEntity;
import com.syneza.create_riftborne.content.slipgate.ItemSlipgateBlock;
import com.syneza.create_riftborne.content.slipgate.ItemSlipgateBlockEntity;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.catnip.math.VecHelper;
import net.createmod.ponder.api.ParticleEmitter;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Ponder scenes for the Item and Fluid Slipgates.
 */
public final class SlipgateScenes {
    /**
     * Z offset, in voxels, of the frequency slots on a gate's front face.
     */
    private static final float SLIPGATE_PAD_Z = 16.5f;

    /**
     * Only static scene builders live here, so the class is never instantiated.
     */
    private SlipgateScenes() {
    }

    /**
     * Item gate: depot in, 5-second delay at 64 RPM, corrupted shard for dimension jumps.
     *
     */
    public static void itemSlipgate(SceneBuilder builder, SceneBuildingUtil util) {
        // Wraps the generic builder so the Create-specific world and overlay calls below are
        // available.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("item_slipgate", "Teleporting items with the Item Slipgate");
        // A 5x5 plate from the origin, so every position used below must stay within x and z 0 to
        // 4.
        scene.configureBasePlate(0, 0, 5);

        BlockPos sender = util.grid().at(2, 1, 2);
        BlockPos receiver = util.grid().at(4, 1, 2);
        BlockPos tank = util.grid().at(0, 1, 2);
        BlockPos pump = util.grid().at(1, 1, 2);
        Vec3 senderTop = util.vector().blockSurface(sender, Direction.UP);

        scene.world().showSection(util.select().layer(0), Direction.UP);
        // Spins the bottom row from x2 to x4 at 64 RPM, the threshold the text later cites, before
        // any gate is visible.
        scene.world().setKineticSpeed(util.select().fromTo(2, 0, 2, 4, 0, 2), 64f);
        scene.idle(30);
        // Both gates get the same preset pair before they are shown, so they appear already
        // linked.
        setSlipgateFrequency(scene, util, 2, 1, 2);
        setSlipgateFrequency(scene, util, 4, 1, 2);
        scene.world().showSection(util.select().position(sender), Direction.DOWN);
        scene.idle(6);
        scene.world().showSection(util.select().position(receiver), Direction.DOWN);
        // Speed applies only to the selected blocks, so the gates need their own call or they
        // would stay still above spinning blocks.
        scene.world().setKineticSpeed(util.select().position(sender)
                .add(util.select().position(receiver)), 64f);
        // Rate 0.1 for 2000 ticks; the idles that follow add up to 1342 ticks, so the ambient
        // effect outlasts the scene.
        scene.effects().emitParticles(Vec3.atCenterOf(sender),
                PonderSceneHelper.animateTickEmitter(sender), 0.1f, 2000);
        scene.effects().emitParticles(Vec3.atCenterOf(receiver),
                PonderSceneHelper.animateTickEmitter(receiver), 0.1f, 2000);
        scene.idle(10);

        // Each text lasts about 10 ticks less than the idle after it, here 90 against 100, so one
        // box fades before the next keyframe starts.
        scene.overlay().showText(90)
                .text("The Item Slipgate teleports items from its depot to a linked Item Slipgate")
                .attachKeyFrame()
                .pointAt(senderTop)
                .placeNearTarget();
        scene.idle(100);

        scene.overlay().showText(110)
                .text("Both gates need rotation from below, at least 64 RPM")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(util.grid().at(3, 0, 2), Direction.UP))
                .placeNearTarget();
        scene.idle(120);

        // The 60-tick slot highlight starts with the 110-tick text and ends about halfway through
        // it.
        showFrequencySlots(scene, sender, SLIPGATE_PAD_Z, 60);
        scene.overlay().showText(110)
                .text("Put items in the two slots on the front to set a frequency, like on a Redstone Link. Both gates need the same pair")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(sender, Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);

        scene.overlay().showControls(util.vector().blockSurface(receiver, Direction.NORTH),
                        Pointing.DOWN, 50)
                .rightClick()
                .withItem(AllItems.WRENCH.asStack());
        scene.idle(7);
        // The receiver role is a blockstate property set directly about 7 ticks after the wrench
        // hint appears, so no real interaction is simulated.
        scene.world().modifyBlock(receiver,
                s -> s.setValue(ItemSlipgateBlock.RECEIVER, true), false);
        scene.overlay().showText(100)
                .text("Use a Wrench on a gate, or sneak and right-click it, to make it the receiver. Each frequency can have only one receiver")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(receiver, Direction.NORTH))
                .placeNearTarget();
        scene.idle(110);

        // Reveals tank and pump together, since x0 to x1 covers both.
        scene.world().showSection(util.select().fromTo(0, 1, 2, 1, 1, 2), Direction.DOWN);
        // The tank is handled before the pump starts turning, so the fuel line looks supplied when
        // it starts.
        PonderSceneHelper.fillFluidTank(scene, tank);
        scene.world().setKineticSpeed(util.select().position(pump), 64f);
        scene.idle(10);

        scene.overlay().showText(110)
                .text("The sender also needs Stabilized Phase Fluid. The farther apart the gates are, the more each item costs")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(pump, Direction.UP))
                .placeNearTarget();
        scene.idle(120);
        // Red marks the risk warning, in contrast to the neutral instruction just before it.
        scene.overlay().showText(100)
                .text("Unstable Phase Slurry works too, but it sometimes destroys the items instead of sending them")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(tank, Direction.UP))
                .placeNearTarget();
        scene.idle(110);

        scene.overlay().showControls(senderTop, Pointing.DOWN, 20)
                .rightClick().withItem(new ItemStack(Items.IRON_INGOT));
        scene.idle(7);
        // The ingot is placed on the depot 7 ticks after the right-click hint, so the placement
        // looks like the result of the click.
        scene.world().createItemOnBeltLike(sender, Direction.NORTH, new ItemStack(Items.IRON_INGOT));
        scene.overlay().showText(110)
                .text("Items on the sender's depot are sent as a whole stack after a short wait. At 64 RPM it takes 5 seconds")
                .attachKeyFrame()
                .pointAt(senderTop)
                .placeNearTarget();
        // One emitter is built once and reused for every pulse of the waiting loop.
        ParticleEmitter working = (w, x, y, z) ->
                AbstractSlipgateBlockEntity.emitWorkingParticles(sender, PonderSceneHelper.ponderSpray(w));
        // t runs 0, 6, ..., 96 for 17 pulses: sixteen 6-tick idles plus a final min(6, 4) = 4,
        // exactly 100 ticks, the 5 seconds the text claims at 64 RPM.
        for (int t = 0; t < 100; t += 6) {
            scene.effects().emitParticles(senderTop, working, 1f, 1);
            scene.idle(Math.min(6, 100 - t));
        }
        // The transfer fires only after the full 100-tick wait.
        slipItem(scene, sender, receiver, Items.IRON_INGOT);
        scene.idle(30);

        // Shafts, sender and receiver are all raised to 256 RPM, because leaving either gate at 64
        // would not match the text.
        scene.world().setKineticSpeed(util.select().fromTo(2, 0, 2, 4, 0, 2)
                .add(util.select().position(sender)).add(util.select().position(receiver)), 256f);
        scene.overlay().showText(110)
                .text("The faster the gates spin, the shorter the wait. At 256 RPM items are sent almost instantly")
                .attachKeyFrame()
                .pointAt(senderTop)
                .placeNearTarget();
        scene.idle(20);
        // Each pass lasts 7 + 2 + 20 = 29 ticks from hint to next hint, and the item leaves 2
        // ticks after landing, showing the near-instant transfer.
        for (int i = 0; i < 2; i++) {
            scene.overlay().showControls(senderTop, Pointing.DOWN, 15)
                    .rightClick().withItem(new ItemStack(Items.IRON_INGOT));
            scene.idle(7);
            scene.world().createItemOnBeltLike(sender, Direction.NORTH, new ItemStack(Items.IRON_INGOT));
            scene.idle(2);
            slipItem(scene, sender, receiver, Items.IRON_INGOT);
            scene.idle(20);
        }
        scene.idle(40);

        // Blue marks this as a tip rather than a requirement.
        scene.overlay().showText(90)
                .text("The slower of the two gates sets the pace. Spin both at the same RPM so no rotation is wasted")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(receiver, Direction.UP))
                .placeNearTarget();
        scene.idle(100);

        // Aims 0.3 blocks below the centre of the front face, under the two frequency slots.
        Vec3 shardSpot = util.vector().blockSurface(sender, Direction.NORTH).add(0, -0.3, 0);
        scene.overlay().showControls(shardSpot, Pointing.DOWN, 40)
                .rightClick().withItem(new ItemStack(RiftborneItems.CORRUPTED_SHARD.get()));
        scene.overlay().showText(140)
                .text("To send to another dimension, right-click the sender with a Corrupted Shard. One shard lasts for 100 transfers, and a Deployer can insert them for you")
                .attachKeyFrame()
                .pointAt(shardSpot)
                .placeNearTarget();
        scene.idle(150);

        scene.overlay().showText(120)
                .text("These transfers cost much more fluid. Transfers within one dimension never use shards")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(tank, Direction.UP))
                .placeNearTarget();
        scene.idle(130);

        // The closing text has 130 ticks of idle before the scene is marked finished.
        scene.markAsFinished();
    }

    /**
     * Removes the items from the sender's depot and delivers them to the receiver, puffing particles at both.
     *
     */
    private static void slipItem(CreateSceneBuilder scene, BlockPos sender,
                                 BlockPos receiver, Item item) {
        // The depot is cleared first; the receiver then gets a new one-item stack of the given
        // item, so whatever count sat on the depot, the receiver always shows exactly one.
        scene.world().removeItemsFromBelt(sender);
        scene.world().modifyBlockEntity(receiver, ItemSlipgateBlockEntity.class,
                be -> be.acceptDelivery(new ItemStack(item)));
        // Particles play only after both world changes are queued, so they coincide with the
        // visible move.
        slipPuffs(scene, sender, receiver);
    }

    /**
     * One-shot particle puffs at both gates.
     *
     */
    private static void slipPuffs(CreateSceneBuilder scene, BlockPos sender, BlockPos receiver) {
        // Rate 1 over 1 tick gives a single burst; the lambda ignores the coordinates it is given
        // and places particles from the gate position it captures.
        scene.effects().emitParticles(Vec3.atCenterOf(sender),
                (w, x, y, z) -> AbstractSlipgateBlockEntity.emitSlipParticles(sender, PonderSceneHelper.ponderSpray(w)), 1, 1);
        scene.effects().emitParticles(Vec3.atCenterOf(receiver),
                (w, x, y, z) -> AbstractSlipgateBlockEntity.emitSlipParticles(receiver, PonderSceneHelper.ponderSpray(w)), 1, 1);
    }

    /**
     * Presets an item gate's frequency items so the scene never opens with an empty frequency.
     */
    private static void setSlipgateFrequency(CreateSceneBuilder scene, SceneBuildingUtil util,
                                             int x, int y, int z) {
        // Defaults the type to the item gate's block entity; the fluid scene calls the generic
        // overload with its own type.
        setSlipgateFrequency(scene, util, x, y, z, ItemSlipgateBlockEntity.class);
    }

    /**
     * Presets a gate's frequency items by NBT instead of simulating the player dropping items
     * into the filter slots.
     */
    private static <T extends BlockEntity> void setSlipgateFrequency(CreateSceneBuilder scene,
                                                                     SceneBuildingUtil util,
                                                                     int x, int y, int z,
                                                                     Class<T> type) {
        // Both gates get redstone as the first item and lapis as the last, written under the keys
        // FrequencyFirst and FrequencyLast, so their pairs match.
        scene.world().modifyBlockEntityNBT(util.select().position(x, y, z), type, tag -> {
            tag.put("FrequencyFirst", itemStackTag("minecraft:redstone"));
            tag.put("FrequencyLast", itemStackTag("minecraft:lapis_lazuli"));
        });
    }

    /**
     * A minimal serialized {@code ItemStack} compound for NBT frequency presetting.
     */
    private static CompoundTag itemStackTag(String id) {
        // Holds only the id and a lowercase count of 1, with no components; this is enough to name
        // a one-item stack in a frequency slot.
        CompoundTag t = new CompoundTag();
        t.putString("id", id);
        t.putInt("count", 1);
        return t;
    }

    /**
     * Highlights the two filter slots on a gate's front with {@code showFilterSlotInput}.
     */
    private static void showFrequencySlots(CreateSceneBuilder scene, BlockPos gate, float padZ, int ticks) {
        // NORTH gives a yaw of 180, so yRot is -180, a half turn about the block centre that
        // places the slots on the north face.
        float yRot = -Direction.NORTH.toYRot();
        // voxelSpace(5, 6, 16.5) is (0.3125, 0.375, 1.03125); the half turn maps x to 0.6875 and z
        // to -0.03125, and the extra -0.03 gives z = -0.06125, just in front of the north face.
        Vec3 red = VecHelper.rotateCentered(VecHelper.voxelSpace(5, 6, padZ), yRot, Direction.Axis.Y)
                .add(gate.getX(), gate.getY(), gate.getZ() - 0.03);
        // By the same turn, voxel x 11 lands at 0.3125, so the second slot sits on the other side
        // of the face centre from the first.
        Vec3 blue = VecHelper.rotateCentered(VecHelper.voxelSpace(11, 6, padZ), yRot, Direction.Axis.Y)
                .add(gate.getX(), gate.getY(), gate.getZ() - 0.03);
        // Both highlights face NORTH and share the same duration, so they appear and vanish
        // together.
        scene.overlay().showFilterSlotInput(red, Direction.NORTH, ticks);
        scene.overlay().showFilterSlotInput(blue, Direction.NORTH, ticks);
    }

    /**
     * Fluid gate: automatic 250 mB batches, Stabilized Phase Fluid fuel, spin-scaled transfer time.
     *
     */
    public static void fluidSlipgate(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("fluid_slipgate", "Teleporting fluids with the Fluid Slipgate");
        scene.configureBasePlate(0, 0, 5);

        BlockPos sender = util.grid().at(2, 1, 2);
        BlockPos receiver = util.grid().at(4, 1, 2);
        BlockPos tank = util.grid().at(0, 1, 2);
        BlockPos fuelPump = util.grid().at(1, 1, 2);
        BlockPos cargoIn = util.grid().at(2, 2, 2);
        BlockPos cargoOut = util.grid().at(4, 2, 2);
        Vec3 senderTop = util.vector().blockSurface(sender, Direction.UP);
        // One batch is 250 mB, used for every fill, transfer and drain, so the eight fills, eight
        // transfers and eight drains balance at 2000 mB.
        int batch = 250;

        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.world().setKineticSpeed(util.select().fromTo(2, 0, 2, 4, 0, 2), 64f);
        scene.idle(30);
        // Passes the fluid gate's block entity class, so the generic NBT preset applies to this
        // gate type.
        setSlipgateFrequency(scene, util, 2, 1, 2, FluidSlipgateBlockEntity.class);
        setSlipgateFrequency(scene, util, 4, 1, 2, FluidSlipgateBlockEntity.class);
        scene.world().showSection(util.select().position(sender), Direction.DOWN);
        scene.idle(6);
        scene.world().showSection(util.select().position(receiver), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().position(sender)
                .add(util.select().position(receiver)), 64f);
        scene.effects().emitParticles(Vec3.atCenterOf(sender),
                PonderSceneHelper.animateTickEmitter(sender), 0.1f, 2400);
        scene.effects().emitParticles(Vec3.atCenterOf(receiver),
                PonderSceneHelper.animateTickEmitter(receiver), 0.1f, 2400);
        scene.idle(10);

        scene.overlay().showText(90)
                .text("The Fluid Slipgate teleports fluids to a linked Fluid Slipgate")
                .attachKeyFrame()
                .pointAt(senderTop)
                .placeNearTarget();
        scene.idle(100);

        scene.overlay().showText(100)
                .text("Both gates need rotation from below, at least 64 RPM")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(util.grid().at(3, 0, 2), Direction.UP))
                .placeNearTarget();
        scene.idle(110);

        showFrequencySlots(scene, sender, SLIPGATE_PAD_Z, 60);
        scene.overlay().showText(110)
                .text("Put items in the two slots on the front to set a frequency, like on a Redstone Link. Both gates need the same pair")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(sender, Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);

        scene.overlay().showControls(util.vector().blockSurface(receiver, Direction.NORTH),
                        Pointing.DOWN, 50)
                .rightClick()
                .withItem(AllItems.WRENCH.asStack());
        scene.idle(7);
        scene.world().modifyBlock(receiver,
                s -> s.setValue(FluidSlipgateBlock.RECEIVER, true), false);
        scene.overlay().showText(100)
                .text("Use a Wrench on a gate, or sneak and right-click it, to make it the receiver. Each frequency can have only one receiver")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(receiver, Direction.NORTH))
                .placeNearTarget();
        scene.idle(110);

        // The blocks above each gate at y2 are revealed 6 ticks apart and spun at 64 RPM to show
        // cargo going in at the sender and coming out at the receiver.
        scene.world().showSection(util.select().position(cargoIn), Direction.DOWN);
        scene.idle(6);
        scene.world().showSection(util.select().position(cargoOut), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().position(cargoIn)
                .add(util.select().position(cargoOut)), 64f);
        // The thin box from y 1.85 to 2.02 over cell (2, 2) outlines the sender's top face as the
        // cargo input; the key names the outline so it can be tracked.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.INPUT, "slipgate_top",
                new AABB(2, 1.85, 2, 3, 2.02, 3), 130);
        scene.overlay().showText(130)
                .text("It has two tanks. Pump any fluid you want to send into the top, even lava")
                .attachKeyFrame()
                .pointAt(senderTop)
                .placeNearTarget();
        // Eight EXECUTE fills of 250 mB lava, one every 5 ticks, put up to 2000 mB into the
        // sender's cargo handler over 40 ticks.
        for (int i = 0; i < 8; i++) {
            scene.world().modifyBlockEntity(sender, FluidSlipgateBlockEntity.class,
                    be -> be.getCargoHandler().fill(new FluidStack(Fluids.LAVA, batch),
                            IFluidHandler.FluidAction.EXECUTE));
            scene.idle(5);
        }
        scene.idle(100);

        scene.world().showSection(util.select().fromTo(0, 1, 2, 1, 1, 2), Direction.DOWN);
        PonderSceneHelper.fillFluidTank(scene, tank);
        scene.world().setKineticSpeed(util.select().position(fuelPump), 64f);
        scene.idle(10);

        scene.overlay().showText(130)
                .text("The other sides fill the fuel tank with Stabilized Phase Fluid. The farther apart the gates are, the more fuel each batch uses")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(fuelPump, Direction.UP))
                .placeNearTarget();
        scene.idle(140);
        scene.overlay().showText(100)
                .text("Unstable Phase Slurry works too, but it sometimes destroys a batch instead of sending it")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(tank, Direction.UP))
                .placeNearTarget();
        scene.idle(110);

        scene.overlay().showText(120)
                .text("It sends 250 mB at a time, as soon as the receiver has room for all of it. At 64 RPM each batch takes 5 seconds")
                .attachKeyFrame()
                .pointAt(senderTop)
                .placeNearTarget();
        // The same 100-tick pulse loop as in the item scene, here backing the text's 5 seconds per
        // batch at 64 RPM.
        ParticleEmitter working = (w, x, y, z) ->
                AbstractSlipgateBlockEntity.emitWorkingParticles(sender, PonderSceneHelper.ponderSpray(w));
        for (int t = 0; t < 100; t += 6) {
            scene.effects().emitParticles(senderTop, working, 1f, 1);
            scene.idle(Math.min(6, 100 - t));
        }
        // The first batch moves only after the full wait, which leaves seven batches for the fast
        // loop.
        slipBatch(scene, sender, receiver, Fluids.LAVA, batch);
        scene.idle(30);

        scene.world().setKineticSpeed(util.select().fromTo(2, 0, 2, 4, 0, 2)
                .add(util.select().position(sender)).add(util.select().position(receiver)), 256f);
        scene.overlay().showText(110)
                .text("The faster the gates spin, the shorter the wait. At 256 RPM batches are sent almost instantly")
                .attachKeyFrame()
                .pointAt(senderTop)
                .placeNearTarget();
        scene.idle(20);
        // Seven more batches, 2 ticks apart, bring the total to eight, which matches the eight
        // fills, so the sender's cargo is emptied.
        for (int i = 0; i < 7; i++) {
            scene.idle(2);
            slipBatch(scene, sender, receiver, Fluids.LAVA, batch);
        }
        // A 76-tick pause lets the 110-tick text finish before the next keyframe.
        scene.idle(76);

        scene.overlay().showText(100)
                .text("The slower of the two gates sets the pace. Spin both at the same RPM so no rotation is wasted")
                .colored(PonderPalette.BLUE)
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(receiver, Direction.UP))
                .placeNearTarget();
        scene.idle(110);

        scene.overlay().showText(110)
                .text("Pump the fluid back out of the receiver's top")
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(cargoOut, Direction.NORTH))
                .placeNearTarget();
        // Eight 250 mB drains from the receiver mirror the eight deliveries and empty its cargo
        // tank again.
        for (int i = 0; i < 8; i++) {
            scene.world().modifyBlockEntity(receiver, FluidSlipgateBlockEntity.class,
                    be -> be.getCargoHandler().drain(batch, IFluidHandler.FluidAction.EXECUTE));
            scene.idle(5);
        }
        scene.idle(80);

        // Same shard target and timing as the item scene; only the wording changes from transfers
        // to batches.
        Vec3 shardSpot = util.vector().blockSurface(sender, Direction.NORTH).add(0, -0.3, 0);
        scene.overlay().showControls(shardSpot, Pointing.DOWN, 40)
                .rightClick().withItem(new ItemStack(RiftborneItems.CORRUPTED_SHARD.get()));
        scene.overlay().showText(140)
                .text("To send to another dimension, right-click the sender with a Corrupted Shard. One shard lasts for 100 batches, and a Deployer can insert them for you")
                .attachKeyFrame()
                .pointAt(shardSpot)
                .placeNearTarget();
        scene.idle(150);

        scene.overlay().showText(120)
                .text("These transfers use much more fuel. Transfers within one dimension never use shards")
                .colored(PonderPalette.RED)
                .attachKeyFrame()
                .pointAt(util.vector().blockSurface(tank, Direction.UP))
                .placeNearTarget();
        scene.idle(130);

        // The closing text has 130 ticks of idle before the scene is marked finished.
        scene.markAsFinished();
    }

    /**
     * Drains one batch from the sender's cargo tank and hands it to the receiver, puffing
     * particles at both gates.
     *
     */
    private static void slipBatch(CreateSceneBuilder scene, BlockPos sender, BlockPos receiver,
                                  Fluid fluid, int amount) {
        // The drained stack is discarded; the receiver instead gets a new FluidStack of the fluid
        // argument, so callers must pass the fluid that is in the sender or the two tanks will
        // show different contents.
        scene.world().modifyBlockEntity(sender, FluidSlipgateBlockEntity.class,
                be -> be.getCargoHandler().drain(amount, IFluidHandler.FluidAction.EXECUTE));
        scene.world().modifyBlockEntity(receiver, FluidSlipgateBlockEntity.class,
                be -> be.acceptDelivery(new FluidStack(fluid, amount)));
        // Particles at both gates are queued after the drain and delivery, the same order slipItem
        // uses.
        slipPuffs(scene, sender, receiver);
    }
}
