/* Stand-in for Minecraft's Player: a named living entity with a game profile, inventory, abilities, food, item cooldowns and open menu. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = EntityType.PLAYER;
    private final String name;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    /**
     * The game takes the profile from its caller, but this stub always builds an offline one from
     * the name, so two players with the same name share a UUID.
     */
    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
        this.gameProfile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        setUUID(gameProfile.getId());
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        containerMenu = inventoryMenu;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    /** Saves the inventory and the selected hotbar slot over the living entity's data, as the game does. */
    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", net.minecraft.nbt.Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public void onUpdateAbilities() {
    }

    public void sendSystemMessage(Component message) {
    }

    protected java.util.function.Consumer<Component> actionBarSink = this::sendSystemMessage;

    /** Where messages over the hotbar go (the host sets it); by default where system messages go. */
    public void setActionBarSink(java.util.function.Consumer<Component> sink) {
        actionBarSink = sink;
    }

    /** Shows a message over the hotbar or in chat. */
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) actionBarSink.accept(message);
        else sendSystemMessage(message);
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
            default -> super.getItemBySlot(slot);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
            default -> super.setItemSlot(slot, stack);
        }
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack from the player's eyes as an item entity. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    /** Within reach when the entity's box lies within the distance of the eyes. */
    public boolean canInteractWithEntity(Entity entity, double distance) {
        net.minecraft.world.phys.AABB box = entity.getBoundingBox();
        net.minecraft.world.phys.Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(box.minX - eye.x, eye.x - box.maxX), 0);
        double dy = Math.max(Math.max(box.minY - eye.y, eye.y - box.maxY), 0);
        double dz = Math.max(Math.max(box.minZ - eye.z, eye.z - box.maxZ), 0);
        return !entity.isRemoved() && dx * dx + dy * dy + dz * dz < distance * distance;
    }

    /**
     * The game lets through every damage type tagged as bypassing invulnerability, but this stub
     * lets through only the generic kill.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(DamageTypes.GENERIC_KILL)) return false;
        return super.hurt(source, amount);
    }

    /** A dead player stays in its level with no health; respawning is not modelled. */
    @Override
    public void die(DamageSource source) {
    }

    /** A flying player keeps its height (no gravity) and has nothing to fall. */
    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        double y = getDeltaMovement().y;
        super.travel(input);
        if (abilities.flying) {
            setDeltaMovement(getDeltaMovement().x, y * 0.6, getDeltaMovement().z);
            resetFallDistance();
        }
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return !abilities.mayfly && super.causeFallDamage(distance, multiplier, source);
    }

    /** The stand-in has no respawn: a player below the world stays in it. */
    @Override
    protected void onBelowWorld() {
    }

    /**
     * Unlike the game, this tick never drains or regenerates through food and never closes an open
     * menu that is no longer valid; only item cooldowns advance.
     */
    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }
}
