// Stand-in for Minecraft's ThrowableItemProjectile: only the members this project uses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableItemProjectile extends Projectile implements ItemSupplier {
    private ItemStack item = ItemStack.f_41583_;

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        this.m_6034_(x, y, z);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        this.m_5602_(shooter);
    }

    @Override
    protected void m_8097_() {
    }

    protected abstract Item m_7881_();

    public void m_37446_(ItemStack stack) { this.item = stack.m_41777_(); }

    @Override
    public ItemStack m_7846_() { return item.m_41619_() ? new ItemStack(m_7881_()) : item; }

    /**
     * Flies along its motion; the nearest entity it may hit on the way up to the first block, else that block,
     * is handed to the hit handler, then gravity and drag apply.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 pos = this.m_20182_();
        HitResult hit = this.m_9236_().m_45547_(new ClipContext(pos, pos.m_82549_(this.m_20184_()), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = hit.m_82450_();
        double nearest = Double.MAX_VALUE;
        for (Entity e : this.m_9236_().m_6249_(this, new AABB(pos, end).m_82400_(1.0), this::m_5603_)) {
            Optional<Vec3> at = e.m_20191_().m_82371_(pos, end);
            if (at.isPresent() && at.get().m_82557_(pos) < nearest) {
                nearest = at.get().m_82557_(pos);
                hit = new EntityHitResult(e, at.get());
            }
        }
        if (hit.m_6662_() != HitResult.Type.MISS) {
            this.m_6532_(hit);
        }
        if (this.m_213877_()) return;
        Vec3 motion = this.m_20184_();
        this.m_146884_(this.m_20182_().m_82549_(motion));
        // Drag is always 0.99 here; the game slows it to 0.8 in water.
        motion = motion.m_82490_(0.99);
        if (!this.m_20068_()) {
            motion = motion.m_82520_(0.0, -0.03, 0.0);
        }
        this.m_20256_(motion);
    }
}
