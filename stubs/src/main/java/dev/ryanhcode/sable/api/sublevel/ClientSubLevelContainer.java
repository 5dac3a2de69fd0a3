/* Stand-in for Sable's client sub-level container: the sub-levels a client level shows, as the client copy (ClientLevel) takes them from the server level. */
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class ClientSubLevelContainer extends SubLevelContainer {
    private final Level level;

    ClientSubLevelContainer(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    protected SubLevel createSubLevel(UUID uuid, int x, int z, Pose3d pose) {
        return new ClientSubLevel(level, uuid, x, z, pose);
    }

    @Override
    protected void onRemoved(SubLevel subLevel, SubLevelRemovalReason reason) {
    }
}
