/* Stand-in for Minecraft's EndermanModel: the tall humanoid enderman model as a part tree. */
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class EndermanModel<T extends LivingEntity> extends EntityModel<T> {
    private final ModelPart root;
    public final ModelPart head;

    public EndermanModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
    }

    /** An 8-pixel head and body 14 pixels up, and 30-pixel arms and legs. */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        for (String name : new String[] {"head", "hat"}) {
            mesh.getRoot().addOrReplaceChild(name, CubeListBuilder.create().addBox(-4f, -8f, -4f, 8f, 8f, 8f), PartPose.offset(0f, -14f, 0f));
        }
        mesh.getRoot().addOrReplaceChild("body", CubeListBuilder.create().addBox(-4f, 0f, -2f, 8f, 12f, 4f), PartPose.offset(0f, -14f, 0f));
        for (int side = -1; side <= 1; side += 2) {
            String s = side < 0 ? "right" : "left";
            mesh.getRoot().addOrReplaceChild(s + "_arm", CubeListBuilder.create().addBox(-1f, -2f, -1f, 2f, 30f, 2f),
                    PartPose.offset(5f * side, -12f, 0f));
            mesh.getRoot().addOrReplaceChild(s + "_leg", CubeListBuilder.create().addBox(-1f, 0f, -1f, 2f, 30f, 2f),
                    PartPose.offset(2f * side, -5f, 0f));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the head turns; the limbs never swing and the hat is not turned with it, whereas
        // Minecraft's enderman builds on the humanoid animation.
        head.yRot = netHeadYaw * ((float) Math.PI / 180f);
        head.xRot = headPitch * ((float) Math.PI / 180f);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        root.render(pose, consumer, light, overlay, color);
    }
}
