/* Stand-in for Minecraft's DensityFunction: a 3D density field used by terrain generation, walkable by visitors. */
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

import org.jetbrains.annotations.Nullable;

public interface DensityFunction {
    double compute(FunctionContext context);

    DensityFunction mapAll(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    interface SimpleFunction extends DensityFunction {
        @Override
        default DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(this);
        }
    }

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    interface Visitor {
        DensityFunction apply(DensityFunction function);

        default NoiseHolder visitNoise(NoiseHolder noise) {
            return noise;
        }
    }

    /** A reference to a noise by id, with the noise once a generator has wired it (null before). */
    record NoiseHolder(ResourceLocation noiseData, @Nullable NormalNoise noise) {
        public static final Codec<NoiseHolder> CODEC = ResourceLocation.CODEC.xmap(id -> new NoiseHolder(id, null), NoiseHolder::noiseData);

        public double getValue(double x, double y, double z) {
            return noise == null ? 0 : noise.getValue(x, y, z);
        }
    }
}
