/* Stand-in for Minecraft's PowderSnowBlock: snow that entities sink into unless they can walk on it. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PowderSnowBlock extends Block {
    public PowderSnowBlock(Properties properties) {
        super(properties);
    }

    private static final TagKey<EntityType<?>> WALKABLE_MOBS = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("powder_snow_walkable_mobs"));

    /** Only entities that can walk on powder snow (those whose type is in the walkable tag) collide with it. */
    public static boolean canEntityWalkOnPowderSnow(Entity entity) {
        return BuiltInRegistries.ENTITY_TYPE.isIn(WALKABLE_MOBS, entity.getType());
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Entity entity = context.getEntity();
        return entity != null && canEntityWalkOnPowderSnow(entity) ? Shapes.block() : Shapes.empty();
    }
}
