/* Stand-in for Create's AllArmInteractionPointTypes: the depot, chute and funnel arm points, registered in Create's registry at boot, and the deposit-only point that callers use. */
package com.simibubi.create.content.kinetics.mechanicalArm;

import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.logistics.chute.AbstractChuteBlock;
import com.simibubi.create.content.logistics.depot.DepotBehaviour;
import com.simibubi.create.content.logistics.funnel.AbstractFunnelBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.RegistryManager;

public class AllArmInteractionPointTypes {
    /**
     * Only three point types are registered here, whereas Create also registers points for belts,
     * basins, deployers, crushing wheels and other blocks.
     */
    public static void register() {
        Registry<ArmInteractionPointType> registry = RegistryManager.getOrCreate(CreateRegistries.ARM_INTERACTION_POINT_TYPE);
        Registry.register(registry, ResourceLocation.fromNamespaceAndPath("create", "depot"), new ArmInteractionPointType() {
            @Override
            public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) {
                return BlockEntityBehaviour.get(level, pos, DepotBehaviour.TYPE) != null;
            }

            @Override
            public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) {
                return new DepotPoint(this, level, pos, state);
            }
        });
        Registry.register(registry, ResourceLocation.fromNamespaceAndPath("create", "chute"), new ArmInteractionPointType() {
            @Override
            public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) {
                return state.getBlock() instanceof AbstractChuteBlock;
            }

            @Override
            public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) {
                return new ArmInteractionPoint(this, level, pos, state);
            }
        });
        Registry.register(registry, ResourceLocation.fromNamespaceAndPath("create", "funnel"), new ArmInteractionPointType() {
            @Override
            public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) {
                return state.getBlock() instanceof AbstractFunnelBlock;
            }

            @Override
            public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) {
                return new DepositOnlyArmInteractionPoint(this, level, pos, state) {
                    @Override
                    public ItemStack insert(ArmBlockEntity armBlockEntity, ItemStack stack, boolean simulate) {
                        return AbstractFunnelBlock.tryInsert(level, pos, stack, simulate);
                    }
                };
            }
        });
    }

    /** A point on a block with a depot: items go onto and come off its held stack. */
    public static class DepotPoint extends ArmInteractionPoint {
        public DepotPoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) {
            super(type, level, pos, state);
        }

        @Override
        public ItemStack insert(ArmBlockEntity armBlockEntity, ItemStack stack, boolean simulate) {
            DepotBehaviour depot = BlockEntityBehaviour.get(level, pos, DepotBehaviour.TYPE);
            return depot == null ? stack : depot.insert(stack, simulate);
        }

        @Override
        public ItemStack extract(ArmBlockEntity armBlockEntity, int slot, int amount, boolean simulate) {
            DepotBehaviour depot = BlockEntityBehaviour.get(level, pos, DepotBehaviour.TYPE);
            return depot == null ? ItemStack.EMPTY : depot.itemHandler.extractItem(0, amount, simulate);
        }
    }

    /** A point the arm only puts items into. */
    public static class DepositOnlyArmInteractionPoint extends ArmInteractionPoint {
        public DepositOnlyArmInteractionPoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) {
            super(type, level, pos, state);
        }

        @Override
        public ItemStack extract(ArmBlockEntity armBlockEntity, int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }
    }
}
