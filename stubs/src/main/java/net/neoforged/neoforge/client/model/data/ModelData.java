/* Stand-in for NeoForge's ModelData: extra per-block data handed to models (always empty here). */
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
