/* Stand-in for Minecraft's SoundEvents: the vanilla sounds the mods play (some named as holders, as the mods use them). */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent ANVIL_LAND = register("anvil_land");
    public static final SoundEvent BARREL_OPEN = register("barrel_open");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_AMBIENT = register("beacon_ambient");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon_deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent BOAT_PADDLE_WATER = register("boat_paddle_water");
    public static final SoundEvent BREEZE_DEFLECT = register("breeze_deflect");
    public static final SoundEvent BUNDLE_INSERT = register("bundle_insert");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = register("chorus_fruit_teleport");
    public static final SoundEvent CONDUIT_ACTIVATE = register("conduit_activate");
    public static final SoundEvent CONDUIT_DEACTIVATE = register("conduit_deactivate");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = register("elder_guardian_curse");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent FLINTANDSTEEL_USE = register("flintandsteel_use");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire_extinguish");
    public static final SoundEvent GENERIC_BURN = register("generic_burn");
    public static final SoundEvent GENERIC_EXTINGUISH_FIRE = register("generic_extinguish_fire");
    public static final SoundEvent GENERIC_SPLASH = register("generic_splash");
    public static final SoundEvent GENERIC_SWIM = register("generic_swim");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = register("iron_trapdoor_close");
    public static final SoundEvent IRON_TRAPDOOR_OPEN = register("iron_trapdoor_open");
    public static final SoundEvent LEASH_KNOT_BREAK = register("leash_knot_break");
    public static final SoundEvent LEASH_KNOT_PLACE = register("leash_knot_place");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("lightning_bolt_thunder");
    public static final SoundEvent MINECART_RIDING = register("minecart_riding");
    public static final SoundEvent NETHERITE_BLOCK_HIT = register("netherite_block_hit");
    public static final SoundEvent NETHERITE_BLOCK_PLACE = register("netherite_block_place");
    public static final SoundEvent PORTAL_AMBIENT = register("portal_ambient");
    public static final SoundEvent PORTAL_TRIGGER = register("portal_trigger");
    public static final SoundEvent POWDER_SNOW_BREAK = register("powder_snow_break");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = register("respawn_anchor_charge");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = register("respawn_anchor_set_spawn");
    public static final SoundEvent SCULK_CATALYST_BLOOM = register("sculk_catalyst_bloom");
    public static final SoundEvent SHIELD_BLOCK = register("shield_block");
    public static final SoundEvent SHULKER_BULLET_HIT = register("shulker_bullet_hit");
    public static final SoundEvent SHULKER_HURT = register("shulker_hurt");
    public static final SoundEvent STONE_PLACE = register("stone_place");
    public static final SoundEvent WARDEN_HEARTBEAT = register("warden_heartbeat");
    /**
     * These are direct holders here, not registry references as in the game, so they carry no
     * registry key.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_GENERIC = Holder.direct(register("armor_equip_generic"));
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(register("generic_explode"));
    public static final Holder<SoundEvent> SOUL_ESCAPE = Holder.direct(register("soul_escape"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(register("ui_button_click"));

    /**
     * Nothing is registered here; the game also adds each event to the sound registry, while this
     * only builds it from its minecraft: id.
     */
    private static SoundEvent register(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
