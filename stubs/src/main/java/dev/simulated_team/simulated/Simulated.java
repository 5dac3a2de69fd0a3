/*
 * Stand-in for Simulated's entry class and setup: registers the Docking Connector (block `simulated:docking_connector`,
 * its item and block entity type), the plain items and blocks that create_riftborne's costs and Ponder schematics name,
 * and the commands by which a player uses the Physics Staff and rivets here:
 * `/simulated lock [id]`, `/simulated unlock [id]`, `/simulated rivet <part> <host>` and `/simulated unrivet <part>`,
 * where a sub-level is named by the number `/sable info` shows, or without one is the one under or nearest the player.
 */
package dev.simulated_team.simulated;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.command.SableCommands;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.simulated_team.simulated.content.blocks.docking_connector.DockingConnectorBlock;
import dev.simulated_team.simulated.content.blocks.docking_connector.DockingConnectorBlockEntity;
import dev.simulated_team.simulated.content.physics_staff.PhysicsStaffServerHandler;
import dev.simulated_team.simulated.content.rivet.RivetManager;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class Simulated {
    private static final ResourceLocation DOCKING_CONNECTOR_ID = ResourceLocation.fromNamespaceAndPath("simulated", "docking_connector");
    public static final DockingConnectorBlock DOCKING_CONNECTOR = new DockingConnectorBlock(BlockBehaviour.Properties.of().strength(2.0F));
    public static final BlockEntityType<DockingConnectorBlockEntity> DOCKING_CONNECTOR_ENTITY =
            BlockEntityType.Builder.<DockingConnectorBlockEntity>of(DockingConnectorBlockEntity::new, DOCKING_CONNECTOR).build(null);
    /** Items that create_riftborne's skitter costs name, and blocks (with their items) that its Ponder schematics name, with no behaviour here. */
    private static final List<String> PLAIN_ITEMS = List.of("engine_assembly", "gyroscopic_mechanism", "spring");
    private static final List<String> PLAIN_BLOCKS = List.of("gray_portable_engine", "gray_symmetric_sail", "iron_handle", "white_nameplate");

    private Simulated() {
    }

    /** Simulated's setup, once per game: registers its content and adds its commands whenever a server registers commands. */
    public static void init() {
        Registry.register(BuiltInRegistries.BLOCK, DOCKING_CONNECTOR_ID, DOCKING_CONNECTOR);
        Registry.register(BuiltInRegistries.ITEM, DOCKING_CONNECTOR_ID, new BlockItem(DOCKING_CONNECTOR, new Item.Properties()));
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, DOCKING_CONNECTOR_ID, DOCKING_CONNECTOR_ENTITY);
        for (String name : PLAIN_ITEMS) Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("simulated", name), new Item(new Item.Properties()));
        for (String name : PLAIN_BLOCKS) {
            Block block = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("simulated", name), new Block(BlockBehaviour.Properties.of()));
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("simulated", name), new BlockItem(block, new Item.Properties()));
        }
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> register(event.getDispatcher()));
    }

    /** Ties the second sub-level, where it is now, to the first (or to the world when null) with a fixed constraint. */
    public static PhysicsConstraintHandle tie(@Nullable ServerSubLevel first, ServerSubLevel second) {
        Pose3d pose = second.logicalPose();
        Vector3d position = new Vector3d(pose.position());
        Quaterniond orientation = new Quaterniond(pose.orientation());
        if (first != null) {
            first.logicalPose().transformPositionInverse(position);
            orientation.premul(new Quaterniond(first.logicalPose().orientation()).conjugate());
        }
        return SubLevelPhysicsSystem.get(second.getLevel()).getPipeline().addConstraint(first, second,
                new FixedConstraintConfiguration(position, pose.rotationPoint(), orientation));
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("simulated").requires(s -> s.hasPermission(2))
                .then(Commands.literal("lock").executes(c -> lock(c, SableCommands.subLevel(c, null), true))
                        .then(Commands.argument("id", IntegerArgumentType.integer(0)).executes(c -> lock(c, SableCommands.subLevel(c, "id"), true))))
                .then(Commands.literal("unlock").executes(c -> lock(c, SableCommands.subLevel(c, null), false))
                        .then(Commands.argument("id", IntegerArgumentType.integer(0)).executes(c -> lock(c, SableCommands.subLevel(c, "id"), false))))
                .then(Commands.literal("rivet").then(Commands.argument("part", IntegerArgumentType.integer(0))
                        .then(Commands.argument("host", IntegerArgumentType.integer(0)).executes(c -> {
                            ServerSubLevel part = SableCommands.subLevel(c, "part"), host = SableCommands.subLevel(c, "host");
                            boolean done = RivetManager.rivet(part, host);
                            return answer(c, done, (done ? "Riveted sub-level " : "Could not rivet sub-level ") + part.getRuntimeId() + " onto " + host.getRuntimeId());
                        }))))
                .then(Commands.literal("unrivet").then(Commands.argument("part", IntegerArgumentType.integer(0)).executes(c -> {
                    int removed = RivetManager.unrivet(SableCommands.subLevel(c, "part"));
                    return answer(c, removed > 0, "Removed " + removed + " rivet(s)");
                }))));
    }

    private static int lock(CommandContext<CommandSourceStack> context, ServerSubLevel subLevel, boolean lock) {
        PhysicsStaffServerHandler handler = PhysicsStaffServerHandler.get(subLevel.getLevel());
        boolean done = lock ? handler.lock(subLevel) : handler.unlock(subLevel);
        return answer(context, done, "Sub-level " + subLevel.getRuntimeId() + (done ? lock ? " locked" : " unlocked" : lock ? " is locked already" : " is not locked"));
    }

    private static int answer(CommandContext<CommandSourceStack> context, boolean done, String text) {
        if (done) context.getSource().sendSuccess(() -> Component.literal(text), true);
        else context.getSource().sendFailure(Component.literal(text));
        return done ? 1 : 0;
    }
}
