/* Stand-in for Minecraft's BlockEntityRenderDispatcher: keeps the registered renderer providers per block entity type and builds each renderer once. */
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

/**
 * Builds a type's renderer on first request and caches it, and re-registering drops the cached
 * one, whereas Minecraft builds every renderer at resource reload.
 */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        providers.put(type, provider);
        renderers.remove(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        BlockEntityType<?> type = blockEntity.getType();
        return (BlockEntityRenderer<E>) renderers.computeIfAbsent(type, t -> {
            BlockEntityRendererProvider<?> provider = providers.get(t);
            if (provider == null) return null;
            Minecraft mc = Minecraft.getInstance();
            return provider.create(new BlockEntityRendererProvider.Context(this, mc.getBlockRenderer(), mc.getItemRenderer(),
                    mc.getEntityModels(), mc.font));
        });
    }
}
