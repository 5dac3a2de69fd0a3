/*
 * Stand-in for the game's own input handling, the host side of the stand-in: the one player's inputs, as lines of the
 * start that begin with "!", done in the game's order and posting NeoForge's events around them. Looking turns the
 * player; using on a block asks the RightClickBlock event, the item's first-use hook, the block state's useItemOn and
 * useWithoutItem, then the item's useOn, and falls back to using the item in the air (RightClickItem, Item.use, and for
 * items with a use duration holding it until done, or releasing it after a second); breaking asks playerWillDestroy,
 * removes the block and drops its loot; interacting posts EntityInteract on the client's copy, then on the server asks the
 * event, interact, then the item's interactLivingEntity; attacking hurts by the attack damage. Keys, menus and screens act on the integrated client (a Ctrl/Alt slot click through the menu's screen);
 * the pointer presses, drags and lets go on the open screen at its coordinates; turning the mouse wheel posts
 * MouseScrollingEvent (or scrolls the open screen where the pointer is), and a tooltip is built as when the
 * held item is hovered, with ItemTooltipEvent and Create's tooltip modifier for the item. Opening an item's Ponder
 * plays each of its scenes to its end and tells its texts as they show; the HUD tells the texts it and the open screen drew in the last frame.
 * Waiting lets real time pass while the game runs on: a tick every 50 ms, as "tick step" runs them (each with the client's tick and frame).
 * StandInGame hands the lines here.
 */
package net.neoforged.fml.loading;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.item.TooltipModifier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper.StoryBoardEntry;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

final class StandInInputs {
    /** Ticks an item with a long use (a bow, say) is held before it is let go. */
    private static final int HOLD_TICKS = 20;
    private final StandInGame game;
    private final ServerPlayer player;
    private final Consumer<String> tell;
    private final List<KeyMapping> pressed = new ArrayList<>();
    /** After a mouse move, the camera of the next frame is told: what the player then sees. */
    private boolean tellCamera;

    StandInInputs(StandInGame game, Consumer<String> tell) {
        this.game = game;
        this.player = game.player;
        this.tell = tell;
    }

    /** Does one input line (without its "!"). */
    void run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "look" -> lookAt(point(a, 1));
                case "use" -> {
                    if (a.length == 1) useInAir();
                    else useOn(blockPos(a, 1), a.length > 4 ? Direction.byName(a[4]) : null);
                }
                case "break" -> breakBlock(blockPos(a, 1));
                case "attack" -> attack(target(a[1]));
                case "interact" -> interact(target(a[1]));
                case "sneak" -> sneak(a[1].equals("on"));
                case "hold" -> player.getInventory().selected = Math.floorMod(Integer.parseInt(a[1]), 9);
                case "ride" -> player.startRiding(target(a[1]));
                case "dismount" -> player.stopRiding();
                case "scroll" -> {
                    if (a.length == 2) wheel(Double.parseDouble(a[1]));
                    else scroll(blockPos(a, 1), Integer.parseInt(a[4]), a.length > 5 ? Integer.parseInt(a[5]) : 0);
                }
                case "tooltip" -> tooltip(a);
                case "key" -> key(a[1], a.length > 2 ? a[2] : "");
                case "click" -> {
                    if (a.length > 2 && a[2].matches("-?[\\d.]+")) click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 && a[3].equals("right") ? 1 : 0);
                    else if (a.length > 2 && (a[2].equals("ctrl") || a[2].equals("alt"))) modifierClick(Integer.parseInt(a[1]), a[2].equals("ctrl") ? InputConstants.KEY_LCONTROL : InputConstants.KEY_LALT);
                    else player.containerMenu.clicked(Integer.parseInt(a[1]), a.length > 2 && a[2].equals("right") ? 1 : 0,
                            a.length > 2 && a[2].equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
                }
                case "drag" -> drag(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                case "button" -> player.containerMenu.clickMenuButton(player, Integer.parseInt(a[1]));
                case "close" -> close();
                case "press" -> press(line.trim().substring(5).trim());
                case "type" -> type(line.stripLeading().replaceFirst("^type ", "")); // spaces after the one that follows "type" are typed too
                case "ponder" -> ponder(a);
                case "jei" -> jei(ResourceLocation.parse(a[1]));
                case "wait" -> waitFor(Double.parseDouble(a[1]));
                case "hud" -> StandInGame.hudTexts.forEach(text -> tell.accept("[hud] " + text));
                case "diagram" -> diagram(a);
                case "mouse" -> {
                    Minecraft.getInstance().mouseHandler.onMove(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                    Minecraft.getInstance().mouseHandler.turnPlayer();
                    player.setYRot(Minecraft.getInstance().player.getYRot()); // the look goes to the server, as the move packet takes it
                    player.setXRot(Minecraft.getInstance().player.getXRot());
                    tellCamera = true;
                }
                default -> tell.accept("Unknown input: !" + a[0]);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            tell.accept("Incomplete input: !" + line.trim());
        } catch (IllegalArgumentException e) {
            tell.accept(e.getMessage());
        }
        player.containerMenu.broadcastChanges();
    }

    /** Lets go of the keys pressed for one tick, once it has passed; after a mouse move tells the camera that tick's frame set up. */
    void afterTick() {
        if (tellCamera) {
            net.minecraft.client.Camera c = Minecraft.getInstance().gameRenderer.getMainCamera();
            tell.accept(String.format(java.util.Locale.ROOT, "[camera] yaw %.1f pitch %.1f roll %.1f", c.getYRot(), c.getXRot(), c.getRoll()));
            tellCamera = false;
        }
        for (KeyMapping key : pressed) {
            key.setDown(false);
            InputConstants.HELD.remove(key.getKey());
        }
        pressed.clear();
    }

    /** Lets the seconds pass in real time, the game running a tick (server, then client and frame) every 50 ms meanwhile. */
    private void waitFor(double seconds) {
        try {
            for (long i = Math.round(seconds * 20); i > 0; i--) {
                Thread.sleep(50);
                game.server.tickServer();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Looking and aiming

    /** A point: three numbers, each may be relative to the player's feet with "~"; whole numbers mean a block's centre. */
    private Vec3 point(String[] a, int i) {
        double[] v = new double[3];
        boolean whole = true;
        for (int k = 0; k < 3; k++) {
            String s = a[i + k];
            double base = s.startsWith("~") ? (k == 0 ? player.getX() : k == 1 ? player.getY() : player.getZ()) : 0;
            String n = s.startsWith("~") ? s.substring(1) : s;
            v[k] = base + (n.isEmpty() ? 0 : Double.parseDouble(n));
            whole &= !s.startsWith("~") && !n.contains(".");
        }
        return whole ? new Vec3(v[0] + 0.5, v[1] + 0.5, v[2] + 0.5) : new Vec3(v[0], v[1], v[2]);
    }

    private BlockPos blockPos(String[] a, int i) {
        return BlockPos.containing(point(a, i));
    }

    private void lookAt(Vec3 target) {
        Vec3 d = target.subtract(player.getEyePosition());
        float yRot = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float xRot = (float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        player.setYRot(yRot);
        player.setXRot(xRot);
        player.setYHeadRot(yRot);
    }

    // Using

    private void useOn(BlockPos pos, Direction face) {
        Vec3 centre = Vec3.atCenterOf(pos);
        if (face == null) face = Direction.getNearest(player.getEyePosition().subtract(centre));
        Vec3 at = centre.add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        lookAt(at);
        BlockHitResult hit = new BlockHitResult(at, face, pos, false);
        for (InteractionHand hand : InteractionHand.values()) {
            if (useKeyCancelled(hand)) return;
            // The client hears RightClickBlock first; the server still gets the click, as the game sends it either way.
            PlayerInteractEvent.RightClickBlock clientSide = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(Minecraft.getInstance().player, hand, pos, hit));
            InteractionResult result = useItemOn(hand, hit);
            if (clientSide.isCanceled() && clientSide.getCancellationResult().consumesAction()) return;
            if (result.consumesAction() || result == InteractionResult.FAIL) return;
            if (!player.getItemInHand(hand).isEmpty() && useItem(hand).consumesAction()) return;
        }
    }

    private InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        ServerLevel level = player.serverLevel();
        ItemStack stack = player.getItemInHand(hand);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (!stack.isEmpty()) {
            InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean bypass = player.isSecondaryUseActive() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass) {
            BlockState state = level.getBlockState(hit.getBlockPos());
            ItemInteractionResult withItem = state.useItemOn(stack, level, player, hand, hit);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without.consumesAction()) return without;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        return stack.getItem().useOn(context);
    }

    private void useInAir() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (useKeyCancelled(hand)) return;
            if (!player.getItemInHand(hand).isEmpty() && useItem(hand).consumesAction()) return;
        }
    }

    /** The client hears the use key pressed for the hand first (InteractionKeyMappingTriggered); cancelling stops the use. */
    private boolean useKeyCancelled(InteractionHand hand) {
        game.syncClient();
        Minecraft client = Minecraft.getInstance();
        return NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, client.options.keyUse, hand)).isCanceled();
    }

    /** Uses the hand's item in the air; an item that starts being used is held until done (or for a second, then let go). */
    private InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem clientSide = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(Minecraft.getInstance().player, hand));
        if (clientSide.isCanceled() && clientSide.getCancellationResult().consumesAction()) return clientSide.getCancellationResult();
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> result = stack.getItem().use(player.level(), player, hand);
        if (result.getObject() != stack || result.getObject().isEmpty()) player.setItemInHand(hand, result.getObject().isEmpty() ? ItemStack.EMPTY : result.getObject());
        int ticks = player.getUseItemRemainingTicks() <= 10 * HOLD_TICKS ? player.getUseItemRemainingTicks() : HOLD_TICKS;
        for (int held = 0; held < ticks && player.isUsingItem(); held++) game.tick();
        player.releaseUsingItem();
        return result.getResult();
    }

    // Breaking

    private void breakBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return;
        lookAt(Vec3.atCenterOf(pos));
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState breaking = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean removed = level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
        if (removed) breaking.getBlock().destroy(level, pos, breaking);
        if (player.getAbilities().instabuild) return;
        ItemStack tool = player.getMainHandItem().copy();
        // Any held item counts as the right tool for a block that needs one.
        if (removed && (!breaking.requiresCorrectToolForDrops() || !tool.isEmpty())) Block.dropResources(breaking, level, pos, blockEntity, player, tool);
    }

    // Entities

    /** An entity: its number, its UUID, @n (the nearest other entity) or an entity type id (the nearest of that type). */
    private Entity target(String spec) {
        List<Entity> all = player.level().getEntities(EntityTypeTest.forClass(Entity.class), e -> e != player && !e.isRemoved());
        all.sort(Comparator.comparingDouble(player::distanceToSqr));
        for (Entity e : all) {
            ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            if (spec.equals("@n") || spec.equals(String.valueOf(e.getId())) || spec.equals(e.getUUID().toString())
                    || type != null && type.equals(ResourceLocation.tryParse(spec))) return e;
        }
        throw new IllegalArgumentException("No entity matches " + spec);
    }

    /** The entity clicked: for a multipart entity the nearest part the player's view already hits (the look is kept), else the part nearest the player's eyes, which the player faces. */
    private Entity aim(Entity target) {
        if (target.isMultipartEntity() && target.getParts() != null) {
            Vec3 eye = player.getEyePosition(), far = eye.add(player.getViewVector(1).scale(6));
            Entity nearest = null, seen = null;
            for (Entity part : target.getParts()) {
                if (nearest == null || part.distanceToSqr(eye) < nearest.distanceToSqr(eye)) nearest = part;
                if (part.getBoundingBox().clip(eye, far).isPresent() && (seen == null || part.distanceToSqr(eye) < seen.distanceToSqr(eye))) seen = part;
            }
            if (seen != null) return seen;
            if (nearest != null) target = nearest;
        }
        lookAt(target.getBoundingBox().getCenter());
        return target;
    }

    private void interact(Entity target) {
        target = aim(target);
        for (InteractionHand hand : InteractionHand.values()) {
            if (useKeyCancelled(hand)) return;
            // The client hears EntityInteract first, on its copy of the target; the server still gets the click, as the game sends it either way.
            PlayerInteractEvent.EntityInteract clientSide = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(Minecraft.getInstance().player, hand, clientCopy(target)));
            if (interactOn(target, hand) || clientSide.isCanceled() && clientSide.getCancellationResult().consumesAction()) return;
        }
    }

    /** The server's side of a click on the entity with the hand: EntityInteract, the entity's interact, the item's interactLivingEntity; true once one took it. */
    private boolean interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
        if (event.isCanceled()) return event.getCancellationResult().consumesAction();
        if (target.interact(player, hand).consumesAction()) return true;
        ItemStack stack = player.getItemInHand(hand);
        return !stack.isEmpty() && target instanceof LivingEntity living && stack.getItem().interactLivingEntity(stack, player, living, hand).consumesAction();
    }

    /** The client's copy of an entity (a part: the same-numbered part of its parent's copy), else the entity itself. */
    private static Entity clientCopy(Entity target) {
        Entity whole = target instanceof net.neoforged.neoforge.entity.PartEntity<?> part ? part.getParent() : target;
        Entity copy = Minecraft.getInstance().level.getEntity(whole.getId());
        if (copy == null) return target;
        if (copy.isMultipartEntity() && copy.getParts() != null) for (Entity part : copy.getParts()) if (part.getId() == target.getId()) return part;
        return copy;
    }

    private void attack(Entity target) {
        target = aim(target);
        float damage = player.getAttribute(Attributes.ATTACK_DAMAGE) != null ? (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE) : 1;
        target.hurt(player.level().damageSources().playerAttack(player), damage);
    }

    /** Sneaking holds the sneak key, left shift, so it counts as Shift where the client reads the held keys. */
    private void sneak(boolean on) {
        player.setShiftKeyDown(on);
        if (on) InputConstants.HELD.add(InputConstants.KEY_LSHIFT);
        else InputConstants.HELD.remove(InputConstants.KEY_LSHIFT);
    }

    // Create's value panels

    /** Sets the n-th value panel (ScrollValueBehaviour) of the block entity to the value, as the value panel does: the board's value in its current row. */
    private void scroll(BlockPos pos, int value, int n) {
        lookAt(Vec3.atCenterOf(pos));
        List<ScrollValueBehaviour> panels = new ArrayList<>();
        if (player.level().getBlockEntity(pos) instanceof SmartBlockEntity be)
            for (BlockEntityBehaviour b : be.getAllBehaviours()) if (b instanceof ScrollValueBehaviour s) panels.add(s);
        if (n >= panels.size()) throw new IllegalArgumentException("No value panel at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        ScrollValueBehaviour panel = panels.get(n);
        panel.setValueSettings(player, new ValueSettingsBehaviour.ValueSettings(panel.getValueSettings().row(), value), Screen.hasControlDown());
    }

    // The client: keys, menus and screens

    /** The mouse wheel: the open screen scrolls; without one MouseScrollingEvent is posted and, unless cancelled, the hotbar slot moves. */
    private void wheel(double delta) {
        game.syncClient();
        Minecraft client = Minecraft.getInstance();
        if (client.screen != null) client.screen.mouseScrolled(pointerX, pointerY, 0, delta);
        else if (!NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, delta, 0, 0)).isCanceled())
            player.getInventory().selected = Math.floorMod(player.getInventory().selected - (int) Math.signum(delta), 9);
    }

    /** Tells the held item's tooltip as hovering builds it: name, the item's lines, Create's modifier, ItemTooltipEvent; "shift"/"ctrl" hold those keys meanwhile. */
    private void tooltip(String[] a) {
        List<Integer> keys = new ArrayList<>();
        for (int i = 1; i < a.length; i++) {
            int key = switch (a[i]) {
                case "shift" -> InputConstants.KEY_LSHIFT;
                case "ctrl" -> InputConstants.KEY_LCONTROL;
                default -> throw new IllegalArgumentException("No modifier key " + a[i] + " (shift, ctrl)");
            };
            if (InputConstants.HELD.add(key)) keys.add(key);
        }
        try {
            game.syncClient();
            LocalPlayer client = Minecraft.getInstance().player;
            ItemStack stack = client.getMainHandItem();
            if (stack.isEmpty()) throw new IllegalArgumentException("Nothing held");
            List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
            stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
            ItemTooltipEvent event = new ItemTooltipEvent(stack, client, lines);
            TooltipModifier modifier = TooltipModifier.REGISTRY.get(stack.getItem());
            if (modifier != null) modifier.modify(event);
            NeoForge.EVENT_BUS.post(event);
            for (Component line : lines) tell.accept("[tooltip] " + line.getString());
        } finally {
            keys.forEach(InputConstants.HELD::remove);
        }
    }

    /** Presses a key mapping for one tick; "hold" keeps it down until "release". Backspace is pressed on the open screen. */
    private void key(String name, String how) {
        if (name.equals("key.keyboard.backspace")) {
            screen().keyPressed(259, 0, 0);
            return;
        }
        for (KeyMapping key : Minecraft.getInstance().options.keyMappings) {
            if (!key.getName().equals(name)) continue;
            boolean down = !how.equals("release");
            key.setDown(down);
            if (down) InputConstants.HELD.add(key.getKey());
            else InputConstants.HELD.remove(key.getKey());
            if (how.isEmpty()) pressed.add(key);
            return;
        }
        throw new IllegalArgumentException("No key mapping " + name);
    }

    private void close() {
        Minecraft client = Minecraft.getInstance();
        if (player.containerMenu != player.inventoryMenu) player.doCloseContainer();
        if (client.player != null) client.player.containerMenu = client.player.inventoryMenu;
        if (client.screen != null) client.screen.onClose();
    }

    /** Ctrl/Alt+click on a slot of the open menu screen: the pointer on the slot (a frame marks it hovered), the key held. */
    private void modifierClick(int index, int key) {
        if (!(screen() instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> screen)) throw new IllegalArgumentException("No menu screen is open");
        net.minecraft.world.inventory.Slot slot = screen.getMenu().slots.get(index);
        int x = screen.getGuiLeft() + slot.x + 8, y = screen.getGuiTop() + slot.y + 8;
        InputConstants.HELD.add(key);
        try {
            game.syncClient();
            Minecraft client = Minecraft.getInstance();
            screen.render(new net.minecraft.client.gui.GuiGraphics(client, client.renderBuffers().bufferSource()), x, y, 1f);
            screen.mouseClicked(x, y, 0);
        } finally {
            InputConstants.HELD.remove(key);
        }
    }

    private Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) throw new IllegalArgumentException("No screen is open");
        return screen;
    }

    /** Where the pointer was last pressed or let go on a screen, in its coordinates (the stand-in window's GUI size); the wheel turns there. */
    private double pointerX, pointerY;

    /** Presses and lets go of the mouse button at the point of the open screen, telling the widget under it (an edit box with its text). */
    private void click(double x, double y, int button) {
        Screen screen = screen();
        for (AbstractWidget w : screen.children())
            if (w.isMouseOver(x, y)) tell.accept("[click] " + (w instanceof EditBox box ? "box: " + box.getValue() : label(w)));
        pointerX = x;
        pointerY = y;
        screen.mouseClicked(x, y, button);
        screen.mouseReleased(x, y, button);
    }

    /** Presses the left button at one point of the open screen, drags it to the other and lets go there. */
    private void drag(double x, double y, double toX, double toY) {
        Screen screen = screen();
        pointerX = toX;
        pointerY = toY;
        screen.mouseClicked(x, y, 0);
        screen.mouseDragged(toX, toY, 0, toX - x, toY - y);
        screen.mouseReleased(toX, toY, 0);
    }

    /** Clicks the screen's button with that text (for Create's icon buttons: their tooltip, else their icon's name). */
    private void press(String label) {
        Screen screen = screen();
        List<String> labels = new ArrayList<>();
        for (AbstractWidget w : screen.children()) {
            if (!w.isActive() || w instanceof EditBox) continue;
            String text = label(w);
            labels.add(text);
            if (!text.equals(label)) continue;
            double x = w.getX() + w.getWidth() / 2.0, y = w.getY() + w.getHeight() / 2.0;
            screen.mouseClicked(x, y, 0);
            screen.mouseReleased(x, y, 0);
            return;
        }
        throw new IllegalArgumentException("No button '" + label + "' on the screen; it has " + labels);
    }

    private static String label(AbstractWidget w) {
        String text = w.getMessage().getString();
        if (!text.isEmpty() || !(w instanceof IconButton b)) return text;
        return b.getToolTip().isEmpty() ? iconName(b.getIcon()) : b.getToolTip().getFirst().getString();
    }

    /** An icon's name: the constant of its class that holds it (Create's icons and a mod's own). */
    private static String iconName(Object icon) {
        for (java.lang.reflect.Field f : icon.getClass().getFields()) {
            try {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.get(null) == icon) return f.getName();
            } catch (IllegalAccessException e) {
                // not readable: try the next constant
            }
        }
        return String.valueOf(icon);
    }

    // Ponder

    /** Longest a scene may play before it is told as still running: ten minutes. */
    private static final int PONDER_TICKS = 12000;

    /**
     * Opens the Ponder of each named item (or of the held one; "#<tag>" opens a tag's page), as holding the Ponder key
     * over it does, and plays each of its scenes to its end in a Ponder level holding the scene's schematic, telling the
     * scene's id and title, each text as it shows (with its tick), and the tick it ended on.
     */
    private void ponder(String[] a) {
        List<ResourceLocation> items = new ArrayList<>();
        for (int i = 1; i < a.length; i++) {
            if (a[i].startsWith("#")) ponderTag(ResourceLocation.parse(a[i].substring(1)));
            else items.add(ResourceLocation.parse(a[i]));
        }
        if (items.isEmpty() && a.length > 1) return;
        if (items.isEmpty()) items.add(BuiltInRegistries.ITEM.getKey(player.getMainHandItem().getItem()));
        Level original = Minecraft.getInstance().level != null ? Minecraft.getInstance().level : player.level();
        for (ResourceLocation item : items) {
            List<StoryBoardEntry> entries = PonderIndex.getScenes().getOrDefault(item, List.of());
            if (entries.isEmpty()) tell.accept("No Ponder scenes for " + item);
            for (int n = 0; n < entries.size(); n++) {
                PonderScene scene = PonderIndex.compile(entries.get(n), original);
                String id = entries.get(n).namespace() + ":" + scene.getSceneId();
                tell.accept("[ponder] " + item + " " + (n + 1) + "/" + entries.size() + " " + id + ": "
                        + scene.getLang().get(entries.get(n).namespace() + ".ponder." + scene.getSceneId() + ".header"));
                int shown = 0;
                try {
                    while (!scene.isFinished() && scene.getCurrentTime() < PONDER_TICKS) {
                        scene.tick();
                        for (; shown < scene.getShownTexts().size(); shown++)
                            tell.accept("[ponder]   " + (scene.getCurrentTime() - 1) + " " + scene.getShownTexts().get(shown));
                    }
                    tell.accept("[ponder] " + id + (scene.isFinished() ? " ended" : " still running") + " at tick " + scene.getCurrentTime());
                } catch (RuntimeException e) {
                    tell.accept("[ponder] " + id + " stopped at tick " + scene.getCurrentTime() + ": " + e);
                }
            }
        }
    }

    /** JEI's lookup of what makes an item (its "R" key): a lookup state with the item as output focus; prints the tabs in order, then each recipe making it (inputs -> outputs, the tab's catalysts). */
    private void jei(ResourceLocation id) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> new IllegalArgumentException("No item " + id)));
        mezz.jei.api.ingredients.ITypedIngredient<ItemStack> typed = () -> stack;
        mezz.jei.api.recipe.IFocusGroup focuses = role -> role == mezz.jei.api.recipe.RecipeIngredientRole.OUTPUT
                ? java.util.stream.Stream.of(() -> typed) : java.util.stream.Stream.empty();
        List<String> tabs = new ArrayList<>();
        var shown = mezz.jei.gui.recipes.lookups.IngredientLookupState.create(mezz.jei.library.StandInJei.getCategories(), focuses, null).getRecipeCategories();
        for (var category : shown) tabs.add(category.getRecipeType().getUid().toString());
        tell.accept("[jei] " + id + " tabs: " + tabs);
        for (var category : shown) {
            var type = category.getRecipeType();
            List<ResourceLocation> catalysts = mezz.jei.library.StandInJei.getCatalysts(type).stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem())).toList();
            for (Object recipe : mezz.jei.library.StandInJei.getRecipes(type)) {
                List<List<ResourceLocation>> slots = mezz.jei.library.StandInJei.layout(category, recipe, focuses);
                if (slots.get(1).contains(id)) tell.accept("[jei] " + type.getUid() + ": " + slots.get(0) + " -> " + slots.get(1) + ", catalysts " + catalysts);
            }
        }
    }

    /** Opens Simulated's force diagram with the named force groups enabled; prints its toggle tabs and the groups whose arrows are drawn. */
    private void diagram(String[] a) {
        List<ResourceLocation> enabled = new ArrayList<>();
        for (int i = 1; i < a.length; i++) enabled.add(ResourceLocation.parse(a[i]));
        var screen = new dev.simulated_team.simulated.content.entities.diagram.screen.DiagramScreen(
                new dev.simulated_team.simulated.content.entities.diagram.DiagramConfig(enabled));
        screen.init();
        screen.render();
        List<ResourceLocation> tabs = new ArrayList<>();
        for (var group : screen.getForceToggleTabs()) tabs.add(dev.ryanhcode.sable.api.physics.force.ForceGroups.REGISTRY.getKey(group));
        tell.accept("[diagram] tabs: " + tabs + " arrows: " + screen.getArrowGroups());
    }

    /** Opens a Ponder tag's page: its title and description, and the items filed under it. */
    private void ponderTag(ResourceLocation id) {
        PonderTagRegistrationHelper.TagInfo tag = PonderIndex.getTags().get(id);
        Set<ResourceLocation> items = PonderIndex.getTagComponents().get(id);
        if (tag == null && items == null) throw new IllegalArgumentException("No Ponder tag " + id);
        tell.accept("[ponder] #" + id + (tag == null ? "" : ": " + tag.title() + " - " + tag.description() + (tag.inIndex() ? " (in the index)" : "")));
        tell.accept("[ponder]   " + (items == null ? "no items" : items.size() + " items: " + items));
    }

    /** Types the text into the screen's focused edit box. */
    private void type(String text) {
        Screen screen = screen();
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }
}
