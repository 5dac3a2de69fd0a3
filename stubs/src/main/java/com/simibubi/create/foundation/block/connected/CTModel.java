/* Stand-in for Create's CTModel: a baked model wrapped with the connected-texture behaviour that shifts its sprites (no quads are drawn here). */
package com.simibubi.create.foundation.block.connected;

import net.minecraft.client.resources.model.BakedModel;

public class CTModel implements BakedModel {
    private final ConnectedTextureBehaviour behaviour;

    public CTModel(BakedModel originalModel, ConnectedTextureBehaviour behaviour) { this.behaviour = behaviour; }

    public ConnectedTextureBehaviour getBehaviour() { return behaviour; }
}
