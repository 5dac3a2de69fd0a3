/*
 * Declares every server-tunable number, switch, list and enum of the mod as a NeoForge
 * ModConfigSpec and builds that spec once, when the class is initialised. The static block walks
 * one shared builder, pushing and popping named sections so that each key lands at a dotted path
 * such as rift_engine.core.coreCooldownSeconds. Each define call returns a handle, which is stored
 * in a public static final field that game code reads later. SPEC is built last, after all
 * definitions, and is the object that gets registered as the config. getOrDefault lets callers
 * read a handle before the file is loaded, and the private predicates check id strings and list
 * entries when the file is parsed.
 */
package com.syneza.create_riftborne.config;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static handles and cannot be instantiated. The first use of any field runs the static
 * initializer, which defines every value and builds SPEC in a single pass.
 */
public class RiftborneConfig {
    /**
     * Declared above the static block, so its field initializer runs first. The block then calls
     * comment, push, pop and define on this one builder, and each comment call attaches only to
     * the define that follows it. Nothing uses the builder after build.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // Core
    public static final ModConfigSpec.IntValue CORE_COOLDOWN_SECONDS;
    /**
     * Defaults to 4.0, the same figure the endStoneReactionExplosionPower text gives for TNT. The
     * accepted range is 0 to 50.
     */
    public static final ModConfigSpec.DoubleValue CORE_EXPLOSION_POWER;
    // Cooling
    public static final ModConfigSpec.IntValue CORE_COOLING_MIN_RPM;
    /**
     * Paired with coreCoolingMinRpm, it bounds a fan speed band that runs from 32 to 256 RPM by
     * default. Other keys here also treat 256 RPM as full output, for example the Stabilizer
     * charge time and the stasis fluid figures.
     */
    public static final ModConfigSpec.IntValue CORE_COOLING_FULL_RPM;
    /**
     * The range stops at 0.99, so the reduction can never be set to a full 1.0. The quoted
     * speed-up of about 20 times for 0.95 equals 1 / (1 − 0.95) = 20. Read the same way, the 0.99
     * cap would mean 100 times.
     */
    public static final ModConfigSpec.DoubleValue CORE_COOLING_MAX_REDUCTION;
    /**
     * Accepts 0 to 1. At 0 a fan without ice, snow or water gives no cooling at all, and at 1.0 it
     * cools as well as a cold fan.
     */
    public static final ModConfigSpec.DoubleValue CORE_COOLING_WARM_FACTOR;
    /**
     * Accepts 1 to 16 blocks and defaults to 4. Setting it to 1 allows only an adjacent fan, which
     * per the text also rules out the ship push that farther fans cause.
     */
    public static final ModConfigSpec.IntValue CORE_COOLING_MAX_DISTANCE;
    // Heat
    public static final ModConfigSpec.DoubleValue CORE_TEMP_BASE;
    /**
     * The temperature keys form one scale in °C. With defaults it reads coreTempMin −50,
     * coreTempFan 0, coreTempBase 20, coreTempMisfire 8000, coreTempCritical 9500 and coreTempMax
     * 10000. The lower three accept values down to −273, while the upper three start at 0.
     */
    public static final ModConfigSpec.DoubleValue CORE_TEMP_FAN;
    public static final ModConfigSpec.DoubleValue CORE_TEMP_MIN;
    /**
     * Accepts 0 to 1000000. The misfire chance and the charge boost are both described as rising
     * up to this temperature, so it is the top end of both ramps.
     */
    public static final ModConfigSpec.DoubleValue CORE_TEMP_MAX;
    /**
     * With defaults the misfire band is 10000 − 8000 = 2000 °C wide. The critical threshold of
     * 9500 lies inside it, so a jump hot enough to discharge is always also in the misfire band.
     */
    public static final ModConfigSpec.DoubleValue CORE_TEMP_MISFIRE;
    public static final ModConfigSpec.DoubleValue CORE_TEMP_CRITICAL;
    /** Heating speed with a hot fan at full speed. */
    public static final ModConfigSpec.DoubleValue CORE_HEAT_RATE;
    /**
     * This key gives the quoted heating time. From coreTempBase 20 °C to coreTempMisfire 8000 °C
     * is 7980 °C. At the 20 °C per tick cap that takes 399 ticks, about 20 seconds at 20 ticks per
     * second. Halving the cap roughly doubles that time.
     */
    public static final ModConfigSpec.DoubleValue CORE_HEAT_MAX_RISE;
    /**
     * The quoted 3.5 seconds comes from the temperature gap. From coreTempMin −50 °C back up to
     * coreTempBase 20 °C is 70 °C, which at 1.0 °C per tick takes 70 ticks, or 3.5 seconds.
     */
    public static final ModConfigSpec.DoubleValue CORE_WARM_MAX_RISE;
    /**
     * Its lower bound of 1.0 means a hot Core can never charge the Stabilizer more slowly than a
     * Core at base temperature. The default 3.0 triples the rate at coreTempMax.
     */
    public static final ModConfigSpec.DoubleValue CORE_HEAT_CHARGE_BOOST;
    /** Cooling speed toward the target temperature. */
    public static final ModConfigSpec.DoubleValue CORE_COOL_RATE;
    /**
     * Because each tick can drop at most 80 °C, cooling a full 10000 °C Core down to 20 °C cannot
     * take fewer than 9980 / 80 ≈ 125 ticks, about 6.2 seconds. The quoted 8 seconds is that lower
     * bound plus the slower part set by coreCoolRate.
     */
    public static final ModConfigSpec.DoubleValue CORE_COOL_MAX_DROP;
    // Overheat consequences
    public static final ModConfigSpec.DoubleValue CORE_MISFIRE_MAX_CHANCE;
    /**
     * Added on top of coreCooldownSeconds. With both defaults, a jump at coreTempMax waits 60 + 60
     * = 120 seconds, and a cooler overheated jump waits less.
     */
    public static final ModConfigSpec.IntValue CORE_OVERHEAT_COOLDOWN_EXTRA;
    // Overcharge
    public static final ModConfigSpec.DoubleValue CORE_OVERCHARGE_MAX;
    /**
     * With defaults, the extra 0.25 of charge builds up over 180 seconds, an average of about
     * 0.0014 charge per second, or 25% in three minutes.
     */
    public static final ModConfigSpec.IntValue CORE_OVERCHARGE_SECONDS;
    /**
     * Accepts 0 to 1000 health points. The default 8.0 is four hearts, since one heart is 2
     * health.
     */
    public static final ModConfigSpec.DoubleValue CORE_OVERCHARGE_DAMAGE;
    // Stabilizer
    public static final ModConfigSpec.IntValue STABILIZER_CHARGE_SECONDS;
    /**
     * The default of 120 seconds is twice the charge time, so at defaults a Stabilizer below 128
     * RPM loses charge half as fast as one at 256 RPM gains it.
     */
    public static final ModConfigSpec.IntValue STABILIZER_DISCHARGE_SECONDS;
    // Jump
    public static final ModConfigSpec.IntValue JUMP_BASE_COST;
    /**
     * The jump cost keys add up. With defaults, an anchor jump of 4000 blocks for a ship of mass
     * 1000 costs 1000 + 4 × 250 + 10 × 150 = 3500 mB, before the reinforcement, anchor-speed and
     * dimension modifiers.
     */
    public static final ModConfigSpec.IntValue JUMP_DISTANCE_COST_PER_1000;
    public static final ModConfigSpec.IntValue JUMP_DIRECTIONAL_BASE_COST;
    /**
     * For the same 4000 blocks and mass 1000, a Directional Jump costs 3000 + 2.0 × 4 × 250 + 10 ×
     * 150 = 6500 mB, against 3500 mB for the anchor jump. At 0.0 the distance part drops out
     * entirely.
     */
    public static final ModConfigSpec.DoubleValue JUMP_DIRECTIONAL_DISTANCE_MULT;
    /**
     * At 150 mB per 100 mass, the 300 to 1600 mass that phaseStickerMassPerLock quotes for most
     * ships adds 450 to 2400 mB to each jump.
     */
    public static final ModConfigSpec.IntValue JUMP_MASS_COST_PER_100;
    /**
     * The default 1.0 requires a full Stabilizer. Each jump takes jumpChargeCost, 0.1 by default,
     * so a jump leaves at most 0.9, which is below this default until the Stabilizer recharges.
     */
    public static final ModConfigSpec.DoubleValue JUMP_MIN_CHARGE;
    /**
     * Accepts −64 to 256. A negative value places the arrival point below the anchor instead of
     * above it.
     */
    public static final ModConfigSpec.DoubleValue JUMP_Y_OFFSET;
    /**
     * The default 300 is five minutes, and the maximum 86400 is one day in seconds. At 0 the
     * return window closes as soon as it opens.
     */
    public static final ModConfigSpec.IntValue RETURN_WINDOW_SECONDS;
    /**
     * Accepts 1 to 60 seconds. The default 4 seconds is 80 ticks of charge-up before the teleport.
     */
    public static final ModConfigSpec.IntValue JUMP_CHARGE_SECONDS;
    /**
     * At the default 0.1, a full Stabilizer covers ten jumps' worth of charge, although
     * jumpMinCharge decides whether it may jump at all.
     */
    public static final ModConfigSpec.DoubleValue JUMP_CHARGE_COST;
    public static final ModConfigSpec.IntValue JUMP_EFFECT_SECONDS;
    /**
     * Accepts 0 to 128 blocks. At 0, or with jumpEffectSeconds at 0, no player receives the
     * post-jump effects.
     */
    public static final ModConfigSpec.DoubleValue JUMP_EFFECT_RADIUS;
    public static final ModConfigSpec.IntValue DIRECTIONAL_JUMP_MAX;
    /**
     * With defaults a Directional Jump spans 100 to 20000 blocks, a difference of 19900. That is
     * 1990 plain scroll steps, 199 Shift steps or about 20 Ctrl steps across the whole range.
     */
    public static final ModConfigSpec.IntValue DIRECTIONAL_JUMP_MIN;
    public static final ModConfigSpec.IntValue DIRECTIONAL_JUMP_STEP;
    public static final ModConfigSpec.IntValue DIRECTIONAL_JUMP_SHIFT_STEP;
    public static final ModConfigSpec.IntValue DIRECTIONAL_JUMP_CTRL_STEP;
    /**
     * Accepts 1 to 256 blocks. It is measured from the highest ground to the bottom of the ship,
     * so a tall ship's top sits that much higher again.
     */
    public static final ModConfigSpec.IntValue DIRECTIONAL_JUMP_CLEARANCE;
    // Dimension travel
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CROSSDIM_RESOURCES;
    /**
     * Validated by isItemIdString, which checks only the id syntax. An id of an item that no mod
     * registers still passes here.
     */
    public static final ModConfigSpec.ConfigValue<String> CROSSDIM_DEFAULT_RESOURCE;
    /**
     * With the default Nether ratio of 8.0, an Overworld distance of 8000 blocks corresponds to
     * 1000 Nether blocks, the vanilla 1:8 scale. The Rift's 16.0 turns the same 8000 into 500.
     * Entries are checked by isDimRatioEntry.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CROSSDIM_RATIOS;
    /**
     * Adds a percentage, so the default 20 multiplies the cost by 1.2, turning 3500 mB into 4200
     * mB. The maximum of 1000 multiplies it by 11.
     */
    public static final ModConfigSpec.IntValue CROSSDIM_SURCHARGE_PERCENT;
    // Public anchor scanner
    public static final ModConfigSpec.IntValue ANCHOR_SCAN_RADIUS;
    /**
     * At the default 0.05, a full Stabilizer pays for 20 scans before anything else uses its
     * charge. At 0 scans take no charge.
     */
    public static final ModConfigSpec.DoubleValue ANCHOR_SCAN_CHARGE;
    /**
     * Paid in addition to anchorScanCharge, so each scan uses 200 mB of fluid and 0.05 charge by
     * default.
     */
    public static final ModConfigSpec.IntValue ANCHOR_SCAN_FLUID;
    // Ship call
    public static final ModConfigSpec.BooleanValue ENABLE_SHIP_CALL;
    /**
     * The default 200 ticks is 10 seconds. The range runs from 1 second (20 ticks) to 10 minutes
     * (12000 ticks).
     */
    public static final ModConfigSpec.IntValue CALL_LOAD_TIMEOUT_TICKS;
    /**
     * Multiplies the cost of a normal jump of the same distance, so the default 2.0 makes a call
     * that would cost 3500 mB as a jump cost 7000 mB. The range allows 0 to 100.
     */
    public static final ModConfigSpec.DoubleValue CALL_COST_MULTIPLIER;
    // Reinforcement
    public static final ModConfigSpec.DoubleValue REINFORCEMENT_COST_MAX;
    // Rift Anchor
    public static final ModConfigSpec.DoubleValue ANCHOR_STRESS_IMPACT;
    /**
     * Applies at the 32 RPM end of the anchor's speed band, and the scatter falls to zero at 256
     * RPM. 0 disables scatter at every speed.
     */
    public static final ModConfigSpec.DoubleValue ANCHOR_PRECISION_SCATTER_MAX;
    /**
     * Accepts 1.0 to 100, so a slow anchor can only raise the cost, never lower it. With the
     * default 2.0, a jump that costs 3500 mB at 256 RPM costs 7000 mB at 32 RPM.
     */
    public static final ModConfigSpec.DoubleValue ANCHOR_COST_SURCHARGE_MAX;
    // Stasis Core
    public static final ModConfigSpec.DoubleValue STASIS_CORE_COMPENSATION;
    /**
     * At 0 the height hold is switched off entirely. The text notes that the ship then slowly
     * drifts up instead of staying level.
     */
    public static final ModConfigSpec.DoubleValue STASIS_CORE_STIFFNESS;
    public static final ModConfigSpec.DoubleValue STASIS_CORE_DAMPING;
    /**
     * Accepts 0 to 256 blocks. At the default 0.5, any push larger than half a block makes the
     * core settle at the new height, which is how propellers still change altitude.
     */
    public static final ModConfigSpec.DoubleValue STASIS_CORE_HOLD_TOLERANCE;
    /**
     * Acts only on tilt, not on turning. Together with stasisCoreAttitudeDamping it mirrors the
     * height pair of stiffness and damping.
     */
    public static final ModConfigSpec.DoubleValue STASIS_CORE_ATTITUDE_STIFFNESS;
    public static final ModConfigSpec.DoubleValue STASIS_CORE_ATTITUDE_DAMPING;
    /**
     * Expressed in SU per RPM. The default 16.0 at 256 RPM is 4096 SU.
     */
    public static final ModConfigSpec.DoubleValue STASIS_CORE_STRESS_IMPACT;
    public static final ModConfigSpec.IntValue STASIS_CORE_BASE_FLUID_PER_SECOND;
    /**
     * Adds to the base rate. With defaults, a ship of mass 10000 uses 4 + 100 × 0.3 = 34 mB per
     * second at 256 RPM, or half that at 32 RPM.
     */
    public static final ModConfigSpec.DoubleValue STASIS_CORE_EXTRA_FLUID_PER_100_MASS;
    /**
     * An upper cap on the summed rate. With the default 1000 and 0.3 per 100 mass, the cap is
     * reached at about 332000 mass, since (1000 − 4) / 0.3 × 100 ≈ 332000.
     */
    public static final ModConfigSpec.IntValue STASIS_CORE_MAX_FLUID_PER_SECOND;
    /**
     * At 0 the ship keeps drifting sideways, except once its speed exceeds
     * stasisCoreAutoFrictionSpeed.
     */
    public static final ModConfigSpec.DoubleValue STASIS_CORE_FRICTION;
    /**
     * Accepts 1 to 100000 blocks per second. The default 200 is about 10 blocks per tick.
     */
    public static final ModConfigSpec.DoubleValue STASIS_CORE_AUTO_FRICTION_SPEED;
    // Stasis Field
    public static final ModConfigSpec.DoubleValue STASIS_FIELD_OFFSET;
    /**
     * Sets only the starting size, from 1 to 16 blocks. Later changes in the world stay within
     * that same 1 to 16 span.
     */
    public static final ModConfigSpec.DoubleValue STASIS_FIELD_SIZE;
    public static final ModConfigSpec.DoubleValue STASIS_FIELD_STRESS_IMPACT;
    public static final ModConfigSpec.IntValue STASIS_FIELD_BASE_FLUID_PER_SECOND;
    /**
     * Volume grows with the cube of the size. At the default 0.0064, a size-8 zone of 512 blocks
     * adds about 3.3 mB per second, for about 7.3 mB per second with the base of 4. The quoted
     * 16^3 zone adds 26.2, for about 30.
     */
    public static final ModConfigSpec.DoubleValue STASIS_FIELD_EXTRA_FLUID_PER_VOLUME;
    /**
     * Uses the same unit as vanilla creative flight, whose value of 0.05 is also the default here.
     * The range allows 0 to 1.
     */
    public static final ModConfigSpec.DoubleValue FIELD_FLY_SPEED;
    public static final ModConfigSpec.DoubleValue FIELD_FLY_VERTICAL_CAP;
    /**
     * The default 200 ticks is 10 seconds. At 0, players take fall damage as soon as they leave
     * the field.
     */
    public static final ModConfigSpec.IntValue FIELD_FALL_GRACE_TICKS;
    public static final ModConfigSpec.DoubleValue STASIS_FIELD_FRICTION;
    /**
     * Caps the base plus the volume rate. With defaults, even a 16^3 zone at about 30 mB per
     * second stays far below the cap of 1000.
     */
    public static final ModConfigSpec.IntValue STASIS_FIELD_MAX_FLUID_PER_SECOND;
    public static final ModConfigSpec.BooleanValue STASIS_FIELD_FREEZE_PROJECTILES;
    // Repulsor Field
    public static final ModConfigSpec.DoubleValue REPULSOR_FIELD_OFFSET;
    public static final ModConfigSpec.DoubleValue REPULSOR_FIELD_SIZE;
    public static final ModConfigSpec.DoubleValue REPULSOR_FIELD_STRESS_IMPACT;
    public static final ModConfigSpec.IntValue REPULSOR_FIELD_BASE_FLUID_PER_SECOND;
    public static final ModConfigSpec.DoubleValue REPULSOR_FIELD_EXTRA_FLUID_PER_VOLUME;
    public static final ModConfigSpec.IntValue REPULSOR_FIELD_MAX_FLUID_PER_SECOND;
    /**
     * Applied per tick regardless of mass. With defaults, a ship at the near side gains 0.6 blocks
     * per tick, which is 12 blocks per second at 20 ticks per second.
     */
    public static final ModConfigSpec.DoubleValue REPULSOR_FIELD_SHIP_PUSH;
    public static final ModConfigSpec.DoubleValue REPULSOR_FIELD_ENTITY_PUSH;
    /**
     * Multiplies the near-side push at the far side of the zone. With defaults, ships get 0.6 ×
     * 0.6 = 0.36 blocks per tick at the far side, and players, mobs and items get 0.22 × 0.6 =
     * 0.132.
     */
    public static final ModConfigSpec.DoubleValue REPULSOR_FIELD_FALLOFF_FLOOR;
    public static final ModConfigSpec.BooleanValue REPULSOR_FIELD_DEFLECT_PROJECTILES;
    /**
     * Accepts 0 to 1. At 0.3 a projectile bounces back at 30% of its speed, and at 0 it stops at
     * the zone.
     */
    public static final ModConfigSpec.DoubleValue REPULSOR_FIELD_SHELL_BOUNCE;
    // Pulse Drive
    public static final ModConfigSpec.IntValue PULSE_DRIVE_MAX_STRENGTH;
    public static final ModConfigSpec.DoubleValue PULSE_DRIVE_SPEED_PER_STRENGTH;
    /**
     * The default 25 ticks is 1.25 seconds between dashes. At 0 there is no wait between dashes.
     */
    public static final ModConfigSpec.IntValue PULSE_DRIVE_COOLDOWN_TICKS;
    public static final ModConfigSpec.IntValue PULSE_DRIVE_FLUID_BASE;
    /**
     * Adds to pulseDriveFluidBase. At defaults, a strength-4 dash costs 10 + 4 × 5 = 30 mB.
     */
    public static final ModConfigSpec.IntValue PULSE_DRIVE_FLUID_PER_STRENGTH;
    /**
     * Accepts 0 to 1000000 mB. At the default 4000, a full tank covers 66 dashes at strength 10,
     * since 4000 / 60 ≈ 66.7.
     */
    public static final ModConfigSpec.IntValue PULSE_DRIVE_CAPACITY;
    // Tether Winch
    public static final ModConfigSpec.DoubleValue TETHER_WINCH_MAX_RANGE;
    public static final ModConfigSpec.DoubleValue TETHER_WINCH_RANGE_MIN_FACTOR;
    /**
     * A switch that defaults to off. tetherWinchShipPull has effect only while this switch is on.
     */
    public static final ModConfigSpec.BooleanValue TETHER_WINCH_SHIP_PULL_ENABLED;
    public static final ModConfigSpec.DoubleValue TETHER_WINCH_SHIP_PULL;
    public static final ModConfigSpec.DoubleValue TETHER_WINCH_FLY_SPEED;
    /**
     * With defaults, a tethered player at 32 RPM flies at 0.05 × 0.45 = 0.0225, rising to 0.05 at
     * 256 RPM.
     */
    public static final ModConfigSpec.DoubleValue TETHER_WINCH_FLY_SPEED_MIN_FACTOR;
    /**
     * Counts only while a tethered player is flying. The default 10 mB per second is 600 mB per
     * minute of flight.
     */
    public static final ModConfigSpec.IntValue TETHER_WINCH_FLUID_PER_SECOND;
    public static final ModConfigSpec.DoubleValue TETHER_WINCH_STRESS_IMPACT;
    /**
     * A switch that defaults to off. When it is off, tethering needs some other action.
     */
    public static final ModConfigSpec.BooleanValue TETHER_WINCH_AUTO_CONNECT;
    // Phase Sticker
    public static final ModConfigSpec.DoubleValue PHASE_STICKER_MASS_PER_LOCK;
    // Item Slipgate
    public static final ModConfigSpec.IntValue SLIPGATE_MIN_RPM;
    public static final ModConfigSpec.IntValue SLIPGATE_CAPACITY;
    public static final ModConfigSpec.IntValue SLIPGATE_BASE_FLUID_PER_ITEM;
    /**
     * Adds one whole mB per block step. With defaults, gates 1280 blocks apart cost 1 + 1280 / 128
     * = 11 mB per item. The minimum of 1 keeps the step at least one block.
     */
    public static final ModConfigSpec.IntValue SLIPGATE_BLOCKS_PER_EXTRA_FLUID;
    public static final ModConfigSpec.DoubleValue SLIPGATE_STRESS_IMPACT;
    /**
     * Between the two tick keys, the transfer interval shortens from 100 ticks (5 seconds) at
     * slipgateMinRpm to 2 ticks (0.1 seconds) at 256 RPM.
     */
    public static final ModConfigSpec.IntValue SLIPGATE_TRANSFER_TICKS_AT_MIN_RPM;
    public static final ModConfigSpec.IntValue SLIPGATE_TRANSFER_TICKS_MIN;
    /**
     * A chance per transfer, not per item. At the default 0.1, about one transfer in ten on
     * Unstable Phase Slurry loses its items.
     */
    public static final ModConfigSpec.DoubleValue SLIPGATE_SLURRY_LOSS_CHANCE;
    /**
     * One Corrupted Shard adds this many charges, 100 by default, and only transfers to another
     * dimension use them.
     */
    public static final ModConfigSpec.IntValue SLIPGATE_SHARD_CHARGES;
    /**
     * Stands in as the gate distance for the fluid cost whenever the gates are in different
     * dimensions. With defaults this adds 1000 / 128 ≈ 7.8 mB per item to the base.
     */
    public static final ModConfigSpec.IntValue SLIPGATE_CROSS_DIM_DISTANCE;
    // Fluid Slipgate
    public static final ModConfigSpec.IntValue FLUID_SLIPGATE_CARGO_CAPACITY;
    /**
     * A full default cargo tank of 8000 mB holds 32 batches of 250 mB. Because the gate waits for
     * a full batch, a batch larger than the cargo tank would never be sent.
     */
    public static final ModConfigSpec.IntValue FLUID_SLIPGATE_BATCH;
    // A.P.E.X.
    public static final ModConfigSpec.IntValue APEX_RPM;
    /**
     * The default 8388608 is 2 to the power of 23. Halving once per level below 9 gives 524288 SU
     * at level 5 and 32768 SU at level 1. The range reaches Integer.MAX_VALUE.
     */
    public static final ModConfigSpec.IntValue APEX_MAX_STRESS;
    /** Phase Fluid (mB per minute) used at level 9. */
    public static final ModConfigSpec.IntValue APEX_MAX_FLUID;
    /** Rift Ichor Chunks collected per harvest by the Anomaly Manipulator. */
    public static final ModConfigSpec.IntValue APEX_CHUNKS_PER_HARVEST;
    /**
     * The burner fuel keys all accept 1 to 36000 seconds, which is 10 hours per item at most.
     */
    public static final ModConfigSpec.IntValue SHULKER_BURNER_PEARL_SECONDS;
    public static final ModConfigSpec.IntValue SHULKER_BURNER_SUPERPHASE_SECONDS;
    public static final ModConfigSpec.IntValue SHULKER_BURNER_COOKIE_SECONDS;
    public static final ModConfigSpec.IntValue SHULKER_BURNER_CHORUS_SECONDS;
    public static final ModConfigSpec.IntValue SHULKER_BURNER_NUGGET_SECONDS;
    /** Burn time (seconds) for items added by datapacks to the regular fuel tag. */
    public static final ModConfigSpec.IntValue SHULKER_BURNER_OTHER_FUEL_SECONDS;
    public static final ModConfigSpec.IntValue SHULKIE_EFFECT_SECONDS;
    /**
     * Accepts 1 to 9. With the default 5, normal fuel gives level 5 at most, while Shulker Cakes
     * allow the full level 9.
     */
    public static final ModConfigSpec.IntValue APEX_NORMAL_PHASE_MAX_LEVEL;
    /**
     * A switch that defaults to off. When it is on, breaking a running unit destroys an area
     * around it instead of only shutting the unit down.
     */
    public static final ModConfigSpec.BooleanValue APEX_MELTDOWN;
    // Nexus and Ascension
    public static final ModConfigSpec.IntValue GENESIS_TARGET_MASS;
    public static final ModConfigSpec.DoubleValue NEXUS_MOB_MASS;
    public static final ModConfigSpec.DoubleValue NEXUS_SMALL_MOB_MASS;
    public static final ModConfigSpec.DoubleValue NEXUS_BIG_MOB_MASS;
    /**
     * Checked against entity ids with isEntityId, which checks syntax only. An id that appears on
     * both the small list and the big list is not rejected by this config.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> NEXUS_SMALL_MOBS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> NEXUS_BIG_MOBS;
    /**
     * Accepts 1 to 128 blocks. A marked mob farther than this from the Nexus is out of its range.
     */
    public static final ModConfigSpec.DoubleValue ASCENSION_RANGE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ASCENSION_BLACKLIST;
    public static final ModConfigSpec.DoubleValue ASCENSION_SOUL_DEFAULT;
    public static final ModConfigSpec.DoubleValue ASCENSION_SOUL_HIGH;
    /**
     * With defaults, filling the 1000-point meter takes 100 normal mobs at 10 points each, or 17
     * villagers at 60 points each, since 1000 / 60 ≈ 16.7.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ASCENSION_HIGH_VALUE_MOBS;
    public static final ModConfigSpec.IntValue ASCENSION_TARGET;
    /**
     * The default 40 seconds per mob means that draining 100 normal mobs takes 4000 seconds in
     * total, about 67 minutes, if they are drained one after another.
     */
    public static final ModConfigSpec.IntValue ASCENSION_HARVEST_SECONDS;
    /**
     * Accepts 1 to 256 blocks. Jumps inside this radius are free only while the Nexus is active
     * and has full Ascension.
     */
    public static final ModConfigSpec.DoubleValue NEXUS_FREE_JUMP_RANGE;
    // Anomalies
    public static final ModConfigSpec.BooleanValue ANOMALY_ENABLED;
    /**
     * The default 100 ticks is 5 seconds. With anomalySpawnChance at 0.02, one player sees on
     * average one anomaly per 50 checks, about 250 seconds, or roughly four minutes.
     */
    public static final ModConfigSpec.IntValue ANOMALY_CHECK_INTERVAL;
    public static final ModConfigSpec.DoubleValue ANOMALY_SPAWN_CHANCE;
    /**
     * Accepts 5 seconds to one day, so no anomaly lasts less than 5 seconds. The default 180 is
     * three minutes.
     */
    public static final ModConfigSpec.IntValue ANOMALY_LIFETIME_SECONDS;
    public static final ModConfigSpec.IntValue ANOMALY_SIZE;
    public static final ModConfigSpec.IntValue ANOMALY_MIN_DISTANCE;
    /**
     * The default band is 48 to 128 blocks. The text notes that the simulation distance also
     * limits the far end.
     */
    public static final ModConfigSpec.IntValue ANOMALY_MAX_DISTANCE;
    /**
     * Accepts 1 to 64. The limit counts anomalies across the whole Rift, not per player.
     */
    public static final ModConfigSpec.IntValue ANOMALY_MAX_ACTIVE;
    public static final ModConfigSpec.BooleanValue ANOMALY_TELEPORT_PLAYERS;
    /**
     * When true, X and Z are scaled by 16. An anomaly at X 100 in the Rift then lands at X 1600 in
     * the Overworld, while false keeps X at 100.
     */
    public static final ModConfigSpec.BooleanValue ANOMALY_SCALE_COORDINATES;
    /**
     * When it is on, the random pick excludes the Rift itself, so an anomaly can never send
     * anything back into the Rift.
     */
    public static final ModConfigSpec.BooleanValue ANOMALY_RANDOM_DIMENSION;
    // World
    public static final ModConfigSpec.EnumValue<EndStoneReaction> END_STONE_REACTION;
    /**
     * Used only when END_STONE_REACTION is EXPLODE. The range is 0 to 50, the same as
     * coreExplosionPower.
     */
    public static final ModConfigSpec.DoubleValue END_STONE_EXPLOSION_POWER;
    /**
     * Used only when END_STONE_REACTION is ANNIHILATE, and defaults to BOTH.
     */
    public static final ModConfigSpec.EnumValue<AnnihilationTarget> ANNIHILATION_TARGET;
    /**
     * Applies only to blocks on ships. The default 10 ticks is 0.5 seconds, and the range runs
     * from 1 tick to one minute (1200 ticks).
     */
    public static final ModConfigSpec.IntValue END_STONE_CHECK_INTERVAL;
    public static final ModConfigSpec.BooleanValue END_STONE_SPREAD;
    /**
     * A value from 0 to 1, where 1.0 is the fastest spread. It has no effect while
     * END_STONE_SPREAD is off.
     */
    public static final ModConfigSpec.DoubleValue END_STONE_SPREAD_CHANCE;
    /**
     * Depends on endStoneSpread, so turning spread off also stops feeding, even while this switch
     * is on.
     */
    public static final ModConfigSpec.BooleanValue NOCTURNAL_FEED_ENABLED;
    public static final ModConfigSpec.IntValue NOCTURNAL_FEED_RADIUS;
    /**
     * Accepts 0.25 to 120 seconds. The default 2.0 seconds is 40 ticks between drains.
     */
    public static final ModConfigSpec.DoubleValue NOCTURNAL_FEED_INTERVAL_SECONDS;
    /**
     * Counted per full bar of 10 hearts, which is 20 health. At the default 500, draining half a
     * bar adds about 250 extra spread steps.
     */
    public static final ModConfigSpec.IntValue NOCTURNAL_FEED_STEPS_PER_HEARTBAR;
    public static final ModConfigSpec.BooleanValue UNSTABLE_INGOT_BLIGHT;
    /**
     * The default 64 ingots sets the normal rate. The text says fewer ingots build blight more
     * slowly and more build it faster, around this point.
     */
    public static final ModConfigSpec.IntValue UNSTABLE_COMFORT_AMOUNT;
    /**
     * A chance per tick. At the default 0.5, a player at full phase blight phase-shifts on about
     * every second tick, roughly 10 times per second.
     */
    public static final ModConfigSpec.DoubleValue UNSTABLE_MAX_TELEPORT_CHANCE;
    public static final ModConfigSpec.DoubleValue UNSTABLE_MIN_JITTER_DISTANCE;
    /**
     * The jitter distance starts from this upper bound of 1.0 block and grows to
     * unstableMaxJitterDistance (8.0) at full blight. unstableMinJitterDistance (0.25) sets the
     * shortest single shift.
     */
    public static final ModConfigSpec.DoubleValue UNSTABLE_JITTER_DISTANCE_AT_COMFORT;
    public static final ModConfigSpec.DoubleValue UNSTABLE_MAX_JITTER_DISTANCE;
    /**
     * The default 600 seconds is ten minutes to full blight while carrying 64 ingots.
     */
    public static final ModConfigSpec.IntValue UNSTABLE_BLIGHT_SECONDS_AT_COMFORT;
    /**
     * Phase-shifting starts at the default 0.85. Six jumps within one dimension at 0.15 each add
     * up to 0.9, which would pass that threshold if nothing reduced blight in between.
     */
    public static final ModConfigSpec.DoubleValue PHASE_BLIGHT_JITTER_AT;
    public static final ModConfigSpec.DoubleValue RIFT_JUMP_BLIGHT;
    /**
     * Double the in-dimension value by default. Three jumps into other dimensions add 0.9, which
     * would pass the 0.85 jitter threshold if nothing reduced blight in between.
     */
    public static final ModConfigSpec.DoubleValue RIFT_JUMP_BLIGHT_INTERDIM;
    /**
     * A purely visual switch that defaults to off. It has no effect on whether or how a jump
     * happens.
     */
    public static final ModConfigSpec.BooleanValue JUMP_SHIP_OUTLINE;
    /**
     * RANDOM reshuffles the order on every build, while BOTTOM_UP always gives the same order for
     * the same structure.
     */
    public static final ModConfigSpec.EnumValue<AutoBuildOrder> AUTO_BUILD_ORDER;
    /**
     * Defaults to END_ONLY. LOW and HIGH add Overworld generation on top of the End ore and never
     * replace it.
     */
    public static final ModConfigSpec.EnumValue<NoctiteOverworldSpawn> NOCTITE_OVERWORLD_SPAWN;

    static {
        // Opens rift_engine. The core, stabilizer, jump, call, reinforcement and rift_anchor
        // sections nest inside it, and a second pop after rift_anchor closes it. Every push needs
        // a matching pop, or later keys would land in the wrong section.
        BUILDER.push("rift_engine");
        BUILDER.push("core");
        // The value passed to defineInRange after the key is the default, and the next two are the
        // inclusive lower and upper bounds. The returned handle is typed by the default, so an int
        // default gives an IntValue and a double default gives a DoubleValue.
        CORE_COOLDOWN_SECONDS = BUILDER.comment("Seconds the Rift Engine Core needs to cool down after a jump.")
                .defineInRange("coreCooldownSeconds", 60, 0, 100000);
        CORE_EXPLOSION_POWER = BUILDER.comment("Explosion strength when the Core is broken while cooling down. It does not destroy blocks.")
                .defineInRange("coreExplosionPower", 4.0, 0.0, 50.0);
        CORE_COOLING_MIN_RPM = BUILDER.comment(
                        "Lowest fan speed (RPM) that cools the Core at all.",
                        "The fan must blow at the Core from at most coreCoolingMaxDistance blocks away, with only air in between,",
                        "or a bulk processing catalyst like lava, fire or water, which makes it heat or cool the Core.")
                .defineInRange("coreCoolingMinRpm", 32, 1, 100000);
        CORE_COOLING_FULL_RPM = BUILDER.comment("Fan speed (RPM) at which the cooling is strongest.")
                .defineInRange("coreCoolingFullRpm", 256, 1, 100000);
        CORE_COOLING_MAX_REDUCTION = BUILDER.comment(
                        "How much a cold fan (ice, snow or water nearby) at full speed shortens the cooldown, from 0 to 0.99.",
                        "0.95 makes the cooldown run about 20 times faster.")
                .defineInRange("coreCoolingMaxReduction", 0.95, 0.0, 0.99);
        CORE_COOLING_WARM_FACTOR = BUILDER.comment("How well a fan without ice, snow or water cools, compared to a cold fan. 0.5 = half as well.")
                .defineInRange("coreCoolingWarmFactor", 0.5, 0.0, 1.0);
        CORE_COOLING_MAX_DISTANCE = BUILDER.comment(
                        "How far away (blocks) a fan can be and still cool the Core. 1 = right next to it.",
                        "Only air or a bulk processing catalyst may be in between.",
                        "A fan that is not right next to the Core also pushes the ship.")
                .defineInRange("coreCoolingMaxDistance", 4, 1, 16);
        CORE_TEMP_BASE = BUILDER.comment("Core temperature (°C) when no fan blows at it.")
                .defineInRange("coreTempBase", 20.0, -273.0, 100000.0);
        CORE_TEMP_FAN = BUILDER.comment("Temperature (°C) a normal fan cools the Core down to.")
                .defineInRange("coreTempFan", 0.0, -273.0, 100000.0);
        CORE_TEMP_MIN = BUILDER.comment("Lowest temperature (°C), reached with a fan blowing over ice, snow or water.")
                .defineInRange("coreTempMin", -50.0, -273.0, 100000.0);
        CORE_TEMP_MAX = BUILDER.comment("Highest temperature (°C), reached with a fan blowing over lava, fire or magma.")
                .defineInRange("coreTempMax", 10000.0, 0.0, 1000000.0);
        CORE_TEMP_MISFIRE = BUILDER.comment(
                        "Temperature (°C) from which a jump can misfire into the Rift.",
                        "The chance rises from here up to coreMisfireMaxChance at coreTempMax.")
                .defineInRange("coreTempMisfire", 8000.0, 0.0, 1000000.0);
        CORE_TEMP_CRITICAL = BUILDER.comment("Temperature (°C) from which an overheated jump also releases a damaging discharge from the Core.")
                .defineInRange("coreTempCritical", 9500.0, 0.0, 1000000.0);
        CORE_HEAT_RATE = BUILDER.comment("How fast the Core heats up with a hot fan at full speed. Higher = faster.")
                .defineInRange("coreHeatRate", 0.012, 0.0, 1.0);
        CORE_HEAT_MAX_RISE = BUILDER.comment(
                        "Highest temperature rise (°C) per tick while heating. Lower = slower heating.",
                        "At 20 it takes about 20 seconds of full-speed heating to reach the misfire zone.")
                .defineInRange("coreHeatMaxRise", 20.0, 0.0, 1000000.0);
        CORE_WARM_MAX_RISE = BUILDER.comment(
                        "Highest temperature rise (°C) per tick while a hot fan warms a cooled Core back up to the base temperature.",
                        "At 1.0 a fully cooled Core takes about 3.5 seconds to warm back up.")
                .defineInRange("coreWarmMaxRise", 1.0, 0.0, 1000000.0);
        CORE_HEAT_CHARGE_BOOST = BUILDER.comment(
                        "How much faster a hot Core charges the Stabilizer at its maximum temperature. 1.0 = no boost.",
                        "The boost grows from 1.0 at the base temperature up to this value.")
                .defineInRange("coreHeatChargeBoost", 3.0, 1.0, 100.0);
        CORE_COOL_RATE = BUILDER.comment("How fast the Core cools down toward its target temperature. Higher = faster.")
                .defineInRange("coreCoolRate", 0.03, 0.0, 1.0);
        CORE_COOL_MAX_DROP = BUILDER.comment(
                        "Highest temperature drop (°C) per tick while cooling. Lower = slower cooling.",
                        "At 80 a fully heated Core takes about 8 seconds to cool back down.")
                .defineInRange("coreCoolMaxDrop", 80.0, 0.0, 1000000.0);
        CORE_MISFIRE_MAX_CHANCE = BUILDER.comment("Highest chance (0 to 1) that a jump misfires into the Rift, reached at the maximum temperature.")
                .defineInRange("coreMisfireMaxChance", 0.6, 0.0, 1.0);
        CORE_OVERHEAT_COOLDOWN_EXTRA = BUILDER.comment("Extra cooldown seconds after a jump at the maximum temperature. Less heat adds less.")
                .defineInRange("coreOverheatCooldownExtra", 60, 0, 100000);
        CORE_OVERCHARGE_MAX = BUILDER.comment(
                        "How far a hot Core can overcharge the Stabilizer (1.0 = 100%).",
                        "At this value the Core blows up, which hurts players and mobs but not blocks, and loses its charge and heat.")
                .defineInRange("coreOverchargeMax", 1.25, 1.0, 5.0);
        CORE_OVERCHARGE_SECONDS = BUILDER.comment("Seconds a hot Core needs to overcharge the Stabilizer from 100% to coreOverchargeMax.")
                .defineInRange("coreOverchargeSeconds", 180, 1, 100000);
        CORE_OVERCHARGE_DAMAGE = BUILDER.comment("Damage to players and mobs from the overcharge blast. Blocks are not damaged.")
                .defineInRange("coreOverchargeDamage", 8.0, 0.0, 1000.0);
        // Closes core before stabilizer opens, so the two sections become siblings under
        // rift_engine.
        BUILDER.pop();
        BUILDER.push("stabilizer");
        STABILIZER_CHARGE_SECONDS = BUILDER.comment("Seconds at 256 RPM needed to charge the Stabilizer from empty to full.")
                .defineInRange("stabilizerChargeSeconds", 60, 1, 100000);
        STABILIZER_DISCHARGE_SECONDS = BUILDER.comment("Seconds below 128 RPM until a full Stabilizer is empty.")
                .defineInRange("stabilizerDischargeSeconds", 120, 1, 100000);
        BUILDER.pop();
        // Stays open until after the anchor scan keys, so the crossDim and anchorScan keys sit
        // under rift_engine.jump even though separate source comments mark them.
        BUILDER.push("jump");
        JUMP_BASE_COST = BUILDER.comment("Base fuel cost (mB) of every jump.")
                .defineInRange("jumpBaseCost", 1000, 0, 8000);
        JUMP_DISTANCE_COST_PER_1000 = BUILDER.comment("Extra fuel cost (mB) per 1000 blocks of jump distance.")
                .defineInRange("jumpDistanceCostPer1000", 250, 0, 8000);
        JUMP_DIRECTIONAL_BASE_COST = BUILDER.comment("Base fuel cost (mB) of a Directional Jump. Anchor and return jumps use jumpBaseCost instead.")
                .defineInRange("jumpDirectionalBaseCost", 3000, 0, 8000);
        JUMP_DIRECTIONAL_DISTANCE_MULT = BUILDER.comment("Multiplier on the distance cost of a Directional Jump. 2.0 = twice the cost per block of an anchor jump.")
                .defineInRange("jumpDirectionalDistanceMult", 2.0, 0.0, 16.0);
        JUMP_MASS_COST_PER_100 = BUILDER.comment("Extra fuel cost (mB) per 100 units of ship mass.")
                .defineInRange("jumpMassCostPer100", 150, 0, 8000);
        JUMP_MIN_CHARGE = BUILDER.comment("Lowest Stabilizer charge (0 to 1) needed to jump.")
                .defineInRange("jumpMinCharge", 1.0, 0.0, 1.0);
        JUMP_Y_OFFSET = BUILDER.comment("How many blocks above the target anchor the ship arrives. Lower = closer to the anchor.")
                .defineInRange("jumpYOffset", 5.0, -64.0, 256.0);
        RETURN_WINDOW_SECONDS = BUILDER.comment("Seconds after a jump during which the Last Position return jump is available.")
                .defineInRange("returnWindowSeconds", 300, 0, 86400);
        JUMP_CHARGE_SECONDS = BUILDER.comment("Seconds a jump charges up before the ship teleports.")
                .defineInRange("jumpChargeSeconds", 4, 1, 60);
        JUMP_CHARGE_COST = BUILDER.comment("Stabilizer charge (0 to 1) used per jump. 0.10 = 10%.")
                .defineInRange("jumpChargeCost", 0.1, 0.0, 1.0);
        JUMP_EFFECT_SECONDS = BUILDER.comment("Seconds of Slowness, Mining Fatigue and Nausea after a jump.")
                .defineInRange("jumpEffectSeconds", 6, 0, 600);
        JUMP_EFFECT_RADIUS = BUILDER.comment("Radius (blocks) around the engine in which players get these effects after a jump.")
                .defineInRange("jumpEffectRadius", 16.0, 0.0, 128.0);
        DIRECTIONAL_JUMP_MAX = BUILDER.comment("Longest distance (blocks) of a Directional Jump.")
                .defineInRange("directionalJumpMaxBlocks", 20000, 0, 10000000);
        DIRECTIONAL_JUMP_MIN = BUILDER.comment("Shortest distance (blocks) of a Directional Jump.")
                .defineInRange("directionalJumpMinBlocks", 100, 1, 10000000);
        DIRECTIONAL_JUMP_STEP = BUILDER.comment("Blocks per scroll step when setting the Directional Jump distance in the Console.")
                .defineInRange("directionalJumpScrollStep", 10, 1, 10000000);
        DIRECTIONAL_JUMP_SHIFT_STEP = BUILDER.comment("Blocks per scroll step while holding Shift.")
                .defineInRange("directionalJumpShiftStep", 100, 1, 10000000);
        DIRECTIONAL_JUMP_CTRL_STEP = BUILDER.comment("Blocks per scroll step while holding Ctrl.")
                .defineInRange("directionalJumpCtrlStep", 1000, 1, 10000000);
        DIRECTIONAL_JUMP_CLEARANCE = BUILDER.comment("How many blocks above the highest ground a Directional Jump puts the bottom of the ship.")
                .defineInRange("directionalJumpClearanceBlocks", 30, 1, 256);
        // Dimension travel
        CROSSDIM_RESOURCES = BUILDER.comment(
                        "The block a jump into each dimension uses up from the Core, as \"<dimension id>=<item id>\".",
                        "Jumps into the Overworld need none. Dimensions not listed use crossDimDefaultResource.")
                .defineListAllowEmpty("crossDimResources",
                        List.of(
                                "minecraft:the_nether=minecraft:netherrack",
                                "minecraft:the_end=minecraft:end_stone",
                                "create_riftborne:rift=create_riftborne:nocturnal_end_stone"),
                        () -> "minecraft:the_nether=minecraft:netherrack",
                        RiftborneConfig::isDimResourceEntry);
        // define with a validator accepts any string that isItemIdString passes, and rejects
        // everything else when the file is read.
        CROSSDIM_DEFAULT_RESOURCE = BUILDER.comment("The block used up by jumps into dimensions not listed in crossDimResources, for example from other mods.")
                .define("crossDimDefaultResource", "create_riftborne:noctite_nugget", RiftborneConfig::isItemIdString);
        // The third argument supplies the value for a newly added list entry, and the last
        // argument checks every entry. Empty lists are allowed, and an empty list leaves every
        // dimension at the 1.0 ratio.
        CROSSDIM_RATIOS = BUILDER.comment(
                        "Coordinate scale per dimension for the fuel cost of jumps between dimensions, as \"<dimension id>=<ratio>\".",
                        "Works like the Nether's 1:8. Dimensions not listed use 1.0.")
                .defineListAllowEmpty("crossDimRatios",
                        List.of(
                                "minecraft:the_nether=8.0",
                                "create_riftborne:rift=16.0"),
                        () -> "minecraft:the_nether=8.0",
                        RiftborneConfig::isDimRatioEntry);
        CROSSDIM_SURCHARGE_PERCENT = BUILDER.comment(
                        "Extra fuel cost (%) for jumps into another dimension. 20 = +20%, 0 = none.",
                        "Does not apply to the Last Position and Leave the Rift return jumps.")
                .defineInRange("crossDimSurchargePercent", 20, 0, 1000);
        ANCHOR_SCAN_RADIUS = BUILDER.comment("Radius (blocks) the Console's Scan button searches for other players' public anchors.")
                .defineInRange("anchorScanRadius", 300, 16, 10000000);
        ANCHOR_SCAN_CHARGE = BUILDER.comment("Stabilizer charge (0 to 1) used per scan.")
                .defineInRange("anchorScanCharge", 0.05, 0.0, 1.0);
        ANCHOR_SCAN_FLUID = BUILDER.comment("Stabilized Phase Fluid (mB) used per scan.")
                .defineInRange("anchorScanFluid", 200, 0, 100000);
        // Closes jump. call, reinforcement and rift_anchor follow as siblings under rift_engine.
        BUILDER.pop();
        BUILDER.push("call");
        ENABLE_SHIP_CALL = BUILDER.comment(
                        "Whether the Rift Engine Remote works.",
                        "A ship far away is only loaded for the moment of the jump, never kept loaded.")
                .define("enableShipCall", true);
        CALL_LOAD_TIMEOUT_TICKS = BUILDER.comment(
                        "How long (ticks) the Remote waits for a ship far away to load before giving up. 20 ticks = 1 second.",
                        "Raise it if calls time out in freshly generated terrain.")
                .defineInRange("callLoadTimeoutTicks", 200, 20, 12000);
        CALL_COST_MULTIPLIER = BUILDER.comment("Fuel cost multiplier for calling the ship to you with the Remote, compared to a normal jump of the same distance.")
                .defineInRange("callCostMultiplier", 2.0, 0.0, 100.0);
        BUILDER.pop();
        BUILDER.push("reinforcement");
        REINFORCEMENT_COST_MAX = BUILDER.comment(
                        "Share (0 to 1) of the jump fuel cost saved with all 9 frame casings reinforced. Each casing saves 1/9 of it.",
                        "0.75 = jumps cost a quarter with the whole frame reinforced.")
                .defineInRange("reinforcementCostMax", 0.75, 0.0, 1.0);
        BUILDER.pop();
        BUILDER.push("rift_anchor");
        ANCHOR_STRESS_IMPACT = BUILDER.comment("Stress impact (SU per RPM) of the Rift Anchor.")
                .defineInRange("anchorStressImpact", 8.0, 0.0, 1024.0);
        ANCHOR_PRECISION_SCATTER_MAX = BUILDER.comment(
                        "How far (blocks) off target a ship can arrive when the anchor spins at 32 RPM.",
                        "At 256 RPM it arrives exactly on target. 0 = always exact.")
                .defineInRange("anchorPrecisionScatterMax", 64.0, 0.0, 1000.0);
        ANCHOR_COST_SURCHARGE_MAX = BUILDER.comment(
                        "Jump cost multiplier when the anchor spins at 32 RPM. At 256 RPM the cost is normal. 1.0 = no extra cost.")
                .defineInRange("anchorCostSurchargeMax", 2.0, 1.0, 100.0);
        BUILDER.pop();
        // The second of two pops in a row: the first closes rift_anchor and this one closes
        // rift_engine, so physics starts at the top level.
        BUILDER.pop();

        // Opens physics, which holds stasis_core, stasis_field, repulsor_field, pulse_drive,
        // tether_winch and phase_sticker. The two pops after phase_sticker close the last child
        // and physics itself.
        BUILDER.push("physics");
        BUILDER.push("stasis_core");
        STASIS_CORE_COMPENSATION = BUILDER.comment(
                        "Fine-tunes how much gravity the Stasis Core cancels. 1.0 = exactly all of it.",
                        "Lower it slightly if ships slowly rise, raise it if they slowly sink.")
                .defineInRange("stasisCoreCompensation", 1.0, 0.0, 10.0);
        STASIS_CORE_STIFFNESS = BUILDER.comment(
                        "How firmly the Stasis Core holds the ship at its height. Higher = firmer, 0 = off (the ship slowly drifts up).")
                .defineInRange("stasisCoreStiffness", 6.0, 0.0, 1000.0);
        STASIS_CORE_DAMPING = BUILDER.comment("How quickly the ship settles at its height without bouncing. Higher = calmer.")
                .defineInRange("stasisCoreDamping", 5.0, 0.0, 100.0);
        STASIS_CORE_HOLD_TOLERANCE = BUILDER.comment(
                        "How far (blocks) the ship can be pushed up or down before the Stasis Core holds it at the new height.",
                        "This lets propellers still change the altitude.")
                .defineInRange("stasisCoreHoldTolerance", 0.5, 0.0, 256.0);
        STASIS_CORE_ATTITUDE_STIFFNESS = BUILDER.comment(
                        "How firmly the Stasis Core keeps the ship level. Turning stays free. 0 = off, so uneven loads can tilt the ship.")
                .defineInRange("stasisCoreAttitudeStiffness", 10.0, 0.0, 1000.0);
        STASIS_CORE_ATTITUDE_DAMPING = BUILDER.comment("How quickly the ship settles level without wobbling. Higher = calmer.")
                .defineInRange("stasisCoreAttitudeDamping", 8.0, 0.0, 100.0);
        STASIS_CORE_STRESS_IMPACT = BUILDER.comment("Stress impact (SU per RPM) of the Stasis Core.")
                .defineInRange("stasisCoreStressImpact", 16.0, 0.0, 1024.0);
        STASIS_CORE_BASE_FLUID_PER_SECOND = BUILDER.comment("Base Stabilized Phase Fluid use (mB per second) at 256 RPM. At 32 RPM it uses half.")
                .defineInRange("stasisCoreBaseFluidPerSecond", 4, 0, 8000);
        STASIS_CORE_EXTRA_FLUID_PER_100_MASS = BUILDER.comment(
                        "Extra fluid use (mB per second) per 100 units of ship mass at 256 RPM.",
                        "Example: base 4 plus 0.3 per 100 mass makes a ship of 2000 mass use about 10 mB/s.")
                .defineInRange("stasisCoreExtraFluidPer100Mass", 0.3, 0.0, 8000.0);
        STASIS_CORE_MAX_FLUID_PER_SECOND = BUILDER.comment("Highest fluid use (mB per second), so one Mechanical Pump can always keep it running.")
                .defineInRange("stasisCoreMaxFluidPerSecond", 1000, 1, 8000);
        STASIS_CORE_FRICTION = BUILDER.comment(
                        "How strongly the Stasis Core stops its ship drifting sideways. 0 = no friction, 3.0 stops drift in 1 to 2 seconds.",
                        "Propellers can still move the ship.")
                .defineInRange("stasisCoreFriction", 3.0, 0.0, 100.0);
        STASIS_CORE_AUTO_FRICTION_SPEED = BUILDER.comment(
                        "Above this speed (blocks per second) the Stasis Core turns friction on by itself, even if it is switched off.",
                        "This keeps frictionless ships from speeding up forever. Set it very high to disable.")
                .defineInRange("stasisCoreAutoFrictionSpeed", 200.0, 1.0, 100000.0);
        BUILDER.pop();
        BUILDER.push("stasis_field");
        STASIS_FIELD_OFFSET = BUILDER.comment("Distance (blocks) from the Stasis Field to the near side of its zone.")
                .defineInRange("stasisFieldOffset", 2.0, 0.0, 64.0);
        STASIS_FIELD_SIZE = BUILDER.comment("Starting zone width and length (blocks) of a newly placed field. Both can be changed in-world from 1 to 16.")
                .defineInRange("stasisFieldSize", 2.0, 1.0, 16.0);
        STASIS_FIELD_STRESS_IMPACT = BUILDER.comment("Stress impact (SU per RPM) of the Stasis Field.")
                .defineInRange("stasisFieldStressImpact", 16.0, 0.0, 1024.0);
        STASIS_FIELD_BASE_FLUID_PER_SECOND = BUILDER.comment("Base Stabilized Phase Fluid use (mB per second) at 256 RPM. At 32 RPM it uses half.")
                .defineInRange("stasisFieldBaseFluidPerSecond", 4, 0, 8000);
        STASIS_FIELD_EXTRA_FLUID_PER_VOLUME = BUILDER.comment(
                        "Extra fluid use (mB per second) per block of zone volume at 256 RPM. A zone of size N has N^3 blocks.",
                        "Example: base 4 plus 0.0064 per block makes a 16^3 zone use about 30 mB/s.")
                .defineInRange("stasisFieldExtraFluidPerVolume", 0.0064, 0.0, 1000.0);
        FIELD_FLY_SPEED = BUILDER.comment("Flight speed of players inside a field with the Lens Upgrade (normal creative flight is 0.05).")
                .defineInRange("stasisFieldFlySpeed", 0.05, 0.0, 1.0);
        FIELD_FLY_VERTICAL_CAP = BUILDER.comment("Highest up and down flight speed (blocks per tick) inside the field. 0 = no limit.")
                .defineInRange("stasisFieldFlyVerticalCap", 0.18, 0.0, 5.0);
        FIELD_FALL_GRACE_TICKS = BUILDER.comment("How long (ticks) players take no fall damage after leaving the field. 20 ticks = 1 second.")
                .defineInRange("stasisFieldFallGraceTicks", 200, 0, 12000);
        STASIS_FIELD_FRICTION = BUILDER.comment(
                        "How strongly the field slows down caught ships while friction is on.",
                        "0 = no friction, 3.0 stops a ship in 1 to 2 seconds.")
                .defineInRange("stasisFieldFriction", 3.0, 0.0, 100.0);
        STASIS_FIELD_MAX_FLUID_PER_SECOND = BUILDER.comment("Highest fluid use (mB per second), so one Mechanical Pump can always keep it running.")
                .defineInRange("stasisFieldMaxFluidPerSecond", 1000, 1, 8000);
        STASIS_FIELD_FREEZE_PROJECTILES = BUILDER.comment("With Create: Big Cannons installed, cannon projectiles freeze in place inside the zone until they leave it.")
                .define("stasisFieldFreezeProjectiles", true);
        BUILDER.pop();
        BUILDER.push("repulsor_field");
        REPULSOR_FIELD_OFFSET = BUILDER.comment("Distance (blocks) from the Repulsor Field to the near side of its zone.")
                .defineInRange("repulsorFieldOffset", 2.0, 0.0, 64.0);
        REPULSOR_FIELD_SIZE = BUILDER.comment("Starting zone width and length (blocks) of a newly placed field. Both can be changed in-world from 1 to 16.")
                .defineInRange("repulsorFieldSize", 2.0, 1.0, 16.0);
        REPULSOR_FIELD_STRESS_IMPACT = BUILDER.comment("Stress impact (SU per RPM) of the Repulsor Field.")
                .defineInRange("repulsorFieldStressImpact", 16.0, 0.0, 1024.0);
        REPULSOR_FIELD_BASE_FLUID_PER_SECOND = BUILDER.comment("Base Stabilized Phase Fluid use (mB per second) at 256 RPM. At 32 RPM it uses half.")
                .defineInRange("repulsorFieldBaseFluidPerSecond", 4, 0, 8000);
        REPULSOR_FIELD_EXTRA_FLUID_PER_VOLUME = BUILDER.comment("Extra fluid use (mB per second) per block of zone volume at 256 RPM. A zone of size N has N^3 blocks.")
                .defineInRange("repulsorFieldExtraFluidPerVolume", 0.0064, 0.0, 1000.0);
        REPULSOR_FIELD_MAX_FLUID_PER_SECOND = BUILDER.comment("Highest fluid use (mB per second), so one Mechanical Pump can always keep it running.")
                .defineInRange("repulsorFieldMaxFluidPerSecond", 1000, 1, 8000);
        REPULSOR_FIELD_SHIP_PUSH = BUILDER.comment(
                        "Push on ships (blocks per tick, added every tick) at the near side of the zone at 256 RPM.",
                        "It is the same for any ship mass and gets weaker toward the far side.")
                .defineInRange("repulsorFieldShipPush", 0.6, 0.0, 50.0);
        REPULSOR_FIELD_ENTITY_PUSH = BUILDER.comment("Push on players, mobs and items (blocks per tick, added every tick) at the near side of the zone at 256 RPM.")
                .defineInRange("repulsorFieldEntityPush", 0.22, 0.0, 50.0);
        REPULSOR_FIELD_FALLOFF_FLOOR = BUILDER.comment(
                        "Share (0 to 1) of the push left at the far side of the zone. 1.0 = the same everywhere, 0.0 = none at the far side.")
                .defineInRange("repulsorFieldFalloffFloor", 0.6, 0.0, 1.0);
        REPULSOR_FIELD_DEFLECT_PROJECTILES = BUILDER.comment("With Create: Big Cannons installed, cannon projectiles that hit the zone glance off it like off a wall.")
                .define("repulsorFieldDeflectProjectiles", true);
        REPULSOR_FIELD_SHELL_BOUNCE = BUILDER.comment("Share (0 to 1) of a cannon projectile's speed it keeps when the zone bounces it back.")
                .defineInRange("repulsorFieldShellBounce", 0.3, 0.0, 1.0);
        BUILDER.pop();
        BUILDER.push("pulse_drive");
        PULSE_DRIVE_MAX_STRENGTH = BUILDER.comment("Highest strength setting of the Pulse Drive. Each point adds pulseDriveSpeedPerStrength to a dash.")
                .defineInRange("pulseDriveMaxStrength", 10, 1, 64);
        PULSE_DRIVE_SPEED_PER_STRENGTH = BUILDER.comment("Dash speed (blocks per second) per strength point. It is the same for any ship mass.")
                .defineInRange("pulseDriveSpeedPerStrength", 6.0, 0.0, 50.0);
        PULSE_DRIVE_COOLDOWN_TICKS = BUILDER.comment("Wait time (ticks) between dashes. 20 ticks = 1 second.")
                .defineInRange("pulseDriveCooldownTicks", 25, 0, 1200);
        PULSE_DRIVE_FLUID_BASE = BUILDER.comment("Base Stabilized Phase Fluid cost (mB) per dash.")
                .defineInRange("pulseDriveFluidBase", 10, 0, 8000);
        PULSE_DRIVE_FLUID_PER_STRENGTH = BUILDER.comment(
                        "Extra fluid cost (mB) per dash and strength point.",
                        "Example: base 10 plus 5 per point makes a strength 10 dash cost 60 mB.")
                .defineInRange("pulseDriveFluidPerStrength", 5, 0, 8000);
        PULSE_DRIVE_CAPACITY = BUILDER.comment("Fluid tank size (mB) of the Pulse Drive.")
                .defineInRange("pulseDriveCapacity", 4000, 0, 1000000);
        BUILDER.pop();
        BUILDER.push("tether_winch");
        TETHER_WINCH_MAX_RANGE = BUILDER.comment(
                        "Range (blocks) of the Tether Winch at 256 RPM.",
                        "Tethered players can fly anywhere within it and get pulled back at the edge.")
                .defineInRange("tetherWinchMaxRange", 20.0, 1.0, 256.0);
        TETHER_WINCH_RANGE_MIN_FACTOR = BUILDER.comment("Share of the full range at 32 RPM. The range grows to full at 256 RPM.")
                .defineInRange("tetherWinchRangeMinFactor", 0.5, 0.0, 1.0);
        TETHER_WINCH_SHIP_PULL_ENABLED = BUILDER.comment("Whether pulling on a tight tether drags the winch's ship toward you. Experimental.")
                .define("tetherWinchShipPullEnabled", false);
        TETHER_WINCH_SHIP_PULL = BUILDER.comment(
                        "How strongly a tight tether drags the winch's ship toward you. 0 = off.",
                        "It is the same for any ship mass, so light ships move easily and heavy ones barely.")
                .defineInRange("tetherWinchShipPull", 15.0, 0.0, 100000.0);
        TETHER_WINCH_FLY_SPEED = BUILDER.comment("Flight speed of a tethered player at 256 RPM (normal creative flight is 0.05).")
                .defineInRange("tetherWinchFlySpeed", 0.05, 0.0, 1.0);
        TETHER_WINCH_FLY_SPEED_MIN_FACTOR = BUILDER.comment("Share of the full flight speed at 32 RPM. The speed rises to full at 256 RPM.")
                .defineInRange("tetherWinchFlySpeedMinFactor", 0.45, 0.0, 1.0);
        TETHER_WINCH_FLUID_PER_SECOND = BUILDER.comment("Stabilized Phase Fluid use (mB per second) while a tethered player flies.")
                .defineInRange("tetherWinchFluidPerSecond", 10, 0, 8000);
        TETHER_WINCH_STRESS_IMPACT = BUILDER.comment("Stress impact (SU per RPM) of the Tether Winch.")
                .defineInRange("tetherWinchStressImpact", 8.0, 0.0, 1024.0);
        TETHER_WINCH_AUTO_CONNECT = BUILDER.comment("When on, holding a Lead in your off hand tethers you to the nearest Tether Winch in range.")
                .define("tetherWinchAutoConnect", false);
        BUILDER.pop();
        BUILDER.push("phase_sticker");
        PHASE_STICKER_MASS_PER_LOCK = BUILDER.comment(
                        "Ship mass one active Phase Sticker can lock in place. Heavier ships only slow down and need more stickers.",
                        "Most ships weigh about 300 to 1600.")
                .defineInRange("phaseStickerMassPerLock", 500.0, 0.0, 1e12);
        BUILDER.pop();
        BUILDER.pop();

        // Opens slipgates, with item_slipgate and fluid_slipgate inside.
        // fluidSlipgateCargoCapacity refers to slipgateCapacity across the two sections, so the
        // two key names must stay in step.
        BUILDER.push("slipgates");
        BUILDER.push("item_slipgate");
        SLIPGATE_MIN_RPM = BUILDER.comment("Lowest speed (RPM) both Slipgates need to transfer anything. Above it, the slower gate sets the transfer speed.")
                .defineInRange("slipgateMinRpm", 64, 1, 100000);
        SLIPGATE_CAPACITY = BUILDER.comment("Fuel tank size (mB) of the Item Slipgate.")
                .defineInRange("slipgateCapacity", 4000, 0, 1000000);
        SLIPGATE_BASE_FLUID_PER_ITEM = BUILDER.comment("Base Stabilized Phase Fluid cost (mB) per item.")
                .defineInRange("slipgateBaseFluidPerItem", 1, 0, 8000);
        SLIPGATE_BLOCKS_PER_EXTRA_FLUID = BUILDER.comment(
                        "Every this many blocks between the gates adds 1 mB per item.",
                        "Example: 128 makes a transfer over 1280 blocks cost 10 mB more per item.")
                .defineInRange("slipgateBlocksPerExtraFluid", 128, 1, 100000);
        SLIPGATE_STRESS_IMPACT = BUILDER.comment("Stress impact (SU per RPM) of the Item Slipgate.")
                .defineInRange("slipgateStressImpact", 8.0, 0.0, 1024.0);
        SLIPGATE_TRANSFER_TICKS_AT_MIN_RPM = BUILDER.comment(
                        "Ticks between transfers at the lowest speed. It gets faster up to slipgateTransferTicksMin at 256 RPM.",
                        "20 ticks = 1 second.")
                .defineInRange("slipgateTransferTicksAtMinRpm", 100, 1, 1200);
        SLIPGATE_TRANSFER_TICKS_MIN = BUILDER.comment("Fewest ticks between transfers at high speed.")
                .defineInRange("slipgateTransferTicksMin", 2, 1, 1200);
        SLIPGATE_SLURRY_LOSS_CHANCE = BUILDER.comment(
                        "Chance (0 to 1) per transfer that a gate running on Unstable Phase Slurry destroys the items instead of sending them.",
                        "Stabilized Phase Fluid never loses items.")
                .defineInRange("slipgateSlurryLossChance", 0.1, 0.0, 1.0);
        SLIPGATE_SHARD_CHARGES = BUILDER.comment(
                        "Transfers to another dimension that one Corrupted Shard adds to a Slipgate.",
                        "Transfers within one dimension never use them.")
                .defineInRange("slipgateShardCharges", 100, 1, 100000);
        SLIPGATE_CROSS_DIM_DISTANCE = BUILDER.comment("Distance (blocks) used for the fluid cost of a transfer to another dimension. It also uses a Corrupted Shard charge.")
                .defineInRange("slipgateCrossDimDistance", 1000, 0, 1000000);
        BUILDER.pop();
        BUILDER.push("fluid_slipgate");
        FLUID_SLIPGATE_CARGO_CAPACITY = BUILDER.comment("Size (mB) of the Fluid Slipgate's cargo tank, filled from the top. The fuel tank uses slipgateCapacity.")
                .defineInRange("fluidSlipgateCargoCapacity", 8000, 0, 1000000);
        FLUID_SLIPGATE_BATCH = BUILDER.comment("Amount (mB) sent per transfer. The gate waits until it has a full batch and the receiver has room for it.")
                .defineInRange("fluidSlipgateBatch", 250, 1, 100000);
        BUILDER.pop();
        BUILDER.pop();

        // Opens apex. unit and nexus are its children, and both close before the final pop of
        // apex.
        BUILDER.push("apex");
        BUILDER.push("unit");
        APEX_RPM = BUILDER.comment("Speed (RPM) of the A.P.E.X. Unit Tap. Only the stress capacity changes with the level.")
                .defineInRange("apexRpm", 256, 1, 256);
        APEX_MAX_STRESS = BUILDER.comment("Stress capacity (SU) at level 9. Each level below halves it.")
                .defineInRange("apexMaxStress", 8_388_608, 0, Integer.MAX_VALUE);
        APEX_MAX_FLUID = BUILDER.comment("Phase Fluid (mB per minute) a unit uses at level 9. Each level below halves it.")
                .defineInRange("apexMaxFluid", 4096, 0, 1000000);
        APEX_CHUNKS_PER_HARVEST = BUILDER.comment(
                        "Rift Ichor Chunks collected per harvest by the Anomaly Manipulator. Only a Tier 2 unit at level 9 harvests.",
                        "0 = off. The Base holds up to 64.")
                .defineInRange("apexChunksPerHarvest", 1, 0, 64);
        SHULKER_BURNER_PEARL_SECONDS = BUILDER.comment("Seconds a Shulker Burner stays lit per Ender Pearl.")
                .defineInRange("shulkerBurnerPearlSeconds", 120, 1, 36000);
        SHULKER_BURNER_SUPERPHASE_SECONDS = BUILDER.comment(
                        "Seconds a Shulker Burner stays superphased per Shulker Cake or other item in the item tag",
                        "create_riftborne:shulker_burner_fuel/special.")
                .defineInRange("shulkerBurnerSuperphaseSeconds", 300, 1, 36000);
        SHULKER_BURNER_COOKIE_SECONDS = BUILDER.comment("Seconds a Shulker Burner stays lit per Shulkie.")
                .defineInRange("shulkerBurnerCookieSeconds", 100, 1, 36000);
        SHULKER_BURNER_CHORUS_SECONDS = BUILDER.comment("Seconds a Shulker Burner stays lit per Chorus Fruit.")
                .defineInRange("shulkerBurnerChorusSeconds", 40, 1, 36000);
        SHULKER_BURNER_NUGGET_SECONDS = BUILDER.comment("Seconds a Shulker Burner stays lit per Noctite Nugget.")
                .defineInRange("shulkerBurnerNuggetSeconds", 60, 1, 36000);
        SHULKER_BURNER_OTHER_FUEL_SECONDS = BUILDER.comment(
                        "Seconds a Shulker Burner stays lit per item a datapack adds to the item tag",
                        "create_riftborne:shulker_burner_fuel/regular. The built-in fuels use their own values above.")
                .defineInRange("shulkerBurnerOtherFuelSeconds", 60, 1, 36000);
        SHULKIE_EFFECT_SECONDS = BUILDER.comment("Seconds of Slow Falling and Extended Reach from eating a Shulkie.")
                .defineInRange("shulkieEffectSeconds", 150, 1, 36000);
        APEX_NORMAL_PHASE_MAX_LEVEL = BUILDER.comment("Highest level a Shulker Burner lit with normal fuel allows. With Shulker Cakes it allows level 9.")
                .defineInRange("apexNormalPhaseMaxLevel", 5, 1, 9);
        APEX_MELTDOWN = BUILDER.comment(
                        "When on, breaking a running A.P.E.X. Unit causes a meltdown that destroys the unit and a large area around it.",
                        "Off by default because it is very destructive. When off, the unit just shuts down.")
                .define("apexMeltdown", false);
        BUILDER.pop();

        BUILDER.push("nexus");
        GENESIS_TARGET_MASS = BUILDER.comment("Mass the A.P.E.X. Nexus needs to collect for Genesis before it can make a Primordium.")
                .defineInRange("genesisTargetMass", 1_000_000, 1, 1_000_000_000);
        NEXUS_MOB_MASS = BUILDER.comment("Mass a normal mob is worth when the Nexus eats it.")
                .defineInRange("nexusMobMass", 20.0, 0.0, 1_000_000.0);
        NEXUS_SMALL_MOB_MASS = BUILDER.comment("Mass of a mob on the small list (birds, rabbits, fish).")
                .defineInRange("nexusSmallMobMass", 5.0, 0.0, 1_000_000.0);
        NEXUS_BIG_MOB_MASS = BUILDER.comment("Mass of a mob on the big list (Warden, Ravager and similar).")
                .defineInRange("nexusBigMobMass", 100.0, 0.0, 1_000_000.0);
        // The lambda gives the id used when a list entry is added, and isEntityId checks every
        // entry, including those in the default list.
        NEXUS_SMALL_MOBS = BUILDER.comment("Entity ids that count as small mobs. Mobs on neither list use nexusMobMass.")
                .defineListAllowEmpty("nexusSmallMobs",
                        List.of("minecraft:chicken", "minecraft:parrot", "minecraft:bat", "minecraft:rabbit",
                                "minecraft:bee", "minecraft:allay", "minecraft:cod", "minecraft:salmon",
                                "minecraft:tropical_fish", "minecraft:pufferfish", "minecraft:tadpole",
                                "minecraft:frog", "minecraft:silverfish", "minecraft:endermite",
                                "minecraft:ocelot", "minecraft:cat", "minecraft:fox"),
                        () -> "minecraft:rabbit", RiftborneConfig::isEntityId);
        NEXUS_BIG_MOBS = BUILDER.comment("Entity ids that count as big mobs.")
                .defineListAllowEmpty("nexusBigMobs",
                        List.of("minecraft:warden", "minecraft:ravager", "minecraft:iron_golem",
                                "minecraft:ender_dragon", "minecraft:wither", "minecraft:elder_guardian",
                                "minecraft:ghast", "minecraft:hoglin", "minecraft:zoglin",
                                "minecraft:polar_bear", "minecraft:camel"),
                        () -> "minecraft:ravager", RiftborneConfig::isEntityId);
        ASCENSION_RANGE = BUILDER.comment("Range (blocks) between a marked mob and the A.P.E.X. Nexus that drains it.")
                .defineInRange("ascensionRange", 24.0, 1.0, 128.0);
        // Defines a list of its own, separate from nexusBigMobs, which shares four of the same
        // ids. Editing one list leaves the other unchanged.
        ASCENSION_BLACKLIST = BUILDER.comment("Entity ids that cannot be marked with a Rift Ichor Chunk.")
                .defineListAllowEmpty("ascensionBlacklist",
                        List.of("minecraft:ender_dragon", "minecraft:wither", "minecraft:warden", "minecraft:elder_guardian"),
                        () -> "minecraft:warden", RiftborneConfig::isEntityId);
        ASCENSION_SOUL_DEFAULT = BUILDER.comment("Ascension points a normal mob is worth.")
                .defineInRange("ascensionSoulDefault", 10.0, 0.0, 1_000_000.0);
        ASCENSION_SOUL_HIGH = BUILDER.comment("Ascension points a mob from ascensionHighValueMobs is worth.")
                .defineInRange("ascensionSoulHigh", 60.0, 0.0, 1_000_000.0);
        ASCENSION_HIGH_VALUE_MOBS = BUILDER.comment("Entity ids worth ascensionSoulHigh, such as villagers.")
                .defineListAllowEmpty("ascensionHighValueMobs",
                        List.of("minecraft:villager", "minecraft:wandering_trader"),
                        () -> "minecraft:villager", RiftborneConfig::isEntityId);
        ASCENSION_TARGET = BUILDER.comment("Ascension points needed to fill the meter.")
                .defineInRange("ascensionTarget", 1000, 1, 1_000_000_000);
        ASCENSION_HARVEST_SECONDS = BUILDER.comment("Seconds the Nexus needs to drain one marked mob.")
                .defineInRange("ascensionHarvestSeconds", 40, 1, 100000);
        NEXUS_FREE_JUMP_RANGE = BUILDER.comment("Range (blocks) around an active A.P.E.X. Nexus with full Ascension in which Rift Engine jumps are free.")
                .defineInRange("nexusFreeJumpRange", 64.0, 1.0, 256.0);
        BUILDER.pop();
        BUILDER.pop();

        // Opens rift_dimension, which holds only the anomaly section.
        BUILDER.push("rift_dimension");
        BUILDER.push("anomaly");
        ANOMALY_ENABLED = BUILDER.comment(
                        "Whether anomalies appear in the Rift.",
                        "Anything that enters one, a player or a whole ship, is thrown out to the Overworld.")
                .define("anomalyEnabled", true);
        ANOMALY_CHECK_INTERVAL = BUILDER.comment("How often (ticks) each player in the Rift has a chance to spawn a new anomaly nearby.")
                .defineInRange("anomalyCheckIntervalTicks", 100, 1, 24000);
        ANOMALY_SPAWN_CHANCE = BUILDER.comment("Chance (0 to 1) per check and player to spawn an anomaly. 0.02 every 100 ticks is about one every few minutes.")
                .defineInRange("anomalySpawnChance", 0.02, 0.0, 1.0);
        ANOMALY_LIFETIME_SECONDS = BUILDER.comment("Seconds an anomaly lasts before it disappears.")
                .defineInRange("anomalyLifetimeSeconds", 180, 5, 86400);
        ANOMALY_SIZE = BUILDER.comment("Size (blocks) of an anomaly.")
                .defineInRange("anomalySize", 5, 1, 64);
        ANOMALY_MIN_DISTANCE = BUILDER.comment("Shortest distance (blocks) from the player at which an anomaly appears.")
                .defineInRange("anomalyMinDistance", 48, 0, 512);
        ANOMALY_MAX_DISTANCE = BUILDER.comment("Longest distance (blocks) from the player at which an anomaly appears. Limited to the simulation distance.")
                .defineInRange("anomalyMaxDistance", 128, 1, 512);
        ANOMALY_MAX_ACTIVE = BUILDER.comment("Highest number of anomalies in the Rift at the same time.")
                .defineInRange("anomalyMaxActive", 3, 1, 64);
        ANOMALY_TELEPORT_PLAYERS = BUILDER.comment(
                        "Whether anomalies throw players on foot out of the Rift. Ships are always thrown out, with everyone on board.")
                .define("anomalyTeleportPlayers", true);
        ANOMALY_SCALE_COORDINATES = BUILDER.comment(
                        "Where you land in the Overworld. false = the same X and Z as the anomaly.",
                        "true = X and Z scaled by the Rift's 1:16 ratio, like a normal return jump.")
                .define("anomalyScaleCoordinates", false);
        ANOMALY_RANDOM_DIMENSION = BUILDER.comment(
                        "When on, anomalies send you to a random dimension instead of the Overworld, never back into the Rift.",
                        "Landing in other dimensions can be dangerous.")
                .define("anomalyRandomDimension", false);
        BUILDER.pop();
        BUILDER.pop();

        // Opens world, which holds building_blocks, nocturnal_feeding, unstable_ingot and
        // phase_blight. A final pop closes it, so visuals and worldgen start at the top level.
        BUILDER.push("world");
        BUILDER.push("building_blocks");
        END_STONE_REACTION = BUILDER.comment(
                        "What happens when Diurnal and Nocturnal End Stone touch. OFF: nothing.",
                        "EXPLODE: an explosion (see endStoneReactionExplosionPower).",
                        "ANNIHILATE: blocks disappear without drops (see annihilationTarget).")
                .defineEnum("endStoneReaction", EndStoneReaction.OFF);
        END_STONE_EXPLOSION_POWER = BUILDER.comment("Explosion strength for EXPLODE (TNT is 4.0).")
                .defineInRange("endStoneReactionExplosionPower", 4.0, 0.0, 50.0);
        ANNIHILATION_TARGET = BUILDER.comment(
                        "Which block disappears for ANNIHILATE: BOTH, only the DIURNAL one or only the NOCTURNAL one.")
                .defineEnum("annihilationTarget", AnnihilationTarget.BOTH);
        END_STONE_CHECK_INTERVAL = BUILDER.comment(
                        "How often (ticks) touching Diurnal and Nocturnal End Stone on ships is checked. 20 ticks = 1 second.",
                        "Lower = faster reaction but more server load. Blocks that are not on ships react right away.")
                .defineInRange("endStoneCheckIntervalTicks", 10, 1, 1200);
        END_STONE_SPREAD = BUILDER.comment(
                        "Whether Nocturnal End Stone slowly turns nearby End Stone into Dimming, then Gloaming, then Nocturnal End Stone.",
                        "Left on, it spreads to all End Stone it can reach over time. Off = all four blocks stay as they are.")
                .define("endStoneSpread", true);
        END_STONE_SPREAD_CHANCE = BUILDER.comment("How fast the corruption spreads (0 to 1). 1.0 = as fast as possible.")
                .defineInRange("endStoneSpreadChance", 0.2, 0.0, 1.0);
        BUILDER.pop();
        BUILDER.push("nocturnal_feeding");
        NOCTURNAL_FEED_ENABLED = BUILDER.comment(
                        "Whether Nocturnal End Stone drains phase blight from nearby players and uses it to spread faster. Needs endStoneSpread.")
                .define("nocturnalFeedingEnabled", true);
        NOCTURNAL_FEED_RADIUS = BUILDER.comment("Radius (blocks) around the player for the drain and the faster spreading.")
                .defineInRange("nocturnalFeedRadius", 6, 1, 32);
        NOCTURNAL_FEED_INTERVAL_SECONDS = BUILDER.comment("Seconds between drains. Longer = more phase blight builds up in between.")
                .defineInRange("nocturnalFeedIntervalSeconds", 2.0, 0.25, 120.0);
        NOCTURNAL_FEED_STEPS_PER_HEARTBAR = BUILDER.comment("Extra spreading per full bar (10 hearts) of drained phase blight. Higher = faster spreading.")
                .defineInRange("nocturnalFeedStepsPerHeartBar", 500, 1, 1_000_000);
        BUILDER.pop();
        BUILDER.push("unstable_ingot");
        UNSTABLE_INGOT_BLIGHT = BUILDER.comment("Whether carrying Unstable Noctite Ingots builds up phase blight.")
                .define("unstableIngotBlight", true);
        UNSTABLE_COMFORT_AMOUNT = BUILDER.comment(
                        "Number of carried ingots for the normal blight rate. Fewer ingots build it up slower, more build it up faster.")
                .defineInRange("unstableComfortAmount", 64, 1, 2304);
        UNSTABLE_MAX_TELEPORT_CHANCE = BUILDER.comment("Highest chance (0 to 1) per tick to phase-shift (teleport a short way) at full phase blight.")
                .defineInRange("unstableMaxTeleportChance", 0.5, 0.0, 1.0);
        UNSTABLE_MIN_JITTER_DISTANCE = BUILDER.comment("Shortest phase-shift distance (blocks).")
                .defineInRange("unstableMinJitterDistance", 0.25, 0.0, 64.0);
        UNSTABLE_JITTER_DISTANCE_AT_COMFORT = BUILDER.comment(
                        "Longest phase-shift distance (blocks) when phase-shifting starts. It grows toward unstableMaxJitterDistance.")
                .defineInRange("unstableJitterDistanceAtComfort", 1.0, 0.1, 256.0);
        UNSTABLE_MAX_JITTER_DISTANCE = BUILDER.comment("Longest phase-shift distance (blocks) at full phase blight.")
                .defineInRange("unstableMaxJitterDistance", 8.0, 0.25, 256.0);
        UNSTABLE_BLIGHT_SECONDS_AT_COMFORT = BUILDER.comment(
                        "Seconds until phase blight is full while carrying unstableComfortAmount ingots.")
                .defineInRange("unstableBlightSecondsAtComfort", 600, 1, 86400);
        BUILDER.pop();
        BUILDER.push("phase_blight");
        PHASE_BLIGHT_JITTER_AT = BUILDER.comment(
                        "Phase blight (0 to 1) from which you start to phase-shift, after the blue hearts, nausea and slowness.")
                .defineInRange("phaseBlightJitterAt", 0.85, 0.0, 1.0);
        RIFT_JUMP_BLIGHT = BUILDER.comment("Phase blight (0 to 1) everyone on board gets from a jump within one dimension.")
                .defineInRange("riftJumpBlight", 0.15, 0.0, 1.0);
        RIFT_JUMP_BLIGHT_INTERDIM = BUILDER.comment("Phase blight (0 to 1) everyone on board gets from a jump into another dimension.")
                .defineInRange("riftJumpBlightInterdim", 0.3, 0.0, 1.0);
        BUILDER.pop();
        BUILDER.pop();

        BUILDER.push("visuals");
        JUMP_SHIP_OUTLINE = BUILDER.comment("Whether an outline of particles is drawn around the ship while a jump charges.")
                .define("jumpShipOutline", false);
        AUTO_BUILD_ORDER = BUILDER.comment(
                        "Order in which the Rift Engine auto-build places blocks.",
                        "RANDOM: a new random order every time. BOTTOM_UP: from the bottom row up.")
                .defineEnum("autoBuildOrder", AutoBuildOrder.RANDOM);
        BUILDER.pop();

        BUILDER.push("worldgen");
        NOCTITE_OVERWORLD_SPAWN = BUILDER.comment(
                        "Where Noctite Ore generates. END_ONLY: only in the End.",
                        "LOW: also a little in the Overworld. HIGH: also a lot in the Overworld.")
                .defineEnum("noctiteOverworldSpawn", NoctiteOverworldSpawn.END_ONLY);
        BUILDER.pop();

        // Must stay after every define, because values defined after build would not be part of
        // SPEC. Assigning the final SPEC here, above its declaration, is legal Java because a
        // static initializer may assign a later-declared static field by its simple name.
        SPEC = BUILDER.build();
    }

    /**
     * Assigned exactly once, by the static block. getOrDefault reads its load state.
     */
    public static final ModConfigSpec SPEC;

    /**
     * The constant names, not their order, are what a config file holds.
     */
    public enum EndStoneReaction {
        OFF,
        EXPLODE,
        ANNIHILATE
    }

    public enum AnnihilationTarget {
        BOTH,
        DIURNAL,
        NOCTURNAL
    }

    public enum AutoBuildOrder {
        RANDOM,
        BOTTOM_UP
    }

    public enum NoctiteOverworldSpawn {
        END_ONLY,
        LOW,
        HIGH
    }

    /** Falls back to the default value while the config is not loaded. */
    public static <T> T getOrDefault(ModConfigSpec.ConfigValue<T> value) {
        // Until the spec reports that it is loaded, each call returns the default that was passed
        // at define time. Once loaded, it returns the value from the file. This makes early reads
        // possible, for example from a default of 60 for coreCooldownSeconds.
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    /**
     * Accepts only a String that ResourceLocation.tryParse can parse, which requires an optional
     * namespace and a path of allowed characters. It does not check whether such an entity exists.
     */
    private static boolean isEntityId(Object o) {
        return o instanceof String s && ResourceLocation.tryParse(s) != null;
    }

    /**
     * Applies the same syntax-only test as isEntityId, so an unregistered item id still passes.
     */
    private static boolean isItemIdString(Object o) {
        return o instanceof String s && ResourceLocation.tryParse(s) != null;
    }

    /** "dimension=item" entry for crossDimResources. */
    private static boolean isDimResourceEntry(Object o) {
        if (o instanceof String s) {
            // The limit of 2 splits on the first '=' only. For "a:b=c:d=e" the parts are "a:b" and
            // "c:d=e", and the second part then fails tryParse because '=' is not an allowed id
            // character.
            String[] kv = s.split("=", 2);
            // Both sides are trimmed before parsing, so "minecraft:the_end = minecraft:end_stone"
            // with spaces around '=' is accepted.
            return kv.length == 2
                    && ResourceLocation.tryParse(kv[0].trim()) != null
                    && ResourceLocation.tryParse(kv[1].trim()) != null;
        }
        // Returns false for any object that is not a String, for example a number written in the
        // list.
        return false;
    }

    /** "dimension=ratio" entry for crossDimRatios. */
    private static boolean isDimRatioEntry(Object o) {
        if (o instanceof String s) {
            String[] kv = s.split("=", 2);
            // Rejects an entry without '=' or with an unparsable dimension id before it looks at
            // the number.
            if (kv.length != 2 || ResourceLocation.tryParse(kv[0].trim()) == null) {
                return false;
            }
            try {
                // Checks only that Double.parseDouble accepts the trimmed right side. "8.0" and
                // "16" pass, while "eight" throws and falls through to false.
                Double.parseDouble(kv[1].trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // Returns false for any object that is not a String.
        return false;
    }

    /**
     * Keeps the class from being instantiated, since everything in it is static.
     */
    private RiftborneConfig() {}
}
