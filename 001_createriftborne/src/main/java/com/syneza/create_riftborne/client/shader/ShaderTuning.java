/*
 * Holds every shader tuning value as a public static double and exposes each one through a
 * TuningOption entry in OPTIONS. Each entry pairs a stable key and a display label with a getter
 * lambda that reads the field, a setter lambda that clamps, rounds, wraps or thresholds the
 * incoming value before storing it, and a trailing number that tracks the option's granularity.
 * DIVIDER_AT and DIVIDER_LABEL are parallel arrays that place section headings by option index, so
 * they depend on the exact order of OPTIONS. load() hands OPTIONS to TuningFile with the loading
 * flag raised, so setters can tell a file read from a live edit; save() writes the same list back.
 * Three entries have no backing field: their getters report playback progress or a ripple count,
 * and their setters start a preview instead of storing a value.
 */
package com.syneza.create_riftborne.client.shader;

import com.syneza.create_riftborne.content.field.ClientFieldShimmers;
import com.syneza.create_riftborne.content.field.FieldImpactTest;
import com.syneza.create_riftborne.util.TuningFile;
import com.syneza.create_riftborne.util.TuningOption;

import java.util.List;

/**
 * Tunable settings for the rift's shader effects: a flat {@link TuningOption}
 * list, loaded from and saved to a JSON tuning file.
 */
public final class ShaderTuning {

    /**
     * Master toggle stored only as 0 or 1. Its setter maps anything above 0.5 to 1 and everything
     * else, including negatives and NaN (the comparison is false), to 0. It starts at 0.
     */
    public static double enabled = 0;
    /**
     * Whole-number selector. The setter rounds and then clamps to 0..8, so 8.6 rounds to 9 and is
     * pulled back to 8, and -0.4 rounds to 0.
     */
    public static double styleMode = 2;
    /**
     * Fraction kept unrounded in 0..1. An input of 1.3 is stored as 1.0.
     */
    public static double styleStrength = 0.00;
    /**
     * Colour channels kept as whole numbers in 0..255. Each setter rounds first, so 127.5 becomes
     * 128, and then clamps, so 300 becomes 255.
     */
    public static double accentR = 163, accentG = 117, accentB = 255;
    /**
     * Clamped to 0..1 and starts at the top of its range.
     */
    public static double bgDark = 1.00;
    /**
     * Rounded and clamped to 2..40. A NaN input becomes 0 in Math.round before clamp sees it, and
     * is then raised to 2.
     */
    public static double dotSize = 5;
    /**
     * Degrees, rounded and clamped to 0..90 rather than wrapped, so 100 is stored as 90. The hue,
     * bearing and rift-angle options below wrap instead.
     */
    public static double dotAngle = 45;
    public static double aberration = 0.00;
    public static double bloom = 0;
    public static double desaturate = 0.00;
    public static double zoomBlur = 0;
    public static double shake = 0.00;
    public static double vignette = 0;
    /**
     * Vignette colour channels follow the same round-then-clamp 0..255 rule as the accent channels
     * and start at black.
     */
    public static double vigR = 0, vigG = 0, vigB = 0;
    public static double grain = 0;
    public static double contrast = 0;
    public static double flash = 0;
    /**
     * Flash colour channels follow the same 0..255 rounding rule and start at full white.
     */
    public static double flashR = 255, flashG = 255, flashB = 255;
    /**
     * Clamped to 0..3, starting at 1.00; saturation on the next line allows only 0..2.
     */
    public static double exposure = 1.00;
    public static double saturation = 1.00;
    /**
     * Wrapped rather than clamped. Adding 360 before the second modulo keeps negatives positive:
     * -15 gives -15 % 360 = -15, plus 360 is 345, and 345 % 360 = 345. An input of 400 rounds to
     * 400 and wraps to 40.
     */
    public static double hueShift = 0;
    /**
     * Zero means off. Any input under 1.5 stores 0; otherwise the value is rounded and clamped to
     * 2..16. So 1.2 gives 0, 3.4 gives 3 and 20 gives 16. The value 1 can never be stored.
     */
    public static double posterize = 0;
    /**
     * Same off-or-range rule as posterize, but the upper limit is 64: 0.9 gives 0, 2.5 rounds to 3
     * and 100 gives 64.
     */
    public static double pixelate = 0;
    public static double scanlines = 0;
    public static double warp = 0;
    /**
     * Two-state toggle using the 0.5 threshold, like enabled.
     */
    public static double invert = 0;
    /**
     * The lower bound is 1, not 0. Values such as 0.4 are raised to 1, and the range is 1..10.
     */
    public static double halftoneContrast = 1.50;
    public static double inkAmount = 3.00;
    /**
     * Clamped to 0..0.5, half the usual 0..1 span, with a default of 0.28.
     */
    public static double hotThreshold = 0.28;
    /**
     * Manual progress fraction in 0..1, starting at 0.
     */
    public static double warpManual = 0.00;
    public static double warpSeed = 0.30;
    public static double warpTearAmount = 1.00;
    /**
     * Rounded and clamped to 1..8, so 0 becomes 1 and 8.7 becomes 8.
     */
    public static double warpTearCount = 2;
    public static double warpChromatic = 0.05;
    public static double warpWobble = 1.00;
    /**
     * Toggle stored as 0 or 1; starts off.
     */
    public static double linkToWarp = 0;
    public static double skyManual = 0.00;
    public static double skyStrength = 1.00;
    /**
     * Two-state toggle. Per its label, 0 picks the hole shape and 1 the rift shape; values are
     * split at 0.5.
     */
    public static double skyShape = 1;
    public static double skyHole = 1.00;
    public static double skyRimR = 120, skyRimG = 120, skyRimB = 255;
    public static double skyVoidDark = 1.00;
    public static double skyStars = 0.50;
    public static double skyRimIntensity = 1.50;
    /**
     * Narrow range of 0.002..0.06. The nonzero floor means a 0 input is stored as 0.002.
     */
    public static double skyRimWidth = 0.014;
    public static double skyEdgeChaos = 1.80;
    /**
     * Clamped to 0.25..6, so it never reaches zero.
     */
    public static double skyEdgeDetail = 0.75;
    public static double skyWobbleSpeed = 0.10;
    public static double skyStarSize = 0.50;
    public static double skyStarDensity = 0.50;
    public static double skyStarTwinkle = 0.80;
    public static double skyGlow = 0.20;
    /**
     * Signed speed in -2..2; the sign is kept.
     */
    public static double skyRotate = 0.00;
    public static double skyFollow = 0;
    /**
     * Block count, rounded and clamped to 20..512, so 15 becomes 20 and 600.4 becomes 512.
     */
    public static double skyHeight = 152;
    /**
     * Block count, rounded and clamped to 20..2000.
     */
    public static double skyDistance = 140;
    /**
     * Bearing in degrees, wrapped into 0..359 like hueShift: 375 becomes 15 and -90 becomes 270.
     */
    public static double skyAzimuth = 0;
    public static double riftHole = 0.80;
    /**
     * Layout seed, rounded and clamped to 0..99.
     */
    public static double riftSeed = 17;
    public static double riftStretch = 2.60;
    /**
     * Wraps modulo 180, not 360, so values that differ by 180 degrees map to the same stored
     * value: 190 becomes 10 and -5 becomes 175.
     */
    public static double riftAngle = 12;
    /**
     * Segment count, rounded and clamped to 6..16.
     */
    public static double riftVerts = 12;
    public static double riftEdgeChaos = 1.10;
    public static double riftWidth = 1.50;
    public static double riftTeeth = 0.20;
    public static double riftHairline = 1.00;
    public static double riftCrackAmount = 1.00;
    public static double riftCrackLength = 2.00;
    /**
     * Uses the same 0.002..0.06 range as the rim widths.
     */
    public static double riftCrackWidth = 0.012;
    public static double riftCrackJag = 0.25;
    public static double riftCrackBranch = 0.20;
    public static double riftCrackGlow = 0.60;
    public static double riftCrackCore = 0.85;
    /**
     * Clamped to 0..10 and starts at 0.
     */
    public static double riftCrackle = 0.00;
    public static double riftFlicker = 0.25;
    public static double riftAura = 1.10;
    /**
     * Signed range of -10..10. Per the label, negative values bend outward and positive values
     * inward. The default sits at the upper bound, so larger inputs do not raise it further.
     */
    public static double riftDistort = 10.00;
    public static double riftNebula = 0.90;
    public static double riftRimR = 150, riftRimG = 150, riftRimB = 225;
    public static double riftRimIntensity = 1.30;
    public static double riftRimWidth = 0.005;
    public static double riftGlow = 0.20;
    public static double riftVoidDark = 1.00;
    public static double riftRotate = 0.00;
    public static double riftStars = 0.60;
    public static double riftStarSize = 0.50;
    public static double riftStarDensity = 0.50;
    public static double riftStarTwinkle = 1.00;
    public static double riftAuraSize = 0.50;
    public static double riftAuraDark = 0.70;
    public static double riftAuraTint = 0.20;
    public static double riftBoltStyle = 0.50;
    /**
     * Toggle stored as 0 or 1; starts on.
     */
    public static double riftImpactEnable = 1;
    /**
     * Progress fraction in 0..1 at which the impact sequence is placed.
     */
    public static double riftImpactAt = 0.35;
    /**
     * Two-state selector split at 0.5. Per its label, 0 is the negative order and 1 the two-tone
     * order.
     */
    public static double riftImpactOrder = 0;
    /**
     * Duration in seconds, clamped to 0..0.5. The two-tone frame on the next line shares this
     * range, and the aftershock allows 0..2.
     */
    public static double riftImpactNegTime = 0.05;
    public static double riftImpactPosTime = 0.08;
    public static double riftImpactAfterTime = 0.45;
    public static double riftImpactZoom = 0.08;
    public static double riftImpactBlur = 1.00;
    public static double riftImpactShake = 1.00;
    public static double riftImpactFlash = 0.60;
    public static double riftImpactThreshold = 0.35;
    public static double riftImpactTint = 0.30;
    public static double riftImpactHitStop = 1;
    public static double riftCrackSpark = 0.50;
    public static double riftCrackPinch = 1.40;
    public static double riftCrackGlint = 0.10;
    public static double riftCrackHaze = 1.00;
    /**
     * Debug hold, rounded and clamped to 0..3 during live edits, so 2.6 becomes 3. While loading,
     * its setter always writes 0, so a hold value stored in the file is never restored.
     */
    public static double riftImpactHold = 0;
    public static double riftMood = 0.50;
    /**
     * Toggle stored as 0 or 1; starts on.
     */
    public static double riftCrackSnap = 1;
    public static double riftSnapAt = 0.26;
    public static double riftSnapTime = 1.00;
    /**
     * Declared with the other snap fields, but its OPTIONS entry sits after riftTearHold at index
     * 135, where the sudden cracks rhythm divider points. List position, not field order, sets
     * where an option is shown.
     */
    public static double riftSnapSteps = 2;
    /**
     * Seconds, clamped to 0.02..3.
     */
    public static double riftSeamSnapTime = 0.80;
    public static double riftTearFlash = 2.00;
    public static double riftTearWhite = 0.06;
    public static double riftTearGlintSize = 2.00;
    public static double riftTearRing = 2.00;
    public static double riftTearTime = 0.60;
    /**
     * Like riftImpactHold, it is forced to 0 while loading. During live edits it is a 0/1 toggle
     * split at 0.5.
     */
    public static double riftTearHold = 0;
    /**
     * Signed seconds in -2..3. Per its label, negative values place the tear flash after rather
     * than before.
     */
    public static double riftTearLead = 0.40;
    /**
     * Toggle stored as 0 or 1; starts off.
     */
    public static double riftVoidCamLock = 0;
    public static double riftMeteors = 1;
    public static double riftMeteorAmount = 0.10;
    public static double riftMeteorSpeed = 0.30;
    public static double riftMeteorLength = 1.20;
    public static double riftMeteorWidth = 0.30;
    public static double riftMeteorBright = 0.40;
    /**
     * Clamped to -180..180 rather than wrapped, so 190 is stored as 180, not -170.
     */
    public static double riftMeteorAngle = 115;
    public static double riftMeteorSpread = 0.46;
    /**
     * Seconds, clamped to 0.15..4.
     */
    public static double riftMeteorLife = 1.40;
    public static double riftMeteorTint = 0.60;
    public static double riftMeteorGlow = 0.50;
    public static double riftMeteorGlint = 0.60;
    public static double riftMeteorFlare = 0.70;
    public static double riftMeteorSparks = 0.50;
    /**
     * Rounded and clamped to 1..3; the default already sits at the maximum.
     */
    public static double riftMeteorLayers = 3;
    public static double riftMeteorVariety = 0.60;
    public static double riftMeteorShower = 2.00;
    /**
     * Toggle stored as 0 or 1; starts on.
     */
    public static double riftSound = 1;
    public static double riftSoundVolume = 1.00;
    /**
     * Clamped to 0.5..2; the default of 1.5 sits inside the range.
     */
    public static double riftSoundPitch = 1.50;
    public static double riftSoundFromRift = 1;
    public static double riftSoundTear = 1.00;
    public static double riftSoundCracks = 1.00;
    public static double riftSoundOpen = 0.90;
    public static double riftSoundRiser = 1.00;
    public static double riftSoundImpact = 1.00;
    public static double riftSoundAfter = 1.20;
    public static double riftSoundHum = 0.50;
    public static double riftSoundAmbience = 0.60;
    /**
     * Toggle stored as 0 or 1; starts off.
     */
    public static double riftBoltsOn = 0;
    /**
     * Whole count, rounded and clamped to 0..3.
     */
    public static double riftBoltCount = 3;
    /**
     * Whole rate, rounded and clamped to 0..60, so 0 is allowed.
     */
    public static double riftBoltRate = 1;
    public static double riftBoltWidth = 1.60;
    public static double riftBoltGlow = 1.00;
    public static double riftBoltBranch = 0.60;
    public static double riftBoltJag = 0.50;
    public static double riftBoltStrokes = 3;
    public static double riftBoltWhite = 0.60;
    public static double riftBoltReach = 0.55;
    public static double riftBoltSpread = 0.50;
    public static double riftBoltGround = 1.00;
    public static double riftBoltSky = 0.60;
    public static double riftBoltSparks = 1.00;
    public static double riftBoltThunder = 1.00;
    public static double riftFallOn = 0;
    /**
     * Whole rate, rounded and clamped to 0..60, matching riftBoltRate.
     */
    public static double riftFallRate = 10;
    /**
     * Whole count, rounded and clamped to 0..3.
     */
    public static double riftFallBurst = 3;
    public static double riftFallSpeed = 3.00;
    public static double riftFallSize = 1.00;
    public static double riftFallTail = 1.80;
    public static double riftFallFlash = 2.60;
    public static double riftFallSmoke = 2.80;
    public static double riftFallBoom = 1.00;
    /**
     * Toggle stored as 0 or 1; starts off.
     */
    public static double riftVideo = 0;
    public static double riftVideoBars = 0.15;
    public static double riftVideoSlide = 0.80;
    /**
     * Seconds, clamped to 0..30. Its trailing number is 0.5.
     */
    public static double riftVideoOutro = 0;
    public static double riftVideoHud = 1;
    /**
     * Toggle stored as 0 or 1; starts off.
     */
    public static double riftAntOn = 0;
    /**
     * Seconds, clamped to 0.5..8. Its trailing number is 0.25.
     */
    public static double riftAntTime = 2.5;
    public static double riftAntShimmer = 1.0;
    public static double riftAntSize = 1.0;
    public static double riftAntSparks = 1.0;
    public static double riftAntGlow = 1.0;
    public static double riftAntDim = 0.3;
    public static double riftAntSound = 1.0;
    public static double riftAntHeart = 1.0;
    /**
     * Toggle that starts on (1.0); the same 0.5 threshold decides the stored value.
     */
    public static double riftDepthOn = 1.0;
    public static double riftDepthSpread = 2.5;
    /**
     * Rounded and clamped to 2..3, so an input of 1 is raised to 2.
     */
    public static double riftDepthLayers = 3;
    public static double riftDepthNear = 0.0;
    public static double riftDepthFog = 1.0;
    public static double riftDepthMeteors = 1;
    /**
     * Whole count, rounded and clamped to 3..12.
     */
    public static double jumpShards = 5;
    /**
     * Clamped to 1..6 and kept unrounded.
     */
    public static double jumpReach = 2.6;
    public static double jumpSplit = 1.0;
    public static double jumpLens = 1.0;
    public static double jumpPrism = 1.0;
    public static double jumpHaze = 1.0;
    public static double jumpRing = 1.0;
    public static double jumpRingSpeed = 1.0;
    public static double jumpPop = 1.0;
    public static double jumpHeal = 1.0;
    public static double jumpDestSize = 0.8;
    public static double jumpRiderRips = 1.0;
    public static double jumpRiderLens = 1.0;
    public static double jumpRiderBurst = 1.0;
    public static double jumpRiderPop = 1.0;
    public static double jumpSoundVolume = 1.0;
    public static double jumpSoundPitch = 1.0;
    /**
     * Block range, rounded and clamped to 16..256. Its trailing number is 8.
     */
    public static double jumpSoundRange = 96;
    /**
     * Whole radius, rounded and clamped to 1..32.
     */
    public static double jumpPreviewRadius = 6;
    /**
     * Whole offset, rounded and clamped to 0..128.
     */
    public static double jumpPreviewOffset = 30;
    public static double jumpPreviewTime = 4;
    /**
     * Seconds, clamped to 0.1..6. These three open fields are listed in OPTIONS at indices
     * 99..101, right after the skyOpen play entry, even though they are declared last.
     */
    public static double skyOpenTime = 4.5;
    /**
     * Whole selector, rounded and clamped to 0..6.
     */
    public static double skyOpenEasing = 3;
    /**
     * Two-state toggle split at 0.5; starts at 0.
     */
    public static double skyOpenFade = 0;
    /**
     * No instances exist; all state and behaviour are static.
     */
    private ShaderTuning() {}

    /**
     * Limits v to the range lo..hi. Every setter calls it with lo below hi, so for example
     * clamp(1.7, 0, 1) is 1 and clamp(-0.2, 0, 1) is 0. Rounded options pass the long from
     * Math.round, which widens to double.
     */
    private static double clamp(double v, double lo, double hi) {
        // The inner Math.min caps the value at hi and the outer Math.max raises it to lo. If lo
        // were ever above hi, lo would win. A NaN input comes back as NaN, because both Math
        // methods return NaN when given it.
        return Math.max(lo, Math.min(hi, v));
    }

    /** Divider headings drawn above the option at the given index. */
    public static final int[] DIVIDER_AT = {
        24, 35, 42, 65, 98, 102, 106, 119,
        123, 125, 126, 129, 135, 137, 138, 139,
        156, 168, 183, 192, 197, 206, 212, 223,
        227, 230, 233
    };
    /**
     * Parallel to DIVIDER_AT, both with 27 entries: label i heads the option at DIVIDER_AT[i]. For
     * example, index 24 is exposure, so the extra effects heading sits above Exposure, and index
     * 233 is the last entry, fieldImpactPlay. Inserting or removing an option before an index
     * shifts every later heading onto the wrong option unless these numbers are updated.
     */
    public static final String[] DIVIDER_LABEL = {
        "---- extra effects ----",
        "---- warp (jump) ----",
        "---- sky rift ----",
        "---- rift look (shape 1) ----",
        "---- open sky transition ----",
        "---- rift aura + bolt style ----",
        "---- rift impact ----",
        "---- rift cracks ----",
        "---- rift impact preview ----",
        "---- rift extras ----",
        "---- sudden cracks ----",
        "---- tear flash ----",
        "---- sudden cracks rhythm ----",
        "---- tear flash timing ----",
        "---- rift void ----",
        "---- shooting stars ----",
        "---- rift sounds ----",
        "---- ground lightning ----",
        "---- falling stars ----",
        "---- video mode ----",
        "---- longer anticipation ----",
        "---- real depth ----",
        "---- jump glass ----",
        "---- jump glass, riding ----",
        "---- jump sounds ----",
        "---- jump preview ----",
        "---- field impact ----",
    };
    /**
     * True only while load() runs. It is read by the three play setters, so reading the file does
     * not start previews, and by the two hold setters, so they reset to 0. It is shared static
     * state with no synchronisation.
     */
    private static boolean loading = false;

    /**
     * Immutable list whose order is the display order and the index space for DIVIDER_AT; the
     * first string of each entry is its key and the second its label. Setters normalise every
     * incoming value, so the fields stay in range whether a value comes from the file or a live
     * edit. The skyOpen, riftImpactPlay and fieldImpactPlay entries have no field: their getters
     * return playback progress, or for the field impact the current ripple count, and their
     * setters ignore the value and start the preview unless loading is true.
     */
    public static final List<TuningOption> OPTIONS = List.of(
        new TuningOption("enabled", "Effect ON/OFF", () -> enabled,
            v -> enabled = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("styleMode", "Style (0-8)", () -> styleMode,
            v -> styleMode = clamp(Math.round(v), 0, 8), 1.0),
        new TuningOption("styleStrength", "Style strength", () -> styleStrength,
            v -> styleStrength = clamp(v, 0, 1), 0.05),
        new TuningOption("accentR", "Accent R", () -> accentR, v -> accentR = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("accentG", "Accent G", () -> accentG, v -> accentG = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("accentB", "Accent B", () -> accentB, v -> accentB = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("bgDark", "Style bg darkness", () -> bgDark,
            v -> bgDark = clamp(v, 0, 1), 0.05),
        new TuningOption("dotSize", "Halftone dot size", () -> dotSize,
            v -> dotSize = clamp(Math.round(v), 2, 40), 1.0),
        new TuningOption("dotAngle", "Halftone angle", () -> dotAngle,
            v -> dotAngle = clamp(Math.round(v), 0, 90), 5),
        new TuningOption("aberration", "Chromatic aberration", () -> aberration,
            v -> aberration = clamp(v, 0, 5), 0.1),
        new TuningOption("bloom", "Bloom", () -> bloom,
            v -> bloom = clamp(v, 0, 3), 0.1),
        new TuningOption("desaturate", "Desaturate", () -> desaturate,
            v -> desaturate = clamp(v, 0, 1), 0.05),
        new TuningOption("zoomBlur", "Zoom blur", () -> zoomBlur,
            v -> zoomBlur = clamp(v, 0, 2), 0.1),
        new TuningOption("shake", "Screen shake", () -> shake,
            v -> shake = clamp(v, 0, 1), 0.05),
        new TuningOption("vignette", "Vignette", () -> vignette,
            v -> vignette = clamp(v, 0, 1), 0.05),
        new TuningOption("vigR", "Vignette R", () -> vigR, v -> vigR = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("vigG", "Vignette G", () -> vigG, v -> vigG = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("vigB", "Vignette B", () -> vigB, v -> vigB = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("grain", "Film grain", () -> grain,
            v -> grain = clamp(v, 0, 1), 0.05),
        new TuningOption("contrast", "Contrast crush", () -> contrast,
            v -> contrast = clamp(v, 0, 1), 0.05),
        new TuningOption("flash", "Flash", () -> flash,
            v -> flash = clamp(v, 0, 2), 0.1),
        new TuningOption("flashR", "Flash R", () -> flashR, v -> flashR = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("flashG", "Flash G", () -> flashG, v -> flashG = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("flashB", "Flash B", () -> flashB, v -> flashB = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("exposure", "Exposure", () -> exposure,
            v -> exposure = clamp(v, 0, 3), 0.1),
        new TuningOption("saturation", "Saturation", () -> saturation,
            v -> saturation = clamp(v, 0, 2), 0.05),
        new TuningOption("hueShift", "Hue shift", () -> hueShift,
            v -> hueShift = ((Math.round(v) % 360) + 360) % 360, 15),
        new TuningOption("posterize", "Posterize levels", () -> posterize,
            v -> posterize = v < 1.5 ? 0 : clamp(Math.round(v), 2, 16), 2),
        new TuningOption("pixelate", "Pixelate", () -> pixelate,
            v -> pixelate = v < 1.5 ? 0 : clamp(Math.round(v), 2, 64), 2),
        new TuningOption("scanlines", "Scanlines", () -> scanlines,
            v -> scanlines = clamp(v, 0, 1), 0.05),
        new TuningOption("warp", "Wobble warp", () -> warp,
            v -> warp = clamp(v, 0, 1), 0.05),
        new TuningOption("invert", "Invert colors", () -> invert,
            v -> invert = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("halftoneContrast", "Halftone contrast", () -> halftoneContrast,
            v -> halftoneContrast = clamp(v, 1, 10), 0.5),
        new TuningOption("inkAmount", "Ink/edge amount", () -> inkAmount,
            v -> inkAmount = clamp(v, 0, 3), 0.1),
        new TuningOption("hotThreshold", "Hot (white) threshold", () -> hotThreshold,
            v -> hotThreshold = clamp(v, 0, 0.5), 0.02),
        new TuningOption("warpManual", "Warp progress (manual)", () -> warpManual,
            v -> warpManual = clamp(v, 0, 1), 0.05),
        new TuningOption("warpSeed", "Warp seed", () -> warpSeed,
            v -> warpSeed = clamp(v, 0, 1), 0.05),
        new TuningOption("warpTearAmount", "Tear strength", () -> warpTearAmount,
            v -> warpTearAmount = clamp(v, 0, 3), 0.1),
        new TuningOption("warpTearCount", "Tear layers", () -> warpTearCount,
            v -> warpTearCount = clamp(Math.round(v), 1, 8), 1),
        new TuningOption("warpChromatic", "Tear chromatic", () -> warpChromatic,
            v -> warpChromatic = clamp(v, 0, 0.3), 0.01),
        new TuningOption("warpWobble", "Tear wobble", () -> warpWobble,
            v -> warpWobble = clamp(v, 0, 2), 0.1),
        new TuningOption("linkToWarp", "Link effects to warp", () -> linkToWarp,
            v -> linkToWarp = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("skyManual", "Sky rift progress", () -> skyManual,
            v -> skyManual = clamp(v, 0, 1), 0.05),
        new TuningOption("skyStrength", "Sky rift strength", () -> skyStrength,
            v -> skyStrength = clamp(v, 0, 1), 0.05),
        new TuningOption("skyShape", "Sky shape (0 hole,1 rift)", () -> skyShape,
            v -> skyShape = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("skyHole", "Sky hole size", () -> skyHole,
            v -> skyHole = clamp(v, 0, 1), 0.01),
        new TuningOption("skyRimR", "Sky rim R", () -> skyRimR, v -> skyRimR = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("skyRimG", "Sky rim G", () -> skyRimG, v -> skyRimG = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("skyRimB", "Sky rim B", () -> skyRimB, v -> skyRimB = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("skyVoidDark", "Sky void darkness", () -> skyVoidDark,
            v -> skyVoidDark = clamp(v, 0, 1), 0.05),
        new TuningOption("skyStars", "Sky stars", () -> skyStars,
            v -> skyStars = clamp(v, 0, 1), 0.05),
        new TuningOption("skyRimIntensity", "Sky rim intensity", () -> skyRimIntensity,
            v -> skyRimIntensity = clamp(v, 0, 4), 0.1),
        new TuningOption("skyRimWidth", "Sky rim width", () -> skyRimWidth,
            v -> skyRimWidth = clamp(v, 0.002, 0.06), 0.002),
        new TuningOption("skyEdgeChaos", "Sky edge chaos", () -> skyEdgeChaos,
            v -> skyEdgeChaos = clamp(v, 0, 3), 0.1),
        new TuningOption("skyEdgeDetail", "Sky edge detail", () -> skyEdgeDetail,
            v -> skyEdgeDetail = clamp(v, 0.25, 6), 0.25),
        new TuningOption("skyWobbleSpeed", "Sky wobble speed", () -> skyWobbleSpeed,
            v -> skyWobbleSpeed = clamp(v, 0, 4), 0.1),
        new TuningOption("skyStarSize", "Sky star size", () -> skyStarSize,
            v -> skyStarSize = clamp(v, 0, 1), 0.05),
        new TuningOption("skyStarDensity", "Sky star density", () -> skyStarDensity,
            v -> skyStarDensity = clamp(v, 0, 1), 0.05),
        new TuningOption("skyStarTwinkle", "Sky star twinkle", () -> skyStarTwinkle,
            v -> skyStarTwinkle = clamp(v, 0, 1), 0.05),
        new TuningOption("skyGlow", "Sky outer glow", () -> skyGlow,
            v -> skyGlow = clamp(v, 0, 3), 0.1),
        new TuningOption("skyRotate", "Sky rotate speed", () -> skyRotate,
            v -> skyRotate = clamp(v, -2, 2), 0.1),
        new TuningOption("skyFollow", "Sky follow player", () -> skyFollow,
            v -> skyFollow = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("skyHeight", "Sky height (blocks)", () -> skyHeight,
            v -> skyHeight = clamp(Math.round(v), 20, 512), 10),
        new TuningOption("skyDistance", "Sky distance (blocks)", () -> skyDistance,
            v -> skyDistance = clamp(Math.round(v), 20, 2000), 20),
        new TuningOption("skyAzimuth", "Sky bearing (deg)", () -> skyAzimuth,
            v -> skyAzimuth = ((Math.round(v) % 360) + 360) % 360, 15),
        new TuningOption("riftHole", "Rift size", () -> riftHole,
            v -> riftHole = clamp(v, 0, 1), 0.01),
        new TuningOption("riftSeed", "Rift seed (layout)", () -> riftSeed,
            v -> riftSeed = clamp(Math.round(v), 0, 99), 1),
        new TuningOption("riftStretch", "Rift length", () -> riftStretch,
            v -> riftStretch = clamp(v, 0.5, 4), 0.1),
        new TuningOption("riftAngle", "Rift angle (deg)", () -> riftAngle,
            v -> riftAngle = ((Math.round(v) % 180) + 180) % 180, 5),
        new TuningOption("riftVerts", "Rift zigzag segments", () -> riftVerts,
            v -> riftVerts = clamp(Math.round(v), 6, 16), 1),
        new TuningOption("riftEdgeChaos", "Rift zigzag amount", () -> riftEdgeChaos,
            v -> riftEdgeChaos = clamp(v, 0, 3), 0.1),
        new TuningOption("riftWidth", "Rift open width", () -> riftWidth,
            v -> riftWidth = clamp(v, 0.05, 2), 0.05),
        new TuningOption("riftTeeth", "Rift torn teeth", () -> riftTeeth,
            v -> riftTeeth = clamp(v, 0, 2), 0.1),
        new TuningOption("riftHairline", "Rift hairline cracks", () -> riftHairline,
            v -> riftHairline = clamp(v, 0, 2), 0.1),
        new TuningOption("riftCrackAmount", "Rift bolt amount", () -> riftCrackAmount,
            v -> riftCrackAmount = clamp(v, 0, 1), 0.05),
        new TuningOption("riftCrackLength", "Rift bolt length", () -> riftCrackLength,
            v -> riftCrackLength = clamp(v, 0, 3), 0.1),
        new TuningOption("riftCrackWidth", "Rift bolt width", () -> riftCrackWidth,
            v -> riftCrackWidth = clamp(v, 0.002, 0.06), 0.002),
        new TuningOption("riftCrackJag", "Rift bolt wander", () -> riftCrackJag,
            v -> riftCrackJag = clamp(v, 0, 1.5), 0.05),
        new TuningOption("riftCrackBranch", "Rift bolt branching", () -> riftCrackBranch,
            v -> riftCrackBranch = clamp(v, 0, 1), 0.05),
        new TuningOption("riftCrackGlow", "Rift bolt glow", () -> riftCrackGlow,
            v -> riftCrackGlow = clamp(v, 0, 3), 0.1),
        new TuningOption("riftCrackCore", "Rift bolt core (0 dark,1 hot)", () -> riftCrackCore,
            v -> riftCrackCore = clamp(v, 0, 1), 0.05),
        new TuningOption("riftCrackle", "Rift crackle speed", () -> riftCrackle,
            v -> riftCrackle = clamp(v, 0, 10), 0.5),
        new TuningOption("riftFlicker", "Rift flicker", () -> riftFlicker,
            v -> riftFlicker = clamp(v, 0, 1), 0.05),
        new TuningOption("riftAura", "Rift sky aura", () -> riftAura,
            v -> riftAura = clamp(v, 0, 2), 0.05),
        new TuningOption("riftDistort", "Rift space bend (-out,+in)", () -> riftDistort,
            v -> riftDistort = clamp(v, -10, 10), 0.1),
        new TuningOption("riftNebula", "Rift void haze", () -> riftNebula,
            v -> riftNebula = clamp(v, 0, 2), 0.1),
        new TuningOption("riftRimR", "Rift rim R", () -> riftRimR, v -> riftRimR = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("riftRimG", "Rift rim G", () -> riftRimG, v -> riftRimG = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("riftRimB", "Rift rim B", () -> riftRimB, v -> riftRimB = clamp(Math.round(v), 0, 255), 15),
        new TuningOption("riftRimIntensity", "Rift rim intensity", () -> riftRimIntensity,
            v -> riftRimIntensity = clamp(v, 0, 4), 0.1),
        new TuningOption("riftRimWidth", "Rift rim width", () -> riftRimWidth,
            v -> riftRimWidth = clamp(v, 0.002, 0.06), 0.002),
        new TuningOption("riftGlow", "Rift outer glow", () -> riftGlow,
            v -> riftGlow = clamp(v, 0, 3), 0.1),
        new TuningOption("riftVoidDark", "Rift void darkness", () -> riftVoidDark,
            v -> riftVoidDark = clamp(v, 0, 1), 0.05),
        new TuningOption("riftRotate", "Rift rotate speed", () -> riftRotate,
            v -> riftRotate = clamp(v, -2, 2), 0.1),
        new TuningOption("riftStars", "Rift stars", () -> riftStars,
            v -> riftStars = clamp(v, 0, 1), 0.05),
        new TuningOption("riftStarSize", "Rift star size", () -> riftStarSize,
            v -> riftStarSize = clamp(v, 0, 1), 0.05),
        new TuningOption("riftStarDensity", "Rift star density", () -> riftStarDensity,
            v -> riftStarDensity = clamp(v, 0, 1), 0.05),
        new TuningOption("riftStarTwinkle", "Rift star twinkle", () -> riftStarTwinkle,
            v -> riftStarTwinkle = clamp(v, 0, 1), 0.05),
        new TuningOption("skyOpen", "Sky OPEN play (R-Click)",
            ShaderPlaygroundHandler::skyOpenProgress,
            v -> { if (!loading) ShaderPlaygroundHandler.startSkyOpen(); }, 0.001),
        new TuningOption("skyOpenTime", "Open time (s)", () -> skyOpenTime,
            v -> skyOpenTime = clamp(v, 0.1, 6), 0.1),
        new TuningOption("skyOpenEasing", "Open easing (0-6)", () -> skyOpenEasing,
            v -> skyOpenEasing = clamp(Math.round(v), 0, 6), 1.0),
        new TuningOption("skyOpenFade", "Open fade opacity", () -> skyOpenFade,
            v -> skyOpenFade = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftAuraSize", "Rift aura size", () -> riftAuraSize,
            v -> riftAuraSize = clamp(v, 0.05, 3), 0.05),
        new TuningOption("riftAuraDark", "Rift aura darkness", () -> riftAuraDark,
            v -> riftAuraDark = clamp(v, 0, 1), 0.05),
        new TuningOption("riftAuraTint", "Rift aura tint", () -> riftAuraTint,
            v -> riftAuraTint = clamp(v, 0, 1), 0.02),
        new TuningOption("riftBoltStyle", "Rift bolt style (0 bolt,1 crack)", () -> riftBoltStyle,
            v -> riftBoltStyle = clamp(v, 0, 1), 0.1),
        new TuningOption("riftImpactEnable", "Rift impact on", () -> riftImpactEnable,
            v -> riftImpactEnable = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftImpactAt", "Rift impact at progress", () -> riftImpactAt,
            v -> riftImpactAt = clamp(v, 0, 1), 0.01),
        new TuningOption("riftImpactOrder", "Rift impact order (0 neg,1 2-tone)", () -> riftImpactOrder,
            v -> riftImpactOrder = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftImpactNegTime", "Rift impact negative frame (s)", () -> riftImpactNegTime,
            v -> riftImpactNegTime = clamp(v, 0, 0.5), 0.01),
        new TuningOption("riftImpactPosTime", "Rift impact two-tone frame (s)", () -> riftImpactPosTime,
            v -> riftImpactPosTime = clamp(v, 0, 0.5), 0.01),
        new TuningOption("riftImpactAfterTime", "Rift impact aftershock (s)", () -> riftImpactAfterTime,
            v -> riftImpactAfterTime = clamp(v, 0, 2), 0.05),
        new TuningOption("riftImpactZoom", "Rift impact punch zoom", () -> riftImpactZoom,
            v -> riftImpactZoom = clamp(v, 0, 0.3), 0.01),
        new TuningOption("riftImpactBlur", "Rift impact aftershock drag", () -> riftImpactBlur,
            v -> riftImpactBlur = clamp(v, 0, 3), 0.1),
        new TuningOption("riftImpactShake", "Rift impact shake", () -> riftImpactShake,
            v -> riftImpactShake = clamp(v, 0, 3), 0.1),
        new TuningOption("riftImpactFlash", "Rift impact flash", () -> riftImpactFlash,
            v -> riftImpactFlash = clamp(v, 0, 2), 0.1),
        new TuningOption("riftImpactThreshold", "Rift impact two-tone cutoff", () -> riftImpactThreshold,
            v -> riftImpactThreshold = clamp(v, 0, 1), 0.05),
        new TuningOption("riftImpactTint", "Rift impact paper tint", () -> riftImpactTint,
            v -> riftImpactTint = clamp(v, 0, 1), 0.05),
        new TuningOption("riftImpactHitStop", "Rift impact hit-stop", () -> riftImpactHitStop,
            v -> riftImpactHitStop = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftCrackSpark", "Rift crack spark", () -> riftCrackSpark,
            v -> riftCrackSpark = clamp(v, 0, 2), 0.1),
        new TuningOption("riftCrackPinch", "Rift crack unevenness", () -> riftCrackPinch,
            v -> riftCrackPinch = clamp(v, 0, 1.5), 0.1),
        new TuningOption("riftCrackGlint", "Rift crack corner glint", () -> riftCrackGlint,
            v -> riftCrackGlint = clamp(v, 0, 1.5), 0.05),
        new TuningOption("riftCrackHaze", "Rift crack haze", () -> riftCrackHaze,
            v -> riftCrackHaze = clamp(v, 0, 3), 0.1),
        new TuningOption("riftImpactPlay", "Rift impact play (R-Click)",
            ShaderPlaygroundHandler::impactPlayProgress,
            v -> { if (!loading) ShaderPlaygroundHandler.playImpact(); }, 0.001),
        new TuningOption("riftImpactHold", "Rift impact hold (1 neg,2 2-tone,3 after)", () -> riftImpactHold,
            v -> riftImpactHold = loading ? 0 : clamp(Math.round(v), 0, 3), 1.0),
        new TuningOption("riftMood", "Rift world mood", () -> riftMood,
            v -> riftMood = clamp(v, 0, 1.5), 0.1),
        new TuningOption("riftCrackSnap", "Rift sudden cracks", () -> riftCrackSnap,
            v -> riftCrackSnap = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftSnapAt", "Rift crack snap at progress", () -> riftSnapAt,
            v -> riftSnapAt = clamp(v, 0, 1), 0.01),
        new TuningOption("riftSnapTime", "Rift crack snap time (s)", () -> riftSnapTime,
            v -> riftSnapTime = clamp(v, 0.02, 2), 0.02),
        new TuningOption("riftTearFlash", "Tear flash", () -> riftTearFlash,
            v -> riftTearFlash = clamp(v, 0, 2), 0.1),
        new TuningOption("riftTearWhite", "Tear white frame (s)", () -> riftTearWhite,
            v -> riftTearWhite = clamp(v, 0, 0.3), 0.01),
        new TuningOption("riftTearGlintSize", "Tear glint size", () -> riftTearGlintSize,
            v -> riftTearGlintSize = clamp(v, 0.1, 4), 0.1),
        new TuningOption("riftTearRing", "Tear shock ring", () -> riftTearRing,
            v -> riftTearRing = clamp(v, 0, 3), 0.1),
        new TuningOption("riftTearTime", "Tear flash time (s)", () -> riftTearTime,
            v -> riftTearTime = clamp(v, 0.1, 3), 0.05),
        new TuningOption("riftTearHold", "Tear flash hold (peak)", () -> riftTearHold,
            v -> riftTearHold = loading ? 0 : (v > 0.5 ? 1 : 0), 1.0),
        new TuningOption("riftSnapSteps", "Rift crack snap steps", () -> riftSnapSteps,
            v -> riftSnapSteps = clamp(Math.round(v), 1, 16), 1.0),
        new TuningOption("riftSeamSnapTime", "Rift seam snap time (s)", () -> riftSeamSnapTime,
            v -> riftSeamSnapTime = clamp(v, 0.02, 3), 0.05),
        new TuningOption("riftTearLead", "Tear flash lead (s, - = after)", () -> riftTearLead,
            v -> riftTearLead = clamp(v, -2, 3), 0.05),
        new TuningOption("riftVoidCamLock", "Rift void follows camera", () -> riftVoidCamLock,
            v -> riftVoidCamLock = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftMeteors", "Rift shooting stars", () -> riftMeteors,
            v -> riftMeteors = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftMeteorAmount", "Meteor amount", () -> riftMeteorAmount,
            v -> riftMeteorAmount = clamp(v, 0, 10), 0.1),
        new TuningOption("riftMeteorSpeed", "Meteor speed", () -> riftMeteorSpeed,
            v -> riftMeteorSpeed = clamp(v, 0.1, 5), 0.1),
        new TuningOption("riftMeteorLength", "Meteor tail length", () -> riftMeteorLength,
            v -> riftMeteorLength = clamp(v, 0.1, 5), 0.1),
        new TuningOption("riftMeteorWidth", "Meteor width (px)", () -> riftMeteorWidth,
            v -> riftMeteorWidth = clamp(v, 0.3, 6), 0.1),
        new TuningOption("riftMeteorBright", "Meteor brightness", () -> riftMeteorBright,
            v -> riftMeteorBright = clamp(v, 0, 4), 0.1),
        new TuningOption("riftMeteorAngle", "Meteor direction (deg)", () -> riftMeteorAngle,
            v -> riftMeteorAngle = clamp(v, -180, 180), 5),
        new TuningOption("riftMeteorSpread", "Meteor direction spread", () -> riftMeteorSpread,
            v -> riftMeteorSpread = clamp(v, 0, 1), 0.02),
        new TuningOption("riftMeteorLife", "Meteor life (s)", () -> riftMeteorLife,
            v -> riftMeteorLife = clamp(v, 0.15, 4), 0.05),
        new TuningOption("riftMeteorTint", "Meteor tail color (0 white, 1 rim)", () -> riftMeteorTint,
            v -> riftMeteorTint = clamp(v, 0, 1), 0.05),
        new TuningOption("riftMeteorGlow", "Meteor glow", () -> riftMeteorGlow,
            v -> riftMeteorGlow = clamp(v, 0, 3), 0.1),
        new TuningOption("riftMeteorGlint", "Meteor head glint", () -> riftMeteorGlint,
            v -> riftMeteorGlint = clamp(v, 0, 3), 0.1),
        new TuningOption("riftMeteorFlare", "Meteor flare-up", () -> riftMeteorFlare,
            v -> riftMeteorFlare = clamp(v, 0, 3), 0.1),
        new TuningOption("riftMeteorSparks", "Meteor sparks", () -> riftMeteorSparks,
            v -> riftMeteorSparks = clamp(v, 0, 2), 0.1),
        new TuningOption("riftMeteorLayers", "Meteor depth layers", () -> riftMeteorLayers,
            v -> riftMeteorLayers = clamp(Math.round(v), 1, 3), 1.0),
        new TuningOption("riftMeteorVariety", "Meteor variety", () -> riftMeteorVariety,
            v -> riftMeteorVariety = clamp(v, 0, 1), 0.05),
        new TuningOption("riftMeteorShower", "Meteor shower on open", () -> riftMeteorShower,
            v -> riftMeteorShower = clamp(v, 0, 10), 0.5),
        new TuningOption("riftSound", "Rift sounds", () -> riftSound,
            v -> riftSound = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftSoundVolume", "Rift sound volume", () -> riftSoundVolume,
            v -> riftSoundVolume = clamp(v, 0, 2), 0.05),
        new TuningOption("riftSoundPitch", "Rift sound pitch", () -> riftSoundPitch,
            v -> riftSoundPitch = clamp(v, 0.5, 2), 0.05),
        new TuningOption("riftSoundFromRift", "Sounds come from the rift", () -> riftSoundFromRift,
            v -> riftSoundFromRift = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftSoundTear", "Sound: tear flash", () -> riftSoundTear,
            v -> riftSoundTear = clamp(v, 0, 2), 0.1),
        new TuningOption("riftSoundCracks", "Sound: cracks", () -> riftSoundCracks,
            v -> riftSoundCracks = clamp(v, 0, 2), 0.1),
        new TuningOption("riftSoundOpen", "Sound: tearing open", () -> riftSoundOpen,
            v -> riftSoundOpen = clamp(v, 0, 2), 0.1),
        new TuningOption("riftSoundRiser", "Sound: impact charge-up", () -> riftSoundRiser,
            v -> riftSoundRiser = clamp(v, 0, 2), 0.1),
        new TuningOption("riftSoundImpact", "Sound: impact boom", () -> riftSoundImpact,
            v -> riftSoundImpact = clamp(v, 0, 2), 0.1),
        new TuningOption("riftSoundAfter", "Sound: aftershock", () -> riftSoundAfter,
            v -> riftSoundAfter = clamp(v, 0, 2), 0.1),
        new TuningOption("riftSoundHum", "Sound: hum while open", () -> riftSoundHum,
            v -> riftSoundHum = clamp(v, 0, 2), 0.1),
        new TuningOption("riftSoundAmbience", "Sound: ambience while open", () -> riftSoundAmbience,
            v -> riftSoundAmbience = clamp(v, 0, 2), 0.1),
        new TuningOption("riftBoltsOn", "Ground lightning", () -> riftBoltsOn,
            v -> riftBoltsOn = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftBoltCount", "Lightning at the impact", () -> riftBoltCount,
            v -> riftBoltCount = clamp(Math.round(v), 0, 3), 1.0),
        new TuningOption("riftBoltRate", "Lightning per minute (open)", () -> riftBoltRate,
            v -> riftBoltRate = clamp(Math.round(v), 0, 60), 1.0),
        new TuningOption("riftBoltWidth", "Lightning width (px)", () -> riftBoltWidth,
            v -> riftBoltWidth = clamp(v, 0.3, 6), 0.1),
        new TuningOption("riftBoltGlow", "Lightning glow", () -> riftBoltGlow,
            v -> riftBoltGlow = clamp(v, 0, 3), 0.1),
        new TuningOption("riftBoltBranch", "Lightning branches", () -> riftBoltBranch,
            v -> riftBoltBranch = clamp(v, 0, 1), 0.05),
        new TuningOption("riftBoltJag", "Lightning wander", () -> riftBoltJag,
            v -> riftBoltJag = clamp(v, 0, 1.5), 0.05),
        new TuningOption("riftBoltStrokes", "Lightning flashes per strike", () -> riftBoltStrokes,
            v -> riftBoltStrokes = clamp(Math.round(v), 1, 6), 1.0),
        new TuningOption("riftBoltWhite", "Lightning color (0 rim, 1 white)", () -> riftBoltWhite,
            v -> riftBoltWhite = clamp(v, 0, 1), 0.05),
        new TuningOption("riftBoltReach", "Lightning distance", () -> riftBoltReach,
            v -> riftBoltReach = clamp(v, 0.1, 1), 0.05),
        new TuningOption("riftBoltSpread", "Lightning spread", () -> riftBoltSpread,
            v -> riftBoltSpread = clamp(v, 0, 1), 0.05),
        new TuningOption("riftBoltGround", "Lightning ground light", () -> riftBoltGround,
            v -> riftBoltGround = clamp(v, 0, 3), 0.1),
        new TuningOption("riftBoltSky", "Lightning sky flash", () -> riftBoltSky,
            v -> riftBoltSky = clamp(v, 0, 3), 0.1),
        new TuningOption("riftBoltSparks", "Lightning sparks + smoke", () -> riftBoltSparks,
            v -> riftBoltSparks = clamp(v, 0, 3), 0.1),
        new TuningOption("riftBoltThunder", "Lightning thunder volume", () -> riftBoltThunder,
            v -> riftBoltThunder = clamp(v, 0, 2), 0.1),
        new TuningOption("riftFallOn", "Falling stars", () -> riftFallOn,
            v -> riftFallOn = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftFallRate", "Falling stars per minute (open)", () -> riftFallRate,
            v -> riftFallRate = clamp(Math.round(v), 0, 60), 1.0),
        new TuningOption("riftFallBurst", "Falling stars at the impact", () -> riftFallBurst,
            v -> riftFallBurst = clamp(Math.round(v), 0, 3), 1.0),
        new TuningOption("riftFallSpeed", "Falling star speed", () -> riftFallSpeed,
            v -> riftFallSpeed = clamp(v, 0.2, 3), 0.1),
        new TuningOption("riftFallSize", "Falling star size", () -> riftFallSize,
            v -> riftFallSize = clamp(v, 0.3, 3), 0.1),
        new TuningOption("riftFallTail", "Falling star tail", () -> riftFallTail,
            v -> riftFallTail = clamp(v, 0.2, 3), 0.1),
        new TuningOption("riftFallFlash", "Falling star impact flash", () -> riftFallFlash,
            v -> riftFallFlash = clamp(v, 0, 3), 0.1),
        new TuningOption("riftFallSmoke", "Falling star smoke", () -> riftFallSmoke,
            v -> riftFallSmoke = clamp(v, 0, 3), 0.1),
        new TuningOption("riftFallBoom", "Falling star boom volume", () -> riftFallBoom,
            v -> riftFallBoom = clamp(v, 0, 2), 0.1),
        new TuningOption("riftVideo", "Video mode (bars, no HUD)", () -> riftVideo,
            v -> riftVideo = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftVideoBars", "Video bar size", () -> riftVideoBars,
            v -> riftVideoBars = clamp(v, 0, 0.3), 0.01),
        new TuningOption("riftVideoSlide", "Video bar slide (s)", () -> riftVideoSlide,
            v -> riftVideoSlide = clamp(v, 0.05, 3), 0.05),
        new TuningOption("riftVideoOutro", "Video bars stay after (s)", () -> riftVideoOutro,
            v -> riftVideoOutro = clamp(v, 0, 30), 0.5),
        new TuningOption("riftVideoHud", "Video mode hides the HUD", () -> riftVideoHud,
            v -> riftVideoHud = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftAntOn", "Longer anticipation", () -> riftAntOn,
            v -> riftAntOn = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftAntTime", "Anticipation time (s)", () -> riftAntTime,
            v -> riftAntTime = clamp(v, 0.5, 8), 0.25),
        new TuningOption("riftAntShimmer", "Anticipation shimmer", () -> riftAntShimmer,
            v -> riftAntShimmer = clamp(v, 0, 3), 0.1),
        new TuningOption("riftAntSize", "Anticipation area", () -> riftAntSize,
            v -> riftAntSize = clamp(v, 0.2, 4), 0.1),
        new TuningOption("riftAntSparks", "Anticipation sparks", () -> riftAntSparks,
            v -> riftAntSparks = clamp(v, 0, 3), 0.1),
        new TuningOption("riftAntGlow", "Anticipation glow + strain", () -> riftAntGlow,
            v -> riftAntGlow = clamp(v, 0, 3), 0.1),
        new TuningOption("riftAntDim", "Anticipation dims the world", () -> riftAntDim,
            v -> riftAntDim = clamp(v, 0, 1), 0.05),
        new TuningOption("riftAntSound", "Anticipation swell + rumble", () -> riftAntSound,
            v -> riftAntSound = clamp(v, 0, 2), 0.1),
        new TuningOption("riftAntHeart", "Anticipation heartbeat", () -> riftAntHeart,
            v -> riftAntHeart = clamp(v, 0, 2), 0.1),
        new TuningOption("riftDepthOn", "Real depth (void lock off)", () -> riftDepthOn,
            v -> riftDepthOn = v > 0.5 ? 1 : 0, 1.0),
        new TuningOption("riftDepthSpread", "Depth spread", () -> riftDepthSpread,
            v -> riftDepthSpread = clamp(v, 0.1, 5), 0.1),
        new TuningOption("riftDepthLayers", "Depth star layers", () -> riftDepthLayers,
            v -> riftDepthLayers = clamp(Math.round(v), 2, 3), 1.0),
        new TuningOption("riftDepthNear", "Depth near stars", () -> riftDepthNear,
            v -> riftDepthNear = clamp(v, 0, 3), 0.1),
        new TuningOption("riftDepthFog", "Depth far haze", () -> riftDepthFog,
            v -> riftDepthFog = clamp(v, 0, 1), 0.05),
        new TuningOption("riftDepthMeteors", "Depth for shooting stars", () -> riftDepthMeteors,
            v -> riftDepthMeteors = v > 0.5 ? 1 : 0, 1.0),
        // Jump glass
        new TuningOption("jumpShards", "Jump shards", () -> jumpShards,
            v -> jumpShards = clamp(Math.round(v), 3, 12), 1.0),
        new TuningOption("jumpReach", "Jump cracked reach (x ship)", () -> jumpReach,
            v -> jumpReach = clamp(v, 1, 6), 0.1),
        new TuningOption("jumpSplit", "Jump shard split", () -> jumpSplit,
            v -> jumpSplit = clamp(v, 0, 3), 0.1),
        new TuningOption("jumpLens", "Jump pull-in / swell", () -> jumpLens,
            v -> jumpLens = clamp(v, 0, 3), 0.1),
        new TuningOption("jumpPrism", "Jump color split", () -> jumpPrism,
            v -> jumpPrism = clamp(v, 0, 3), 0.1),
        new TuningOption("jumpHaze", "Jump strain shimmer", () -> jumpHaze,
            v -> jumpHaze = clamp(v, 0, 3), 0.1),
        new TuningOption("jumpRing", "Jump shock ring", () -> jumpRing,
            v -> jumpRing = clamp(v, 0, 3), 0.1),
        new TuningOption("jumpRingSpeed", "Jump ring speed", () -> jumpRingSpeed,
            v -> jumpRingSpeed = clamp(v, 0.2, 3), 0.1),
        new TuningOption("jumpPop", "Jump light lift", () -> jumpPop,
            v -> jumpPop = clamp(v, 0, 3), 0.1),
        new TuningOption("jumpHeal", "Jump heal time (s)", () -> jumpHeal,
            v -> jumpHeal = clamp(v, 0.2, 4), 0.1),
        new TuningOption("jumpDestSize", "Jump dest size", () -> jumpDestSize,
            v -> jumpDestSize = clamp(v, 0.3, 2), 0.1),
        // Jump glass, riding
        new TuningOption("jumpRiderRips", "Rider rips", () -> jumpRiderRips,
            v -> jumpRiderRips = clamp(v, 0, 3), 0.1),
        new TuningOption("jumpRiderLens", "Rider pull-in", () -> jumpRiderLens,
            v -> jumpRiderLens = clamp(v, 0, 3), 0.1),
        new TuningOption("jumpRiderBurst", "Rider burst", () -> jumpRiderBurst,
            v -> jumpRiderBurst = clamp(v, 0, 3), 0.1),
        new TuningOption("jumpRiderPop", "Rider light lift", () -> jumpRiderPop,
            v -> jumpRiderPop = clamp(v, 0, 3), 0.1),
        // Jump sounds
        new TuningOption("jumpSoundVolume", "Jump sound volume", () -> jumpSoundVolume,
            v -> jumpSoundVolume = clamp(v, 0, 2), 0.1),
        new TuningOption("jumpSoundPitch", "Jump sound pitch", () -> jumpSoundPitch,
            v -> jumpSoundPitch = clamp(v, 0.5, 2), 0.05),
        new TuningOption("jumpSoundRange", "Jump sound range (blocks)", () -> jumpSoundRange,
            v -> jumpSoundRange = clamp(Math.round(v), 16, 256), 8.0),
        // Jump preview
        new TuningOption("jumpPreviewRadius", "Preview ship radius", () -> jumpPreviewRadius,
            v -> jumpPreviewRadius = clamp(Math.round(v), 1, 32), 1.0),
        new TuningOption("jumpPreviewOffset", "Preview dest offset", () -> jumpPreviewOffset,
            v -> jumpPreviewOffset = clamp(Math.round(v), 0, 128), 2.0),
        new TuningOption("jumpPreviewTime", "Preview charge (s)", () -> jumpPreviewTime,
            v -> jumpPreviewTime = clamp(v, 1, 12), 0.5),
        // Field impact
        new TuningOption("fieldImpactPlay", "Field impact play (R-Click)",
            () -> ClientFieldShimmers.ripples().size(),
            v -> { if (!loading) FieldImpactTest.trigger(); }, 0.001));

    /**
     * Name of the tuning file that load() and save() pass to TuningFile.
     */
    private static final String FILE = "create_riftborne_shader_tuning.json";

    /** Loads saved values into every option's backing field through its
     *  setter. The {@code loading} guard keeps the play options from firing
     *  and the hold options from latching while values are read in. */
    public static void load() {
        // Raised before any setter runs, so each setter sees it while TuningFile.load feeds saved
        // values through OPTIONS.
        loading = true;
        // The try/finally keeps the flag from staying raised if TuningFile.load throws. Otherwise
        // the play options would stay muted and the hold options would keep resetting to 0 on
        // every later edit.
        try {
            // Every stored value goes through its option's setter, so out-of-range or non-integer
            // file values are clamped, rounded or wrapped as in live editing.
            TuningFile.load(FILE, OPTIONS);
        } finally {
            // Lowered on both normal and exceptional exit, which restores normal setter behaviour
            // for later edits.
            loading = false;
        }
    }

    /** Saves name -> value for every option. */
    public static void save() { TuningFile.save(FILE, OPTIONS); }

}
