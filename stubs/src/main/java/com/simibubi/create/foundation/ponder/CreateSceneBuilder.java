/* Stand-in for Create's CreateSceneBuilder: wraps a Ponder SceneBuilder and adds Create's world and overlay instructions (kinetic speeds set in the Ponder level; belts, pipes, deployers, filter slots visual only). */
package com.simibubi.create.foundation.ponder;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CreateSceneBuilder {
    private final SceneBuilder base;
    private final WorldInstructions world;
    private final OverlayInstructions overlay;

    public CreateSceneBuilder(SceneBuilder base) {
        this.base = base;
        this.world = new WorldInstructions(base.world());
        this.overlay = new OverlayInstructions(base.overlay());
    }

    public PonderScene getScene() { return base.getScene(); }

    public void addInstruction(PonderInstruction instruction) { base.addInstruction(instruction); }

    public void addInstruction(Consumer<PonderScene> callback) { base.addInstruction(callback); }

    public void title(String sceneId, String title) { base.title(sceneId, title); }

    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) { base.configureBasePlate(xOffset, zOffset, basePlateSize); }

    public void idle(int ticks) { base.idle(ticks); }

    public void markAsFinished() { base.markAsFinished(); }

    public void removeShadow() { base.removeShadow(); }

    public void rotateCameraY(float degrees) { base.rotateCameraY(degrees); }

    public void scaleSceneView(float factor) { base.scaleSceneView(factor); }

    public void setSceneOffsetY(float yOffset) { base.setSceneOffsetY(yOffset); }

    public WorldInstructions world() { return world; }

    public OverlayInstructions overlay() { return overlay; }

    public SceneBuilder.EffectInstructions effects() { return base.effects(); }

    /** Ponder's world instructions plus Create's; of Create's own, kinetic speeds change the level, the rest are visual and record nothing. */
    public static class WorldInstructions {
        private final SceneBuilder.WorldInstructions base;

        WorldInstructions(SceneBuilder.WorldInstructions base) { this.base = base; }

        /** Sets the kinetic block entities of the selection turning at the speed (their saved "Speed"). */
        public void setKineticSpeed(Selection selection, float speed) {
            base.modifyBlockEntityNBT(selection, KineticBlockEntity.class, tag -> tag.putFloat("Speed", speed));
        }

        /**
         * Create puts the stack on the belt or depot at the location; this stub places nothing, so
         * later steps see no item there.
         */
        public void createItemOnBeltLike(BlockPos location, Direction insertionSide, ItemStack stack) {}

        /**
         * Create clears the items on the belt at the position; this stub removes nothing.
         */
        public void removeItemsFromBelt(BlockPos beltLocation) {}

        /**
         * Create moves the deployer's head by the distance over the duration; this stub leaves it
         * where it is.
         */
        public void moveDeployer(BlockPos deployerPos, float distance, int duration) {}

        /**
         * Create re-runs pipe flow propagation from the position; this stub changes no pipe or
         * fluid state.
         */
        public void propagatePipeChange(BlockPos pos) {}

        public void showSection(Selection selection, Direction fadeInDirection) { base.showSection(selection, fadeInDirection); }

        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) { return base.showIndependentSection(selection, fadeInDirection); }

        public void showSectionAndMerge(Selection selection, Direction fadeInDirection, ElementLink<WorldSectionElement> link) { base.showSectionAndMerge(selection, fadeInDirection, link); }

        public void hideSection(Selection selection, Direction fadeOutDirection) { base.hideSection(selection, fadeOutDirection); }

        public void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection) { base.hideIndependentSection(link, fadeOutDirection); }

        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) { base.moveSection(link, offset, duration); }

        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) { base.setBlock(pos, state, spawnParticles); }

        public void setBlocks(Selection selection, BlockState state, boolean spawnParticles) { base.setBlocks(selection, state, spawnParticles); }

        public void destroyBlock(BlockPos pos) { base.destroyBlock(pos); }

        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> modifier, boolean spawnParticles) { base.modifyBlock(pos, modifier, spawnParticles); }

        public void modifyBlocks(Selection selection, UnaryOperator<BlockState> modifier, boolean spawnParticles) { base.modifyBlocks(selection, modifier, spawnParticles); }

        public void toggleRedstonePower(Selection selection) { base.toggleRedstonePower(selection); }

        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> modifier) { base.modifyBlockEntity(pos, type, modifier); }

        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> type, Consumer<CompoundTag> modifier) { base.modifyBlockEntityNBT(selection, type, modifier); }

        public ElementLink<EntityElement> createEntity(Function<Level, Entity> factory) { return base.createEntity(factory); }

        public ElementLink<EntityElement> createItemEntity(Vec3 location, Vec3 motion, ItemStack stack) { return base.createItemEntity(location, motion, stack); }

        public void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> modifier) { base.modifyEntity(link, modifier); }

        public <T extends Entity> void modifyEntities(Class<T> type, Consumer<T> modifier) { base.modifyEntities(type, modifier); }

        public HolderLookup.Provider getHolderLookupProvider() { return base.getHolderLookupProvider(); }
    }

    /** Ponder's overlay instructions plus Create's filter-slot hint, which is visual and records nothing. */
    public static class OverlayInstructions {
        private final SceneBuilder.OverlayInstructions base;

        OverlayInstructions(SceneBuilder.OverlayInstructions base) { this.base = base; }

        /**
         * Create shows a filter slot hint at the location and side for the duration; this stub
         * shows nothing.
         */
        public void showFilterSlotInput(Vec3 location, Direction side, int duration) {}

        public SceneBuilder.TextElementBuilder showText(int duration) { return base.showText(duration); }

        public SceneBuilder.TextElementBuilder showOutlineWithText(Selection selection, int duration) { return base.showOutlineWithText(selection, duration); }

        public SceneBuilder.InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) { return base.showControls(sceneSpace, direction, duration); }

        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) { base.showOutline(color, slot, selection, duration); }

        public void chaseBoundingBoxOutline(PonderPalette color, Object slot, AABB boundingBox, int duration) { base.chaseBoundingBoxOutline(color, slot, boundingBox, duration); }
    }
}
