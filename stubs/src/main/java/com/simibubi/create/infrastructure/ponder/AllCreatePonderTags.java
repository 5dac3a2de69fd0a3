/* Stand-in for Create's AllCreatePonderTags: ids of Create's Ponder tags. */
package com.simibubi.create.infrastructure.ponder;

import net.minecraft.resources.ResourceLocation;

public class AllCreatePonderTags {
    /**
     * These are only ids; unlike Create, nothing here registers these tags or their items with
     * Ponder.
     */
    public static final ResourceLocation KINETIC_SOURCES = id("kinetic_sources");
    public static final ResourceLocation KINETIC_APPLIANCES = id("kinetic_appliances");
    public static final ResourceLocation FLUIDS = id("fluids");
    public static final ResourceLocation LOGISTICS = id("logistics");
    public static final ResourceLocation CREATIVE = id("creative");
    public static final ResourceLocation ARM_TARGETS = id("arm_targets");
    public static final ResourceLocation DISPLAY_SOURCES = id("display_sources");

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create", path);
    }
}
