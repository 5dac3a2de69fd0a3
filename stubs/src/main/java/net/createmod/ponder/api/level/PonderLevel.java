/*
 * Stand-in for Ponder's PonderLevel: the small client-side level a Ponder scene plays in. It holds the blocks, block
 * entities and entities of the scene's schematic (placed by load), ticks them with the scene, and keeps a light
 * override stack and a render mask, which only drawing would read.
 */
package net.createmod.ponder.api.level;

import java.util.ArrayDeque;
import java.util.Deque;

import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PonderLevel extends Level {
    private final Level original;
    private final Deque<Integer> fakeLight = new ArrayDeque<>();
    private Selection mask;

    public PonderLevel(Level original) {
        super(original.dimension(), original.dimensionType(), true);
        this.original = original;
    }

    @Override
    public RegistryAccess registryAccess() { return original.registryAccess(); }

    /**
     * Places a structure file's blocks (its "palette" and "blocks" with "pos", "state" and "nbt") at their positions,
     * then loads each block's saved data into its block entity; answers the structure's size.
     */
    public int[] load(CompoundTag structure) {
        ListTag palette = structure.getList("palette", Tag.TAG_COMPOUND);
        ListTag blocks = structure.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            ListTag p = block.getList("pos", Tag.TAG_INT);
            BlockPos pos = new BlockPos(p.getInt(0), p.getInt(1), p.getInt(2));
            BlockState state = NbtUtils.readBlockState(palette.getCompound(block.getInt("state")));
            setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            BlockEntity be = getBlockEntity(pos);
            if (be != null && block.contains("nbt")) be.loadWithComponents(block.getCompound("nbt"), registryAccess());
        }
        ListTag size = structure.getList("size", Tag.TAG_INT);
        return new int[] {size.getInt(0), size.getInt(1), size.getInt(2)};
    }

    public void pushFakeLight(int light) { fakeLight.push(light); }

    public void popLight() { fakeLight.poll(); }

    public void setMask(Selection mask) { this.mask = mask; }

    public void clearMask() { mask = null; }
}
