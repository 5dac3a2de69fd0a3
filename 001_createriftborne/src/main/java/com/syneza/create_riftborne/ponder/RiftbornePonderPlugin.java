/*
 * Connects the mod to Ponder: the plugin reports its mod id and hands Ponder's scene and tag
 * registration helpers to RiftbornePonderScenes and RiftbornePonderTags.
 */
package com.syneza.create_riftborne.ponder;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public class RiftbornePonderPlugin implements PonderPlugin {

    @Override
    public String getModId() {
        // Matches the namespace that RiftbornePonderTags uses for its tag ids.
        return "create_riftborne";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        RiftbornePonderScenes.register(helper);
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        RiftbornePonderTags.register(helper);
    }
}
