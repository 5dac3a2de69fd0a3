/*
 * Registers the mod's one menu type, the skitter menu, and hands the register to the mod event
 * bus.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.content.skitter.SkitterMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu types of the mod.
 */
@SuppressWarnings("unused")
public final class RiftborneMenus {

	public static final DeferredRegister<MenuType<?>> MENUS =
			DeferredRegister.create(Registries.MENU, "create_riftborne");

	private RiftborneMenus() {}

	/**
	 * IMenuTypeExtension.create builds a type whose factory also gets the extra data buffer sent
	 * when the menu opens, so SkitterMenu::create must read exactly what the opening code writes.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<SkitterMenu>> SKITTER =
			MENUS.register("skitter", () -> IMenuTypeExtension.create(SkitterMenu::create));

	/**
	 * Call once with the mod event bus before registration begins.
	 */
	public static void register(IEventBus bus) {
		MENUS.register(bus);
	}
}
