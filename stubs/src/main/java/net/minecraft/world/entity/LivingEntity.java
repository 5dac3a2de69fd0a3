/* Stand-in for Minecraft's LivingEntity: an entity with health, attributes, status effects (saved under active_effects), equipment, body and head yaw, and movement input; it walks, falls and lands (LivingFallEvent before fall damage); a ridden one is steered by its controlling player, moved on that player's client. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    /** Keyed by the effect itself, so every holder of a registered effect (the mod's, one read back from a save) finds it. */
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float speed;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public int hurtTime, deathTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier == null) supplier = (this instanceof Player ? createLivingAttributes().add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.BLOCK_INTERACTION_RANGE).add(Attributes.ENTITY_INTERACTION_RANGE)
                : this instanceof Mob ? Mob.createMobAttributes() : createLivingAttributes()).build();
        supplier.baseValues().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.STEP_HEIGHT);
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return instance.getValue();
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        tag.putFloat("Health", health);
        if (!activeEffects.isEmpty()) {
            net.minecraft.nbt.ListTag effects = new net.minecraft.nbt.ListTag();
            activeEffects.values().forEach(effect -> effects.add(effect.save()));
            tag.put("active_effects", effects);
        }
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        net.minecraft.nbt.ListTag effects = tag.getList("active_effects", net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.load(effects.getCompound(i));
            if (effect != null) addEffect(effect);
        }
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        AttributeInstance max = getAttribute(Attributes.MAX_HEALTH);
        return max == null ? 20 : (float) max.getValue();
    }

    /** Nothing gives absorption hearts here, so there are none. */
    public float getAbsorptionAmount() {
        return 0.0F;
    }

    /**
     * NeoForge's LivingHealEvent is not posted here.
     */
    public void heal(float amount) {
        if (getHealth() > 0) setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0;
    }

    /** Takes the damage unless invulnerable to it or still in the invulnerable ticks after a hit; dies at zero health. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, armour, effects and absorption don't lower the damage. Any hit within
        // the ten invulnerable ticks is refused outright rather than counting only its excess over
        // the last hit.
        if (isInvulnerableTo(source) || isDeadOrDying() || level().isClientSide() || invulnerableTime > 0) return false;
        setHealth(getHealth() - amount);
        invulnerableTime = 10;
        hurtTime = 10;
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Only marks the entity killed here; Minecraft's die also drops loot, posts the death event
     * and sets the death state.
     */
    public void die(DamageSource source) {
        setRemoved(RemovalReason.KILLED);
    }

    @Override
    public void kill() {
        hurt(level().damageSources().source(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL), Float.MAX_VALUE);
    }

    /** NeoForge's LivingFallEvent may cancel the fall or change its distance and multiplier; then each block past three costs a point of damage, times the multiplier. */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        net.neoforged.neoforge.event.entity.living.LivingFallEvent event = new net.neoforged.neoforge.event.entity.living.LivingFallEvent(this, distance, multiplier);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        // Three blocks is fixed here, while Minecraft takes the safe fall distance from an
        // attribute and lowers it by jump boost.
        int damage = (int) Math.ceil((event.getDistance() - 3) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    @Override
    public float maxUpStep() {
        AttributeInstance step = getAttribute(Attributes.STEP_HEIGHT);
        return step == null ? 0.6f : (float) step.getValue();
    }

    /**
     * Teleports every time here. Minecraft's version first looks down for solid ground and free
     * space, and returns false if there is none.
     */
    public boolean randomTeleport(double x, double y, double z, boolean particles) {
        teleportTo(x, y, z);
        return true;
    }

    /**
     * Always replaces any instance of the same effect and returns true here, where Minecraft
     * merges it with the current one and may refuse it.
     */
    public boolean addEffect(MobEffectInstance effect) {
        removeEffectModifiers(activeEffects.put(effect.getEffect().value(), effect));
        effect.getEffect().value().getAttributeModifiers(effect.getAmplifier()).forEach((a, m) -> {
            AttributeInstance instance = getAttribute(a);
            if (instance != null) instance.addOrUpdateTransientModifier(m);
        });
        return true;
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        removeEffectModifiers(removed);
        return removed != null;
    }

    private void removeEffectModifiers(@Nullable MobEffectInstance effect) {
        if (effect == null) return;
        effect.getEffect().value().getAttributeModifiers(effect.getAmplifier()).forEach((a, m) -> {
            AttributeInstance instance = getAttribute(a);
            if (instance != null) instance.removeModifier(m.id());
        });
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    /** Starts using the hand's item for its use duration; each tick hears onUseTick, the last finishUsingItem. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }

    public boolean isUsingItem() { return !useItem.isEmpty() && useItemRemaining > 0; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }

    /** Lets go of the used item before it is done: the item hears releaseUsing. */
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    /**
     * Empty here; Minecraft's version starts the arm swing and tells the clients tracking the
     * entity.
     */
    public void swing(InteractionHand hand) {
    }

    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setZza(float zza) { this.zza = zza; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override public float getYHeadRot() { return yHeadRot; }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    protected Vec3 getRiddenInput(Player player, Vec3 travelVector) {
        return travelVector;
    }

    protected float getRiddenSpeed(Player player) {
        return getSpeed();
    }

    protected void tickRidden(Player player, Vec3 travelVector) {
    }

    /**
     * Walks by the input (turned by the yaw): on the ground the motion keeps the block's friction and the walk adds up to the
     * speed per tick; in the air it keeps 0.91 with a little air control; in a fluid 0.8. Then the move, and gravity with drag.
     */
    public void travel(Vec3 input) {
        boolean fluid = isInWater() || isInLava();
        float f = fluid ? 0.8f : onGround() ? level().getBlockState(getOnPos()).getBlock().properties().friction() * 0.91f : 0.91f;
        // Minecraft scales the ground walk by 0.216 over the cube of the friction, not by one
        // minus the friction.
        moveRelative(onGround() && !fluid ? getSpeed() * (1 - f) : 0.02f, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * f, (v.y - getGravity()) * (fluid ? 0.8 : 0.98), v.z * f);
        double dx = getX() - xo, dz = getZ() - zo;
        walkAnimation.update(Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4, 1), 0.4f);
    }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (isUsingItem()) {
            useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
            if (--useItemRemaining == 0 && !level().isClientSide()) {
                ItemStack used = useItem;
                stopUsingItem();
                setItemInHand(usedHand, used.getItem().finishUsingItem(used, level(), this));
            }
        }
        activeEffects.values().removeIf(e -> {
            boolean over = !e.tick();
            if (over) removeEffectModifiers(e);
            return over;
        });
        aiStep();
    }

    /** Moves by the rider's input while a player controls this entity, else by its own input; a passenger sits on its vehicle. */
    public void aiStep() {
        if (isPassenger()) {
            getVehicle().positionRider(this);
        } else if (isAlive() && getControllingPassenger() instanceof Player rider) {
            Vec3 input = getRiddenInput(rider, new Vec3(rider.xxa, rider.yya, rider.zza));
            tickRidden(rider, input);
            if (!isControlledByLocalInstance()) return; // the rider's client moves it and the server takes the move
            setSpeed(getRiddenSpeed(rider));
            travel(input);
        } else {
            travel(new Vec3(xxa, yya, zza));
        }
    }
}
