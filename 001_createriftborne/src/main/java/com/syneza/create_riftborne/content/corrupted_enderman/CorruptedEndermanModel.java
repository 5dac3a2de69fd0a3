/*
 * The corrupted enderman's model: the vanilla enderman body, with its long limbs and walking pose,
 * baked from a layer of this mod's own so the renderer and the layer registration have a location
 * to refer to. createBodyLayer builds the enderman mesh for that layer.
 */
package com.syneza.create_riftborne.content.corrupted_enderman;

import net.minecraft.client.model.EndermanModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

/** Enderman-shaped model under the mod's own layer. */
public class CorruptedEndermanModel extends EndermanModel<CorruptedEnderman> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("create_riftborne", "corrupted_enderman"), "main");

    public CorruptedEndermanModel(ModelPart root) {
        super(root);
    }

    /** The enderman mesh, registered for {@link #LAYER}. */
    public static LayerDefinition createBodyLayer() {
        return EndermanModel.createBodyLayer();
    }
}
