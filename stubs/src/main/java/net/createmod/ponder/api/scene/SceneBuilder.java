/* Stand-in for Ponder's SceneBuilder: the script API that a Ponder storyboard queues its instructions through. */
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.ParticleEmitter;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public interface SceneBuilder {
    PonderScene getScene();

    void addInstruction(PonderInstruction instruction);

    void addInstruction(Consumer<PonderScene> callback);

    void title(String sceneId, String title);

    void configureBasePlate(int xOffset, int zOffset, int basePlateSize);

    void idle(int ticks);

    void markAsFinished();

    void removeShadow();

    void rotateCameraY(float degrees);

    void scaleSceneView(float factor);

    void setSceneOffsetY(float yOffset);

    WorldInstructions world();

    OverlayInstructions overlay();

    EffectInstructions effects();

    interface WorldInstructions {
        void showSection(Selection selection, Direction fadeInDirection);

        ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection);

        void showSectionAndMerge(Selection selection, Direction fadeInDirection, ElementLink<WorldSectionElement> link);

        void hideSection(Selection selection, Direction fadeOutDirection);

        void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection);

        void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration);

        void setBlock(BlockPos pos, BlockState state, boolean spawnParticles);

        void setBlocks(Selection selection, BlockState state, boolean spawnParticles);

        void destroyBlock(BlockPos pos);

        void modifyBlock(BlockPos pos, UnaryOperator<BlockState> modifier, boolean spawnParticles);

        void modifyBlocks(Selection selection, UnaryOperator<BlockState> modifier, boolean spawnParticles);

        void toggleRedstonePower(Selection selection);

        <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> modifier);

        <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> type, Consumer<CompoundTag> modifier);

        ElementLink<EntityElement> createEntity(Function<Level, Entity> factory);

        ElementLink<EntityElement> createItemEntity(Vec3 location, Vec3 motion, ItemStack stack);

        void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> modifier);

        <T extends Entity> void modifyEntities(Class<T> type, Consumer<T> modifier);

        HolderLookup.Provider getHolderLookupProvider();
    }

    interface OverlayInstructions {
        TextElementBuilder showText(int duration);

        TextElementBuilder showOutlineWithText(Selection selection, int duration);

        InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration);

        void showOutline(PonderPalette color, Object slot, Selection selection, int duration);

        void chaseBoundingBoxOutline(PonderPalette color, Object slot, AABB boundingBox, int duration);
    }

    interface EffectInstructions {
        void emitParticles(Vec3 location, ParticleEmitter emitter, float amountPerCycle, int cycles);

        ParticleEmitter simpleParticleEmitter(ParticleOptions data, Vec3 motion);

        ParticleEmitter particleEmitterWithinBlockSpace(ParticleOptions data, Vec3 motion);

        void indicateRedstone(BlockPos pos);

        void indicateSuccess(BlockPos pos);
    }

    interface TextElementBuilder {
        TextElementBuilder text(String defaultText, Object... params);

        TextElementBuilder colored(PonderPalette color);

        TextElementBuilder pointAt(Vec3 vec);

        TextElementBuilder independent(int y);

        TextElementBuilder attachKeyFrame();

        TextElementBuilder placeNearTarget();
    }

    interface InputElementBuilder {
        InputElementBuilder withItem(ItemStack stack);

        InputElementBuilder leftClick();

        InputElementBuilder rightClick();

        InputElementBuilder whileSneaking();
    }
}
