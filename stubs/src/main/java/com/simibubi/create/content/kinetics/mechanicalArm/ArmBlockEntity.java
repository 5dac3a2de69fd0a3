/*
 * Stand-in for Create's ArmBlockEntity: the mechanical arm's kinetic block entity. Its points are saved as
 * InteractionPoints, a list of {Pos:[I;x,y,z],Mode:"TAKE"|"DEPOSIT"} (set with setblock/data NBT, as placing the arm
 * with points selected does). While turning, every 512/|RPM| ticks (at least 1) it makes one move: with an empty hand
 * it takes from the next TAKE point as much as some DEPOSIT point accepts; holding items, it gives them to the next
 * DEPOSIT point that takes any. The held stack is saved as HeldItem.
 */
package com.simibubi.create.content.kinetics.mechanicalArm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ArmBlockEntity extends KineticBlockEntity {
    private record Target(BlockPos pos, boolean take) {
    }

    private final List<Target> targets = new ArrayList<>();
    private ItemStack held = ItemStack.EMPTY;
    private int cooldown;
    private int nextTake;
    private int nextDeposit;

    public ArmBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide || getSpeed() == 0 || cooldown-- > 0) return;
        cooldown = Math.max(1, Math.round(512 / Math.abs(getSpeed())));
        List<ArmInteractionPoint> take = points(true), deposit = points(false);
        if (held.isEmpty()) {
            for (int i = 0; i < take.size() && held.isEmpty(); i++) {
                int index = (nextTake + i) % take.size();
                held = takeFrom(take.get(index), deposit);
                if (!held.isEmpty()) nextTake = index + 1;
            }
        } else {
            for (int i = 0; i < deposit.size(); i++) {
                int index = (nextDeposit + i) % deposit.size();
                ItemStack rest = deposit.get(index).insert(this, held.copy(), false);
                if (rest.getCount() == held.getCount()) continue;
                held = rest;
                nextDeposit = index + 1;
                break;
            }
        }
        notifyUpdate();
    }

    /** Takes from the first slot of the point holding something a deposit point would accept, as much as it accepts. */
    private ItemStack takeFrom(ArmInteractionPoint point, List<ArmInteractionPoint> deposit) {
        for (int slot = 0; slot < Math.max(1, point.getSlotCount(this)); slot++) {
            ItemStack offered = point.extract(this, slot, 64, true);
            if (offered.isEmpty()) continue;
            for (ArmInteractionPoint target : deposit) {
                int accepted = offered.getCount() - target.insert(this, offered.copy(), true).getCount();
                if (accepted > 0) return point.extract(this, slot, accepted, false);
            }
        }
        return ItemStack.EMPTY;
    }

    private List<ArmInteractionPoint> points(boolean take) {
        List<ArmInteractionPoint> points = new ArrayList<>();
        for (Target target : targets) {
            if (target.take() != take) continue;
            ArmInteractionPoint point = ArmInteractionPoint.create(level, target.pos(), level.getBlockState(target.pos()));
            if (point != null) points.add(point);
        }
        return points;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        ListTag list = new ListTag();
        for (Target target : targets) {
            CompoundTag point = new CompoundTag();
            point.put("Pos", NbtUtils.writeBlockPos(target.pos()));
            point.putString("Mode", target.take() ? "TAKE" : "DEPOSIT");
            list.add(point);
        }
        tag.put("InteractionPoints", list);
        tag.put("HeldItem", held.saveOptional(registries));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        targets.clear();
        for (Tag entry : tag.getList("InteractionPoints", Tag.TAG_COMPOUND)) {
            CompoundTag point = (CompoundTag) entry;
            NbtUtils.readBlockPos(point, "Pos").ifPresent(pos -> targets.add(
                    new Target(pos, !point.getString("Mode").toUpperCase(Locale.ROOT).equals("DEPOSIT"))));
        }
        held = ItemStack.parseOptional(registries, tag.getCompound("HeldItem"));
    }
}
