/* Stand-in for Minecraft's EntityModelSet: the registered layer definitions, baked into model parts on request. */
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /**
     * Only the two player layers are registered in this stub; the game's set is built with every
     * vanilla model layer.
     */
    public EntityModelSet() {
        register(ModelLayers.PLAYER, net.minecraft.client.model.PlayerModel.createBodyLayer(false));
        register(ModelLayers.PLAYER_SLIM, net.minecraft.client.model.PlayerModel.createBodyLayer(true));
    }

    public void register(ModelLayerLocation location, LayerDefinition definition) { roots.put(location, definition); }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.bakeRoot();
    }
}
