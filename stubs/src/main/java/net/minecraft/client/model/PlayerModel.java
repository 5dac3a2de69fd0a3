/* Stand-in for Minecraft's PlayerModel: the humanoid player model (head, body, arms, legs and their outer layers) as a part tree. */
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
    private static final String[] PARTS = {"head", "hat", "body", "jacket", "right_arm", "right_sleeve", "left_arm", "left_sleeve",
            "right_leg", "right_pants", "left_leg", "left_pants"};
    private final ModelPart[] parts = new ModelPart[PARTS.length];
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart jacket;
    public final ModelPart rightArm;
    public final ModelPart rightSleeve;
    public final ModelPart leftArm;
    public final ModelPart leftSleeve;
    public final ModelPart rightLeg;
    public final ModelPart rightPants;
    public final ModelPart leftLeg;
    public final ModelPart leftPants;

    /**
     * The slim flag is ignored here.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        for (int i = 0; i < PARTS.length; i++) parts[i] = root.getChild(PARTS[i]);
        head = parts[0];
        hat = parts[1];
        body = parts[2];
        jacket = parts[3];
        rightArm = parts[4];
        rightSleeve = parts[5];
        leftArm = parts[6];
        leftSleeve = parts[7];
        rightLeg = parts[8];
        rightPants = parts[9];
        leftLeg = parts[10];
        leftPants = parts[11];
    }

    /** Head and body at the origin, arms at the shoulders, legs at the hips (pixels); slim arms are 3 wide instead of 4. */
    public static LayerDefinition createBodyLayer(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        float arm = slim ? 3f : 4f;
        for (int i = 0; i < PARTS.length; i++) {
            CubeListBuilder cubes = CubeListBuilder.create();
            PartPose pose = PartPose.ZERO;
            // Outer layers get the same boxes as the parts under them, without Minecraft's slight
            // inflation or texture offsets.
            if (i < 4) cubes.addBox(-4f, i < 2 ? -8f : 0f, i < 2 ? -4f : -2f, 8f, i < 2 ? 8f : 12f, i < 2 ? 8f : 4f);
            else if (i < 8) {
                cubes.addBox(i < 6 ? -3f : -1f, -2f, -2f, arm, 12f, 4f);
                pose = PartPose.offset(i < 6 ? -5f : 5f, 2f, 0f);
            } else {
                cubes.addBox(-2f, 0f, -2f, 4f, 12f, 4f);
                pose = PartPose.offset(i < 10 ? -1.9f : 1.9f, 12f, 0f);
            }
            mesh.getRoot().addOrReplaceChild(PARTS[i], cubes, pose);
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only head and hat turn; Minecraft also swings the limbs and copies each sleeve, pants
        // and jacket layer from its part.
        head.yRot = netHeadYaw * ((float) Math.PI / 180f);
        head.xRot = headPitch * ((float) Math.PI / 180f);
        hat.copyFrom(head);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        for (ModelPart part : parts) part.render(pose, consumer, light, overlay, color);
    }
}
