/*
 * Stand-in for Simulated's Docking Connector block entity: whether the connector is extended, whether it is locked,
 * and the connector it is locked to (its block position, in its sub-level's plot or in the world, and that
 * sub-level's id, null for the world), saved with the block. A right-click retracts an extended or locked connector
 * (unlocking both ends), or extends a retracted one and locks it to the nearest extended, unlocked connector within
 * 2.5 blocks in front of it that faces it, in the world or on a sub-level. While locked, a connector on a sub-level
 * ties its sub-level to the other end (the world, or the other sub-level when its id is the greater) with a fixed
 * constraint at their pose of that moment; as a Sable block entity actor it names that other sub-level as a connection
 * dependency, so the two move as one group.
 */
package dev.simulated_team.simulated.content.blocks.docking_connector;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.Simulated;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class DockingConnectorBlockEntity extends BlockEntity implements BlockEntitySubLevelActor {
    @Nullable public BlockPos otherConnectorPosition;
    @Nullable public UUID otherConnectorSubLevelId;
    private boolean extended;
    private boolean locked;
    @Nullable private PhysicsConstraintHandle hold;

    public DockingConnectorBlockEntity(BlockPos pos, BlockState state) {
        super(Simulated.DOCKING_CONNECTOR_ENTITY, pos, state);
    }

    public boolean isExtended() {
        return extended;
    }

    public boolean isLocked() {
        return locked;
    }

    /** A right-click: what the connector did, as the player is told. */
    public Component use() {
        if (extended) {
            if (locked) unlock();
            extended = false;
            setChanged();
            return Component.literal("Docking connector retracted");
        }
        extended = true;
        setChanged();
        DockingConnectorBlockEntity other = findFacing();
        if (other == null) return Component.literal("Docking connector extended");
        lockTo(other);
        other.lockTo(this);
        return Component.literal("Docking connector locked to the one at " + other.worldPosition.getX() + ", " + other.worldPosition.getY() + ", " + other.worldPosition.getZ());
    }

    /** While locked to a connector on a sub-level, that sub-level. */
    @Override
    public Iterable<SubLevel> sable$getConnectionDependencies() {
        SubLevel other = locked && otherConnectorSubLevelId != null ? SubLevelContainer.getContainer(level).getSubLevel(otherConnectorSubLevelId) : null;
        return other == null ? null : List.of(other);
    }

    /** Drops a lock whose other end is gone, and makes or drops the hold of a connector on a sub-level. */
    void serverTick() {
        if (locked && !(otherConnectorPosition != null && level.getBlockEntity(otherConnectorPosition) instanceof DockingConnectorBlockEntity other && other.locked)) clearLock();
        if (!locked || hold != null && hold.isValid() || !(frame(worldPosition) instanceof ServerSubLevel mine)) return;
        SubLevel other = otherConnectorSubLevelId == null ? null : SubLevelContainer.getContainer(level).getSubLevel(otherConnectorSubLevelId);
        if (otherConnectorSubLevelId == null || other instanceof ServerSubLevel && mine.getUniqueId().compareTo(otherConnectorSubLevelId) > 0)
            hold = Simulated.tie((ServerSubLevel) other, mine);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (hold != null) hold.remove();
        hold = null;
    }

    private void lockTo(DockingConnectorBlockEntity other) {
        SubLevel frame = frame(other.worldPosition);
        locked = true;
        otherConnectorPosition = other.worldPosition;
        otherConnectorSubLevelId = frame == null ? null : frame.getUniqueId();
        setChanged();
    }

    private void unlock() {
        if (otherConnectorPosition != null && level.getBlockEntity(otherConnectorPosition) instanceof DockingConnectorBlockEntity other) other.clearLock();
        clearLock();
    }

    private void clearLock() {
        locked = false;
        otherConnectorPosition = null;
        otherConnectorSubLevelId = null;
        if (hold != null) hold.remove();
        hold = null;
        setChanged();
    }

    @Nullable
    private DockingConnectorBlockEntity findFacing() {
        Vec3 centre = worldCentre(worldPosition);
        Vector3d facing = worldFacing(this);
        List<BlockPos> around = new ArrayList<>();
        collectAround(BlockPos.containing(centre), around);
        for (SubLevel s : Sable.HELPER.getAllIntersecting(level, new BoundingBox3d(centre.x - 3, centre.y - 3, centre.z - 3, centre.x + 3, centre.y + 3, centre.z + 3)))
            collectAround(BlockPos.containing(s.logicalPose().transformPositionInverse(centre)), around);
        DockingConnectorBlockEntity best = null;
        double bestDistance = 2.5 * 2.5;
        for (BlockPos p : around) {
            if (!(level.getBlockEntity(p) instanceof DockingConnectorBlockEntity other) || other == this || !other.extended || other.locked) continue;
            Vec3 offset = worldCentre(p).subtract(centre);
            double distance = offset.lengthSqr();
            if (facing.dot(worldFacing(other)) < -0.9 && facing.dot(offset.x, offset.y, offset.z) > 0 && distance <= bestDistance) {
                best = other;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static void collectAround(BlockPos centre, List<BlockPos> into) {
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-2, -2, -2), centre.offset(2, 2, 2))) into.add(p.immutable());
    }

    @Nullable
    private SubLevel frame(BlockPos pos) {
        return Sable.HELPER.getContaining(level, Vec3.atCenterOf(pos));
    }

    private Vec3 worldCentre(BlockPos pos) {
        SubLevel s = frame(pos);
        return s == null ? Vec3.atCenterOf(pos) : s.logicalPose().transformPosition(Vec3.atCenterOf(pos));
    }

    private static Vector3d worldFacing(DockingConnectorBlockEntity connector) {
        var normal = connector.getBlockState().getValue(BlockStateProperties.FACING).getNormal();
        Vector3d facing = new Vector3d(normal.getX(), normal.getY(), normal.getZ());
        SubLevel s = connector.frame(connector.worldPosition);
        return s == null ? facing : s.logicalPose().orientation().transform(facing);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("Extended", extended);
        tag.putBoolean("Locked", locked);
        if (otherConnectorPosition != null) tag.put("OtherConnector", NbtUtils.writeBlockPos(otherConnectorPosition));
        if (otherConnectorSubLevelId != null) tag.putUUID("OtherSubLevel", otherConnectorSubLevelId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        extended = tag.getBoolean("Extended");
        locked = tag.getBoolean("Locked");
        otherConnectorPosition = NbtUtils.readBlockPos(tag, "OtherConnector").orElse(null);
        otherConnectorSubLevelId = tag.hasUUID("OtherSubLevel") ? tag.getUUID("OtherSubLevel") : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }
}
