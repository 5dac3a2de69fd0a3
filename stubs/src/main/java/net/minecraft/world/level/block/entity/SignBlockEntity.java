/* Stand-in for Minecraft's SignBlockEntity: the four lines of a sign's front, saved as front_text.messages (plain text). */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    public static final int LINES = 4;
    private final String[] messages = {"", "", "", ""};

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    public void setMessage(int line, Component text) {
        if (messages[line].equals(text.getString())) return;
        messages[line] = text.getString();
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (String m : messages) list.add(StringTag.valueOf(m));
        CompoundTag front = new CompoundTag();
        front.put("messages", list);
        // Only the messages list is written here; Minecraft's sign also saves back_text, is_waxed,
        // and a colour and glow flag inside each side.
        tag.put("front_text", front);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ListTag list = tag.getCompound("front_text").getList("messages", Tag.TAG_STRING);
        for (int i = 0; i < LINES; i++) messages[i] = i < list.size() ? list.getString(i) : "";
    }
}
