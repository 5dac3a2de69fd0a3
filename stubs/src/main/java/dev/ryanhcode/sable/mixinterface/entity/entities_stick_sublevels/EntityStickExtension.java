/* Stand-in for Sable's EntityStickExtension: what Sable adds to entities that stick to sub-levels, their position in plot space. Entities implement it. */
package dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface EntityStickExtension {
    /** The entity's position in the plot space of the sub-level it is on; null when on none. */
    @Nullable
    default Vec3 sable$getPlotPosition() {
        Entity self = (Entity) this;
        SubLevel subLevel = Sable.HELPER.getTrackingSubLevel(self);
        if (subLevel == null) return null;
        Vec3 pos = self.position();
        return subLevel.getPlot().contains(pos.x, pos.z) ? pos : subLevel.logicalPose().transformPositionInverse(pos);
    }
}
