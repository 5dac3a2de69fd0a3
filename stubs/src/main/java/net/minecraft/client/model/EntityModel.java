/* Stand-in for Minecraft's EntityModel: an entity's animated model; setupAnim poses it for a frame. */
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    public boolean riding;
    public boolean young;

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                                   float headPitch);

    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {}
}
