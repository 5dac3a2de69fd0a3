/*
 * A Create scroll-value behaviour holding one zone size between 1 and maxSize, shown on a small
 * side slot of the field block. The value board works from zero: getValueSettings gives value
 * minus 1, the formatter shows the board value plus 1, and setValueSettings adds the 1 back.
 * Length is a second box on the right-hand slot, with its own behaviour type, net id and NBT key,
 * while the base box sits on the left.
 */
package com.syneza.create_riftborne.content.field;

import com.google.common.collect.ImmutableList;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A small centered value box for setting one size of a field zone. */
public class FieldZoneSizeValueBox extends ScrollValueBehaviour {

    public FieldZoneSizeValueBox(Component label, SmartBlockEntity be, int maxSize) {
        // The public constructor always uses the left-hand slot.
        this(label, be, false, maxSize);
    }

    private FieldZoneSizeValueBox(Component label, SmartBlockEntity be, boolean right, int maxSize) {
        super(label, be, new Slot(right));
        // Sizes are kept between 1 and maxSize.
        between(1, maxSize);
    }

    @Override
    public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
        // displayed value is value + 1 so "0" reads as a one-block span; max - 1 cap
        return new ValueSettingsBoard(label, max - 1, 1, ImmutableList.of(Component.literal("Value")),
                new ValueSettingsFormatter(s -> Component.literal(String.valueOf(s.value() + 1))));
    }

    @Override
    public void setValueSettings(Player player, ValueSettingsBehaviour.ValueSettings valueSetting, boolean ctrlHeld) {
        // Board value 4 becomes size 5.
        int size = valueSetting.value() + 1;
        // The click only plays when the size actually changes.
        if (size != value) {
            playFeedbackSound(this);
        }
        setValue(size);
    }

    @Override
    public ValueSettingsBehaviour.ValueSettings getValueSettings() {
        // Clamped at 0 so a value below 1 still maps to a valid board row.
        return new ValueSettingsBehaviour.ValueSettings(0, Math.max(0, value - 1));
    }

    /** The zone's length. */
    public static class Length extends FieldZoneSizeValueBox {
        /**
         * Its own type lets a Length box sit on a block entity beside the base box.
         */
        public static final BehaviourType<Length> LENGTH_TYPE = new BehaviourType<>();

        public static final String NBT_KEY = "ZoneLength";

        public Length(Component label, SmartBlockEntity be, int maxSize) {
            super(label, be, true, maxSize);
        }

        @Override
        public BehaviourType<?> getType() {
            return LENGTH_TYPE;
        }

        @Override
        public int netId() {
            return 1;
        }

        @Override
        public String getClipboardKey() {
            return NBT_KEY;
        }

        @Override
        public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
            // Saved under ZoneLength for both saves and client packets.
            nbt.putInt(NBT_KEY, value);
        }

        @Override
        public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
            // Falls back to the base scroll behaviour's key when ZoneLength is absent.
            String key = nbt.contains(NBT_KEY) ? NBT_KEY : "ScrollValue";
            // A missing key reads as 0, which the value box range does not include.
            value = nbt.getInt(key);
        }
    }

    private static class Slot extends CenteredSideValueBoxTransform {
        private final boolean right;

        Slot(boolean right) {
            // Slots show only on faces whose axis differs from the block's FACING axis.
            super((state, dir) -> dir.getAxis() != state.getValue(AbstractFieldBlock.FACING).getAxis());
            this.right = right;
        }

        @Override
        protected Vec3 getSouthLocation() {
            // mirror the two readouts so they sit near the left/right edges
            return (VecHelper.voxelSpace(right ? 12 : 4, 8, 16));
        }

        @Override
        public float getScale() {
            return 0.375f;
        }
    }
}
