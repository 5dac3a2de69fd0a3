/*
 * Sets up a single creative mode tab in the create_riftborne namespace through a deferred
 * register. The register method must be called with the mod event bus for the tab to be created.
 * The tab's items come from RiftborneTabSections, section by section.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.client.RiftborneTabSections;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RiftborneCreativeModeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "create_riftborne");

    /**
     * The builder sets a translatable title and a lazy icon. The icon supplier runs only when the
     * icon is needed, so the item holder it reads is already bound by then and not at class load.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> NOCTITE_TAB = CREATIVE_MODE_TABS.register("noctite", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.create_riftborne"))
            .icon(() -> RiftborneItems.RIFT_ENGINE_CORE.get().getDefaultInstance())
            .displayItems((parameters, output) -> RiftborneTabSections.processItems(
                    stack -> output.accept(stack, CreativeModeTab.TabVisibility.PARENT_TAB_ONLY),
                    stack -> output.accept(stack, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY)))
            .build());

    private RiftborneCreativeModeTabs() {
    }

    public static void register(IEventBus modEventBus) {
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
