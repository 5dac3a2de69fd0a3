/*
 * Keeps every Skitter tuning knob as a mutable public static double with a default, read directly
 * wherever it is needed, so an edit takes effect on the next read. OPTIONS pairs each editable
 * knob with an id, a label, a getter and a setter. The setters hold all the range rules: clamping,
 * rounding and 0/1 snapping. Assigning a field directly skips those rules. A few helper methods
 * turn pixel fields into block values on each call, and load and save hand the whole OPTIONS list
 * to TuningFile under one fixed file name.
 */
package com.syneza.create_riftborne.content.skitter;

import com.syneza.create_riftborne.util.TuningFile;
import com.syneza.create_riftborne.util.TuningOption;

import java.util.List;

/**
 * Skitter dev knobs, editable from the tuning screen and persisted to a JSON file. Leg and body sizes are in model
 * pixels (16 px = 1 block) and are converted to blocks where they are used.
 */
public final class SkitterTuning {

    /**
     * Fixed at 2 px. Because it is final it has no OPTIONS entry, so the tuning screen cannot
     * change it.
     */
    public static final float HIP_Y_PX = 2f;

    // ===================== Mesh =====================
    public static double legPairs = 2;    // 1..4
    /**
     * The setter, under option id "femur" rather than the field name, floors this at 14 px.
     * femurLen turns the default 29 px into 1.8125 blocks, and the 14 px floor into 0.875 blocks.
     */
    public static double femurPx = 29;   // px
    /**
     * The setter, under option id "tibia", floors this at 14 px just like the femur. tibiaLen
     * turns the default 37 px into 2.3125 blocks.
     */
    public static double tibiaPx = 37;   // px

    /**
     * The setter floors this at 0.1, so a zero or negative entry is stored as 0.1.
     */
    public static double midWidth  = 2.9;
    // ===================== Part placement =====================
    public static double engineX = 0f, engineY = 1.3, engineZ = -.8, engineScale = 0.9, engineYaw = 0f, enginePitch = 0f;
    /**
     * The setters leave the position and angles unbounded and floor only the scale, at 0.05. The
     * engine row above follows the same pattern.
     */
    public static double augerX = 0f, augerY = 1.3, augerZ = -.05, augerScale = 0.9, augerYaw = 0f, augerPitch = 90f;
    /**
     * hatchX and hatchZ also feed hatchTriggerSide and hatchTriggerFwd, so moving the hatch model
     * moves the trigger point with it. The 1.25f literal is exact as a double.
     */
    public static double hatchX = .85, hatchY = 1.25f, hatchZ = -.05, hatchScale = 0.9, hatchYaw = 90f, hatchPitch = 0f;
    /**
     * Same setter rules as the front hatch: scale floored at 0.05, everything else unbounded.
     */
    public static double rearHatchX = 0f, rearHatchY = 1.25f, rearHatchZ = 1.65, rearHatchScale = 0.9, rearHatchYaw = 0f, rearHatchPitch = 0f;
    /**
     * Scale floored at 0.05. Position, yaw and pitch are stored as entered.
     */
    public static double augerShaftX = 0f, augerShaftY = 1.25f, augerShaftZ = 0.75f, augerShaftScale = 0.9, augerShaftYaw = 0f, augerShaftPitch = 90f;
    /**
     * Scale floored at 0.05. The other five values, including the 45° pitch default, have no
     * bounds.
     */
    public static double ventX = 0f, ventY = 1.75f, ventZ = 1.8, ventScale = 0.9, ventYaw = 0f, ventPitch = 45f;

    /**
     * The setter stores any value, negative ones included.
     */
    public static double augerSpinIdle = 3.0;
    /**
     * Stored as entered, with no clamp. Nothing in this class keeps it above augerSpinIdle.
     */
    public static double augerSpinWalk = 15.0;

    /**
     * The setter floors this at 0, so a negative entry becomes 0.
     */
    public static double hatchSpeed = 1.35;
    /**
     * Floored at 0 by its setter. It appears on the screen as "Hatch open".
     */
    public static double hatchMax   = 0.65;

    /**
     * The setter enforces the range in the comment by clamping, so an entry of 1.3 is stored as
     * 1.0 and an entry of -0.2 as 0.
     */
    public static double engineGlow = 1.0;   // 0..1


    // ===================== Idle motion =====================
    public static double swaySpeed = 0.45;
    /**
     * Like swaySpeed above, the setter floors this at 0.
     */
    public static double swayYaw   = 1.0f;
    /**
     * Floored at 0 by its setter, the same as swayYaw.
     */
    public static double swayPitch = 1.0f;
    /**
     * The setter floors this at 0, so idle motion can be turned off but never reversed.
     */
    public static double idleSpeed     = 0.05;
    /**
     * Floored at 0.
     */
    public static double idlePitch     = 1.0f;
    /**
     * Floored at 0, the same as idlePitch.
     */
    public static double idleYaw       = 1.0f;
    /**
     * The setter floors this at 20, so an entry of 5 is stored as 20.
     */
    public static double shakeInterval = 500.0f;
    /**
     * Floored at 0.
     */
    public static double shakeAmount   = 1.0f;
    /**
     * The setter floors this at 2, so an entry of 0 becomes 2.
     */
    public static double shakeDuration = 30.0f;

    // ===================== Hurt & hit boxes =====================
    public static double hurtW = 1.1, hurtH = 1.1, hurtX = 0f, hurtY = 1.1, hurtZ = -.2;
    /**
     * Floored at 0. The width and height above are floored at 0.1, and the three hurtbox offsets
     * are unbounded.
     */
    public static double hurtSpacing = 0.8;

    // engine hit box: center and size
    public static double engHitX = 0f, engHitY = 1.35, engHitZ = 0.85, engHitSize = 0.7;
    /**
     * The width, height and depth setters floor each at 0.1. hatchHitY is unbounded.
     */
    public static double hatchHitY = 1.6, hatchHitW = 0.1, hatchHitH = 0.55, hatchHitD = 0.55;
    /**
     * These offsets are added onto the hatch model position in hatchTriggerSide and
     * hatchTriggerFwd. Both setters leave them unbounded.
     */
    public static double hatchHitOffX = -0.15, hatchHitOffZ = 0.0;
    /**
     * All three angles are stored as entered, in whatever range the user types. Only roll starts
     * away from zero.
     */
    public static double hatchHitYaw = 0.0, hatchHitPitch = 0.0, hatchHitRoll = 45.0;
    /**
     * Only the size is floored, at 0.1. The shaft hit centre is unbounded.
     */
    public static double shaftHitX = 0.0, shaftHitY = 1.4, shaftHitZ = -0.75, shaftHitSize = 0.7;
    /**
     * Width, height and depth are each floored at 0.1. The centre X, Y and Z are unbounded.
     */
    public static double cogHitX = 0.0, cogHitY = 1.35, cogHitZ = 0.05, cogHitW = 0.95, cogHitH = 0.8, cogHitD = 0.8;

    // hatch trigger: sideways from hatchX, forward from the negated hatchZ
    public static double hatchTriggerSide() {
        // Computed from the live fields on each call, so edits on the tuning screen show up at
        // once. With the defaults, 0.85 + (-0.15) gives 0.70.
        return hatchX + hatchHitOffX;
    }

    /**
     * Flips the sign of hatchZ before adding the forward offset. With the defaults, -(-0.05) + 0.0
     * gives 0.05, so a more negative hatchZ pushes the trigger further forward.
     */
    public static double hatchTriggerFwd() {
        return -hatchZ + hatchHitOffZ;
    }

    /**
     * Exposed as "Debug lines". Its setter snaps every entry to 0 or 1: anything above 0.5 becomes
     * 1, and exactly 0.5 becomes 0.
     */
    public static double debugFeet = 0.0;
    /**
     * Shown as "Debug triggers" and snapped to 0 or 1 in the same way as debugFeet.
     */
    public static double debugHits = 0.0;
    /**
     * Stored under option id "bodyY", with no clamp. hipHeight reads it: the default 4 px gives
     * 1.126 blocks, and each extra pixel lowers the hip by 0.0625.
     */
    public static double bodyYPx = 4.0;
    /**
     * The setter stores negative values as entered. The floor at 0 is applied only when hipXpx
     * reads this value.
     */
    public static double hipX = 4.5;
    /**
     * Stored unclamped like hipX. hipZpx applies the floor at 0 when the value is read.
     */
    public static double hipZ = 6.0;
    /**
     * The setter floors this at 0, so a negative drop entered on the screen is stored as 0.
     */
    public static double sleepDrop = 16.0;

    // ===================== Hip splay =====================
    public static double restX = 2f;
    /**
     * Shown as "Splay Z". Like restX ("Splay X") just above, its setter stores any value.
     */
    public static double restZ = 2.2;

    // ===================== Stepping =====================
    public static double stepTrigger = 1.3;
    /**
     * The setter clamps to the range in the comment, so an entry of 1.2 is stored as 1.
     */
    public static double stepBias    = 0.65;   // 0..1
    /**
     * Stored with no clamp, so zero and negative heights are kept as entered.
     */
    public static double stepHeight  = 0.42;
    /**
     * Labelled "Step speed" and stored unbounded.
     */
    public static double stepPerTick = 0.22;
    /**
     * The setter enforces this range, so an entry of 0.05 becomes 0.1 and an entry of 0.7 becomes
     * 0.5.
     */
    public static double swingFrac     = 0.4;   // 0.1..0.5
    /**
     * The setter clamps this to 0.2..1.5, so an entry of 2 is stored as 1.5.
     */
    public static double backReach   = 0.7;
    /**
     * The setter floors this at 0.02, so it never reaches zero.
     */
    public static double strideRefSpeed = 0.25f;
    /**
     * Floored at 1, so an entry of 0.8 becomes 1.0.
     */
    public static double strideMaxFrac  = 1.6;
    /**
     * Floored at 1, the same lower bound the legPairs setter uses. Neither setter rounds, so an
     * entry such as 2.5 stays 2.5 in both.
     */
    public static double strideRefPairs = 3.0f;

    // ===================== Steering & ride =====================
    public static double turnSpeed       = 12f;
    /**
     * Stored unbounded, negative values included.
     */
    public static double followSpeed     = 1.8;
    /**
     * Stored as entered.
     */
    public static double stopRadius      = 1.5f;
    /**
     * The half-block gap is enforced in this field's own setter, against whatever followStopDist
     * holds at that moment, and again by the followStopDist setter. With a stop distance of 4.5, an entry of 4.8 is stored
     * as max(5.0, 4.8) = 5.0.
     */
    public static double followStartDist = 5.5f;   // kept at least 0.5 above followStopDist
    /**
     * Its setter floors it at 0.5 and raises followStartDist when needed, so the gap above is
     * kept when either field is set.
     */
    public static double followStopDist  = 4.5f;
    /**
     * The setter floors this at 0.1, so it never reaches zero.
     */
    public static double followRamp      = 4.0f;
    /**
     * Floored at 0.1.
     */
    public static double followMinSpeed  = 0.9;

    // ===================== Dock =====================
    public static double dockRange      = 6.0f;
    /**
     * dockHopUp is stored unbounded. dockRange above is floored at 1 by its setter.
     */
    public static double dockHopUp      = 3.0f;
    /**
     * Shown as "Dock pull" and floored at 0.01.
     */
    public static double dockApproachStrength = 0.4;
    /**
     * Shown as "Dock pull cap" and floored at 0.05.
     */
    public static double dockApproachSpeed = 0.8;
    /**
     * The setter floors this at 0.01, so a snap distance of zero cannot be set.
     */
    public static double dockSnapDist   = 0.21;
    /**
     * Stored as entered.
     */
    public static double dockFaceOffset = 1.85;
    /**
     * Stored as entered, negative values included.
     */
    public static double dockSideOffset = 0.0f;
    /**
     * Unbounded. The default is below zero.
     */
    public static double dockHoldY      = -0.45;
    /**
     * Unbounded.
     */
    public static double dockDismountUp  = 0.10;

    /**
     * Stored as entered. The default is a large negative angle.
     */
    public static double dockTilt       = -80.0f;
    /**
     * Unbounded.
     */
    public static double dockPivotY     = 0.4;
    /**
     * The setter floors this at 0.01.
     */
    public static double dockPoseRate   = 0.08;
    /**
     * Stored unbounded.
     */
    public static double dockYawOffset  = 0.0f;

    // dock outline color (RGBA)
    public static double dockR = 114.0f;
    /**
     * dockR, dockG, dockB and dockA all pass through clampByte, which rounds and then clamps. An
     * entry of 113.6 is stored as 114 and 300 as 255. The hookup colour setters only clamp and do
     * not round.
     */
    public static double dockG = 221.0f;
    /**
     * Rounded and clamped to 0..255 by clampByte, the same as dockR.
     */
    public static double dockB = 255.0f;
    /**
     * The alpha channel is rounded and clamped like the other three channels, not scaled to 0..1.
     */
    public static double dockA = 200.0f;

    /**
     * Stored as entered.
     */
    public static double dockIconX     = 0.0f;
    /**
     * Unbounded.
     */
    public static double dockIconY     = 16.0f;
    /**
     * Floored at 0.05.
     */
    public static double dockIconScale = 1.0f;
    /**
     * The setter snaps this to 0 or 1: above 0.5 becomes 1, anything else 0.
     */
    public static double dockIconTest = 0.0f;

    /**
     * Stored unbounded, so negative inflation can be set.
     */
    public static double dockBoxInflate = 0.0f;
    /**
     * Unbounded.
     */
    public static double dockBoxDepth   = 1.55;
    /**
     * Unbounded.
     */
    public static double dockBoxOffset  = 0.0f;

    // ===================== Render toggles =====================
    public static double perfHead = 1.0;
    /**
     * Each perf flag from here to perfParticles uses the same setter rule: above 0.5 stores 1, and
     * 0.5 or less stores 0. No fractional value survives.
     */
    public static double perfGlow = 1.0;
    /**
     * Snapped to 0 or 1.
     */
    public static double perfPipes = 1.0;
    /**
     * Snapped to 0 or 1.
     */
    public static double perfAuger = 1.0;
    /**
     * Snapped to 0 or 1.
     */
    public static double perfHatches = 1.0;
    /**
     * Labelled "Perf: shaft + vent". Snapped to 0 or 1.
     */
    public static double perfTail = 1.0;
    /**
     * Snapped to 0 or 1.
     */
    public static double perfLegMids = 1.0;
    /**
     * Labelled "Perf: base mesh". Snapped to 0 or 1.
     */
    public static double perfMesh = 1.0;
    /**
     * Labelled "Perf: leg caps". Snapped to 0 or 1.
     */
    public static double perfCaps = 1.0;
    /**
     * Snapped to 0 or 1.
     */
    public static double perfShadow = 1.0;
    /**
     * The last of the snapped perf flags.
     */
    public static double perfParticles = 1.0;
    /**
     * The three vent smoke values are clamped to 0..1 but not snapped, so fractions such as 0.25
     * are kept.
     */
    public static double ventSmokeIdle = 0.0;
    /**
     * Clamped to 0..1.
     */
    public static double ventSmokeWalk = 0.25;
    /**
     * Clamped to 0..1, so an entry of 1.4 becomes 1.
     */
    public static double ventSmokeSprint = 0.6;

    /**
     * For this "Cap FT" group the setters floor only the scale, at 0.01. X, Y, Z and the three
     * rotations are stored as entered.
     */
    public static double capFtScale = 1f;
    public static double capFtX = .06;
    public static double capFtY = 0f;
    public static double capFtZ = .31;
    public static double capFtRx = 90f;
    public static double capFtRy = 0f;
    public static double capFtRz = 0f;
    /**
     * The "Cap FB" group uses the same rules: scale floored at 0.01, all other values unbounded.
     */
    public static double capFbScale = 1f;
    public static double capFbX = -.06;
    public static double capFbY = -.85;
    public static double capFbZ = .31;
    public static double capFbRx = 90f;
    public static double capFbRy = 0f;
    public static double capFbRz = 0f;

    /**
     * The "Cap TT" group also floors only its scale, at 0.01.
     */
    public static double capTtScale = 1f;
    public static double capTtX = -.06;
    public static double capTtY = -.15;
    public static double capTtZ = .31;
    public static double capTtRx = 90f;
    public static double capTtRy = 0f;
    public static double capTtRz = 0f;

    /**
     * The "Cap TB" group floors only its scale, at 0.01. Its offsets and rotations are unbounded.
     */
    public static double capTbScale = 1f;
    public static double capTbX = 0f;
    public static double capTbY = -.9;
    public static double capTbZ = .31;
    public static double capTbRx = 90f;
    public static double capTbRy = 0f;
    public static double capTbRz = 0f;

    /**
     * Like the cap groups, the base scale is floored at 0.01 and its offsets and rotations are
     * unbounded.
     */
    public static double baseScale = 1f;
    public static double baseX = 0f;
    public static double baseY = -.41;
    public static double baseZ = 0f;
    public static double baseRx = 0f;
    public static double baseRy = 0f;
    public static double baseRz = 0f;
    /**
     * The setter floors this at 0.2, so an entry of 0 becomes 0.2.
     */
    public static double foldSeconds     = 2f;
    /**
     * Floored at 0.
     */
    public static double redeployCooldown = 8f;
    /**
     * The setter floors this at 1, so a value below one is stored as 1.
     */
    public static double wakeSpeed       = 2.0f;
    /**
     * The setter clamps to the range in the comment, so an entry of 1.5 becomes 1.
     */
    public static double swimTuck    = 1.0f;    // 0..1
    /**
     * Stored as entered.
     */
    public static double swimBack    = 0.0f;
    /**
     * Stored unbounded.
     */
    public static double swimDown    = 0.2;
    /**
     * Floored at 0.
     */
    public static double swimSplay   = 0.45;
    /**
     * Stored as entered, with no clamp.
     */
    public static double swimSpread  = 0.75f;
    /**
     * The setter clamps this to 0.05..1.
     */
    public static double swimFemurLen = 0.55;
    /**
     * Clamped to 0.05..1, the same as swimFemurLen.
     */
    public static double swimTibiaLen = 0.30;
    /**
     * Floored at 0.01.
     */
    public static double swimRetractRate = 0.1;
    /**
     * The setter floors this at 0.03.
     */
    public static double waterDepth  = 1.2;
    /**
     * Floored at 0.
     */
    public static double boostUp     = 1.0f;
    /**
     * Floored at 0.
     */
    public static double boostForward= 2.0f;
    /**
     * Floored at 0, so a cooldown of zero is allowed.
     */
    public static double boostCooldownSecs = 2f;
    /**
     * Floored at 0.
     */
    public static double boostFuelCost = 40.0f;
    // boost launch sound, 0..3
    public static double boostSound = 3.0f;
    /**
     * Clamped to 0..1.
     */
    public static double landSquash = 0.7;
    /**
     * Floored at 0.01.
     */
    public static double landSquashRate = 0.07;
    /**
     * The setter rounds and then clamps to 0..1, so an entry of 0.4 becomes 0 and 0.6 becomes 1.
     */
    public static double landSound = 1.0;
    /**
     * Floored at 0.
     */
    public static double landVolume = 0.4;
    /**
     * Floored at 0.1.
     */
    public static double landPitch = 1.65;
    /**
     * Floored at 0.
     */
    public static double landMinFall = 1.5;
    /**
     * Floored at 0.
     */
    public static double sleepJointVolume = 0.25;
    /**
     * Floored at 0.1.
     */
    public static double sleepJointPitch = 0.9;
    /**
     * Floored at 0.
     */
    public static double sleepJointPitchVar = 0.1;
    /**
     * The setter rounds and then floors at 1, so an entry of 0.3 rounds to 0 and is stored as 1.
     */
    public static double sleepJointInterval = 5.0;
    /**
     * The setter rounds and then clamps to 0..2, so an entry of 2.7 is stored as 2 and -1 as 0.
     */
    public static double swimStrokeSound = 0.0;
    /**
     * Floored at 0.
     */
    public static double swimStrokeVolume = 0.3;
    /**
     * Floored at 0.1.
     */
    public static double swimStrokePitch = 0.95;
    /**
     * Floored at 0.
     */
    public static double swimStrokePitchVar = 0.15;
    /**
     * Rounded and then floored at 1, the same rule as sleepJointInterval.
     */
    public static double swimStrokeInterval = 8.0;
    /**
     * Floored at 0.
     */
    public static double swimStrokeMinSpeed = 0.02;
    /**
     * Floored at 0.
     */
    public static double hatchDepositVolume = 1.0;
    /**
     * Floored at 0.1.
     */
    public static double hatchDepositPitch = 1.0;
    /**
     * Rounded and then floored at 1, so an entry of 10.4 is stored as 10.
     */
    public static double hatchOpenTicks = 10.0;
    /**
     * Stored unbounded.
     */
    public static double swimBodyTilt        = 6.0f;
    /**
     * Stored unbounded. Nothing ties it to swimBodyTilt.
     */
    public static double swimBodyTiltSprint  = 9.0f;
    /**
     * Floored at 0.
     */
    public static double sprintSwayMult      = 1.4;
    /**
     * The setter clamps this to 0..0.95, so an entry of 1 becomes 0.95.
     */
    public static double foldRetractStart = 0.1;
    /**
     * Clamped to 0.01..1.
     */
    public static double foldExtendSpeed=0.15;
    /**
     * Clamped to 0.05..1.
     */
    public static double jumpLegLen      = 0.80;
    /**
     * The setter carries out the toggle by storing 1 for anything above 0.5 and 0 otherwise.
     */
    public static double jumpPoseTest    = 0.0f;    // toggle: 1 on, 0 off

    /**
     * Floored at 0. The idle and moving hum and cog volumes all follow this rule.
     */
    public static double spinHumVolume = 0.02;
    /**
     * Floored at 0.
     */
    public static double spinCogVolume = 0.06;
    /**
     * Floored at 0.
     */
    public static double spinHumVolumeMove = 0.04;
    /**
     * Floored at 0.
     */
    public static double spinCogVolumeMove = 0.1;
    /**
     * Each pitch bound is floored at 0.1 on its own. No setter keeps spinPitchMin below
     * spinPitchMax.
     */
    public static double spinPitchMin = 0.1;
    /**
     * Floored at 0.1.
     */
    public static double spinPitchMax = 1.4;
    /**
     * Floored at 0.
     */
    public static double spinPitchSpeed = 1.4;
    /**
     * The setter floors this at 2.
     */
    public static double spinRange = 16.0;

    /**
     * Stored as entered.
     */
    public static double windupCrouch = 7.0;
    /**
     * Stored unbounded. The default is negative.
     */
    public static double windupPitch = -8.0;
    /**
     * Clamped to 0..1 but not snapped, so fractions such as 0.3 are kept.
     */
    public static double windupTest = 0.0;

    /**
     * Floored at 0.5.
     */
    public static double hookupRange = 5.0f;
    /**
     * The hookup colour setters clamp to 0..255 without rounding, so an entry of 114.4 is stored
     * as 114.4. The dock colours, which go through clampByte, would store 114.
     */
    public static double hookupR = 114.0f;
    /**
     * Clamped to 0..255, with no rounding.
     */
    public static double hookupG = 221.0f;
    /**
     * Clamped to 0..255, with no rounding.
     */
    public static double hookupB = 255.0f;
    /**
     * Clamped to 0..255 like the other hookup channels, not to 0..1.
     */
    public static double hookupA = 200.0f;
    /**
     * Floored at 0.01.
     */
    public static double nimbleBaseSpeed = 0.16;
    /**
     * Floored at 0.
     */
    public static double nimbleSpeedStep = 0.03;
    /**
     * OPTIONS has no entry for this field.
     */
    public static double fuelTankBase    = 20000.0f;
    /**
     * OPTIONS has no entry for this field.
     */
    public static double fuelTankStep    = 10000.0f;
    /**
     * OPTIONS has no entry for this field.
     */
    public static double overdriveSpeed = 0.06;
    /**
     * The setter floors this at 1, so an entry of 0.9 becomes 1.
     */
    public static double boostL2Mult = 1.35;
    /**
     * OPTIONS has no entry for this field, unlike boostL2Mult above it.
     */
    public static double boostL2CdMult = 0.6;
    /**
     * Each unload rate is floored at 1. On the screen the three are labelled L0, L1 and L2.
     */
    public static double unloadRate0 = 16.0;
    /**
     * Floored at 1.
     */
    public static double unloadRate1 = 64.0;
    /**
     * Floored at 1.
     */
    public static double unloadRate2 = 256.0;
    /**
     * Shown as "Tooltip Y" and stored unbounded.
     */
    public static double tooltipYOffset = 16.0;
    /**
     * Floored at 0.5.
     */
    public static double magnetRadiusBase = 4.0;
    /**
     * Floored at 0.
     */
    public static double magnetRadiusStep = 3.0;
    /**
     * The setter floors this at 1.
     */
    public static double rideTurnStill   = 9f;
    /**
     * The setter floors this at 0.1.
     */
    public static double rideSpeed=0.8;
    /**
     * Floored at 1, so an entry of 0.5 becomes 1.
     */
    public static double sprintSpeed=1.4;
    // Overheat
    public static double overheatBuild      = 0.004;
    /**
     * Floored at 0. overheatBuild above is also floored at 0.
     */
    public static double overheatCool       = 0.0025;
    /**
     * Clamped to 0..1.
     */
    public static double overheatReengage   = 0.3;
    /**
     * Stored under option id "overheatCoolantF", which differs from the field name. Floored at 0.
     */
    public static double overheatCoolantFactor = 0.5f;
    // fuel drain
    public static double idleFuelDrain      = 2f;
    /**
     * Floored at 0. idleFuelDrain above follows the same rule.
     */
    public static double walkFuelDrain      = 5f;
    /**
     * Labelled "Sprint fuel drain" and floored at 1.
     */
    public static double sprintFuelMult     = 12f;
    /**
     * Stored as entered.
     */
    public static double rideSeatY       = 2.1;
    /**
     * Stored unbounded.
     */
    public static double rideSeatZ       = -.15;
    /**
     * Floored at 1.
     */
    public static double rideTurnMove    = 7f;
    // leg outline
    public static double legOutlineInset  = 0f;
    /**
     * Floored at 0.
     */
    public static double legOutlineOffset = 0f;
    /**
     * Stored unbounded.
     */
    public static double legOutlineOffX = 0f;
    /**
     * Unbounded.
     */
    public static double legOutlineOffZ = 0f;
    /**
     * Unbounded.
     */
    public static double legOutlineScaleLen = 1f;
    /**
     * Floored at 0.
     */
    public static double legOutlineScaleW   = 1f;
    /**
     * Floored at 0.
     */
    public static double legOutlineInflate = 0f;
    // engine head outline
    public static double engOutlineScaleX = 1f, engOutlineScaleY = 1f, engOutlineScaleZ = 1f;
    /**
     * These offsets are stored unbounded. The three head outline scales above are floored at 0, so
     * a scale of zero is allowed.
     */
    public static double engOutlineX = 0f, engOutlineY = 0f, engOutlineZ = 0f;
    // shaft outline
    public static double shaftOutlineScaleX = 1.3, shaftOutlineScaleY = 1.05, shaftOutlineScaleZ = 1f;
    /**
     * The offsets are unbounded. The shaft outline scales above are floored at 0.
     */
    public static double shaftOutlineX = 0f, shaftOutlineY = 0f, shaftOutlineZ = 0f;
    // cog outline
    public static double cogOutlineScaleX = 1f, cogOutlineScaleY = 1f, cogOutlineScaleZ = 1f;
    /**
     * The offsets are unbounded. The cog outline scales above are floored at 0.
     */
    public static double cogOutlineX = 0f, cogOutlineY = 0f, cogOutlineZ = 0f;
    /**
     * Stored as entered.
     */
    public static double hatchOutlineX     = 0.25f;
    /**
     * Unbounded.
     */
    public static double hatchOutlineY     = 0.25f;
    /**
     * Unbounded.
     */
    public static double hatchOutlineZ     = 0.0f;
    /**
     * Floored at 0. The default already sits at that floor.
     */
    public static double hatchOutlineScaleX = 0f;
    /**
     * Both scales are floored at 0.
     */
    public static double hatchOutlineScaleY = 1f, hatchOutlineScaleZ = 1.1;
    /**
     * Stored as entered.
     */
    public static double hatchOutlineYaw     = 0f;
    /**
     * Unbounded.
     */
    public static double hatchOutlinePitch   = 0f;
    /**
     * Unbounded.
     */
    public static double hatchOutlineRoll    = 0f;
    /**
     * Each channel goes through clampByte, so an entry of 260.2 is stored as 255.
     */
    public static double hatchOutlineR = 255, hatchOutlineG = 255, hatchOutlineB = 255;
    /**
     * Floored at 0.
     */
    public static double hatchOutlineWidth = 0.5;
    /**
     * The setter clamps this to 0..1, so the colour channels use 0..255 while this alpha uses
     * 0..1.
     */
    public static double hatchOutlineAlpha = 0.0;
    /**
     * Snapped to 0 or 1 by its setter.
     */
    public static double hatchOutlineDebug = 0.0;
    /**
     * Shown as "Hatch outline flat" and snapped to 0 or 1.
     */
    public static double outlineSingleFace = 1.0;
    /**
     * The setter rounds before clamping, so an entry of 5.4 becomes 5 and 2.5 rounds up to 3.
     */
    public static double outlineFace = 5.0;   // 0..5

    // screen frames: position, size, thickness, color
    public static double kzFrameX = 96, kzFrameY = 113, kzFrameW = 162, kzFrameH = 18, kzFrameT = 1;
    /**
     * These colours go through clampByte. The setters above round kzFrame X, Y, W and H to whole
     * numbers, and round the thickness and floor it at 0.
     */
    public static double kzFrameR = 118, kzFrameG = 96, kzFrameB = 211;
    /**
     * Rounded to whole numbers. Only the thickness is also floored at 0, so W or H can go
     * negative.
     */
    public static double tankFrameX = 240, tankFrameY = 144, tankFrameW = 18, tankFrameH = 54, tankFrameT = 1;
    /**
     * Rounded and clamped to 0..255 by clampByte.
     */
    public static double tankFrameR = 118, tankFrameG = 96, tankFrameB = 211;
    /**
     * Position and size are rounded. The thickness is rounded and floored at 0.
     */
    public static double invFrameX = 96, invFrameY = 144, invFrameW = 144, invFrameH = 54, invFrameT = 1;
    /**
     * Rounded and clamped by clampByte.
     */
    public static double invFrameR = 118, invFrameG = 96, invFrameB = 211;
    /**
     * Rounded to whole numbers.
     */
    public static double fuelFrameX = 48; public static double fuelFrameY = 155;
    /**
     * W and H are rounded with no floor. The thickness is rounded and floored at 0.
     */
    public static double fuelFrameW = 18; public static double fuelFrameH = 18; public static double fuelFrameT = 1;
    /**
     * Rounded and clamped to 0..255 by clampByte.
     */
    public static double fuelFrameR = 118; public static double fuelFrameG = 96; public static double fuelFrameB = 211;

    // screen layout
    public static double needleStartPx = 0.0;
    /**
     * Stored unbounded. needleStartPx above follows the same rule.
     */
    public static double needleTravelPx = 3.5;
    /**
     * Floored at 0.01.
     */
    public static double displayDeployRate = 0.12;
    /**
     * Stored as entered.
     */
    public static double displayDeployedDeg = -22.5;
    /**
     * Stored unbounded.
     */
    public static double displayFoldDeg = 2.5;
    /**
     * Unbounded.
     */
    public static double displayHingeX = 0.0;
    /**
     * Unbounded.
     */
    public static double displayHingeY = 14.0;
    /**
     * Unbounded.
     */
    public static double displayHingeZ = 4.0;
    /**
     * The setter rounds and then clamps, so 1.6 becomes 2 and 3 becomes 2.
     */
    public static double displayFoldAxis = 0.0;   // 0..2
    /**
     * The setter rounds this to a whole number.
     */
    public static double invOverlayX = 80.0;
    /**
     * Rounded to a whole number.
     */
    public static double invOverlayY = 212.0;
    /**
     * Rounded.
     */
    public static double craftGridX = 275.0;
    /**
     * Rounded.
     */
    public static double craftGridY = 233.0;
    /**
     * Rounded.
     */
    public static double craftResultX = 293.0;
    /**
     * Rounded.
     */
    public static double craftResultY = 304.0;
    /**
     * Rounded.
     */
    public static double scrollbarX = 338.0;
    /**
     * Rounded.
     */
    public static double scrollbarY = 21.0;
    /**
     * Rounded but not floored, so zero or negative heights are kept.
     */
    public static double scrollbarH = 60.0;
    /**
     * Rounded with no floor.
     */
    public static double scrollRowMargin = 0.0;
    /**
     * Rounded. The scroll arrow options are the last entries in OPTIONS.
     */
    public static double scrollArrowX = 278.0;
    /**
     * Rounded.
     */
    public static double scrollArrowTopY = 17.0;
    /**
     * Rounded. Nothing keeps it below or above scrollArrowTopY.
     */
    public static double scrollArrowBottomY = 80.0;
    /**
     * Rounded.
     */
    public static double fluidColX = 240.0;
    /**
     * Rounded.
     */
    public static double fluidColY = 144.0;
    /**
     * Rounded with no floor.
     */
    public static double fluidFillInset = 0.0;
    /**
     * Rounded.
     */
    public static double fluidPadBottom = 7.0;
    /**
     * Rounded.
     */
    public static double fluidPadTop = 7.0;
    /**
     * Snapped to 0 or 1 by its setter.
     */
    public static double dyeOutlineColored = 1.0;
    /**
     * Labelled "Dye outline width" and floored at 0.
     */
    public static double dyeOutlineThick = 0.5;
    /**
     * Clamped to 0..1.
     */
    public static double dyeOutlineAlpha = 0.3;
    /**
     * Floored at 0.
     */
    public static double dyeOutlineInflate = 0.25;

    // floating icons
    public static double interactIconX     = 0.0f;
    /**
     * Stored unbounded. interactIconX above follows the same rule.
     */
    public static double interactIconY     = 12.0f;
    /**
     * Floored at 0.05.
     */
    public static double interactIconScale = 1.0f;
    /**
     * Unbounded. The default is negative.
     */
    public static double foldIconX     = -0.5f;
    /**
     * Unbounded.
     */
    public static double foldIconY     = 16.0f;
    /**
     * Floored at 0.05.
     */
    public static double foldIconScale = 1.0f;
    /**
     * The setter stores the raw value without snapping, so 0.7 stays 0.7. dockIconTest, by
     * contrast, snaps to 0 or 1.
     */
    public static double foldIconTest = 0.0f;
    /**
     * Unbounded.
     */
    public static double hookupIconX       = 0.0f;
    /**
     * Unbounded.
     */
    public static double hookupIconY       = 16.0f;
    /**
     * Floored at 0.05.
     */
    public static double hookupIconScale   = 1.0f;
    /**
     * Floored at 0.
     */
    public static double hookupAnimFps     = 12.0f;
    /**
     * Clamped to 0..1.
     */
    public static double hookupEmptyAlpha  = 0.5f;
    /**
     * Stored raw like foldIconTest, with no snapping to 0 or 1.
     */
    public static double hookupIconTest = 0.0f;
    /**
     * Labelled "Leg tile px" and floored at 0.5.
     */
    public static double midTilePx = 8f;

    // step sounds
    public static double stepSound = 3.0;   // 0..3
    /**
     * Floored at 0. stepSound above is rounded and then clamped by its setter, so an entry of 2.6
     * is stored as 3.
     */
    public static double stepVolume = 0.2;
    /**
     * Floored at 0.1.
     */
    public static double stepPitch = 1.4;
    /**
     * Floored at 0.
     */
    public static double stepPitchVar = 0.06;
    /**
     * Rounded and then floored at 0, so zero is allowed here. The sleep-joint and swim intervals
     * are floored at 1 instead.
     */
    public static double stepMinInterval = 3.0;

    /**
     * Recomputed from femurPx on every call, so it reflects live edits. The default 29 gives 29 /
     * 16 = 1.8125.
     */
    public static double femurLen() {
        return femurPx / 16.0;
    }

    /**
     * Recomputed from tibiaPx on each call. The default 37 gives 37 / 16 = 2.3125.
     */
    public static double tibiaLen() {
        return tibiaPx / 16.0;
    }

    // hip height in blocks, derived from the body offset in px
    public static double hipHeight() {
        // Adds 2 px to the body offset, converts to blocks, negates the result and adds 1.501.
        // With the default bodyYPx of 4, this gives -(6 / 16) + 1.501 = 1.126, and raising bodyYPx
        // lowers the result.
        return -(bodyYPx + 2.0) / 16.0 + 1.501;
    }

    /**
     * Applies the floor at 0 here when the value is read, because the hipX setter stores negatives
     * as entered. The default gives 4.5, and an entry of -2 reads as 0.
     */
    public static double hipXpx() {
        return Math.max(0.0, hipX);
    }

    /**
     * Floors hipZ at 0 when it is read, for the same reason as hipXpx. The default gives 6.
     */
    public static double hipZpx() {
        return Math.max(0.0, hipZ);
    }

    /**
     * Divides the floored hipX by 16. The default 4.5 px gives 0.28125 blocks.
     */
    public static double hipXblk() {
        return hipXpx() / 16.0;
    }

    /**
     * Divides the floored hipZ by 16. The default 6 px gives 0.375 blocks.
     */
    public static double hipZblk() {
        return hipZpx() / 16.0;
    }

    // rounds and clamps to a 0..255 color channel
    private static double clampByte(double v) {
        // Math.round gives a long, and Math.clamp then bounds it and returns an int that widens
        // back to double. So 117.5 becomes 118, -3.2 becomes 0, 255.6 becomes 255, and NaN rounds
        // to 0.
        return Math.clamp(Math.round(v), 0, 255);
    }

    // every knob shown on the tuning screen and stored in the tuning file
    public static final List<TuningOption> OPTIONS = List.of(
            new TuningOption("legPairs", "Leg pairs", () -> legPairs, v -> legPairs = Math.clamp(v, 1, 4), 1),
            new TuningOption("bodyY", "Body offset", () -> bodyYPx, v -> bodyYPx = v, 1),
            new TuningOption("sleepDrop", "Sleep drop", () -> sleepDrop, v -> sleepDrop = Math.max(0, v), 1),
            new TuningOption("hipX", "Hip X", () -> hipX, v -> hipX = v, 0.5),
            new TuningOption("hipZ", "Hip Z", () -> hipZ, v -> hipZ = v, 0.5),
            new TuningOption("femur", "Femur length", () -> femurPx, v -> femurPx = Math.max(14, v), 1),
            new TuningOption("tibia", "Tibia length", () -> tibiaPx, v -> tibiaPx = Math.max(14, v), 1),
            new TuningOption("midWidth", "Mid width", () -> midWidth, v -> midWidth = Math.max(0.1, v), 0.1),
            new TuningOption("engineX", "Engine X", () -> engineX, v -> engineX = v, 0.05),
            new TuningOption("engineY", "Engine Y", () -> engineY, v -> engineY = v, 0.05),
            new TuningOption("engineZ", "Engine Z", () -> engineZ, v -> engineZ = v, 0.05),
            new TuningOption("engineScale", "Engine scale", () -> engineScale, v -> engineScale = Math.max(0.05, v), 0.05),
            new TuningOption("engineYaw", "Engine yaw", () -> engineYaw, v -> engineYaw = v, 15),
            new TuningOption("enginePitch", "Engine pitch", () -> enginePitch, v -> enginePitch = v, 15),
            new TuningOption("augerX", "Auger X", () -> augerX, v -> augerX = v, 0.05),
            new TuningOption("augerY", "Auger Y", () -> augerY, v -> augerY = v, 0.05),
            new TuningOption("augerZ", "Auger Z", () -> augerZ, v -> augerZ = v, 0.05),
            new TuningOption("augerScale", "Auger scale", () -> augerScale, v -> augerScale = Math.max(0.05, v), 0.05),
            new TuningOption("augerYaw", "Auger yaw", () -> augerYaw, v -> augerYaw = v, 15),
            new TuningOption("augerPitch", "Auger pitch", () -> augerPitch, v -> augerPitch = v, 15),
            new TuningOption("hatchX", "Hatch X", () -> hatchX, v -> hatchX = v, 0.05),
            new TuningOption("hatchY", "Hatch Y", () -> hatchY, v -> hatchY = v, 0.05),
            new TuningOption("hatchZ", "Hatch Z", () -> hatchZ, v -> hatchZ = v, 0.05),
            new TuningOption("hatchScale", "Hatch scale", () -> hatchScale, v -> hatchScale = Math.max(0.05, v), 0.05),
            new TuningOption("hatchYaw", "Hatch yaw", () -> hatchYaw, v -> hatchYaw = v, 15),
            new TuningOption("hatchPitch", "Hatch pitch", () -> hatchPitch, v -> hatchPitch = v, 15),
            new TuningOption("rearHatchX", "Rear hatch X", () -> rearHatchX, v -> rearHatchX = v, 0.05),
            new TuningOption("rearHatchY", "Rear hatch Y", () -> rearHatchY, v -> rearHatchY = v, 0.05),
            new TuningOption("rearHatchZ", "Rear hatch Z", () -> rearHatchZ, v -> rearHatchZ = v, 0.05),
            new TuningOption("rearHatchScale", "Rear hatch scale", () -> rearHatchScale, v -> rearHatchScale = Math.max(0.05, v), 0.05),
            new TuningOption("rearHatchYaw", "Rear hatch yaw", () -> rearHatchYaw, v -> rearHatchYaw = v, 15),
            new TuningOption("rearHatchPitch", "Rear hatch pitch", () -> rearHatchPitch, v -> rearHatchPitch = v, 15),
            new TuningOption("augerShaftX", "Auger shaft X", () -> augerShaftX, v -> augerShaftX = v, 0.05),
            new TuningOption("augerShaftY", "Auger shaft Y", () -> augerShaftY, v -> augerShaftY = v, 0.05),
            new TuningOption("augerShaftZ", "Auger shaft Z", () -> augerShaftZ, v -> augerShaftZ = v, 0.05),
            new TuningOption("augerShaftScale", "Auger shaft scale", () -> augerShaftScale, v -> augerShaftScale = Math.max(0.05, v), 0.05),
            new TuningOption("augerShaftYaw", "Auger shaft yaw", () -> augerShaftYaw, v -> augerShaftYaw = v, 15),
            new TuningOption("augerShaftPitch", "Auger shaft pitch", () -> augerShaftPitch, v -> augerShaftPitch = v, 15),
            new TuningOption("augerSpinIdle", "Auger spin idle", () -> augerSpinIdle, v -> augerSpinIdle = v, 0.5),
            new TuningOption("augerSpinWalk", "Auger spin walk", () -> augerSpinWalk, v -> augerSpinWalk = v, 1),
            new TuningOption("hatchSpeed", "Hatch speed", () -> hatchSpeed, v -> hatchSpeed = Math.max(0, v), 0.1),
            new TuningOption("hatchMax", "Hatch open", () -> hatchMax, v -> hatchMax = Math.max(0, v), 0.05),
            new TuningOption("engineGlow", "Engine glow", () -> engineGlow, v -> engineGlow = Math.clamp(v, 0, 1), 0.05),
            new TuningOption("ventX", "Vent X", () -> ventX, v -> ventX = v, 0.05),
            new TuningOption("ventY", "Vent Y", () -> ventY, v -> ventY = v, 0.05),
            new TuningOption("ventZ", "Vent Z", () -> ventZ, v -> ventZ = v, 0.05),
            new TuningOption("ventScale", "Vent scale", () -> ventScale, v -> ventScale = Math.max(0.05, v), 0.05),
            new TuningOption("ventYaw", "Vent yaw", () -> ventYaw, v -> ventYaw = v, 15),
            new TuningOption("ventPitch", "Vent pitch", () -> ventPitch, v -> ventPitch = v, 15),
            new TuningOption("swaySpeed", "Sway speed", () -> swaySpeed, v -> swaySpeed = Math.max(0, v), 0.05),
            new TuningOption("swayYaw", "Sway yaw", () -> swayYaw, v -> swayYaw = Math.max(0, v), 1),
            new TuningOption("swayPitch", "Sway pitch", () -> swayPitch, v -> swayPitch = Math.max(0, v), 1),
            new TuningOption("hurtW", "Hurtbox width", () -> hurtW, v -> hurtW = Math.max(0.1, v), 0.1),
            new TuningOption("hurtH", "Hurtbox height", () -> hurtH, v -> hurtH = Math.max(0.1, v), 0.1),
            new TuningOption("hurtX", "Hurtbox X", () -> hurtX, v -> hurtX = v, 0.05),
            new TuningOption("hurtY", "Hurtbox Y", () -> hurtY, v -> hurtY = v, 0.05),
            new TuningOption("hurtZ", "Hurtbox Z", () -> hurtZ, v -> hurtZ = v, 0.05),
            new TuningOption("hurtSpacing", "Hurtbox spacing", () -> hurtSpacing, v -> hurtSpacing = Math.max(0, v), 0.05),
            new TuningOption("engHitX", "Engine hit X", () -> engHitX, v -> engHitX = v, 0.05),
            new TuningOption("engHitY", "Engine hit Y", () -> engHitY, v -> engHitY = v, 0.05),
            new TuningOption("engHitZ", "Engine hit Z", () -> engHitZ, v -> engHitZ = v, 0.05),
            new TuningOption("engHitSize", "Engine hit size", () -> engHitSize, v -> engHitSize = Math.max(0.1, v), 0.05),
            new TuningOption("restX", "Splay X", () -> restX, v -> restX = v, 0.1),
            new TuningOption("restZ", "Splay Z", () -> restZ, v -> restZ = v, 0.1),
            new TuningOption("stepTrigger", "Step size", () -> stepTrigger, v -> stepTrigger = v, 0.05),
            new TuningOption("stepBias", "Step bias", () -> stepBias, v -> stepBias = Math.clamp(v, 0, 1), 0.05),
            new TuningOption("stepHeight", "Step height", () -> stepHeight, v -> stepHeight = v, 0.05),
            new TuningOption("stepPerTick", "Step speed", () -> stepPerTick, v -> stepPerTick = v, 0.02),
            new TuningOption("strideRefPairs", "Stride ref pairs", () -> strideRefPairs, v -> strideRefPairs = Math.max(1, v), 0.5),
            new TuningOption("swingFrac", "Swing frac", () -> swingFrac, v -> swingFrac = Math.clamp(v, 0.1, 0.5), 0.05),
            new TuningOption("backReach", "Back reach", () -> backReach, v -> backReach = Math.clamp(v, 0.2, 1.5), 0.05),
            new TuningOption("strideRefSpeed", "Stride ref speed", () -> strideRefSpeed, v -> strideRefSpeed = Math.max(0.02, v), 0.02),
            new TuningOption("strideMaxFrac", "Stride max frac", () -> strideMaxFrac, v -> strideMaxFrac = Math.max(1, v), 0.1),
            new TuningOption("turnSpeed", "Turn speed", () -> turnSpeed, v -> turnSpeed = v, 1),
            new TuningOption("followSpeed", "Follow speed", () -> followSpeed, v -> followSpeed = v, 0.1),
            new TuningOption("stopRadius", "Stop radius", () -> stopRadius, v -> stopRadius = v, 0.1),
            new TuningOption("followStartDist", "Follow start dist", () -> followStartDist, v -> followStartDist = Math.max(followStopDist + 0.5, v), 0.5),
            new TuningOption("followStopDist", "Follow stop dist", () -> followStopDist, v -> {
                followStopDist = Math.max(0.5, v);
                followStartDist = Math.max(followStopDist + 0.5, followStartDist);
            }, 0.5),
            new TuningOption("rideSeatY", "Ride seat Y", () -> rideSeatY, v -> rideSeatY = v, 0.05),
            new TuningOption("rideSpeed", "Ride speed", () -> rideSpeed, v -> rideSpeed = Math.max(0.1, v), 0.1),
            new TuningOption("sprintSpeed", "Sprint speed", () -> sprintSpeed, v -> sprintSpeed = Math.max(1, v), 0.1),
            new TuningOption("foldSeconds", "Fold seconds", () -> foldSeconds, v -> foldSeconds = Math.max(0.2, v), 0.5),
            new TuningOption("redeployCooldown", "Redeploy cooldown", () -> redeployCooldown, v -> redeployCooldown = Math.max(0, v), 0.5),
            new TuningOption("wakeSpeed", "Wake speed", () -> wakeSpeed, v -> wakeSpeed = Math.max(1, v), 0.5),
            new TuningOption("swimTuck", "Swim tuck", () -> swimTuck, v -> swimTuck = Math.clamp(v, 0, 1), 0.1),
            new TuningOption("swimBack", "Swim back", () -> swimBack, v -> swimBack = v, 0.25),
            new TuningOption("swimDown", "Swim down", () -> swimDown, v -> swimDown = v, 0.1),
            new TuningOption("swimSplay", "Swim splay", () -> swimSplay, v -> swimSplay = Math.max(0, v), 0.1),
            new TuningOption("swimFemurLen", "Swim femur len", () -> swimFemurLen, v -> swimFemurLen = Math.clamp(v, 0.05, 1), 0.05),
            new TuningOption("swimTibiaLen", "Swim tibia len", () -> swimTibiaLen, v -> swimTibiaLen = Math.clamp(v, 0.05, 1), 0.05),
            new TuningOption("swimRetractRate", "Swim retract rate", () -> swimRetractRate, v -> swimRetractRate = Math.max(0.01, v), 0.02),
            new TuningOption("waterDepth", "Water depth", () -> waterDepth, v -> waterDepth = Math.max(0.03, v), 0.02),
            new TuningOption("idleSpeed", "Idle speed", () -> idleSpeed, v -> idleSpeed = Math.max(0, v), 0.01),
            new TuningOption("idlePitch", "Idle pitch", () -> idlePitch, v -> idlePitch = Math.max(0, v), 0.5),
            new TuningOption("idleYaw", "Idle yaw", () -> idleYaw, v -> idleYaw = Math.max(0, v), 0.5),
            new TuningOption("shakeInterval", "Shake interval", () -> shakeInterval, v -> shakeInterval = Math.max(20, v), 20),
            new TuningOption("shakeAmount", "Shake amount", () -> shakeAmount, v -> shakeAmount = Math.max(0, v), 1),
            new TuningOption("shakeDuration", "Shake duration", () -> shakeDuration, v -> shakeDuration = Math.max(2, v), 1),
            new TuningOption("boostUp", "Boost up", () -> boostUp, v -> boostUp = Math.max(0, v), 0.05),
            new TuningOption("boostForward", "Boost forward", () -> boostForward, v -> boostForward = Math.max(0, v), 0.05),
            new TuningOption("boostCooldownSecs", "Boost cooldown", () -> boostCooldownSecs, v -> boostCooldownSecs = Math.max(0, v), 0.5),
            new TuningOption("jumpLegLen", "Jump leg len", () -> jumpLegLen, v -> jumpLegLen = Math.clamp(v, 0.05, 1), 0.05),
            new TuningOption("jumpPoseTest", "Jump pose test", () -> jumpPoseTest, v -> jumpPoseTest = v > .5f ? 1 : 0, 1),
            new TuningOption("swimSpread", "Swim spread", () -> swimSpread, v -> swimSpread = v, 0.05),
            new TuningOption("windupCrouch", "Windup crouch", () -> windupCrouch, v -> windupCrouch = v, 0.5),
            new TuningOption("windupPitch", "Windup pitch", () -> windupPitch, v -> windupPitch = v, 1),
            new TuningOption("windupTest", "Windup test", () -> windupTest, v -> windupTest = Math.clamp(v, 0, 1), 0.1),
            new TuningOption("hookupRange", "Hookup range", () -> hookupRange, v -> hookupRange = Math.max(0.5, v), 0.5),
            new TuningOption("hookupR", "Hookup R", () -> hookupR, v -> hookupR = Math.clamp(v, 0, 255), 5),
            new TuningOption("hookupG", "Hookup G", () -> hookupG, v -> hookupG = Math.clamp(v, 0, 255), 5),
            new TuningOption("hookupB", "Hookup B", () -> hookupB, v -> hookupB = Math.clamp(v, 0, 255), 5),
            new TuningOption("hookupA", "Hookup A", () -> hookupA, v -> hookupA = Math.clamp(v, 0, 255), 5),
            new TuningOption("foldIconX", "Fold icon X", () -> foldIconX, v -> foldIconX = v, 0.25),
            new TuningOption("foldIconY", "Fold icon Y", () -> foldIconY, v -> foldIconY = v, 0.25),
            new TuningOption("foldIconScale", "Fold icon scale", () -> foldIconScale, v -> foldIconScale = Math.max(0.05, v), 0.25),
            new TuningOption("foldIconTest", "Fold icon test", () -> foldIconTest, v -> foldIconTest = v, 1),
            new TuningOption("hookupIconX", "Hookup icon X", () -> hookupIconX, v -> hookupIconX = v, 0.25),
            new TuningOption("hookupIconY", "Hookup icon Y", () -> hookupIconY, v -> hookupIconY = v, 0.25),
            new TuningOption("hookupIconScale", "Hookup icon scale", () -> hookupIconScale, v -> hookupIconScale = Math.max(0.05, v), 0.25),
            new TuningOption("hookupAnimFps", "Hookup anim fps", () -> hookupAnimFps, v -> hookupAnimFps = Math.max(0, v), 1),
            new TuningOption("hookupEmptyAlpha", "Hookup empty alpha", () -> hookupEmptyAlpha, v -> hookupEmptyAlpha = Math.clamp(v, 0, 1), 0.1),
            new TuningOption("hookupIconTest", "Hookup icon test", () -> hookupIconTest, v -> hookupIconTest = v, 1),
            new TuningOption("swimBodyTilt", "Swim body tilt", () -> swimBodyTilt, v -> swimBodyTilt = v, 1),
            new TuningOption("swimBodyTiltSprint", "Swim tilt sprint", () -> swimBodyTiltSprint, v -> swimBodyTiltSprint = v, 1),
            new TuningOption("sprintSwayMult", "Sprint sway mult", () -> sprintSwayMult, v -> sprintSwayMult = Math.max(0, v), 0.05),
            new TuningOption("foldRetractStart", "Fold retract start", () -> foldRetractStart, v -> foldRetractStart = Math.clamp(v, 0, 0.95), 0.05),
            new TuningOption("foldExtendSpeed", "Fold extend speed", () -> foldExtendSpeed, v -> foldExtendSpeed = Math.clamp(v, 0.01, 1), 0.02),
            new TuningOption("nimbleBaseSpeed", "Nimble base spd", () -> nimbleBaseSpeed, v -> nimbleBaseSpeed = Math.max(0.01, v), 0.01),
            new TuningOption("nimbleSpeedStep", "Nimble spd step", () -> nimbleSpeedStep, v -> nimbleSpeedStep = Math.max(0, v), 0.01),
            new TuningOption("boostL2Mult", "Boost L2 mult", () -> boostL2Mult, v -> boostL2Mult = Math.max(1, v), 0.05),
            new TuningOption("unloadRate0", "Unload rate L0", () -> unloadRate0, v -> unloadRate0 = Math.max(1, v), 16),
            new TuningOption("unloadRate1", "Unload rate L1", () -> unloadRate1, v -> unloadRate1 = Math.max(1, v), 16),
            new TuningOption("unloadRate2", "Unload rate L2", () -> unloadRate2, v -> unloadRate2 = Math.max(1, v), 16),
            new TuningOption("tooltipYOffset", "Tooltip Y", () -> tooltipYOffset, v -> tooltipYOffset = v, 1),
            new TuningOption("magnetRadiusBase", "Magnet radius", () -> magnetRadiusBase, v -> magnetRadiusBase = Math.max(0.5, v), 0.5),
            new TuningOption("magnetRadiusStep", "Magnet r step", () -> magnetRadiusStep, v -> magnetRadiusStep = Math.max(0, v), 0.5),
            new TuningOption("interactIconX", "Interact icon X", () -> interactIconX, v -> interactIconX = v, 0.5),
            new TuningOption("interactIconY", "Interact icon Y", () -> interactIconY, v -> interactIconY = v, 0.5),
            new TuningOption("interactIconScale", "Interact icon sc", () -> interactIconScale, v -> interactIconScale = Math.max(0.05, v), 0.05),
            new TuningOption("shaftHitX", "Shaft hit X", () -> shaftHitX, v -> shaftHitX = v, 0.05),
            new TuningOption("shaftHitY", "Shaft hit Y", () -> shaftHitY, v -> shaftHitY = v, 0.05),
            new TuningOption("shaftHitZ", "Shaft hit Z", () -> shaftHitZ, v -> shaftHitZ = v, 0.05),
            new TuningOption("shaftHitSize", "Shaft hit size", () -> shaftHitSize, v -> shaftHitSize = Math.max(0.1, v), 0.05),
            new TuningOption("cogHitX", "Cog hit X", () -> cogHitX, v -> cogHitX = v, 0.05),
            new TuningOption("cogHitY", "Cog hit Y", () -> cogHitY, v -> cogHitY = v, 0.05),
            new TuningOption("cogHitZ", "Cog hit Z", () -> cogHitZ, v -> cogHitZ = v, 0.05),
            new TuningOption("cogHitW", "Cog hit W", () -> cogHitW, v -> cogHitW = Math.max(0.1, v), 0.05),
            new TuningOption("cogHitH", "Cog hit H", () -> cogHitH, v -> cogHitH = Math.max(0.1, v), 0.05),
            new TuningOption("cogHitD", "Cog hit D", () -> cogHitD, v -> cogHitD = Math.max(0.1, v), 0.05),
            new TuningOption("hatchHitY", "Hatch hit Y", () -> hatchHitY, v -> hatchHitY = v, 0.05),
            new TuningOption("hatchHitW", "Hatch hit W", () -> hatchHitW, v -> hatchHitW = Math.max(0.1, v), 0.05),
            new TuningOption("hatchHitH", "Hatch hit H", () -> hatchHitH, v -> hatchHitH = Math.max(0.1, v), 0.05),
            new TuningOption("hatchHitD", "Hatch hit D", () -> hatchHitD, v -> hatchHitD = Math.max(0.1, v), 0.05),
            new TuningOption("hatchHitOffX", "Hatch hit off X", () -> hatchHitOffX, v -> hatchHitOffX = v, 0.05),
            new TuningOption("hatchHitOffZ", "Hatch hit off Z", () -> hatchHitOffZ, v -> hatchHitOffZ = v, 0.05),
            new TuningOption("hatchHitYaw", "Hatch hit yaw", () -> hatchHitYaw, v -> hatchHitYaw = v, 5),
            new TuningOption("hatchHitPitch", "Hatch hit pitch", () -> hatchHitPitch, v -> hatchHitPitch = v, 5),
            new TuningOption("hatchHitRoll", "Hatch hit roll", () -> hatchHitRoll, v -> hatchHitRoll = v, 5),
            new TuningOption("spinHumVolume", "Spin hum vol", () -> spinHumVolume, v -> spinHumVolume = Math.max(0, v), 0.02),
            new TuningOption("spinCogVolume", "Spin cog vol", () -> spinCogVolume, v -> spinCogVolume = Math.max(0, v), 0.02),
            new TuningOption("spinPitchMin", "Spin pitch min", () -> spinPitchMin, v -> spinPitchMin = Math.max(0.1, v), 0.02),
            new TuningOption("spinPitchMax", "Spin pitch max", () -> spinPitchMax, v -> spinPitchMax = Math.max(0.1, v), 0.02),
            new TuningOption("spinPitchSpeed", "Spin pitch spd", () -> spinPitchSpeed, v -> spinPitchSpeed = Math.max(0, v), 0.1),
            new TuningOption("spinHumVolumeMove", "Spin hum vol mv", () -> spinHumVolumeMove, v -> spinHumVolumeMove = Math.max(0, v), 0.02),
            new TuningOption("spinCogVolumeMove", "Spin cog vol mv", () -> spinCogVolumeMove, v -> spinCogVolumeMove = Math.max(0, v), 0.02),
            new TuningOption("spinRange", "Spin range", () -> spinRange, v -> spinRange = Math.max(2, v), 1),
            new TuningOption("boostSound", "Boost sound", () -> boostSound, v -> boostSound = Math.clamp(Math.round(v), 0, 3), 1),
            new TuningOption("landSquash", "Land squash", () -> landSquash, v -> landSquash = Math.clamp(v, 0, 1), 0.05),
            new TuningOption("landSquashRate", "Land squash rate", () -> landSquashRate, v -> landSquashRate = Math.max(0.01, v), 0.02),
            new TuningOption("landSound", "Land sound", () -> landSound, v -> landSound = Math.clamp(Math.round(v), 0, 1), 1),
            new TuningOption("landVolume", "Land vol", () -> landVolume, v -> landVolume = Math.max(0, v), 0.05),
            new TuningOption("landPitch", "Land pitch", () -> landPitch, v -> landPitch = Math.max(0.1, v), 0.05),
            new TuningOption("midTilePx", "Leg tile px", () -> midTilePx, v -> midTilePx = Math.max(0.5, v), 0.5),
            new TuningOption("stepSound", "Step sound", () -> stepSound, v -> stepSound = Math.clamp(Math.round(v), 0, 3), 1),
            new TuningOption("stepVolume", "Step vol", () -> stepVolume, v -> stepVolume = Math.max(0, v), 0.05),
            new TuningOption("stepPitch", "Step pitch", () -> stepPitch, v -> stepPitch = Math.max(0.1, v), 0.05),
            new TuningOption("stepPitchVar", "Step pitch var", () -> stepPitchVar, v -> stepPitchVar = Math.max(0, v), 0.02),
            new TuningOption("stepMinInterval", "Step min ticks", () -> stepMinInterval, v -> stepMinInterval = Math.max(0, Math.round(v)), 1),
            new TuningOption("landMinFall", "Land min fall", () -> landMinFall, v -> landMinFall = Math.max(0, v), 0.1),
            new TuningOption("sleepJointVolume", "Sleep joint vol", () -> sleepJointVolume, v -> sleepJointVolume = Math.max(0, v), 0.05),
            new TuningOption("sleepJointPitch", "Sleep joint pitch", () -> sleepJointPitch, v -> sleepJointPitch = Math.max(0.1, v), 0.05),
            new TuningOption("sleepJointPitchVar", "Sleep joint pitch var", () -> sleepJointPitchVar, v -> sleepJointPitchVar = Math.max(0, v), 0.02),
            new TuningOption("sleepJointInterval", "Sleep joint ticks", () -> sleepJointInterval, v -> sleepJointInterval = Math.max(1, Math.round(v)), 1),
            new TuningOption("swimStrokeSound", "Swim sound", () -> swimStrokeSound, v -> swimStrokeSound = Math.clamp(Math.round(v), 0, 2), 1),
            new TuningOption("swimStrokeVolume", "Swim vol", () -> swimStrokeVolume, v -> swimStrokeVolume = Math.max(0, v), 0.05),
            new TuningOption("swimStrokePitch", "Swim pitch", () -> swimStrokePitch, v -> swimStrokePitch = Math.max(0.1, v), 0.05),
            new TuningOption("swimStrokePitchVar", "Swim pitch var", () -> swimStrokePitchVar, v -> swimStrokePitchVar = Math.max(0, v), 0.02),
            new TuningOption("swimStrokeInterval", "Swim ticks", () -> swimStrokeInterval, v -> swimStrokeInterval = Math.max(1, Math.round(v)), 1),
            new TuningOption("swimStrokeMinSpeed", "Swim min speed", () -> swimStrokeMinSpeed, v -> swimStrokeMinSpeed = Math.max(0, v), 0.01),
            new TuningOption("hatchDepositVolume", "Hatch vol", () -> hatchDepositVolume, v -> hatchDepositVolume = Math.max(0, v), 0.05),
            new TuningOption("hatchDepositPitch", "Hatch pitch", () -> hatchDepositPitch, v -> hatchDepositPitch = Math.max(0.1, v), 0.05),
            new TuningOption("hatchOpenTicks", "Hatch open ticks", () -> hatchOpenTicks, v -> hatchOpenTicks = Math.max(1, Math.round(v)), 1),
            new TuningOption("needleStartPx", "Needle start px", () -> needleStartPx, v -> needleStartPx = v, 0.1),
            new TuningOption("needleTravelPx", "Needle travel px", () -> needleTravelPx, v -> needleTravelPx = v, 0.1),
            new TuningOption("displayDeployRate", "Display deploy rate", () -> displayDeployRate, v -> displayDeployRate = Math.max(0.01, v), 0.02),
            new TuningOption("displayDeployedDeg", "Display deployed deg", () -> displayDeployedDeg, v -> displayDeployedDeg = v, 2.5),
            new TuningOption("displayFoldDeg", "Display folded deg", () -> displayFoldDeg, v -> displayFoldDeg = v, 2.5),
            new TuningOption("displayHingeX", "Display hinge X", () -> displayHingeX, v -> displayHingeX = v, 0.1),
            new TuningOption("displayHingeY", "Display hinge Y", () -> displayHingeY, v -> displayHingeY = v, 0.1),
            new TuningOption("displayHingeZ", "Display hinge Z", () -> displayHingeZ, v -> displayHingeZ = v, 0.1),
            new TuningOption("displayFoldAxis", "Display fold axis", () -> displayFoldAxis, v -> displayFoldAxis = Math.clamp(Math.round(v), 0, 2), 1),
            new TuningOption("invOverlayX", "Inv overlay X", () -> invOverlayX, v -> invOverlayX = Math.round(v), 1),
            new TuningOption("invOverlayY", "Inv overlay Y", () -> invOverlayY, v -> invOverlayY = Math.round(v), 1),
            new TuningOption("craftGridX", "Craft grid X", () -> craftGridX, v -> craftGridX = Math.round(v), 1),
            new TuningOption("craftGridY", "Craft grid Y", () -> craftGridY, v -> craftGridY = Math.round(v), 1),
            new TuningOption("craftResultX", "Craft result X", () -> craftResultX, v -> craftResultX = Math.round(v), 1),
            new TuningOption("craftResultY", "Craft result Y", () -> craftResultY, v -> craftResultY = Math.round(v), 1),
            new TuningOption("scrollbarX", "Scrollbar X", () -> scrollbarX, v -> scrollbarX = Math.round(v), 1),
            new TuningOption("scrollbarY", "Scrollbar Y", () -> scrollbarY, v -> scrollbarY = Math.round(v), 1),
            new TuningOption("scrollbarH", "Scrollbar H", () -> scrollbarH, v -> scrollbarH = Math.round(v), 1),
            new TuningOption("scrollRowMargin", "Scroll row margin", () -> scrollRowMargin, v -> scrollRowMargin = Math.round(v), 1),
            new TuningOption("fluidColX", "Fluid col X", () -> fluidColX, v -> fluidColX = Math.round(v), 1),
            new TuningOption("fluidColY", "Fluid col Y", () -> fluidColY, v -> fluidColY = Math.round(v), 1),
            new TuningOption("fluidFillInset", "Fluid fill inset", () -> fluidFillInset, v -> fluidFillInset = Math.round(v), 1),
            new TuningOption("fluidPadBottom", "Fluid pad bottom", () -> fluidPadBottom, v -> fluidPadBottom = Math.round(v), 1),
            new TuningOption("fluidPadTop", "Fluid pad top", () -> fluidPadTop, v -> fluidPadTop = Math.round(v), 1),
            new TuningOption("dyeOutlineColored", "Dye outline color", () -> dyeOutlineColored, v -> dyeOutlineColored = v > .5f ? 1 : 0, 1),
            new TuningOption("dyeOutlineThick", "Dye outline width", () -> dyeOutlineThick, v -> dyeOutlineThick = Math.max(0, v), 0.25),
            new TuningOption("dyeOutlineAlpha", "Dye outline alpha", () -> dyeOutlineAlpha, v -> dyeOutlineAlpha = Math.clamp(v, 0, 1), 0.1),
            new TuningOption("dyeOutlineInflate", "Dye outline inflate", () -> dyeOutlineInflate, v -> dyeOutlineInflate = Math.max(0, v), 0.25),
            new TuningOption("kzFrameX", "KZ frame X", () -> kzFrameX, v -> kzFrameX = Math.round(v), 1),
            new TuningOption("kzFrameY", "KZ frame Y", () -> kzFrameY, v -> kzFrameY = Math.round(v), 1),
            new TuningOption("kzFrameW", "KZ frame W", () -> kzFrameW, v -> kzFrameW = Math.round(v), 1),
            new TuningOption("kzFrameH", "KZ frame H", () -> kzFrameH, v -> kzFrameH = Math.round(v), 1),
            new TuningOption("kzFrameT", "KZ frame thick", () -> kzFrameT, v -> kzFrameT = Math.max(0, Math.round(v)), 1),
            new TuningOption("kzFrameR", "KZ frame R", () -> kzFrameR, v -> kzFrameR = clampByte(v), 1),
            new TuningOption("kzFrameG", "KZ frame G", () -> kzFrameG, v -> kzFrameG = clampByte(v), 1),
            new TuningOption("kzFrameB", "KZ frame B", () -> kzFrameB, v -> kzFrameB = clampByte(v), 1),
            new TuningOption("tankFrameX", "Tank frame X", () -> tankFrameX, v -> tankFrameX = Math.round(v), 1),
            new TuningOption("tankFrameY", "Tank frame Y", () -> tankFrameY, v -> tankFrameY = Math.round(v), 1),
            new TuningOption("tankFrameW", "Tank frame W", () -> tankFrameW, v -> tankFrameW = Math.round(v), 1),
            new TuningOption("tankFrameH", "Tank frame H", () -> tankFrameH, v -> tankFrameH = Math.round(v), 1),
            new TuningOption("tankFrameT", "Tank frame thick", () -> tankFrameT, v -> tankFrameT = Math.max(0, Math.round(v)), 1),
            new TuningOption("tankFrameR", "Tank frame R", () -> tankFrameR, v -> tankFrameR = clampByte(v), 1),
            new TuningOption("tankFrameG", "Tank frame G", () -> tankFrameG, v -> tankFrameG = clampByte(v), 1),
            new TuningOption("tankFrameB", "Tank frame B", () -> tankFrameB, v -> tankFrameB = clampByte(v), 1),
            new TuningOption("invFrameX", "Inv frame X", () -> invFrameX, v -> invFrameX = Math.round(v), 1),
            new TuningOption("invFrameY", "Inv frame Y", () -> invFrameY, v -> invFrameY = Math.round(v), 1),
            new TuningOption("invFrameW", "Inv frame W", () -> invFrameW, v -> invFrameW = Math.round(v), 1),
            new TuningOption("invFrameH", "Inv frame H", () -> invFrameH, v -> invFrameH = Math.round(v), 1),
            new TuningOption("invFrameT", "Inv frame thick", () -> invFrameT, v -> invFrameT = Math.max(0, Math.round(v)), 1),
            new TuningOption("invFrameR", "Inv frame R", () -> invFrameR, v -> invFrameR = clampByte(v), 1),
            new TuningOption("invFrameG", "Inv frame G", () -> invFrameG, v -> invFrameG = clampByte(v), 1),
            new TuningOption("invFrameB", "Inv frame B", () -> invFrameB, v -> invFrameB = clampByte(v), 1),
            new TuningOption("engOutlineScaleX", "Head outline scale X", () -> engOutlineScaleX, v -> engOutlineScaleX = Math.max(0, v), 0.05),
            new TuningOption("engOutlineScaleY", "Head outline scale Y", () -> engOutlineScaleY, v -> engOutlineScaleY = Math.max(0, v), 0.05),
            new TuningOption("engOutlineScaleZ", "Head outline scale Z", () -> engOutlineScaleZ, v -> engOutlineScaleZ = Math.max(0, v), 0.05),
            new TuningOption("engOutlineX", "Head outline X", () -> engOutlineX, v -> engOutlineX = v, 0.25),
            new TuningOption("engOutlineY", "Head outline Y", () -> engOutlineY, v -> engOutlineY = v, 0.25),
            new TuningOption("engOutlineZ", "Head outline Z", () -> engOutlineZ, v -> engOutlineZ = v, 0.25),
            new TuningOption("shaftOutlineScaleX", "Shaft outline scale X", () -> shaftOutlineScaleX, v -> shaftOutlineScaleX = Math.max(0, v), 0.05),
            new TuningOption("shaftOutlineScaleY", "Shaft outline scale Y", () -> shaftOutlineScaleY, v -> shaftOutlineScaleY = Math.max(0, v), 0.05),
            new TuningOption("shaftOutlineScaleZ", "Shaft outline scale Z", () -> shaftOutlineScaleZ, v -> shaftOutlineScaleZ = Math.max(0, v), 0.05),
            new TuningOption("shaftOutlineX", "Shaft outline X", () -> shaftOutlineX, v -> shaftOutlineX = v, 0.25),
            new TuningOption("shaftOutlineY", "Shaft outline Y", () -> shaftOutlineY, v -> shaftOutlineY = v, 0.25),
            new TuningOption("shaftOutlineZ", "Shaft outline Z", () -> shaftOutlineZ, v -> shaftOutlineZ = v, 0.25),
            new TuningOption("cogOutlineScaleX", "Cog outline scale X", () -> cogOutlineScaleX, v -> cogOutlineScaleX = Math.max(0, v), 0.05),
            new TuningOption("cogOutlineScaleY", "Cog outline scale Y", () -> cogOutlineScaleY, v -> cogOutlineScaleY = Math.max(0, v), 0.05),
            new TuningOption("cogOutlineScaleZ", "Cog outline scale Z", () -> cogOutlineScaleZ, v -> cogOutlineScaleZ = Math.max(0, v), 0.05),
            new TuningOption("cogOutlineX", "Cog outline X", () -> cogOutlineX, v -> cogOutlineX = v, 0.25),
            new TuningOption("cogOutlineY", "Cog outline Y", () -> cogOutlineY, v -> cogOutlineY = v, 0.25),
            new TuningOption("cogOutlineZ", "Cog outline Z", () -> cogOutlineZ, v -> cogOutlineZ = v, 0.25),
            new TuningOption("hatchOutlineX", "Hatch outline X", () -> hatchOutlineX, v -> hatchOutlineX = v, 0.25),
            new TuningOption("hatchOutlineY", "Hatch outline Y", () -> hatchOutlineY, v -> hatchOutlineY = v, 0.25),
            new TuningOption("hatchOutlineZ", "Hatch outline Z", () -> hatchOutlineZ, v -> hatchOutlineZ = v, 0.25),
            new TuningOption("hatchOutlineScaleX", "Hatch outline scale X", () -> hatchOutlineScaleX, v -> hatchOutlineScaleX = Math.max(0, v), 0.05),
            new TuningOption("hatchOutlineScaleY", "Hatch outline scale Y", () -> hatchOutlineScaleY, v -> hatchOutlineScaleY = Math.max(0, v), 0.05),
            new TuningOption("hatchOutlineScaleZ", "Hatch outline scale Z", () -> hatchOutlineScaleZ, v -> hatchOutlineScaleZ = Math.max(0, v), 0.05),
            new TuningOption("hatchOutlineYaw", "Hatch outline yaw", () -> hatchOutlineYaw, v -> hatchOutlineYaw = v, 1),
            new TuningOption("hatchOutlinePitch", "Hatch outline pitch", () -> hatchOutlinePitch, v -> hatchOutlinePitch = v, 1),
            new TuningOption("hatchOutlineRoll", "Hatch outline roll", () -> hatchOutlineRoll, v -> hatchOutlineRoll = v, 1),
            new TuningOption("hatchOutlineR", "Hatch outline R", () -> hatchOutlineR, v -> hatchOutlineR = clampByte(v), 1),
            new TuningOption("hatchOutlineG", "Hatch outline G", () -> hatchOutlineG, v -> hatchOutlineG = clampByte(v), 1),
            new TuningOption("hatchOutlineB", "Hatch outline B", () -> hatchOutlineB, v -> hatchOutlineB = clampByte(v), 1),
            new TuningOption("hatchOutlineWidth", "Hatch outline width", () -> hatchOutlineWidth, v -> hatchOutlineWidth = Math.max(0, v), 0.25),
            new TuningOption("hatchOutlineAlpha", "Hatch outline alpha", () -> hatchOutlineAlpha, v -> hatchOutlineAlpha = Math.clamp(v, 0, 1), 0.1),
            new TuningOption("outlineSingleFace", "Hatch outline flat", () -> outlineSingleFace, v -> outlineSingleFace = v > .5f ? 1 : 0, 1),
            new TuningOption("outlineFace", "Hatch outline face", () -> outlineFace, v -> outlineFace = Math.clamp(Math.round(v), 0, 5), 1),
            new TuningOption("rideSeatZ", "Ride seat Z", () -> rideSeatZ, v -> rideSeatZ = v, 0.05),
            new TuningOption("overheatBuild", "Overheat build", () -> overheatBuild, v -> overheatBuild = Math.max(0, v), 0.001),
            new TuningOption("overheatCool", "Overheat cool", () -> overheatCool, v -> overheatCool = Math.max(0, v), 0.001),
            new TuningOption("overheatReengage", "Overheat reengage", () -> overheatReengage, v -> overheatReengage = Math.clamp(v, 0, 1), 0.05),
            new TuningOption("overheatCoolantF", "Overheat coolant f", () -> overheatCoolantFactor, v -> overheatCoolantFactor = Math.max(0, v), 0.05),
            new TuningOption("idleFuelDrain", "Idle fuel drain", () -> idleFuelDrain, v -> idleFuelDrain = Math.max(0, v), 1),
            new TuningOption("walkFuelDrain", "Walk fuel drain", () -> walkFuelDrain, v -> walkFuelDrain = Math.max(0, v), 1),
            new TuningOption("sprintFuelMult", "Sprint fuel drain", () -> sprintFuelMult, v -> sprintFuelMult = Math.max(1, v), 1),
            new TuningOption("boostFuelCost", "Boost fuel cost", () -> boostFuelCost, v -> boostFuelCost = Math.max(0, v), 5),
            new TuningOption("fuelFrameX", "Fuel frame X", () -> fuelFrameX, v -> fuelFrameX = Math.round(v), 1),
            new TuningOption("fuelFrameY", "Fuel frame Y", () -> fuelFrameY, v -> fuelFrameY = Math.round(v), 1),
            new TuningOption("fuelFrameW", "Fuel frame W", () -> fuelFrameW, v -> fuelFrameW = Math.round(v), 1),
            new TuningOption("fuelFrameH", "Fuel frame H", () -> fuelFrameH, v -> fuelFrameH = Math.round(v), 1),
            new TuningOption("fuelFrameT", "Fuel frame thick", () -> fuelFrameT, v -> fuelFrameT = Math.max(0, Math.round(v)), 1),
            new TuningOption("fuelFrameR", "Fuel frame R", () -> fuelFrameR, v -> fuelFrameR = clampByte(v), 1),
            new TuningOption("fuelFrameG", "Fuel frame G", () -> fuelFrameG, v -> fuelFrameG = clampByte(v), 1),
            new TuningOption("fuelFrameB", "Fuel frame B", () -> fuelFrameB, v -> fuelFrameB = clampByte(v), 1),
            new TuningOption("followRamp", "Follow ramp", () -> followRamp, v -> followRamp = Math.max(0.1, v), 0.5),
            new TuningOption("followMinSpeed", "Follow min speed", () -> followMinSpeed, v -> followMinSpeed = Math.max(0.1, v), 0.05),
            new TuningOption("rideTurnStill", "Ride turn still", () -> rideTurnStill, v -> rideTurnStill = Math.max(1, v), 1),
            new TuningOption("rideTurnMove", "Ride turn move", () -> rideTurnMove, v -> rideTurnMove = Math.max(1, v), 1),
            new TuningOption("legOutlineInset", "Leg outline inset", () -> legOutlineInset, v -> legOutlineInset = Math.max(0, v), 0.25),
            new TuningOption("legOutlineOffset", "Leg outline offset", () -> legOutlineOffset, v -> legOutlineOffset = v, 0.25),
            new TuningOption("legOutlineOffX", "Leg outline off X", () -> legOutlineOffX, v -> legOutlineOffX = v, 0.25),
            new TuningOption("legOutlineOffZ", "Leg outline off Z", () -> legOutlineOffZ, v -> legOutlineOffZ = v, 0.25),
            new TuningOption("legOutlineScaleLen", "Leg outline scale len", () -> legOutlineScaleLen, v -> legOutlineScaleLen = Math.max(0, v), 0.05),
            new TuningOption("legOutlineScaleW", "Leg outline scale W", () -> legOutlineScaleW, v -> legOutlineScaleW = Math.max(0, v), 0.05),
            new TuningOption("legOutlineInflate", "Leg outline inflate", () -> legOutlineInflate, v -> legOutlineInflate = Math.max(0, v), 0.25),
            new TuningOption("dockRange", "Dock range", () -> dockRange, v -> dockRange = Math.max(1, v), 0.5),
            new TuningOption("dockHopUp", "Dock hop up", () -> dockHopUp, v -> dockHopUp = v, 0.05),
            new TuningOption("dockApproachStrength", "Dock pull", () -> dockApproachStrength, v -> dockApproachStrength = Math.max(0.01, v), 0.05),
            new TuningOption("dockApproachSpeed", "Dock pull cap", () -> dockApproachSpeed, v -> dockApproachSpeed = Math.max(0.05, v), 0.05),
            new TuningOption("dockSnapDist", "Dock snap dist", () -> dockSnapDist, v -> dockSnapDist = Math.max(0.01, v), 0.05),
            new TuningOption("dockFaceOffset", "Dock face offset", () -> dockFaceOffset, v -> dockFaceOffset = v, 0.05),
            new TuningOption("dockSideOffset", "Dock side offset", () -> dockSideOffset, v -> dockSideOffset = v, 0.05),
            new TuningOption("dockHoldY", "Dock hold Y", () -> dockHoldY, v -> dockHoldY = v, 0.05),
            new TuningOption("dockDismountUp", "Dock dismount up", () -> dockDismountUp, v -> dockDismountUp = v, 0.05),
            new TuningOption("dockTilt", "Dock tilt", () -> dockTilt, v -> dockTilt = v, 5),
            new TuningOption("dockPivotY", "Dock pivot Y", () -> dockPivotY, v -> dockPivotY = v, 0.05),
            new TuningOption("dockPoseRate", "Dock pose rate", () -> dockPoseRate, v -> dockPoseRate = Math.max(0.01, v), 0.01),
            new TuningOption("dockYawOffset", "Dock yaw offset", () -> dockYawOffset, v -> dockYawOffset = v, 15),
            new TuningOption("dockR", "Dock outline R", () -> dockR, v -> dockR = clampByte(v), 1),
            new TuningOption("dockG", "Dock outline G", () -> dockG, v -> dockG = clampByte(v), 1),
            new TuningOption("dockB", "Dock outline B", () -> dockB, v -> dockB = clampByte(v), 1),
            new TuningOption("dockA", "Dock outline A", () -> dockA, v -> dockA = clampByte(v), 1),
            new TuningOption("dockIconX", "Dock icon X", () -> dockIconX, v -> dockIconX = v, 0.5),
            new TuningOption("dockIconY", "Dock icon Y", () -> dockIconY, v -> dockIconY = v, 0.5),
            new TuningOption("dockIconScale", "Dock icon scale", () -> dockIconScale, v -> dockIconScale = Math.max(0.05, v), 0.05),
            new TuningOption("dockIconTest", "Dock icon test", () -> dockIconTest, v -> dockIconTest = v > .5f ? 1 : 0, 1),
            new TuningOption("dockBoxInflate", "Dock box inflate", () -> dockBoxInflate, v -> dockBoxInflate = v, 0.05),
            new TuningOption("dockBoxDepth", "Dock box depth", () -> dockBoxDepth, v -> dockBoxDepth = v, 0.05),
            new TuningOption("dockBoxOffset", "Dock box offset", () -> dockBoxOffset, v -> dockBoxOffset = v, 0.05),
            new TuningOption("capFtScale", "Cap FT scale", () -> capFtScale, v -> capFtScale = Math.max(0.01, v), 0.01),
            new TuningOption("capFtX", "Cap FT X", () -> capFtX, v -> capFtX = v, 0.01),
            new TuningOption("capFtY", "Cap FT Y", () -> capFtY, v -> capFtY = v, 0.01),
            new TuningOption("capFtZ", "Cap FT Z", () -> capFtZ, v -> capFtZ = v, 0.01),
            new TuningOption("capFtRx", "Cap FT rot X", () -> capFtRx, v -> capFtRx = v, 1),
            new TuningOption("capFtRy", "Cap FT rot Y", () -> capFtRy, v -> capFtRy = v, 1),
            new TuningOption("capFtRz", "Cap FT rot Z", () -> capFtRz, v -> capFtRz = v, 1),
            new TuningOption("capFbScale", "Cap FB scale", () -> capFbScale, v -> capFbScale = Math.max(0.01, v), 0.01),
            new TuningOption("capFbX", "Cap FB X", () -> capFbX, v -> capFbX = v, 0.01),
            new TuningOption("capFbY", "Cap FB Y", () -> capFbY, v -> capFbY = v, 0.01),
            new TuningOption("capFbZ", "Cap FB Z", () -> capFbZ, v -> capFbZ = v, 0.01),
            new TuningOption("capFbRx", "Cap FB rot X", () -> capFbRx, v -> capFbRx = v, 1),
            new TuningOption("capFbRy", "Cap FB rot Y", () -> capFbRy, v -> capFbRy = v, 1),
            new TuningOption("capFbRz", "Cap FB rot Z", () -> capFbRz, v -> capFbRz = v, 1),
            new TuningOption("capTtScale", "Cap TT scale", () -> capTtScale, v -> capTtScale = Math.max(0.01, v), 0.01),
            new TuningOption("capTtX", "Cap TT X", () -> capTtX, v -> capTtX = v, 0.01),
            new TuningOption("capTtY", "Cap TT Y", () -> capTtY, v -> capTtY = v, 0.01),
            new TuningOption("capTtZ", "Cap TT Z", () -> capTtZ, v -> capTtZ = v, 0.01),
            new TuningOption("capTtRx", "Cap TT rot X", () -> capTtRx, v -> capTtRx = v, 1),
            new TuningOption("capTtRy", "Cap TT rot Y", () -> capTtRy, v -> capTtRy = v, 1),
            new TuningOption("capTtRz", "Cap TT rot Z", () -> capTtRz, v -> capTtRz = v, 1),
            new TuningOption("capTbScale", "Cap TB scale", () -> capTbScale, v -> capTbScale = Math.max(0.01, v), 0.01),
            new TuningOption("capTbX", "Cap TB X", () -> capTbX, v -> capTbX = v, 0.01),
            new TuningOption("capTbY", "Cap TB Y", () -> capTbY, v -> capTbY = v, 0.01),
            new TuningOption("capTbZ", "Cap TB Z", () -> capTbZ, v -> capTbZ = v, 0.01),
            new TuningOption("capTbRx", "Cap TB rot X", () -> capTbRx, v -> capTbRx = v, 1),
            new TuningOption("capTbRy", "Cap TB rot Y", () -> capTbRy, v -> capTbRy = v, 1),
            new TuningOption("capTbRz", "Cap TB rot Z", () -> capTbRz, v -> capTbRz = v, 1),
            new TuningOption("baseScale", "Base scale", () -> baseScale, v -> baseScale = Math.max(0.01, v), 0.01),
            new TuningOption("baseX", "Base X", () -> baseX, v -> baseX = v, 0.01),
            new TuningOption("baseY", "Base Y", () -> baseY, v -> baseY = v, 0.01),
            new TuningOption("baseZ", "Base Z", () -> baseZ, v -> baseZ = v, 0.01),
            new TuningOption("baseRx", "Base rot X", () -> baseRx, v -> baseRx = v, 1),
            new TuningOption("baseRy", "Base rot Y", () -> baseRy, v -> baseRy = v, 1),
            new TuningOption("baseRz", "Base rot Z", () -> baseRz, v -> baseRz = v, 1),
            new TuningOption("debugHits", "Debug triggers", () -> debugHits, v -> debugHits = v > .5f ? 1 : 0, 1),
            new TuningOption("debugFeet", "Debug lines", () -> debugFeet, v -> debugFeet = v > .5f ? 1 : 0, 1),
            new TuningOption("hatchOutlineDebug", "Hatch outline debug", () -> hatchOutlineDebug, v -> hatchOutlineDebug = v > .5f ? 1 : 0, 1),
            new TuningOption("perfHead", "Perf: head", () -> perfHead, v -> perfHead = v > .5f ? 1 : 0, 1),
            new TuningOption("perfGlow", "Perf: engine glow", () -> perfGlow, v -> perfGlow = v > .5f ? 1 : 0, 1),
            new TuningOption("perfPipes", "Perf: exhaust pipes", () -> perfPipes, v -> perfPipes = v > .5f ? 1 : 0, 1),
            new TuningOption("perfAuger", "Perf: auger", () -> perfAuger, v -> perfAuger = v > .5f ? 1 : 0, 1),
            new TuningOption("perfHatches", "Perf: hatches", () -> perfHatches, v -> perfHatches = v > .5f ? 1 : 0, 1),
            new TuningOption("perfTail", "Perf: shaft + vent", () -> perfTail, v -> perfTail = v > .5f ? 1 : 0, 1),
            new TuningOption("perfLegMids", "Perf: leg mids", () -> perfLegMids, v -> perfLegMids = v > .5f ? 1 : 0, 1),
            new TuningOption("perfMesh", "Perf: base mesh", () -> perfMesh, v -> perfMesh = v > .5f ? 1 : 0, 1),
            new TuningOption("perfCaps", "Perf: leg caps", () -> perfCaps, v -> perfCaps = v > .5f ? 1 : 0, 1),
            new TuningOption("perfShadow", "Perf: shadow", () -> perfShadow, v -> perfShadow = v > .5f ? 1 : 0, 1),
            new TuningOption("perfParticles", "Perf: particles", () -> perfParticles, v -> perfParticles = v > .5f ? 1 : 0, 1),
            new TuningOption("ventSmokeIdle", "Vent smoke idle", () -> ventSmokeIdle, v -> ventSmokeIdle = Math.clamp(v, 0, 1), 0.05),
            new TuningOption("ventSmokeWalk", "Vent smoke walk", () -> ventSmokeWalk, v -> ventSmokeWalk = Math.clamp(v, 0, 1), 0.05),
            new TuningOption("ventSmokeSprint", "Vent smoke sprint", () -> ventSmokeSprint, v -> ventSmokeSprint = Math.clamp(v, 0, 1), 0.05),
            new TuningOption("scrollArrowX", "Scroll arrow X", () -> scrollArrowX, v -> scrollArrowX = Math.round(v), 1),
            new TuningOption("scrollArrowTopY", "Scroll arrow top Y", () -> scrollArrowTopY, v -> scrollArrowTopY = Math.round(v), 1),
            new TuningOption("scrollArrowBottomY", "Scroll arrow bottom Y", () -> scrollArrowBottomY, v -> scrollArrowBottomY = Math.round(v), 1)
    );
    /**
     * Both load and save use this one name, so they always address the same file.
     */
    private static final String FILE = "create_riftborne_skitter_tuning.json";

    /**
     * The constructor is private because all state is static and the class is never instantiated.
     */
    private SkitterTuning() {}

    /**
     * Passes FILE and the full OPTIONS list to TuningFile, so only knobs listed in OPTIONS are
     * handed over for loading.
     */
    public static void load() {
        TuningFile.load(FILE, OPTIONS);
    }

    /**
     * Passes TuningFile the same FILE and OPTIONS pair that load uses, so both work on the same
     * set of knobs.
     */
    public static void save() {
        TuningFile.save(FILE, OPTIONS);
    }
}
