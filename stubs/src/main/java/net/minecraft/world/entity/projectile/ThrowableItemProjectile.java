// Stand-in for Minecraft's ThrowableItemProjectile: only the members this project uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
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

    /** Flies along its motion; a block in the way is handed to the hit handler, then gravity and drag apply. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 pos = this.m_20182_();
        HitResult hit = this.m_9236_().m_45547_(new ClipContext(pos, pos.m_82549_(this.m_20184_()), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            this.m_6532_(hit);
        }
        if (this.m_213877_()) return;
        Vec3 motion = this.m_20184_();
        this.m_146884_(this.m_20182_().m_82549_(motion));
        motion = motion.m_82490_(0.99);
        if (!this.m_20068_()) {
            motion = motion.m_82520_(0.0, -0.03, 0.0);
        }
        this.m_20256_(motion);
    }
}
