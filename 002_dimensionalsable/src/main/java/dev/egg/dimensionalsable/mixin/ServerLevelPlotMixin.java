/*
 * Changes how a sub-level plot's tag is read back so that data saved in one level loads into a
 * level with a different minimum section, with optional rewriting of block entity tags. Two HEAD
 * hooks on load run first: one picks a BlockEntityTransformer from the tag and the server, and the
 * other computes a section offset. While load runs, each block entity tag passes through that
 * transformer before loadStatic, and each Integer.parseInt result is shifted by the offset. Save
 * writes the level's minimum section into the tag so a later load can compute the offset.
 */
package dev.egg.dimensionalsable.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.egg.dimensionalsable.utils.BlockEntityTransformer;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerLevelPlot.class)
public class ServerLevelPlotMixin {
    @Unique
    BlockEntityTransformer dimensionalsable$blockEntityTransformer = null;

    /**
     * The transformer may be null, and then block entity tags load unchanged.
     */
    @Inject(method = "load", at = @At("HEAD"))
    private void dimensionalsable$getTransformer(CompoundTag tag, CallbackInfo ci) {
        dimensionalsable$blockEntityTransformer = BlockEntityTransformer.getTransform(tag, ((ServerLevelPlot)(Object)this).getSubLevel().getLevel().getServer());
    }

    @WrapOperation(method = "load", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/entity/BlockEntity;loadStatic(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/world/level/block/entity/BlockEntity;"
    ))
    private BlockEntity dimensionalsable$modifyBlockEntities(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries, Operation<BlockEntity> original) {
        if (dimensionalsable$blockEntityTransformer != null) {
            // The transformer is given the same tag object that is then handed to loadStatic, so
            // any changes it makes in place are what gets loaded.
            dimensionalsable$blockEntityTransformer.transformBlockEntityTag(tag);
        }

        return original.call(pos, state, tag, registries);
    }

    @Inject(method = "load", at = @At("RETURN"))
    private void dimensionalsable$removeTransform(CompoundTag tag, CallbackInfo ci) {
        // Dropped when load returns; the next load's HEAD hook picks a fresh one in any case.
        dimensionalsable$blockEntityTransformer = null;
    }

    @Unique
    int dimensionalsable$sectionOffset = 0;

    @Inject(method = "save", at = @At("RETURN"))
    private void dimensionalsable$saveMinSectionY(CallbackInfoReturnable<CompoundTag> cir) {
        // Added to the tag that save already built, after save has finished filling it.
        cir.getReturnValue().putInt("min_section_y", ((ServerLevelPlot)(Object)this).getSubLevel().getLevel().getMinSection());
    }

    @Inject(method = "load", at = @At("HEAD"))
    private void dimensionalsable$getSavedSectionOffset(CompoundTag tag, CallbackInfo ci) {
        final ServerLevel level = ((ServerLevelPlot)(Object)this).getSubLevel().getLevel();

        // A tag without the key is treated as saved at the current minimum, giving an offset of 0.
        final int savedMinSectionY = tag.contains("min_section_y") ? tag.getInt("min_section_y") : level.getMinSection();
        // Example: saved minimum -4 and current level minimum -8 give an offset of -4 - (-8) = 4,
        // so a parsed 0 becomes 4.
        dimensionalsable$sectionOffset = savedMinSectionY - level.getMinSection();
    }

    @WrapOperation(method = "load", at = @At(
            value = "INVOKE",
            target = "Ljava/lang/Integer;parseInt(Ljava/lang/String;)I"
    ))
    private int dimensionalsable$modifyLoadedSections(String s, Operation<Integer> original) {
        // This applies to every Integer.parseInt call inside load, not only one call site.
        return original.call(s) + dimensionalsable$sectionOffset;
    }

}
