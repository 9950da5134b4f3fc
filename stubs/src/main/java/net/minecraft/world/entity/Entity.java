// Stand-in for Minecraft's Entity (with Forge's additions): only the members this project uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    public Level f_19853_;
    protected final SynchedEntityData f_19804_;
    public int f_19797_;
    public int f_19802_;
    public float f_19789_;
    public boolean f_19864_;
    public boolean f_19811_;
    public double f_19790_;
    public double f_19792_;
    public float f_19859_;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround;
    private boolean noGravity;
    private boolean sprinting;
    private boolean removed;
    private AABB bb;
    /**
     * The pose stays standing in this stub, so the crouch check is always false; in the game the
     * pose changes.
     */
    private final Pose pose = Pose.STANDING;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.f_19853_ = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public EntityType<?> m_6095_() { return type; }

    public Level m_9236_() { return f_19853_; }

    public int m_19879_() { return id; }

    public void m_20234_(int id) { this.id = id; }

    public SynchedEntityData m_20088_() { return f_19804_; }

    public UUID m_20148_() { return f_19820_; }

    public String m_6302_() { return f_19820_.toString(); }

    public void m_8119_() {
        this.f_19790_ = x;
        this.f_19792_ = z;
        this.f_19859_ = yRot;
        this.f_19797_++;
    }

    /**
     * Only sets a flag here; the game also takes the entity out of its level.
     */
    public void m_146870_() { this.removed = true; }

    public boolean m_213877_() { return removed; }

    public boolean m_6084_() { return !removed; }

    // Position, rotation and size

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public BlockPos m_20099_() { return BlockPos.m_274561_(x, y - 0.5000001, z); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        EntityDimensions d = m_6972_(m_20089_());
        float w = d.f_20377_ / 2.0F;
        this.bb = new AABB(x - w, y, z - w, x + w, y + d.f_20378_, z + w);
    }

    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    public void m_6210_() { m_6034_(x, y, z); }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public void m_146926_(float xRot) { this.xRot = xRot; }

    /**
     * The partial tick is ignored here; the game blends previous and current rotation, as in the
     * look and eye-position calls.
     */
    public float m_5675_(float partialTick) { return yRot; }

    public float m_5686_(float partialTick) { return xRot; }

    public Direction m_6350_() {
        int index = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[index];
    }

    public Vec3 m_20154_() {
        double rad = Math.PI / 180.0;
        double cosX = Math.cos(xRot * rad);
        return new Vec3(-Math.sin(yRot * rad) * cosX, -Math.sin(xRot * rad), Math.cos(yRot * rad) * cosX);
    }

    public Vec3 m_20252_(float partialTick) { return m_20154_(); }

    public float m_20192_() { return m_20206_() * 0.85F; }

    public double m_20188_() { return y + m_20192_(); }

    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }

    public Vec3 m_20299_(float partialTick) { return m_146892_(); }

    public float m_20205_() { return m_6972_(m_20089_()).f_20377_; }

    public float m_20206_() { return m_6972_(m_20089_()).f_20378_; }

    public float m_278726_() { return m_20206_() + 0.5F; }

    public Pose m_20089_() { return pose; }

    public EntityDimensions m_6972_(Pose pose) {
        return type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
    }

    public AABB m_20191_() { return bb; }

    public void m_20011_(AABB bb) { this.bb = bb; }

    public AABB m_6921_() { return bb; }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public HitResult m_19907_(double distance, float partialTick, boolean hitFluids) {
        Vec3 eye = m_20299_(partialTick);
        Vec3 end = eye.m_82549_(m_20252_(partialTick).m_82490_(distance));
        return f_19853_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // Motion

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }

    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    public boolean m_20096_() { return onGround; }

    public boolean m_20068_() { return noGravity; }

    /** Moves by the given amount; a downward move that ends inside a block stands on top of it. */
    public void m_6478_(MoverType type, Vec3 movement) {
        // The game collides the box with block shapes on every axis; this stub checks only the one
        // block at the end point.
        Vec3 moved = m_20272_(movement);
        double nx = x + moved.f_82479_, ny = y + moved.f_82480_, nz = z + moved.f_82481_;
        onGround = false;
        if (moved.f_82480_ <= 0.0) {
            BlockPos below = BlockPos.m_274561_(nx, ny, nz);
            if (!f_19853_.m_8055_(below).m_60795_()) {
                ny = below.m_123342_() + 1;
                onGround = true;
                deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
            }
        }
        m_6034_(nx, ny, nz);
    }

    protected Vec3 m_20272_(Vec3 movement) { return movement; }

    public boolean m_20142_() { return sprinting; }

    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }

    public boolean m_6047_() { return pose == Pose.CROUCHING; }

    // Riding

    public List<Entity> m_20197_() { return passengers; }

    public Entity m_20202_() { return vehicle; }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    // Interaction, damage, teams

    public boolean m_5833_() { return false; }

    public boolean m_6094_() { return false; }

    public boolean m_6087_() { return false; }

    public boolean m_6128_() { return false; }

    public boolean m_20310_(int level) { return false; }

    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public DamageSources m_269291_() { return f_19853_.m_269111_(); }

    public boolean m_7307_(Entity other) {
        Scoreboard scoreboard = f_19853_.m_6188_();
        PlayerTeam team = scoreboard.m_83500_(m_6302_());
        return team != null && team == scoreboard.m_83500_(other.m_6302_());
    }

    public void m_213846_(Component message) {
    }

    /**
     * Silent in this stub; the game plays the sound in the level.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    // Forge additions

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Forge capabilities: none are attached to entities here. */
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return LazyOptional.empty();
    }
}
