/*
 * Registers one beneficial effect that adds a flat bonus to a living entity's block and entity
 * interaction ranges. The effect is an anonymous MobEffect with two attribute modifiers, so the
 * game adds them when the effect starts and removes them when it ends. register must attach
 * MOB_EFFECTS to the mod event bus before registration.
 */
package com.syneza.create_riftborne.index;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mob effects of the mod. Reach Boost adds a flat bonus to block and entity
 * interaction range.
 */
@SuppressWarnings("unused")
public final class RiftborneMobEffects {

	public static final DeferredRegister<MobEffect> MOB_EFFECTS =
			DeferredRegister.create(Registries.MOB_EFFECT, "create_riftborne");

	private RiftborneMobEffects() {}

	// Flat reach added to both interaction ranges while the effect is active.
	public static final double REACH_BONUS = 3.0D;

	public static final DeferredHolder<MobEffect, MobEffect> REACH_BOOST = MOB_EFFECTS.register(
			"reach_boost",
			() -> {
				// Plain subclass, no overrides needed.
				MobEffect effect = new MobEffect(MobEffectCategory.BENEFICIAL, 0x9B59D0) {};
				// Attached as attribute modifiers so they apply/revert automatically on
				// effect gain/loss.
				effect.addAttributeModifier(
						Attributes.BLOCK_INTERACTION_RANGE,
						ResourceLocation.fromNamespaceAndPath("create_riftborne", "reach_boost_block"),
						REACH_BONUS,
						AttributeModifier.Operation.ADD_VALUE);
				// ADD_VALUE is added to the base before any multiplying modifiers, so the entity
				// range of 3.0 becomes 6.0 at level I.
				effect.addAttributeModifier(
						Attributes.ENTITY_INTERACTION_RANGE,
						ResourceLocation.fromNamespaceAndPath("create_riftborne", "reach_boost_entity"),
						REACH_BONUS,
						AttributeModifier.Operation.ADD_VALUE);
				return effect;
			});

	/**
	 * Call once with the mod event bus while the mod is being constructed.
	 */
	public static void register(IEventBus modEventBus) {
		MOB_EFFECTS.register(modEventBus);
	}
}
