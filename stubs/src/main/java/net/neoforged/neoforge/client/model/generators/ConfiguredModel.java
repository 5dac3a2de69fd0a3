/* Stand-in for NeoForge's ConfiguredModel: a model file with its X/Y rotation, uv lock and weight, as one blockstate variant. */
package net.neoforged.neoforge.client.model.generators;

import java.util.function.Function;

public final class ConfiguredModel {
    public final ModelFile model;
    public final int rotationX;
    public final int rotationY;
    public final boolean uvLock;
    public final int weight;

    public ConfiguredModel(ModelFile model, int rotationX, int rotationY, boolean uvLock, int weight) {
        this.model = model;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.uvLock = uvLock;
        this.weight = weight;
    }

    /** The variant as blockstate JSON: the model, with its rotations, uv lock and weight where not the default. */
    com.google.gson.JsonObject toJson() {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("model", model.getLocation().toString());
        if (rotationX != 0) json.addProperty("x", rotationX);
        if (rotationY != 0) json.addProperty("y", rotationY);
        if (uvLock) json.addProperty("uvlock", true);
        if (weight != 1) json.addProperty("weight", weight);
        return json;
    }

    static com.google.gson.JsonElement toJson(java.util.List<ConfiguredModel> models) {
        if (models.size() == 1) return models.getFirst().toJson();
        com.google.gson.JsonArray array = new com.google.gson.JsonArray();
        models.forEach(m -> array.add(m.toJson()));
        return array;
    }

    public static ConfiguredModel[] allYRotations(ModelFile model, int x, boolean uvLock) {
        ConfiguredModel[] out = new ConfiguredModel[4];
        for (int i = 0; i < 4; i++) out[i] = new ConfiguredModel(model, x, i * 90, uvLock, 1);
        return out;
    }

    public static Builder<?> builder() { return new Builder<>(b -> b.buildLast()); }

    /** Builds one or more variants; inside a multipart builder addModel() hands back the part builder. */
    public static class Builder<T> {
        private final Function<Builder<T>, T> onAdd;
        private ModelFile model;
        private int rotationX;
        private int rotationY;
        private boolean uvLock;
        private int weight = 1;

        Builder(Function<Builder<T>, T> onAdd) { this.onAdd = onAdd; }

        public Builder<T> modelFile(ModelFile model) {
            this.model = model;
            return this;
        }

        public Builder<T> rotationX(int rotationX) {
            this.rotationX = rotationX;
            return this;
        }

        public Builder<T> rotationY(int rotationY) {
            this.rotationY = rotationY;
            return this;
        }

        public Builder<T> uvLock(boolean uvLock) {
            this.uvLock = uvLock;
            return this;
        }

        public Builder<T> weight(int weight) {
            this.weight = weight;
            return this;
        }

        public ConfiguredModel buildLast() {
            if (model == null) throw new IllegalStateException("No model set");
            return new ConfiguredModel(model, rotationX, rotationY, uvLock, weight);
        }

        /**
         * Returns just this one variant; NeoForge's builder can chain more through nextModel, and
         * its build returns them all.
         */
        public ConfiguredModel[] build() { return new ConfiguredModel[] {buildLast()}; }

        public T addModel() { return onAdd.apply(this); }
    }
}
