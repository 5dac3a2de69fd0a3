package com.syneza.create_riftborne.content.rift_engine.anchor;

import com.syneza.create_riftborne.content.rift_engine.jump.JumpStatus;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * One anchor as presented in the Rift Engine anchor list: its name, location, active state,
 * distance and jump cost, jump status, kind, owner, owner name, and last-known shaft RPM.
 */
public record AnchorView(String name, ResourceLocation dimension, BlockPos pos, boolean active, int distance, int cost, JumpStatus status, AnchorKind kind, UUID owner, String ownerName, int rpm) {}
