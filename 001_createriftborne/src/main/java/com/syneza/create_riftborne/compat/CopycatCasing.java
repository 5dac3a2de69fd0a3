/*
 * Finds noctite casings used as copycat materials and toggles their ACTIVE property. Create's own
 * CopycatBlockEntity is handled directly without reflection. Other block entities go through
 * Copycats+ handles that resolve() fills once and that cladInCasing and setActive share. A
 * multistate copycat is read as a map from part key to material, and each part is checked or
 * rewritten under its key. When resolution fails, the class references are null and both methods
 * fall through to doing nothing.
 */
package com.syneza.create_riftborne.compat;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.content.rift_engine.NoctiteCasingBlock;
import com.syneza.create_riftborne.util.LogOnce;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads and switches noctite casing materials held by Create copycats and by Copycats+ copycats,
 * both single-material and multistate.
 *
 * <p>Copycats+ is reached by reflection, resolved once; if it is absent or its API changed, only
 * Create's own copycats are handled.
 */
public final class CopycatCasing {
    private CopycatCasing() {}

    private static final String SINGLE_CLASS = "com.copycatsplus.copycats.foundation.copycat.ICopycatBlockEntity";
    private static final String MULTI_CLASS = "com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity";
    private static final String STORAGE_CLASS = "com.copycatsplus.copycats.foundation.copycat.multistate.MaterialItemStorage";

    private static boolean resolved;

    private static Class<?> singleClass;
    private static Method singleGetMaterial;
    private static Method singleSetMaterial;

    private static Class<?> multiClass;
    private static Method multiGetStorage;
    private static Method multiSetMaterial;

    private static Method storageGetMaterialMap;

    private static void resolve() {
        if (resolved) return;
        // The flag is set before the lookups, so a failure is not retried.
        resolved = true;
        try {
            singleClass = Class.forName(SINGLE_CLASS);
            singleGetMaterial = singleClass.getMethod("getMaterial");
            singleSetMaterial = singleClass.getMethod("setMaterial", BlockState.class);
            multiClass = Class.forName(MULTI_CLASS);
            multiGetStorage = multiClass.getMethod("getMaterialItemStorage");
            multiSetMaterial = multiClass.getMethod("setMaterial", String.class, BlockState.class);
            storageGetMaterialMap = Class.forName(STORAGE_CLASS).getMethod("getMaterialMap");
        } catch (ReflectiveOperationException | LinkageError e) {
            // An absent mod is expected and stays silent; any other lookup failure is reported.
            if (!(e instanceof ClassNotFoundException)) {
                CreateRiftborne.LOGGER.warn("Copycats+ support is off, its API changed: {}", e.toString());
            }
            // Both class references are cleared even if the single-material lookups succeeded, so
            // support is all or nothing. The null checks on these two classes guard every
            // reflective call below.
            singleClass = null;
            multiClass = null;
        }
    }

    private static boolean isCasing(BlockState state) {
        return state != null && state.getBlock() instanceof NoctiteCasingBlock;
    }

    /**
     * True if the copycat uses a noctite casing as any of its materials.
     */
    public static boolean cladInCasing(BlockEntity be) {
        // Create's own copycat is handled before resolve(), so it works even when Copycats+ is
        // absent.
        if (be instanceof CopycatBlockEntity copycat) return isCasing(copycat.getMaterial());
        resolve();
        try {
            // The multistate test comes first, so a block entity matching both interfaces is read
            // through its material map.
            if (multiClass != null && multiClass.isInstance(be)) {
                // One casing part is enough. An empty map gives false.
                for (BlockState state : materials(be).values()) if (isCasing(state)) return true;
                return false;
            }
            if (singleClass != null && singleClass.isInstance(be)) {
                return isCasing((BlockState) singleGetMaterial.invoke(be));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogOnce.warn("copycat_casing.read", "Could not read a Copycats+ block's material", e);
        }
        // Unrecognised block entities and failed reads both end here as false.
        return false;
    }

    /**
     * Sets {@code ACTIVE} on every noctite casing material of the copycat. Materials already at the
     * target are left untouched.
     */
    public static void setActive(BlockEntity be, boolean active) {
        if (be instanceof CopycatBlockEntity copycat) {
            BlockState material = copycat.getMaterial();
            // needsFlip rules out non-casing materials and those already at the target, so
            // setMaterial runs only for a real change.
            if (needsFlip(material, active)) copycat.setMaterial(withActive(material, active));
            return;
        }
        resolve();
        try {
            if (multiClass != null && multiClass.isInstance(be)) {
                for (Map.Entry<String, BlockState> part : materials(be).entrySet()) {
                    if (needsFlip(part.getValue(), active)) {
                        // Each part is written back under its own key, and the other parts keep
                        // their materials.
                        multiSetMaterial.invoke(be, part.getKey(), withActive(part.getValue(), active));
                    }
                }
                return;
            }
            if (singleClass != null && singleClass.isInstance(be)) {
                BlockState material = (BlockState) singleGetMaterial.invoke(be);
                if (needsFlip(material, active)) singleSetMaterial.invoke(be, withActive(material, active));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogOnce.warn("copycat_casing.write", "Could not switch a Copycats+ casing's active look", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BlockState> materials(BlockEntity be) throws ReflectiveOperationException {
        Object storage = multiGetStorage.invoke(be);
        return (Map<String, BlockState>) storageGetMaterialMap.invoke(storage);
    }

    private static boolean needsFlip(BlockState material, boolean active) {
        // A casing with ACTIVE false and active true gives true. A non-casing material gives false
        // before getValue runs, so the property is read only on blocks that have it.
        return isCasing(material) && material.getValue(NoctiteCasingBlock.ACTIVE) != active;
    }

    private static BlockState withActive(BlockState material, boolean active) {
        // setValue returns a new state, and callers must store it through the copycat's setter for
        // it to take effect.
        return material.setValue(NoctiteCasingBlock.ACTIVE, active);
    }
}
