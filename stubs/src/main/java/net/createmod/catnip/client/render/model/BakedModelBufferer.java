/* Stand-in for Catnip's BakedModelBufferer: buffers block models into meshes (no models are baked here, so no mesh is produced). */
package net.createmod.catnip.client.render.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Iterator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class BakedModelBufferer {
    private BakedModelBufferer() {}

    public static void bufferBlocks(Iterator<BlockPos> positions, Level level, PoseStack poseStack,
                                    boolean renderFluids, ShadeSeparatedResultConsumer resultConsumer) {}
}
