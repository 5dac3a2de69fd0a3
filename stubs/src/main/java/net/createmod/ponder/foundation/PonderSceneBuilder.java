/* Stand-in for Ponder's PonderSceneBuilder: queues instructions, title and text into a PonderScene; the purely visual world, overlay and effect steps record nothing. */
package net.createmod.ponder.foundation;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.ParticleEmitter;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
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

public class PonderSceneBuilder implements SceneBuilder {
    protected final PonderScene scene;
    private final WorldInstructions world = new PonderWorldInstructions();
    private final OverlayInstructions overlay = new PonderOverlayInstructions();
    private final EffectInstructions effects = new PonderEffectInstructions();

    public PonderSceneBuilder(PonderScene scene) { this.scene = scene; }

    @Override
    public PonderScene getScene() { return scene; }

    @Override
    public void addInstruction(PonderInstruction instruction) { scene.addInstruction(instruction); }

    @Override
    public void addInstruction(Consumer<PonderScene> callback) { addInstruction(PonderInstruction.simple(callback)); }

    @Override
    public void title(String sceneId, String title) { scene.setTitle(sceneId, title); }

    @Override
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {}

    @Override
    public void idle(int ticks) { addInstruction(new TickingInstruction(true, ticks) {}); }

    @Override
    public void markAsFinished() {}

    @Override
    public void removeShadow() {}

    @Override
    public void rotateCameraY(float degrees) { addInstruction(s -> s.rotateView(0, degrees, true)); }

    @Override
    public void scaleSceneView(float factor) {}

    @Override
    public void setSceneOffsetY(float yOffset) {}

    @Override
    public WorldInstructions world() { return world; }

    @Override
    public OverlayInstructions overlay() { return overlay; }

    @Override
    public EffectInstructions effects() { return effects; }

    private class PonderWorldInstructions implements WorldInstructions {
        @Override
        public void showSection(Selection selection, Direction fadeInDirection) {}

        @Override
        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            return new ElementLink<>(WorldSectionElement.class);
        }

        @Override
        public void showSectionAndMerge(Selection selection, Direction fadeInDirection, ElementLink<WorldSectionElement> link) {}

        @Override
        public void hideSection(Selection selection, Direction fadeOutDirection) {}

        @Override
        public void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection) {}

        @Override
        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {}

        @Override
        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {}

        @Override
        public void setBlocks(Selection selection, BlockState state, boolean spawnParticles) {}

        @Override
        public void destroyBlock(BlockPos pos) {}

        @Override
        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> modifier, boolean spawnParticles) {}

        @Override
        public void modifyBlocks(Selection selection, UnaryOperator<BlockState> modifier, boolean spawnParticles) {}

        @Override
        public void toggleRedstonePower(Selection selection) {}

        @Override
        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> modifier) {}

        @Override
        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> type,
                                                                 Consumer<CompoundTag> modifier) {}

        @Override
        public ElementLink<EntityElement> createEntity(Function<Level, Entity> factory) {
            return new ElementLink<>(EntityElement.class);
        }

        @Override
        public ElementLink<EntityElement> createItemEntity(Vec3 location, Vec3 motion, ItemStack stack) {
            return new ElementLink<>(EntityElement.class);
        }

        @Override
        public void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> modifier) {}

        @Override
        public <T extends Entity> void modifyEntities(Class<T> type, Consumer<T> modifier) {}

        @Override
        public HolderLookup.Provider getHolderLookupProvider() {
            return scene.getWorld() == null ? null : scene.getWorld().registryAccess();
        }
    }

    private class PonderOverlayInstructions implements OverlayInstructions {
        @Override
        public TextElementBuilder showText(int duration) { return new Text(); }

        @Override
        public TextElementBuilder showOutlineWithText(Selection selection, int duration) { return new Text(); }

        @Override
        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) { return new Input(); }

        @Override
        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {}

        @Override
        public void chaseBoundingBoxOutline(PonderPalette color, Object slot, AABB boundingBox, int duration) {}
    }

    private class PonderEffectInstructions implements EffectInstructions {
        @Override
        public void emitParticles(Vec3 location, ParticleEmitter emitter, float amountPerCycle, int cycles) {}

        @Override
        public ParticleEmitter simpleParticleEmitter(ParticleOptions data, Vec3 motion) {
            return (w, x, y, z) -> w.addParticle(data, x, y, z, motion.x, motion.y, motion.z);
        }

        @Override
        public ParticleEmitter particleEmitterWithinBlockSpace(ParticleOptions data, Vec3 motion) {
            return (w, x, y, z) -> w.addParticle(data, Math.floor(x) + w.random.nextFloat(), Math.floor(y) + w.random.nextFloat(),
                    Math.floor(z) + w.random.nextFloat(), motion.x, motion.y, motion.z);
        }

        @Override
        public void indicateRedstone(BlockPos pos) {}

        @Override
        public void indicateSuccess(BlockPos pos) {}
    }

    private class Text implements TextElementBuilder {
        @Override
        public TextElementBuilder text(String defaultText, Object... params) {
            scene.addText(defaultText);
            return this;
        }

        @Override
        public TextElementBuilder colored(PonderPalette color) { return this; }

        @Override
        public TextElementBuilder pointAt(Vec3 vec) { return this; }

        @Override
        public TextElementBuilder independent(int y) { return this; }

        @Override
        public TextElementBuilder attachKeyFrame() { return this; }

        @Override
        public TextElementBuilder placeNearTarget() { return this; }
    }

    private static class Input implements InputElementBuilder {
        @Override
        public InputElementBuilder withItem(ItemStack stack) { return this; }

        @Override
        public InputElementBuilder leftClick() { return this; }

        @Override
        public InputElementBuilder rightClick() { return this; }

        @Override
        public InputElementBuilder whileSneaking() { return this; }
    }
}
