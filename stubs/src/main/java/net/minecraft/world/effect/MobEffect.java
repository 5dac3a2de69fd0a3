/* Stand-in for Minecraft's MobEffect: a status effect with the attribute modifiers it applies while active. */
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(id, amount, operation));
        return this;
    }

    /** The modifiers at an amplifier: each amount scaled by (amplifier + 1). */
    public Map<Holder<Attribute>, AttributeModifier> getAttributeModifiers(int amplifier) {
        Map<Holder<Attribute>, AttributeModifier> out = new LinkedHashMap<>();
        attributeModifiers.forEach((a, m) -> out.put(a, new AttributeModifier(m.id(), m.amount() * (amplifier + 1), m.operation())));
        return out;
    }
}
