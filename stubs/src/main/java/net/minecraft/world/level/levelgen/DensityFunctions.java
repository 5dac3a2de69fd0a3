/*
 * Stand-in for Minecraft's DensityFunctions: the game's own density function types, read from a noise
 * settings' JSON. Kept: a number (constant), a string (a reference to worldgen/density_function/<id>.json),
 * constant, add, mul, min, max, abs, square, clamp, y_clamped_gradient, noise, and the markers that only
 * cache or interpolate (interpolated, flat_cache, cache_2d, cache_once, cache_all_in_cell, blend_density),
 * which pass their argument through. Any other type is looked up among the registered density function
 * types (the mods') and decoded with its codec. Unknown types fail, so the caller can fall back.
 */
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.DoubleBinaryOperator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;

public final class DensityFunctions {
    private static final List<String> MARKERS = List.of("interpolated", "flat_cache", "cache_2d", "cache_once", "cache_all_in_cell", "blend_density");

    private DensityFunctions() {
    }

    /** Reads a density function; {@code references} are the pack's density_function files by id. */
    public static DensityFunction read(JsonElement json, Map<ResourceLocation, JsonElement> references) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) return new Constant(json.getAsDouble());
        if (json.isJsonPrimitive()) {
            ResourceLocation id = ResourceLocation.parse(json.getAsString());
            JsonElement target = references.get(id);
            if (target == null) throw new IllegalArgumentException("Unknown density function " + id);
            return read(target, references);
        }
        JsonObject o = json.getAsJsonObject();
        ResourceLocation type = ResourceLocation.parse(o.get("type").getAsString());
        if (type.getNamespace().equals("minecraft")) {
            String t = type.getPath();
            if (MARKERS.contains(t)) return read(o.get("argument"), references);
            switch (t) {
                case "constant": return new Constant(o.get("argument").getAsDouble());
                case "add": return new Binary(t, read(o.get("argument1"), references), read(o.get("argument2"), references));
                case "mul": return new Binary(t, read(o.get("argument1"), references), read(o.get("argument2"), references));
                case "min": return new Binary(t, read(o.get("argument1"), references), read(o.get("argument2"), references));
                case "max": return new Binary(t, read(o.get("argument1"), references), read(o.get("argument2"), references));
                case "abs": return new Binary(t, read(o.get("argument"), references), new Constant(0));
                case "square": return new Binary(t, read(o.get("argument"), references), new Constant(0));
                case "clamp": return new Binary("max", new Binary("min", read(o.get("input"), references), new Constant(o.get("max").getAsDouble())),
                        new Constant(o.get("min").getAsDouble()));
                case "y_clamped_gradient": return new YGradient(o.get("from_y").getAsInt(), o.get("to_y").getAsInt(),
                        o.get("from_value").getAsDouble(), o.get("to_value").getAsDouble());
                case "noise": return new Noise(new DensityFunction.NoiseHolder(ResourceLocation.parse(o.get("noise").getAsString()), null),
                        o.has("xz_scale") ? o.get("xz_scale").getAsDouble() : 1, o.has("y_scale") ? o.get("y_scale").getAsDouble() : 1);
                default: break;
            }
        }
        MapCodec<? extends DensityFunction> codec = BuiltInRegistries.DENSITY_FUNCTION_TYPE.get(type);
        if (codec == null) throw new IllegalArgumentException("Unknown density function type " + type);
        return codec.codec().parse(JsonOps.INSTANCE, o).getOrThrow();
    }

    private record Constant(double value) implements DensityFunction.SimpleFunction {
        @Override public double compute(FunctionContext context) { return value; }
        @Override public double minValue() { return value; }
        @Override public double maxValue() { return value; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(MapCodec.unit(this)); }
    }

    /** add, mul, min, max on two arguments; abs and square on the first. */
    private record Binary(String op, DensityFunction a, DensityFunction b) implements DensityFunction {
        private DoubleBinaryOperator operator() {
            return switch (op) {
                case "add" -> Double::sum;
                case "mul" -> (x, y) -> x * y;
                case "min" -> Math::min;
                case "max" -> Math::max;
                case "abs" -> (x, y) -> Math.abs(x);
                default -> (x, y) -> x * x;
            };
        }

        @Override
        public double compute(FunctionContext context) {
            double x = a.compute(context);
            // mul skips the second argument when the first is 0, as the game does; abs and square take only the first.
            if (op.equals("mul") && x == 0 || op.equals("abs") || op.equals("square")) return operator().applyAsDouble(x, 0);
            return operator().applyAsDouble(x, b.compute(context));
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new Binary(op, a.mapAll(visitor), b.mapAll(visitor)));
        }

        /** No bounds are worked out for combinations. */
        @Override public double minValue() { return Double.NEGATIVE_INFINITY; }
        @Override public double maxValue() { return Double.POSITIVE_INFINITY; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(MapCodec.unit(this)); }
    }

    record YGradient(int fromY, int toY, double fromValue, double toValue) implements DensityFunction.SimpleFunction {
        @Override
        public double compute(FunctionContext context) {
            double t = Math.clamp((context.blockY() - fromY) / (double) (toY - fromY), 0, 1);
            return fromValue + t * (toValue - fromValue);
        }

        @Override public double minValue() { return Math.min(fromValue, toValue); }
        @Override public double maxValue() { return Math.max(fromValue, toValue); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(MapCodec.unit(this)); }
    }

    private record Noise(DensityFunction.NoiseHolder noise, double xzScale, double yScale) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return noise.getValue(context.blockX() * xzScale, context.blockY() * yScale, context.blockZ() * xzScale);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new Noise(visitor.visitNoise(noise), xzScale, yScale));
        }

        @Override public double minValue() { return -1; }
        @Override public double maxValue() { return 1; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(MapCodec.unit(this)); }
    }
}
