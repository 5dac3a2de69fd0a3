/*
 * Stand-in for Sable's PhysicsBlockPropertyTypes: the block property types. Mass is 0 for air, 4 for blocks in the
 * block tag sable:heavy, 0.1 for those in sable:super_light and 1 for any other block; floating is the mass a block
 * of the tag sable:floating holds up against gravity (4), 0 for any other block.
 */
package dev.ryanhcode.sable.physics.config.block_properties;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class PhysicsBlockPropertyTypes {
    private static final TagKey<Block> HEAVY = tag("heavy"), SUPER_LIGHT = tag("super_light"), FLOATING_TAG = tag("floating");
    private static final PhysicsBlockPropertyType<Double> MASS_TYPE = new PhysicsBlockPropertyType<>("mass",
            state -> state.isAir() ? 0.0 : state.is(HEAVY) ? 4.0 : state.is(SUPER_LIGHT) ? 0.1 : 1.0);
    private static final PhysicsBlockPropertyType<Double> FLOATING_TYPE = new PhysicsBlockPropertyType<>("floating",
            state -> state.is(FLOATING_TAG) ? 4.0 : 0.0);
    public static final Supplier<PhysicsBlockPropertyType<Double>> MASS = () -> MASS_TYPE;
    public static final Supplier<PhysicsBlockPropertyType<Double>> FLOATING = () -> FLOATING_TYPE;

    private PhysicsBlockPropertyTypes() {
    }

    private static TagKey<Block> tag(String name) {
        return BlockTags.create(ResourceLocation.fromNamespaceAndPath("sable", name));
    }
}
