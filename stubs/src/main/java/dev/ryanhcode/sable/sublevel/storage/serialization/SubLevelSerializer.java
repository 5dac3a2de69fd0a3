/* Stand-in for Sable's SubLevelSerializer: writes a sub-level (id, plot, pose, velocities, blocks) to a tag and rebuilds it in a level from one. */
package dev.ryanhcode.sable.sublevel.storage.serialization;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.util.SableNBTUtils;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;

public class SubLevelSerializer {
    /** The sub-level's data; {@code extra} names further parts to include, of which this stand-in has none. */
    public static SubLevelData toData(ServerSubLevel subLevel, List<?> extra) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("uuid", subLevel.getUniqueId());
        tag.putInt("plot_x", subLevel.getPlot().x);
        tag.putInt("plot_z", subLevel.getPlot().z);
        tag.put("pose", SableNBTUtils.writePose3d(subLevel.logicalPose()));
        tag.put("linear_velocity", SableNBTUtils.writeVector3d(subLevel.linearVelocity));
        tag.put("angular_velocity", SableNBTUtils.writeVector3d(subLevel.angularVelocity));
        tag.put("plot", subLevel.getPlot().save());
        return new SubLevelData(tag);
    }

    public static SubLevelData fromData(CompoundTag tag) {
        return new SubLevelData(tag.copy());
    }

    /** Allocates the sub-level on the same plot of the level's container and loads its pose, velocities and blocks. */
    public static ServerSubLevel fullyLoad(ServerLevel level, SubLevelData data) {
        CompoundTag tag = data.fullTag();
        ServerSubLevel subLevel = (ServerSubLevel) SubLevelContainer.getContainer(level).allocateSubLevel(
                tag.getUUID("uuid"), tag.getInt("plot_x"), tag.getInt("plot_z"), SableNBTUtils.readPose3d(tag.getCompound("pose")));
        subLevel.linearVelocity.set(SableNBTUtils.readVector3d(tag.getList("linear_velocity", Tag.TAG_DOUBLE)));
        subLevel.angularVelocity.set(SableNBTUtils.readVector3d(tag.getList("angular_velocity", Tag.TAG_DOUBLE)));
        subLevel.getPlot().load(tag.getCompound("plot"));
        return subLevel;
    }
}
