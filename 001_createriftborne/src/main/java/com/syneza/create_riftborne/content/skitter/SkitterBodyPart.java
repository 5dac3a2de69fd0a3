/*
 * Sends everything meaningful to the parent Skitter. Damage passes the parent's invulnerability
 * check and then its hurt method, clicks go to interactPart with this part, and identity checks
 * treat part and parent as one. A part holds only its role and a resizable box; its position is
 * set with the old positions pinned, and it never teleports, syncs data or saves.
 */
package com.syneza.create_riftborne.content.skitter;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * One sub-part of a {@link Skitter}'s collision hitboxes. The parent does all the real work; a part is just a sized, clickable
 * hitbox that forwards damage and interaction to it.
 */
public class SkitterBodyPart extends PartEntity<Skitter> {

    /** Which part of the skitter this hitbox stands for. */
    public enum Role { ENGINE, HATCH, BODY }

    public final Role role;
    private EntityDimensions size;

    public SkitterBodyPart(Skitter parent, float width, float height) {
        this(parent, width, height, Role.BODY);
    }

    public SkitterBodyPart(Skitter parent, float width, float height, Role role) {
        super(parent);
        this.role = role;
        // Dimensions are built as scalable, and refreshDimensions applies them to the bounding box
        // right away.
        this.size = EntityDimensions.scalable(width, height);
        this.refreshDimensions();
    }

    /** Resize the hitbox if the dimensions changed. */
    public void setSize(float width, float height) {
        // The box is rebuilt only on a real change, so repeated calls with the same size skip
        // refreshDimensions.
        if (this.size.width() != width || this.size.height() != height) {
            this.size = EntityDimensions.scalable(width, height);
            this.refreshDimensions();
        }
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        // Setting the old and previous positions to the new one makes the part look stationary, so
        // nothing interpolates or reads motion from its last spot when it is moved.
        this.xOld = x; this.xo = x;
        this.yOld = y; this.yo = y;
        this.zOld = z; this.zo = z;
    }

    @Override public boolean isPickable() { return true; }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        // Parts can't be teleported on their own; false reports the teleport as refused.
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The parent's invulnerability is checked first, so an immune parent short-circuits and
        // the part reports no damage.
        return !this.getParent().isInvulnerableTo(source) && this.getParent().hurt(source, amount);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return this.getParent().interactPart(this, player, hand);
    }

    /** Matches both this part and its parent. */
    @Override public boolean is(Entity entity) { return this == entity || this.getParent() == entity; }

    @Override
    public EntityDimensions getDimensions(Pose pose) { return this.size; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    /**
     * Parts are never written out with the chunk, matching the empty save methods above.
     */
    @Override public boolean shouldBeSaved() { return false; }
}
