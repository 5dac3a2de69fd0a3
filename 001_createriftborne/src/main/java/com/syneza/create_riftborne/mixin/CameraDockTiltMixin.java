/*
 * Adjusts the camera each frame while the viewing entity rides a Skitter. It reads the position
 * Camera.setup has just placed and hands it to the seat, which returns a tilted eye point. That
 * point is written back through the shadowed setters, and the seat's roll is then added to the
 * current roll. Nothing changes when the entity is not seated, the dock pose is at or below 0.001,
 * or a non-vanilla camera type is active.
 */
package com.syneza.create_riftborne.mixin;

import com.syneza.create_riftborne.content.skitter.Skitter;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Moves the camera with the docked seat's tilt ({@link Skitter#dockTiltRender})
 * and adds the seat's camera roll.
 *
 * <p>Runs right after {@code Camera.setup} has placed the camera position.
 * Only applies in the vanilla camera views.</p>
 */
@Mixin(Camera.class)
public abstract class CameraDockTiltMixin {

    /**
     * These shadows bind to Camera's own members, so calls here read and write the real camera
     * state.
     */
    @Shadow
    protected abstract void setPosition(double x, double y, double z);

    @Shadow
    protected abstract void setRotation(float yRot, float xRot, float roll);

    @Shadow
    public abstract Vec3 getPosition();

    @Shadow
    public abstract float getYRot();

    @Shadow
    public abstract float getXRot();

    @Shadow
    public abstract float getRoll();

    /**
     * The hook is placed just after the setPosition call inside setup. That way getPosition
     * returns the freshly placed eye, and the position written here replaces it for the rest of
     * setup.
     */
    @Inject(method = "setup",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/Camera;setPosition(DDD)V",
            shift = At.Shift.AFTER))
    private void createRiftborne$followDockTilt(BlockGetter level, Entity entity, boolean detached,
                                                boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // Only the direct vehicle is checked. An entity riding something that in turn rides a
        // Skitter is left untouched.
        if (!(entity.getVehicle() instanceof Skitter seat)) return;
        // Only once the dock pose is noticeably engaged.
        if (seat.getDockPose(partialTick) <= 0.001) return;
        // Any camera type other than the three vanilla ones leaves the camera untouched, even
        // while docked.
        if (!createRiftborne$isVanillaView()) return;
        // The seat turns the vanilla eye position into the tilted one for this partial tick.
        Vec3 eye = seat.dockTiltRender(getPosition(), partialTick);
        setPosition(eye.x, eye.y, eye.z);
        // The seat's camera roll, added to the view roll.
        float droll = seat.dockCameraRoll(partialTick);
        // Yaw and pitch are passed back unchanged, so only roll moves. With a zero roll,
        // setRotation is skipped entirely.
        if (droll != 0f) setRotation(getYRot(), getXRot(), getRoll() + droll);
    }

    @Unique
    private static boolean createRiftborne$isVanillaView() {
        // The choice between first person and the two third-person views comes from the client's
        // options.
        CameraType type = Minecraft.getInstance().options.getCameraType();
        return type == CameraType.FIRST_PERSON
            || type == CameraType.THIRD_PERSON_BACK
            || type == CameraType.THIRD_PERSON_FRONT;
    }
}
