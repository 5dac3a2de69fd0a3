/* Stand-in for Minecraft's Entity: a thing in a level with an id, position, motion, rotation, size, vehicle and passengers, tags and saved data; it moves against the blocks' collision boxes (Sable ships' too), slowed by soul-sand-like blocks, lands and falls, can ride, take damage and teleport between levels (out of a Sable plot into the world). */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Entity implements dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels.EntityStickExtension {
    public static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean removed;
    private final Set<String> tags = new HashSet<>();
    @Nullable private CompoundTag persistentData;
    @Nullable private Component customName;
    private EntityDimensions dimensions;
    private boolean onGround, noGravity, invulnerable, shiftKeyDown, sprinting, inWater, inLava;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public double xo, yo, zo, xOld, yOld, zOld;
    public float yRotO, xRotO;
    public float fallDistance;
    public boolean hurtMarked, hasImpulse, noPhysics, horizontalCollision, verticalCollision;
    public int invulnerableTime;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = EntityDimensions.scalable(type.getWidth(), type.getHeight());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** Writes the entity's position, motion and rotation (as lists, under the game's keys), tags, persistent data and its own data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", list(net.minecraft.nbt.DoubleTag::valueOf, position.x, position.y, position.z));
        tag.put("Motion", list(net.minecraft.nbt.DoubleTag::valueOf, deltaMovement.x, deltaMovement.y, deltaMovement.z));
        tag.put("Rotation", list(d -> net.minecraft.nbt.FloatTag.valueOf((float) d), yRot, xRot));
        tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("NoGravity", noGravity);
        tag.putUUID("UUID", uuid);
        // CustomName is written as plain text and read back as a literal, losing style and
        // translation; Minecraft stores the whole component as JSON.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (!tags.isEmpty()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (String t : tags) list.add(net.minecraft.nbt.StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    private static net.minecraft.nbt.ListTag list(java.util.function.DoubleFunction<net.minecraft.nbt.Tag> tag, double... values) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (double v : values) list.add(tag.apply(v));
        return list;
    }

    public void load(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE), motion = tag.getList("Motion", Tag.TAG_DOUBLE), rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        // Motion and rotation are taken as saved; Minecraft zeroes motion components above 10 in
        // size and rejects non-finite positions or rotations.
        deltaMovement = new Vec3(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        yRot = rotation.getFloat(0);
        xRot = rotation.getFloat(1);
        fallDistance = tag.getFloat("FallDistance");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        tags.clear();
        net.minecraft.nbt.ListTag list = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData");
        readAdditionalSaveData(tag);
    }

    /** The type's id for saving, or null if the type is not saved by id. */
    @Nullable
    protected final String getEncodeId() {
        net.minecraft.resources.ResourceLocation id = EntityType.getKey(type);
        // A passenger gives null here too; Minecraft's getEncodeId ignores riding, and save() is
        // what skips passengers.
        return id == null || isPassenger() ? null : id.toString();
    }

    public boolean shouldBeSaved() {
        // Any removal stops saving here; in Minecraft an entity removed by unloading still saves,
        // and passengers save inside their vehicle instead.
        return !removed;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public SynchedEntityData getEntityData() { return entityData; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public RandomSource getRandom() { return random; }

    @Nullable
    public MinecraftServer getServer() { return level.getServer(); }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setYBodyRot(float rot) { }
    public void setYHeadRot(float rot) { }
    public float getYHeadRot() { return 0; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    protected void setRot(float yRot, float xRot) {
        this.yRot = yRot % 360;
        this.xRot = xRot % 360;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public boolean isRemoved() { return removed; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPosRaw(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        setRot(yRot, xRot);
    }

    /** The position at a partial tick, between last tick's and this tick's. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    /** The position that tracking uses: on a Sable sub-level, its plot position there (as Sable tracks it); else its own position. */
    public Vec3 trackingPosition() {
        Vec3 plot = sable$getPlotPosition();
        return plot != null ? plot : position;
    }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2;
        return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + getBbHeight(), position.z + w);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.scalable(type.getWidth(), type.getHeight());
    }

    public void refreshDimensions() {
        dimensions = getDimensions(Pose.STANDING);
    }

    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.height() * 0.85f; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0, getEyeHeight(), 0); }

    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored and the current rotation used; Minecraft interpolates from last
        // tick's rotation when partialTick is below 1.
        return calculateViewVector(xRot, yRot);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1);
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD, yaw = -yRot * Mth.DEG_TO_RAD;
        float cy = Mth.cos(yaw), sy = Mth.sin(yaw), cp = Mth.cos(pitch), sp = Mth.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    /** The first block or fluid that the view ray meets within the distance. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE, hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSteppingCarefully() { return isShiftKeyDown(); }
    public boolean isSuppressingBounce() { return isShiftKeyDown(); }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isInvisible() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isAlive() { return !removed; }
    public boolean isPickable() { return false; }

    /** Water and lava contact, from the fluid at the entity's block. */
    protected void updateInFluid() {
        // Only the fluid in the feet block counts here; Minecraft measures fluid height across the
        // whole box and pushes the entity with flowing fluid.
        net.minecraft.world.level.material.FluidState fluid = level.getFluidState(blockPosition());
        inWater = fluid.is(net.minecraft.tags.FluidTags.WATER);
        inLava = fluid.is(net.minecraft.tags.FluidTags.LAVA);
    }

    public boolean isInWater() { return inWater; }
    public boolean isInLava() { return inLava; }

    public double getGravity() {
        // 0.08 for every entity here; Minecraft's base Entity defaults to no gravity and each
        // subclass sets its own.
        return isNoGravity() ? 0 : 0.08;
    }

    /** How the block at the feet slows walking (water keeps its own), else the block just under them (e.g. soul sand). */
    protected float getBlockSpeedFactor() {
        net.minecraft.world.level.block.state.BlockState at = level.getBlockState(blockPosition());
        float f = at.getBlock().properties().speedFactor();
        // Only water keeps its own factor here; Minecraft also exempts bubble columns from falling
        // back to the block below.
        return f != 1 || at.is(net.minecraft.world.level.block.Blocks.WATER) ? f
                : level.getBlockState(BlockPos.containing(getX(), getY() - 0.5000001, getZ())).getBlock().properties().speedFactor();
    }

    public boolean canSprint() {
        return false;
    }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    /** NeoForge's per-entity data that mods keep across saves. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Nullable public Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { customName = name; }
    public boolean hasCustomName() { return customName != null; }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return Component.translatable("entity." + String.valueOf(EntityType.getKey(type)).replace(':', '.'));
    }

    public Component getDisplayName() {
        return getName();
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    public boolean is(Entity entity) {
        return this == entity;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Only generic_kill breaks through invulnerability here; Minecraft checks the
        // bypasses_invulnerability tag, lets creative-mode players through, and also shields
        // fire-immune entities from fire.
        return removed || invulnerable && !source.is(DamageTypes.GENERIC_KILL);
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public void kill() {
        // Discarded rather than KILLED as in Minecraft; setRemoved drops the reason either way.
        discard();
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0);
    }

    /** Drops the stack as an item entity at the entity's feet, lifted by the offset. */
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    /** NeoForge: multipart entities expose their parts. */
    public boolean isMultipartEntity() {
        return false;
    }

    @Nullable
    public net.neoforged.neoforge.entity.PartEntity<?>[] getParts() {
        return null;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    /** A player-ridden entity is moved by the rider's side (the client); any other by the server. */
    public boolean isControlledByLocalInstance() {
        // Any player rider makes its client the controller here; Minecraft counts only the client
        // of that player.
        return getControllingPassenger() instanceof Player ? level.isClientSide() : !level.isClientSide();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    /** Mounts this entity on the vehicle; without force it refuses a vehicle in another level or one that this entity carries. */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) if (v == this) return false;
        // Without force, Minecraft also asks canRide and the vehicle's canAddPassenger; neither
        // check is made here.
        if (!force && vehicle.level != level) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            old.passengers.remove(this);
            vehicle = null;
            if (this instanceof LivingEntity living) {
                setPos(old.getDismountLocationForPassenger(living));
            }
        }
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    protected Vec3 getPassengerAttachmentPoint(Entity entity, EntityDimensions dimensions, float partialTick) {
        return new Vec3(0, dimensions.height(), 0);
    }

    public void ejectPassengers() {
        for (Entity passenger : getPassengers()) passenger.stopRiding();
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** Moves the entity, into another level if asked; crossing levels drops its vehicle and passengers, as a dimension change does. */
    public boolean teleportTo(ServerLevel destination, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        double nx = relative.contains(RelativeMovement.X) ? position.x + x : x;
        double ny = relative.contains(RelativeMovement.Y) ? position.y + y : y;
        double nz = relative.contains(RelativeMovement.Z) ? position.z + z : z;
        Level from = level;
        if (destination != level) {
            stopRiding();
            ejectPassengers();
            // The same object moves here; Minecraft copies a non-player into a new instance in the
            // destination and removes this one as CHANGED_DIMENSION.
            level.removeEntity(this);
            level = destination;
            destination.addFreshEntity(this);
        }
        setPos(nx, ny, nz);
        setYRot(relative.contains(RelativeMovement.Y_ROT) ? this.yRot + yRot : yRot);
        setXRot(relative.contains(RelativeMovement.X_ROT) ? this.xRot + xRot : xRot);
        if (from != level) changedLevel(from);
        // Landing in a Sable plot puts it out into the world through its sub-level's pose.
        Vec3 to = dev.ryanhcode.sable.Sable.HELPER.projectOutOfSubLevel(level, position);
        setPos(to.x, to.y, to.z);
        return true;
    }

    /** Called by a teleport into another level, with the entity at its new place (before it is put out of a plot). */
    protected void changedLevel(Level from) {
    }

    /**
     * Moves by the motion, stopped by the blocks' collision boxes (stepping up to {@link #maxUpStep()}); then, as the game
     * does, lands (fallOn, fall distance), lets the block below update the motion (updateEntityAfterFallOn) and hear the
     * step (stepOn), and lets the blocks inside the box act on the entity (entityInside). noPhysics moves straight.
     */
    public void move(MoverType type, Vec3 motion) {
        if (noPhysics) {
            setPos(position.add(motion));
            return;
        }
        AABB box = getBoundingBox();
        double step = maxUpStep();
        // Only block shapes, Sable ships' included, stop the move here; Minecraft also collides
        // with the world border and entity shapes such as boats, and backs sneaking players off
        // edges.
        List<AABB> shapes = blockBoxes(box.expandTowards(motion.x, motion.y, motion.z).expandTowards(0, step, 0));
        Vec3 moved = sweep(box, motion, shapes);
        if (step > 0 && (moved.x != motion.x || moved.z != motion.z) && (onGround || motion.y < 0 && moved.y != motion.y)) {
            Vec3 up = sweep(box, new Vec3(0, step, 0), shapes);
            Vec3 across = sweep(box.move(up), new Vec3(motion.x, 0, motion.z), shapes);
            if (across.horizontalDistanceSqr() > moved.horizontalDistanceSqr())
                moved = up.add(across).add(sweep(box.move(up.add(across)), new Vec3(0, motion.y - up.y, 0), shapes));
        }
        setPos(position.add(moved));
        horizontalCollision = Math.abs(moved.x - motion.x) > 1.0E-7 || Math.abs(moved.z - motion.z) > 1.0E-7;
        verticalCollision = moved.y != motion.y;
        onGround = verticalCollision && motion.y < 0;
        BlockPos on = getOnPos();
        BlockState below = level.getBlockState(on);
        checkFallDamage(moved.y, onGround, below, on);
        if (isRemoved()) return;
        Vec3 v = deltaMovement;
        if (horizontalCollision) setDeltaMovement(moved.x != motion.x ? 0 : v.x, v.y, moved.z != motion.z ? 0 : v.z);
        if (verticalCollision) below.getBlock().updateEntityAfterFallOn(level, this);
        if (onGround && !isSteppingCarefully()) below.getBlock().stepOn(level, on, below, this);
        checkInsideBlocks();
        float f = getBlockSpeedFactor();
        setDeltaMovement(deltaMovement.multiply(f, 1, f));
    }

    /** How high the entity climbs a block edge while walking; none for plain entities. */
    public float maxUpStep() {
        return 0;
    }

    /** The collision boxes, in world coordinates, of the blocks that meet the region. */
    private List<AABB> blockBoxes(AABB region) {
        List<AABB> out = new ArrayList<>();
        net.minecraft.world.phys.shapes.CollisionContext context = net.minecraft.world.phys.shapes.CollisionContext.of(this);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(region.minX, region.minY, region.minZ),
                BlockPos.containing(region.maxX, region.maxY, region.maxZ))) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) for (AABB b : state.getCollisionShape(level, pos, context).toAabbs()) out.add(b.move(pos));
        }
        dev.ryanhcode.sable.api.sublevel.SubLevelContainer ships = dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(level);
        if (ships != null) for (dev.ryanhcode.sable.sublevel.SubLevel ship : ships.queryIntersecting(new dev.ryanhcode.sable.companion.math.BoundingBox3d(region))) {
            // A Sable ship's blocks sit in its plot: the region is taken there, and each box comes back bounded in the world.
            dev.ryanhcode.sable.companion.math.Pose3d pose = ship.logicalPose();
            AABB local = carry(region, pose::transformPositionInverse);
            for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(local.minX, local.minY, local.minZ), BlockPos.containing(local.maxX, local.maxY, local.maxZ))) {
                BlockState state = level.getBlockState(pos);
                if (!state.isAir()) for (AABB b : state.getCollisionShape(level, pos, context).toAabbs()) out.add(carry(b.move(pos), pose::transformPosition));
            }
        }
        return out;
    }

    /** The box around the eight corners of the box, each carried by the map. */
    private static AABB carry(AABB box, java.util.function.UnaryOperator<Vec3> map) {
        AABB out = null;
        for (int i = 0; i < 8; i++) {
            Vec3 c = map.apply(new Vec3((i & 1) == 0 ? box.minX : box.maxX, (i & 2) == 0 ? box.minY : box.maxY, (i & 4) == 0 ? box.minZ : box.maxZ));
            out = out == null ? new AABB(c, c) : out.minmax(new AABB(c, c));
        }
        return out;
    }

    /** The part of the motion that the box can make among the shapes: vertical first, then the larger horizontal axis. */
    private static Vec3 sweep(AABB box, Vec3 m, List<AABB> shapes) {
        double y = clip(Direction.Axis.Y, box, shapes, m.y);
        box = box.move(0, y, 0);
        boolean zFirst = Math.abs(m.x) < Math.abs(m.z);
        double z = zFirst ? clip(Direction.Axis.Z, box, shapes, m.z) : 0;
        double x = clip(Direction.Axis.X, box.move(0, 0, z), shapes, m.x);
        if (!zFirst) z = clip(Direction.Axis.Z, box.move(x, 0, 0), shapes, m.z);
        return new Vec3(x, y, z);
    }

    /** The distance the box may go along the axis (towards d's sign, at most |d|) before it meets a shape. */
    private static double clip(Direction.Axis axis, AABB box, List<AABB> shapes, double d) {
        if (d == 0) return 0;
        for (AABB s : shapes) {
            boolean across = true;
            for (Direction.Axis a : Direction.Axis.values())
                if (a != axis && (s.max(a) <= box.min(a) + 1.0E-7 || s.min(a) >= box.max(a) - 1.0E-7)) across = false;
            if (!across) continue;
            if (d > 0 && s.min(axis) >= box.max(axis) - 1.0E-7) d = Math.min(d, s.min(axis) - box.max(axis));
            else if (d < 0 && s.max(axis) <= box.min(axis) + 1.0E-7) d = Math.max(d, s.max(axis) - box.min(axis));
        }
        return d;
    }

    /** The block the entity stands on: the one just under its feet, else one under its box that carries it. */
    public BlockPos getOnPos() {
        BlockPos pos = BlockPos.containing(getX(), getY() - 0.2, getZ());
        if (!onGround || !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) return pos;
        AABB box = getBoundingBox();
        // The first supporting block in scan order is taken here; Minecraft picks the one closest
        // to the entity's centre.
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, pos.getY(), box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, pos.getY(), box.maxZ - 1.0E-7)))
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) return p.immutable();
        return pos;
    }

    /** On landing the block below hears the fall (by default it deals fall damage) and the distance resets; falling adds to it. */
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (fallDistance > 0) state.getBlock().fallOn(level, state, pos, this, fallDistance);
            resetFallDistance();
        } else if (y < 0) {
            fallDistance -= (float) y;
        }
    }

    /** Each block that the box is in acts on the entity. */
    protected void checkInsideBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) state.entityInside(level, pos.immutable(), this);
            if (isRemoved()) return;
        }
    }

    /** Adds the input, turned by the yaw and scaled to the speed, to the motion. */
    public void moveRelative(float speed, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 in = (len > 1 ? input.normalize() : input).scale(speed);
        float sin = Mth.sin(yRot * Mth.DEG_TO_RAD), cos = Mth.cos(yRot * Mth.DEG_TO_RAD);
        setDeltaMovement(deltaMovement.add(in.x * cos - in.z * sin, in.y, in.z * cos + in.x * sin));
    }

    /** Far below the world: gone. */
    protected void onBelowWorld() {
        discard();
    }

    /** Puts a passenger on its seat. */
    public void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) passenger.setPos(position.add(getPassengerAttachmentPoint(passenger, dimensions, 1)));
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    /**
     * Only the basics run here; Minecraft's base tick also handles fire, lava and portals.
     */
    public void tick() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        updateInFluid();
        if (inWater) resetFallDistance();
        if (invulnerableTime > 0) invulnerableTime--;
        if (getY() < level.getMinBuildHeight() - 64) onBelowWorld();
    }

    public void discard() {
        setRemoved(RemovalReason.DISCARDED);
    }

    public void setRemoved(RemovalReason reason) {
        // The reason is not kept and a second removal runs again; Minecraft keeps the first reason
        // and dismounts only for KILLED or DISCARDED.
        removed = true;
        ejectPassengers();
        stopRiding();
        level.removeEntity(this);
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
