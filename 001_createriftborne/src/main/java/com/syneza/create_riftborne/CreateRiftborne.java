/*
 * Mod entry point of Create: Riftborne. Holds the mod's shared logger and the DEV_TOOLS flag that
 * gates the dev-only tuning items, key handlers and payloads.
 */
package com.syneza.create_riftborne;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod("create_riftborne")
public class CreateRiftborne {
    public static final Logger LOGGER = LogUtils.getLogger();
    public static boolean DEV_TOOLS;
}
