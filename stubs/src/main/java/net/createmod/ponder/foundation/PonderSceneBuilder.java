/*
 * Stand-in for Ponder's PonderSceneBuilder: queues a storyboard's instructions into a PonderScene. World steps change
 * the scene's Ponder level when the script reaches them (sections shown, hidden and moved; blocks set, modified and
 * powered; block entities and their saved data modified; entities created and modified); text windows show their
 * text then (with their key frames); the purely visual overlay and effect steps do nothing.
 */
package net.createmod.ponder.foundation;

import java.util.List;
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
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.createmod.ponder.foundation.instruction.DisplayWorldSectionInstruction;
import net.createmod.ponder.foundation.instruction.FadeOutOfSceneInstruction;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.entity.EntityTypeTest;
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

    /**
     * Does nothing here; in Ponder this sets the base plate's offset and size.
     */
    @Override
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {}

    @Override
    public void idle(int ticks) { addInstruction(new TickingInstruction(true, ticks) {}); }

    /**
     * Queues nothing here, so isFinished turns true only once every queued instruction has run; in
     * Ponder this queues a step that marks the scene finished at that point of the script.
     */
    @Override
    public void markAsFinished() {}

    /**
     * Does nothing here; in Ponder this hides the base plate's shadow.
     */
    @Override
    public void removeShadow() {}

    @Override
    public void rotateCameraY(float degrees) { addInstruction(s -> s.rotateView(0, degrees, true)); }

    /**
     * Does nothing here; in Ponder this scales the rendered view of the scene.
     */
    @Override
    public void scaleSceneView(float factor) {}

    /**
     * Does nothing here; in Ponder this shifts the rendered view up or down.
     */
    @Override
    public void setSceneOffsetY(float yOffset) {}

    @Override
    public WorldInstructions world() { return world; }

    @Override
    public OverlayInstructions overlay() { return overlay; }

    @Override
    public EffectInstructions effects() { return effects; }

    /** Blocks change in the Ponder level as on the client: stored, without neighbour or shape updates. */
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
    /** Ticks a section takes to fade in or out. */
    private static final int FADE = 15;

    /** Changes the blocks of the selection, when the script reaches it; air is left alone unless replaceAir. */
    private void changeBlocks(Selection selection, UnaryOperator<BlockState> change, boolean replaceAir) {
        addInstruction(s -> {
            for (BlockPos pos : selection) {
                BlockState old = s.getWorld().getBlockState(pos);
                if (replaceAir || !old.isAir()) s.getWorld().setBlock(pos, change.apply(old), FLAGS);
            }
        });
    }

    private class PonderWorldInstructions implements WorldInstructions {
        @Override
        public void showSection(Selection selection, Direction fadeInDirection) {
            addInstruction(new DisplayWorldSectionInstruction(FADE, fadeInDirection, selection, scene::getBaseWorldSection));
        }

        @Override
        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            DisplayWorldSectionInstruction show = new DisplayWorldSectionInstruction(FADE, fadeInDirection, selection, null);
            addInstruction(show);
            return show.createLink(scene);
        }

        @Override
        public void showSectionAndMerge(Selection selection, Direction fadeInDirection, ElementLink<WorldSectionElement> link) {
            addInstruction(new DisplayWorldSectionInstruction(FADE, fadeInDirection, selection, () -> scene.resolve(link)));
        }

        @Override
        public void hideSection(Selection selection, Direction fadeOutDirection) {
            // The fade direction is ignored and the blocks leave the base section in one step,
            // where Ponder fades them out over several ticks.
            addInstruction(s -> s.getBaseWorldSection().erase(selection));
        }

        @Override
        public void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection) {
            addInstruction(new FadeOutOfSceneInstruction<>(FADE, fadeOutDirection, link));
        }

        /** Slides the linked section by the offset over the duration (at once for 0). */
        @Override
        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
            addInstruction(new TickingInstruction(false, duration) {
                private Vec3 from;

                @Override
                protected void firstTick(PonderScene s) {
                    WorldSectionElement section = s.resolve(link);
                    from = section == null ? null : section.getAnimatedOffset();
                }

                @Override
                public void tick(PonderScene s) {
                    super.tick(s);
                    WorldSectionElement section = s.resolve(link);
                    if (section == null || from == null) return;
                    float t = totalTicks == 0 ? 1 : 1 - remainingTicks / (float) totalTicks;
                    section.setAnimatedOffset(from.add(offset.scale(t)), remainingTicks == 0);
                }
            });
        }

        @Override
        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            setBlocks(Selection.of(List.of(pos)), state, spawnParticles);
        }

        @Override
        public void setBlocks(Selection selection, BlockState state, boolean spawnParticles) {
            // spawnParticles is ignored here, where Ponder shows break particles for the replaced
            // blocks.
            changeBlocks(selection, old -> state, true);
        }

        @Override
        public void destroyBlock(BlockPos pos) { setBlock(pos, Blocks.AIR.defaultBlockState(), true); }

        @Override
        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> modifier, boolean spawnParticles) {
            // spawnParticles is ignored here as in setBlocks.
            changeBlocks(Selection.of(List.of(pos)), modifier, false);
        }

        @Override
        public void modifyBlocks(Selection selection, UnaryOperator<BlockState> modifier, boolean spawnParticles) {
            changeBlocks(selection, modifier, false);
        }

        /** Flips POWERED, and POWER between 0 and 15, where the blocks have them. */
        @Override
        public void toggleRedstonePower(Selection selection) {
            changeBlocks(selection, state -> {
                if (state.hasProperty(BlockStateProperties.POWERED)) state = state.cycle(BlockStateProperties.POWERED);
                if (state.hasProperty(BlockStateProperties.POWER))
                    state = state.setValue(BlockStateProperties.POWER, state.getValue(BlockStateProperties.POWER) == 0 ? 15 : 0);
                return state;
            }, false);
        }

        @Override
        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> modifier) {
            addInstruction(s -> {
                if (type.isInstance(s.getWorld().getBlockEntity(pos))) modifier.accept(type.cast(s.getWorld().getBlockEntity(pos)));
            });
        }

        /** Saves each block entity of the type in the selection, lets the modifier change the tag, and loads it back. */
        @Override
        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> type,
                                                                 Consumer<CompoundTag> modifier) {
            addInstruction(s -> {
                for (BlockPos pos : selection) {
                    BlockEntity be = s.getWorld().getBlockEntity(pos);
                    if (!type.isInstance(be)) continue;
                    CompoundTag tag = be.saveWithFullMetadata(s.getWorld().registryAccess());
                    modifier.accept(tag);
                    be.loadWithComponents(tag, s.getWorld().registryAccess());
                }
            });
        }

        @Override
        public ElementLink<EntityElement> createEntity(Function<Level, Entity> factory) {
            ElementLink<EntityElement> link = new ElementLink<>(EntityElement.class);
            addInstruction(s -> {
                Entity entity = factory.apply(s.getWorld());
                s.getWorld().addFreshEntity(entity);
                SceneEntity element = new SceneEntity(entity);
                s.addElement(element);
                s.linkElement(element, link);
            });
            return link;
        }

        @Override
        public ElementLink<EntityElement> createItemEntity(Vec3 location, Vec3 motion, ItemStack stack) {
            return createEntity(level -> {
                ItemEntity item = new ItemEntity(level, location.x, location.y, location.z, stack.copy());
                item.setDeltaMovement(motion);
                return item;
            });
        }

        @Override
        public void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> modifier) {
            addInstruction(s -> {
                EntityElement element = s.resolve(link);
                if (element != null) element.ifEntityPresent(modifier);
            });
        }

        @Override
        public <T extends Entity> void modifyEntities(Class<T> type, Consumer<T> modifier) {
            addInstruction(s -> s.getWorld().getEntities(EntityTypeTest.forClass(type), e -> !e.isRemoved()).forEach(modifier));
        }

        @Override
        public HolderLookup.Provider getHolderLookupProvider() {
            // Null for a scene built without a level, as PonderIndex builds to gather lang; in
            // Ponder a scene always has its level.
            return scene.getWorld() == null ? null : scene.getWorld().registryAccess();
        }
    }

    /** An entity of the Ponder level shown in the scene. */
    private static class SceneEntity extends AnimatedSceneElementBase implements EntityElement {
        private final Entity entity;

        SceneEntity(Entity entity) { this.entity = entity; }

        @Override
        public void ifEntityPresent(Consumer<Entity> action) {
            if (!entity.isRemoved()) action.accept(entity);
        }
    }

    private class PonderOverlayInstructions implements OverlayInstructions {
        @Override
        public TextElementBuilder showText(int duration) { return new Text(duration); }

        /**
         * The selection is ignored and no outline is drawn; in Ponder the selection is outlined
         * while the text shows.
         */
        @Override
        public TextElementBuilder showOutlineWithText(Selection selection, int duration) { return new Text(duration); }

        /**
         * Queues nothing and its builder ignores every call; in Ponder this queues a controls
         * window shown for the duration.
         */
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

    /** A text window: its text is filed under the scene's next text key now, and shown when the script reaches it. */
    private class Text implements TextElementBuilder {
        private String text;
        private boolean keyframe;

        Text(int duration) {
            addInstruction(new TickingInstruction(false, duration) {
                @Override
                protected void firstTick(PonderScene s) {
                    if (text != null) s.showText(text, keyframe);
                }
            });
        }

        @Override
        public TextElementBuilder text(String defaultText, Object... params) {
            scene.addText(defaultText);
            text = params.length == 0 ? defaultText : String.format(defaultText, params);
            return this;
        }

        /**
         * Colour, pointing target and placement are ignored here and no window is drawn; in Ponder
         * they style and position the text window.
         */
        @Override
        public TextElementBuilder colored(PonderPalette color) { return this; }

        @Override
        public TextElementBuilder pointAt(Vec3 vec) { return this; }

        @Override
        public TextElementBuilder independent(int y) { return this; }

        @Override
        public TextElementBuilder attachKeyFrame() {
            keyframe = true;
            return this;
        }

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
