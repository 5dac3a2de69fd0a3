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

        public ConfiguredModel[] build() { return new ConfiguredModel[] {buildLast()}; }

        public T addModel() { return onAdd.apply(this); }
    }
}
