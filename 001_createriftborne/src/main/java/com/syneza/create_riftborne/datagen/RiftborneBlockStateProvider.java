/*
 * Generates the blockstate files, and for many blocks the item models, for the mod's blocks during
 * data generation. registerStatesAndModels walks a fixed list of blocks. Plain stone blocks get
 * generated cube-all models. Machines point at hand-made models loaded through getExistingFile and
 * get X and Y rotations and model swaps from their state properties. The private helpers share two
 * conventions: existing() resolves a mod-namespace path to a model that must already exist, and
 * turnNorthTo turns a horizontal facing into a Y rotation that is 0 for NORTH. The last step
 * writes dyed copies of the Skitter entity part models, one per dye color.
 */
package com.syneza.create_riftborne.datagen;

import com.syneza.create_riftborne.content.apex.ApexBaseBlock;
import com.syneza.create_riftborne.content.apex.ApexTapBlock;
import com.syneza.create_riftborne.content.end_stone.DiurnalEndStoneSpikesBlock;
import com.syneza.create_riftborne.content.field.RepulsorFieldBlock;
import com.syneza.create_riftborne.content.field.StasisFieldBlock;
import com.syneza.create_riftborne.content.hauler.HaulerBlock;
import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerBlock;
import com.syneza.create_riftborne.content.rift_engine.NoctiteCasingBlock;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlock;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleBlock;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.RiftEngineStabilizerBlock;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlock;
import com.syneza.create_riftborne.content.slipgate.FluidSlipgateBlock;
import com.syneza.create_riftborne.content.slipgate.ItemSlipgateBlock;
import com.syneza.create_riftborne.content.stasis_core.StasisCoreBlock;
import com.syneza.create_riftborne.content.tether_winch.TetherWinchBlock;
import com.syneza.create_riftborne.index.RiftborneBlocks;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.core.Direction;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.model.generators.BlockModelBuilder;
import net.neoforged.neoforge.client.model.generators.BlockStateProvider;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class RiftborneBlockStateProvider extends BlockStateProvider {
    public RiftborneBlockStateProvider(PackOutput output, ExistingFileHelper exFileHelper) {
        // Passes the mod id as the namespace, so every modLoc path below resolves under
        // create_riftborne; for example "block/hauler/block" becomes
        // create_riftborne:block/hauler/block.
        super(output, "create_riftborne", exFileHelper);
    }

    @Override
    protected void registerStatesAndModels() {
        // cubeAll(block) builds a model named after the block's registry path, textured with
        // block/<same path> on all six faces. simpleBlockWithItem then writes a single-variant
        // blockstate and an item model parented to that block model.
        simpleBlockWithItem(RiftborneBlocks.NOCTURNAL_END_STONE_NOCTITE_ORE.get(),
            cubeAll(RiftborneBlocks.NOCTURNAL_END_STONE_NOCTITE_ORE.get()));

        simpleBlockWithItem(RiftborneBlocks.NOCTURNAL_END_STONE.get(), cubeAll(RiftborneBlocks.NOCTURNAL_END_STONE.get()));
        simpleBlockWithItem(RiftborneBlocks.DIURNAL_END_STONE.get(), cubeAll(RiftborneBlocks.DIURNAL_END_STONE.get()));

        // The heavy core model is turned 180 degrees against the horizontal facing.
        ModelFile.ExistingModelFile heavyCoreModel = models().getExistingFile(modLoc("block/primordial_heavy_core"));
        // horizontalBlock sets each Y rotation to the facing's yaw plus 180, modulo 360. NORTH
        // (yaw 180) gets 0 and EAST (yaw 270) gets 90. The item reuses the block model unrotated.
        horizontalBlock(RiftborneBlocks.PRIMORDIAL_HEAVY_CORE.get(), heavyCoreModel, 180);
        simpleBlockItem(RiftborneBlocks.PRIMORDIAL_HEAVY_CORE.get(), heavyCoreModel);

        // Only blockstates are written for these two; unlike the blocks above, no item model is
        // generated for them here.
        simpleBlock(RiftborneBlocks.DIMMING_END_STONE.get(), cubeAll(RiftborneBlocks.DIMMING_END_STONE.get()));
        simpleBlock(RiftborneBlocks.GLOAMING_END_STONE.get(), cubeAll(RiftborneBlocks.GLOAMING_END_STONE.get()));

        // Diurnal stone bricks — block, stairs, slab and wall.
        ResourceLocation diurnalBrickTex = modLoc("block/diurnal_end_stone_bricks");
        // The full-block model is built explicitly so the slab can reuse its location as the
        // double-slab model, which keeps a doubled slab identical to the brick block.
        BlockModelBuilder diurnalBricksModel = models().cubeAll("diurnal_end_stone_bricks", diurnalBrickTex);
        simpleBlockWithItem(RiftborneBlocks.DIURNAL_END_STONE_BRICKS.get(), diurnalBricksModel);
        // Stairs and wall take their model names from the block's registry path and use the single
        // brick texture for side, top and bottom.
        stairsBlock(RiftborneBlocks.DIURNAL_END_STONE_BRICK_STAIRS.get(), diurnalBrickTex);
        slabBlock(RiftborneBlocks.DIURNAL_END_STONE_BRICK_SLAB.get(), diurnalBricksModel.getLocation(), diurnalBrickTex);
        wallBlock(RiftborneBlocks.DIURNAL_END_STONE_BRICK_WALL.get(), diurnalBrickTex);
        // The wall item needs its own inventory model.
        models().wallInventory("diurnal_end_stone_brick_wall_inventory", diurnalBrickTex);

        // Nocturnal stone bricks — same full set.
        ResourceLocation nocturnalBrickTex = modLoc("block/nocturnal_end_stone_bricks");
        BlockModelBuilder nocturnalBricksModel = models().cubeAll("nocturnal_end_stone_bricks", nocturnalBrickTex);
        simpleBlockWithItem(RiftborneBlocks.NOCTURNAL_END_STONE_BRICKS.get(), nocturnalBricksModel);
        stairsBlock(RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_STAIRS.get(), nocturnalBrickTex);
        slabBlock(RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_SLAB.get(), nocturnalBricksModel.getLocation(), nocturnalBrickTex);
        wallBlock(RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_WALL.get(), nocturnalBrickTex);
        models().wallInventory("nocturnal_end_stone_brick_wall_inventory", nocturnalBrickTex);

        simpleBlockWithItem(RiftborneBlocks.CHISELED_DIURNAL_END_STONE_BRICKS.get(),
            models().cubeAll("chiseled_diurnal_end_stone_bricks", modLoc("block/chiseled_diurnal_end_stone_bricks")));
        simpleBlockWithItem(RiftborneBlocks.CHISELED_NOCTURNAL_END_STONE_BRICKS.get(),
            models().cubeAll("chiseled_nocturnal_end_stone_bricks", modLoc("block/chiseled_nocturnal_end_stone_bricks")));

        // Corrupted End Stone — one cube-all model, randomly rotated around Y.
        BlockModelBuilder corruptedBase = models().cubeAll("corrupted_diurnal_end_stone", modLoc("block/corrupted_diurnal_end_stone_up"));
        getVariantBuilder(RiftborneBlocks.CORRUPTED_DIURNAL_END_STONE.get())
                .forAllStates(state -> ConfiguredModel.allYRotations(corruptedBase, 0, false));

        // Corrupted cluster — four model variants, each in all four Y rotations, picked at random.
        List<ModelFile> corruptedClusters = List.of(
                models().getExistingFile(modLoc("block/corrupted_cluster")),
                models().getExistingFile(modLoc("block/corrupted_cluster_2")),
                models().getExistingFile(modLoc("block/corrupted_cluster_3")),
                models().getExistingFile(modLoc("block/corrupted_cluster_4")));
        // Flattening gives 4 models × 4 rotations = 16 variants in one array. forAllStates hands
        // that same array to every state, so no property of the cluster changes its look.
        ConfiguredModel[] corruptedClusterVariants = corruptedClusters.stream()
                .flatMap(model -> Arrays.stream(ConfiguredModel.allYRotations(model, 0, false)))
                .toArray(ConfiguredModel[]::new);
        getVariantBuilder(RiftborneBlocks.CORRUPTED_CLUSTER.get())
                .forAllStates(state -> corruptedClusterVariants);

        // Noctite casing — ACTIVE swaps between two models; the item uses the inactive one.
        ModelFile.ExistingModelFile casingInactive = models().getExistingFile(modLoc("block/noctite_casing"));
        ModelFile.ExistingModelFile casingActive = models().getExistingFile(modLoc("block/noctite_casing_active"));
        // forAllStates calls the lambda once for every state the block defines, so all states with
        // the same ACTIVE value get the same model whatever their other properties.
        getVariantBuilder(RiftborneBlocks.NOCTITE_CASING.get()).forAllStates(state ->
            ConfiguredModel.builder()
                .modelFile(state.getValue(NoctiteCasingBlock.ACTIVE)
                    ? casingActive : casingInactive)
                .build());
        simpleBlockItem(RiftborneBlocks.NOCTITE_CASING.get(), casingInactive);

        // Rift Anchor — rotated to its horizontal facing; POWERED swaps in the powered model.
        ModelFile.ExistingModelFile anchorModel = models().getExistingFile(modLoc("block/rift_anchor/block"));
        ModelFile.ExistingModelFile anchorModelPowered = models().getExistingFile(modLoc("block/rift_anchor/block_powered"));
        getVariantBuilder(RiftborneBlocks.RIFT_ANCHOR.get()).forAllStates(state -> {
            // HORIZONTAL_FACING holds only the four horizontal directions, so default covers NORTH
            // alone. The mapping matches turnNorthTo; for example EAST gives 90.
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            int yRot = switch (facing) {
                case EAST -> 90; case SOUTH -> 180; case WEST -> 270; default -> 0;
            };
            ModelFile.ExistingModelFile model = state.getValue(BlockStateProperties.POWERED)
                    ? anchorModelPowered : anchorModel;
            return ConfiguredModel.builder().modelFile(model).rotationY(yRot).build();
        });
        // The anchor item uses its own item model rather than either block model.
        ModelFile.ExistingModelFile anchorItem = models().getExistingFile(modLoc("block/rift_anchor/item"));
        simpleBlockItem(RiftborneBlocks.RIFT_ANCHOR.get(), anchorItem);

        // Creative Rift Anchor — same layout; the item uses the unpowered block model.
        ModelFile.ExistingModelFile creativeAnchorModel = models().getExistingFile(modLoc("block/creative_rift_anchor/block"));
        ModelFile.ExistingModelFile creativeAnchorModelPowered = models().getExistingFile(modLoc("block/creative_rift_anchor/block_powered"));
        getVariantBuilder(RiftborneBlocks.CREATIVE_RIFT_ANCHOR.get()).forAllStates(state -> {
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            int yRot = switch (facing) {
                case EAST -> 90; case SOUTH -> 180; case WEST -> 270; default -> 0;
            };
            ModelFile.ExistingModelFile model = state.getValue(BlockStateProperties.POWERED)
                    ? creativeAnchorModelPowered : creativeAnchorModel;
            return ConfiguredModel.builder().modelFile(model).rotationY(yRot).build();
        });
        simpleBlockItem(RiftborneBlocks.CREATIVE_RIFT_ANCHOR.get(),
                models().getExistingFile(modLoc("block/creative_rift_anchor/block")));

        // Stasis Core — one model, turned so its front faces the placer.
        ModelFile.ExistingModelFile stasisCoreModel = models().getExistingFile(modLoc("block/stasis_core/block"));
        ModelFile.ExistingModelFile stasisCoreItem = models().getExistingFile(modLoc("block/stasis_core/item"));
        // This is turnNorthTo done in float arithmetic: SOUTH has yaw 0, so (0 + 180) % 360 = 180,
        // and NORTH's yaw of 180 becomes 0.
        getVariantBuilder(RiftborneBlocks.STASIS_CORE.get()).forAllStates(state -> ConfiguredModel.builder()
                .modelFile(stasisCoreModel)
                .rotationY((int)((state.getValue(
                        StasisCoreBlock.HORIZONTAL_FACING)
                    .toYRot() + 180.0f) % 360.0f))
                .build());
        simpleBlockItem(RiftborneBlocks.STASIS_CORE.get(), stasisCoreItem);
    
        // Stasis Field — the chassis model shows when facing horizontally and SUPPORTED.
        ModelFile.ExistingModelFile fieldModel = models().getExistingFile(modLoc("block/stasis_field/block"));
        ModelFile.ExistingModelFile fieldChassis = models().getExistingFile(modLoc("block/stasis_field/block_chassis"));
        ModelFile.ExistingModelFile fieldItemModel = models().getExistingFile(modLoc("block/stasis_field/item"));
        // directionalBlock reads BlockStateProperties.FACING and rotates the chosen model itself,
        // and the lambda only picks which model. A vertical facing always gets the plain model,
        // even when SUPPORTED is true.
        directionalBlock(RiftborneBlocks.STASIS_FIELD.get(), state ->
                state.getValue(BlockStateProperties.FACING).getAxis().isHorizontal()
                    && state.getValue(StasisFieldBlock.SUPPORTED)
                ? fieldChassis : fieldModel);
        simpleBlockItem(RiftborneBlocks.STASIS_FIELD.get(), fieldItemModel);

        // Repulsor Field — same rule as the stasis field.
        ModelFile.ExistingModelFile repulsionModel = models().getExistingFile(modLoc("block/repulsor_field/block"));
        ModelFile.ExistingModelFile repulsionChassis = models().getExistingFile(modLoc("block/repulsor_field/block_chassis"));
        ModelFile.ExistingModelFile repulsionItem = models().getExistingFile(modLoc("block/repulsor_field/item"));
        directionalBlock(RiftborneBlocks.REPULSOR_FIELD.get(), state ->
                state.getValue(BlockStateProperties.FACING).getAxis().isHorizontal()
                    && state.getValue(RepulsorFieldBlock.SUPPORTED)
                ? repulsionChassis : repulsionModel);
        simpleBlockItem(RiftborneBlocks.REPULSOR_FIELD.get(), repulsionItem);

        // Hauler — one model rotated on both axes to any of the six facings.
        ModelFile.ExistingModelFile haulerBase = models().getExistingFile(modLoc("block/hauler/block"));
        getVariantBuilder(RiftborneBlocks.HAULER.get()).forAllStates(state -> {
            // EAST maps to 270 and WEST to 90, the reverse of the anchor mapping, while SOUTH, UP
            // and DOWN fall to 0. UP and DOWN are told apart only by the X rotation of 90 or 270.
            Direction facing = state.getValue(HaulerBlock.FACING);
            int x = facing == Direction.UP ? 90 : facing == Direction.DOWN ? 270 : 0;
            int y = switch (facing) {
                case EAST -> 270;
                case WEST -> 90;
                case NORTH -> 180;
                default -> 0;
            };
            return ConfiguredModel.builder().modelFile(haulerBase).rotationX(x).rotationY(y).build();
        });
        simpleBlockItem(RiftborneBlocks.HAULER.get(), models().getExistingFile(modLoc("block/hauler/item")));

        // Phase jelly uses a hand-made model instead of cubeAll, and its item model is parented to
        // it.
        simpleBlockWithItem(RiftborneBlocks.PHASE_JELLY.get(),
                models().getExistingFile(modLoc("block/phase_jelly")));

        // Item Slipgate — RECEIVER swaps the model; the block supplies its own Y rotation.
        ModelFile.ExistingModelFile slipgateModel = models().getExistingFile(modLoc("block/item_slipgate/block"));
        ModelFile.ExistingModelFile slipgateReceiverModel = models().getExistingFile(modLoc("block/item_slipgate/block_receiver"));
        // The Y angle for each state comes from ItemSlipgateBlock.modelYRot, so the rotation rule
        // is kept in the block class rather than in this provider.
        getVariantBuilder(RiftborneBlocks.ITEM_SLIPGATE.get()).forAllStates(state ->
                ConfiguredModel.builder()
                        .modelFile(state.getValue(ItemSlipgateBlock.RECEIVER)
                                ? slipgateReceiverModel : slipgateModel)
                        .rotationY(ItemSlipgateBlock.modelYRot(state))
                        .build());
        ModelFile.ExistingModelFile slipgateItem = models().getExistingFile(modLoc("block/item_slipgate/item"));
        simpleBlockItem(RiftborneBlocks.ITEM_SLIPGATE.get(), slipgateItem);

        // Fluid Slipgate — same layout as the item slipgate.
        ModelFile.ExistingModelFile fluidSlipgateModel = models().getExistingFile(modLoc("block/fluid_slipgate/block"));
        ModelFile.ExistingModelFile fluidSlipgateReceiverModel = models().getExistingFile(modLoc("block/fluid_slipgate/block_receiver"));
        getVariantBuilder(RiftborneBlocks.FLUID_SLIPGATE.get()).forAllStates(state ->
                ConfiguredModel.builder()
                        .modelFile(state.getValue(FluidSlipgateBlock.RECEIVER)
                                ? fluidSlipgateReceiverModel : fluidSlipgateModel)
                        .rotationY(FluidSlipgateBlock.modelYRot(state))
                        .build());
        simpleBlockItem(RiftborneBlocks.FLUID_SLIPGATE.get(),
                models().getExistingFile(modLoc("block/fluid_slipgate/item")));

        // Rift Engine base — rotated to its facing; ACTIVE swaps in the active model.
        ModelFile.ExistingModelFile baseModel = models().getExistingFile(modLoc("block/rift_engine_base/block"));
        ModelFile.ExistingModelFile baseModelActive = models().getExistingFile(modLoc("block/rift_engine_base/block_active"));
        getVariantBuilder(RiftborneBlocks.RIFT_ENGINE_BASE.get()).forAllStates(state -> {
            boolean active = state.getValue(RiftEngineBaseBlock.ACTIVE);
            // The switch has no UP or DOWN case, so default returns 0 for NORTH and for any value
            // not listed.
            int yRot = switch (state.getValue(RiftEngineBaseBlock.FACING)) {
                case EAST -> 90;
                case SOUTH -> 180;
                case WEST -> 270;
                default -> 0;
            };
            return ConfiguredModel.builder()
                    .modelFile(active ? baseModelActive : baseModel)
                    .rotationY(yRot)
                    .build();
        });
        ModelFile.ExistingModelFile baseItem = models().getExistingFile(modLoc("block/rift_engine_base/item"));
        simpleBlockItem(RiftborneBlocks.RIFT_ENGINE_BASE.get(), baseItem);

        // Rift Engine Stabilizer — same layout as the base.
        ModelFile.ExistingModelFile stabilizerModel = models().getExistingFile(modLoc("block/rift_engine_stabilizer/block"));
        ModelFile.ExistingModelFile stabilizerModelActive = models().getExistingFile(modLoc("block/rift_engine_stabilizer/block_active"));
        getVariantBuilder(RiftborneBlocks.RIFT_ENGINE_STABILIZER.get()).forAllStates(state -> {
            boolean active = state.getValue(RiftEngineStabilizerBlock.ACTIVE);
            int yRot = switch (state.getValue(RiftEngineStabilizerBlock.FACING)) {
                case EAST -> 90;
                case SOUTH -> 180;
                case WEST -> 270;
                default -> 0;
            };
            return ConfiguredModel.builder()
                    .modelFile(active ? stabilizerModelActive : stabilizerModel)
                    .rotationY(yRot)
                    .build();
        });
        ModelFile.ExistingModelFile stabilizerItem = models().getExistingFile(modLoc("block/rift_engine_stabilizer/item"));
        simpleBlockItem(RiftborneBlocks.RIFT_ENGINE_STABILIZER.get(), stabilizerItem);

        // The remaining blocks are registered in helpers that share existing() and turnNorthTo.
        handModelBlockstates();
        tetherWinch();
        skitterDyedParts();
    }

    /** Blockstates for blocks whose models are supplied by hand. */
    private void handModelBlockstates() {
        // These blocks get a single-variant blockstate pointing at a hand-made model, with no
        // generated geometry. The shulker burner below is instead written as a multipart with one
        // unconditional part, so the same model applies in every state.
        simpleBlock(RiftborneBlocks.ANOMALY_MANIPULATOR.get(), existing("block/anomaly_manipulator/block"));
        simpleBlock(RiftborneBlocks.APEX_GLASS.get(), existing("block/apex_glass/block"));
        simpleBlock(RiftborneBlocks.APEX_NEXUS.get(), existing("block/apex_nexus/block"));
        simpleBlock(RiftborneBlocks.RIFT_ENGINE_CORE.get(), existing("block/rift_engine_core/block"));
        simpleBlock(RiftborneBlocks.EMPTY_SHULKER_BURNER.get(), existing("block/shulker_burner/block"));
        simpleBlock(RiftborneBlocks.UNSTABLE_PHASE_SLURRY_BLOCK.get(), existing("block/unstable_phase_slurry"));
        simpleBlock(RiftborneBlocks.STABILIZED_PHASE_FLUID_BLOCK.get(), existing("block/stabilized_phase_fluid"));
        getMultipartBuilder(RiftborneBlocks.SHULKER_BURNER.get())
                .part().modelFile(existing("block/shulker_burner/block")).addModel().end();
        // Apex base — ACTIVE swaps the model; assembly properties don't affect it.
        ModelFile apexBase = existing("block/apex_base/block");
        ModelFile apexBaseActive = existing("block/apex_base/block_active");
        // forAllStatesExcept leaves the listed properties out of the variant keys. Each FACING and
        // ACTIVE pair therefore produces one entry, matched whatever ASSEMBLED, COLLAPSING and
        // GHOST are.
        getVariantBuilder(RiftborneBlocks.APEX_BASE.get()).forAllStatesExcept(state ->
                ConfiguredModel.builder()
                        .modelFile(state.getValue(ApexBaseBlock.ACTIVE) ? apexBaseActive : apexBase)
                        .rotationY(turnNorthTo(state.getValue(ApexBaseBlock.FACING)))
                        .build(),
                ApexBaseBlock.ASSEMBLED, ApexBaseBlock.COLLAPSING, ApexBaseBlock.GHOST);
        // Apex tap — not rotated; FACING is ignored.
        ModelFile apexTap = existing("block/apex_tap/block");
        ModelFile apexTapActive = existing("block/apex_tap/block_active");
        // Leaving FACING out of the keys produces one variant per ACTIVE value instead of one per
        // facing as well.
        getVariantBuilder(RiftborneBlocks.APEX_TAP.get()).forAllStatesExcept(state ->
                ConfiguredModel.builder()
                        .modelFile(state.getValue(ApexTapBlock.ACTIVE) ? apexTapActive : apexTap)
                        .build(),
                BlockStateProperties.FACING);
        ModelFile console = existing("block/rift_engine_console/block");
        ModelFile consoleActive = existing("block/rift_engine_console/block_active");
        // Rotation follows FACING through turnNorthTo, and POWERED and REMOTE are dropped from the
        // keys. For example, an active console facing EAST gets consoleActive at Y 90 whatever
        // those two are.
        getVariantBuilder(RiftborneBlocks.RIFT_ENGINE_CONSOLE.get()).forAllStatesExcept(state ->
                ConfiguredModel.builder()
                        .modelFile(state.getValue(RiftEngineConsoleBlock.ACTIVE) ? consoleActive : console)
                        .rotationY(turnNorthTo(state.getValue(RiftEngineConsoleBlock.FACING)))
                        .build(),
                RiftEngineConsoleBlock.POWERED, RiftEngineConsoleBlock.REMOTE);
        // Both drives share one helper and differ only in the model path.
        pulseDrive(RiftborneBlocks.PULSE_DRIVE.get(), "block/pulse_drive/block");
        pulseDrive(RiftborneBlocks.CREATIVE_PULSE_DRIVE.get(), "block/creative_pulse_drive/block");
        // Phase sticker — EXTENDED swaps in the powered model.
        ModelFile sticker = existing("block/phase_sticker/block");
        ModelFile stickerLocked = existing("block/phase_sticker/block_powered");
        // directionalBlock handles the rotation from FACING, and the lambda only swaps models on
        // EXTENDED.
        directionalBlock(RiftborneBlocks.PHASE_STICKER.get(), state ->
                state.getValue(PhaseStickerBlock.EXTENDED) ? stickerLocked : sticker);
        // Phase fluid tank — the model name is built from vertical position, reinforcement and ACTIVE.
        getVariantBuilder(RiftborneBlocks.PHASE_FLUID_TANK.get())
                .forAllStates(state -> {
                    // When TOP and BOTTOM are both true the tank is one block tall and uses the
                    // bare name. When neither is true the block is a middle section.
                    boolean top = state.getValue(PhaseFluidTankBlock.TOP);
                    boolean bottom = state.getValue(PhaseFluidTankBlock.BOTTOM);
                    String place = top && bottom ? "" : top ? "_top" : bottom ? "_bottom" : "_middle";
                    // Example: TOP false, BOTTOM true, REINFORCED true and ACTIVE false give
                    // block/phase_fluid_tank/block_bottom_reinforced. Four positions and two flags
                    // make 16 names, and existing() needs a model file for each one.
                    String model = "block/phase_fluid_tank/block" + place
                            + (state.getValue(PhaseFluidTankBlock.REINFORCED) ? "_reinforced" : "")
                            + (state.getValue(PhaseFluidTankBlock.ACTIVE) ? "_active" : "");
                    // existing() runs inside the lambda, once per state, because the path differs
                    // from state to state.
                    return ConfiguredModel.builder().modelFile(existing(model)).build();
                });
        // Diurnal spikes — one model per tip direction and thickness.
        getVariantBuilder(RiftborneBlocks.DIURNAL_END_STONE_SPIKES.get()).forAllStatesExcept(state ->
                ConfiguredModel.builder()
                        .modelFile(existing("block/diurnal_end_stone_spikes_"
                                + state.getValue(DiurnalEndStoneSpikesBlock.TIP_DIRECTION).getSerializedName()
                                + "_" + state.getValue(DiurnalEndStoneSpikesBlock.THICKNESS).getSerializedName()))
                        .build(),
                DiurnalEndStoneSpikesBlock.WATERLOGGED);
    }

    /** Rotates the winch to its facing and, when the base side ends up horizontal in model
     *  space, picks the matching base model. */
    private void tetherWinch() {
        // Rotation follows directionalBlock's convention for an upward-facing model. DOWN tips 180
        // on X, horizontal facings tip 90 and then turn by turnNorthTo, and UP stays unrotated.
        ModelFile winch = existing("block/tether_winch/block");
        getVariantBuilder(RiftborneBlocks.TETHER_WINCH.get()).forAllStates(state -> {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            int x = facing == Direction.DOWN ? 180 : facing.getAxis().isHorizontal() ? 90 : 0;
            int y = facing.getAxis().isHorizontal() ? turnNorthTo(facing) : 0;
            ModelFile model = winch;
            // BASE is matched to a Direction by its serialized name. A value that names no
            // direction makes byName return null, and the block keeps the plain winch model.
            Direction base = Direction.byName(state.getValue(TetherWinchBlock.BASE).getSerializedName());
            if (base != null) {
                // Applying the inverse of the block's rotation maps the world-space base side back
                // into model space, so the suffix names the side as the unrotated model sees it.
                // Example: facing UP gives X 0 and Y 0, an identity rotation, so BASE NORTH picks
                // block_base_n, while BASE DOWN stays vertical and keeps the plain model.
                Direction side = Direction.rotate(BlockModelRotation.by(x, y).getRotation().inverse()
                        .getMatrix(), base);
                // The suffix is the first letter of the model-space side (n, e, s or w), so one
                // base model per horizontal side has to exist.
                if (side.getAxis().isHorizontal())
                    model = existing("block/tether_winch/block_base_" + side.getName().charAt(0));
            }
            // The chosen model, base variant or not, still gets the full block rotation, so the
            // base ends up on the world side named by BASE.
            return ConfiguredModel.builder().modelFile(model).rotationX(x).rotationY(y).build();
        });
    }

    /**
     * Writes blockstates only. Vertical facings tip on X, UP by 270 and DOWN by 90, and horizontal
     * facings turn by turnNorthTo. For example, WEST gives X 0 and Y (90 + 180) % 360 = 270.
     */
    private void pulseDrive(Block block, String model) {
        ModelFile file = existing(model);
        getVariantBuilder(block).forAllStates(state -> {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            return ConfiguredModel.builder().modelFile(file)
                    .rotationX(facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0)
                    .rotationY(facing.getAxis().isHorizontal() ? turnNorthTo(facing) : 0).build();
        });
    }

    /**
     * Converts a facing's yaw into a model Y rotation that is 0 for NORTH: SOUTH yaw 0 gives 180,
     * WEST 90 gives 270, NORTH 180 gives 0, and EAST 270 gives 90.
     */
    private static int turnNorthTo(Direction facing) {
        return ((int)facing.toYRot() + 180) % 360;
    }

    /**
     * getExistingFile checks the ExistingFileHelper for the model, so a path with no matching
     * model file stops data generation instead of writing a dangling reference.
     */
    private ModelFile existing(String path) {
        return models().getExistingFile(modLoc(path));
    }

    /** One retextured copy of each Skitter part model per dye color. */
    private void skitterDyedParts() {
        // DyeColor has 16 values and five parts are written per color, giving 80 models. The two
        // head-display parts share one texture.
        for (DyeColor color : DyeColor.values()) {
            dyedPart("portable_engine", "portable_engine", color);
            dyedPart("auger_shaft", "auger", color);
            dyedPart("auger_cog_gear", "auger_gear", color);
            dyedPart("skitter_head_display", "skitter_head_display", color);
            dyedPart("skitter_head_display_sprint", "skitter_head_display", color);
        }
    }

    /**
     * Each copy is a child of the undyed model entity/<part> and overrides only the textures named
     * "0" and "particle", so the geometry stays shared. Example: part auger_shaft, texture auger
     * and color RED give entity/auger_shaft_red, textured with block/skitter/auger_red.
     */
    private void dyedPart(String part, String texture, DyeColor color) {
        String suffix = "_" + color.getSerializedName();
        ResourceLocation dyed = modLoc("block/skitter/" + texture + suffix);
        models().withExistingParent("entity/" + part + suffix, modLoc("entity/" + part))
                .texture("0", dyed)
                .texture("particle", dyed);
    }
}
