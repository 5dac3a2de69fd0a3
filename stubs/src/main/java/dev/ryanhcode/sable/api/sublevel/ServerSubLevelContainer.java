/* Stand-in for Sable's ServerSubLevelContainer: the container of a server level; its occupancy is kept in the level's saved data. */
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelOccupancySavedData;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final ServerLevel level;
    private SubLevelOccupancySavedData savedData;

    ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    void loadOccupancy() {
        savedData = level.getDataStorage().computeIfAbsent(SubLevelOccupancySavedData.factory(level), SubLevelOccupancySavedData.NAME);
    }

    public ServerLevel getLevel() {
        return level;
    }

    public SubLevelPhysicsSystem physicsSystem() {
        return SubLevelPhysicsSystem.get(level);
    }

    @Override
    protected SubLevel createSubLevel(UUID uuid, int x, int z, Pose3d pose) {
        return new ServerSubLevel(level, uuid, x, z, pose);
    }

    @Override
    protected void onRemoved(SubLevel subLevel, SubLevelRemovalReason reason) {
        ((ServerSubLevel) subLevel).getPlot().clear();
    }

    @Override
    protected void onChanged() {
        if (savedData != null) savedData.setDirty();
    }
}
