package com.syneza.create_riftborne.content.rift_engine.jump;

import com.syneza.create_riftborne.content.rift_engine.anchor.AnchorView;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;

/**
 * Snapshot of a console's navigation state.
 */
public record NavigationSnapshot(
        BlockPos consolePos,
        boolean assembled,
        int tankAmount,
        int tankCapacity,
        int chargePercent,
        int shipMass,
        List<AnchorView> anchors,
        GlobalPos selected,
        boolean directionalSelected,
        int selectedDistance,
        int jumpStep,
        int jumpMax,
        int reinforcedCasings,
        float shipFrontYaw,
        int engineFacing,
        int forwardOffsetDeg,
        boolean freeJump,
        boolean viewerSynced,
        boolean interdimensional,
        boolean allowBlockedJumps,
        String shipName,
        BlockPos shipWorldPos) {}
