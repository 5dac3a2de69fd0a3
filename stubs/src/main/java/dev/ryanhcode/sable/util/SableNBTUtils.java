/* Stand-in for Sable's SableNBTUtils: poses and vectors to and from NBT. */
package dev.ryanhcode.sable.util;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class SableNBTUtils {
    public static ListTag writeVector3d(Vector3dc v) {
        return doubles(v.x(), v.y(), v.z());
    }

    public static Vector3d readVector3d(ListTag list) {
        return new Vector3d(list.getDouble(0), list.getDouble(1), list.getDouble(2));
    }

    public static CompoundTag writePose3d(Pose3dc pose) {
        CompoundTag tag = new CompoundTag();
        tag.put("position", writeVector3d(pose.position()));
        tag.put("orientation", doubles(pose.orientation().x(), pose.orientation().y(), pose.orientation().z(), pose.orientation().w()));
        tag.put("rotation_point", writeVector3d(pose.rotationPoint()));
        tag.put("scale", writeVector3d(pose.scale()));
        return tag;
    }

    public static Pose3d readPose3d(CompoundTag tag) {
        ListTag q = tag.getList("orientation", Tag.TAG_DOUBLE);
        return new Pose3d(readVector3d(tag.getList("position", Tag.TAG_DOUBLE)),
                new Quaterniond(q.getDouble(0), q.getDouble(1), q.getDouble(2), q.getDouble(3)),
                readVector3d(tag.getList("rotation_point", Tag.TAG_DOUBLE)), readVector3d(tag.getList("scale", Tag.TAG_DOUBLE)));
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }
}
