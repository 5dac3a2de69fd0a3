/* Stand-in for Minecraft's Enchantment: a data-driven enchantment (data/<ns>/enchantment/*.json); the mods name it by its registry key and count its levels in the slots its "slots" groups cover. */
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.entity.EquipmentSlot;

public final class Enchantment {
    private final List<String> slots;

    public Enchantment(List<String> slots) {
        this.slots = List.copyOf(slots);
    }

    /** Reads an enchantment file's slot groups. */
    public static Enchantment fromJson(JsonObject json) {
        List<String> slots = new ArrayList<>();
        if (json.has("slots")) for (JsonElement slot : json.getAsJsonArray("slots")) slots.add(slot.getAsString());
        return new Enchantment(slots);
    }

    /** Whether one of the slot groups (any, hand, armor or a single slot's name) holds the slot. */
    public boolean matchingSlot(EquipmentSlot slot) {
        for (String group : slots) {
            boolean match = switch (group) {
                case "any" -> true;
                case "hand" -> slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND;
                case "armor" -> slot == EquipmentSlot.FEET || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.CHEST || slot == EquipmentSlot.HEAD;
                default -> group.equals(slot.name().toLowerCase(Locale.ROOT));
            };
            if (match) return true;
        }
        return false;
    }
}
