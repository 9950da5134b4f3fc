// Stand-in for Minecraft's Projectile: only the members this project uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) { this.owner = owner; }

    public Entity m_19749_() { return owner; }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        // Inaccuracy is ignored here; the game adds random spread to the direction.
        Vec3 dir = new Vec3(x, y, z).m_82541_().m_82490_(velocity);
        this.m_20256_(dir);
        double horizontal = dir.m_165924_();
        this.m_146922_((float) (Math.atan2(dir.f_82479_, dir.f_82481_) * 180.0 / Math.PI));
        this.m_146926_((float) (Math.atan2(dir.f_82480_, horizontal) * 180.0 / Math.PI));
    }

    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float rad = (float) (Math.PI / 180.0);
        float x = -(float) Math.sin(yRot * rad) * (float) Math.cos(xRot * rad);
        float y = -(float) Math.sin((xRot + roll) * rad);
        float z = (float) Math.cos(yRot * rad) * (float) Math.cos(xRot * rad);
        // The game also adds the shooter's own motion; this stub ignores the shooter.
        this.m_6686_(x, y, z, velocity, inaccuracy);
    }

    /** A projectile hits living, pickable entities that are not spectators, and never its owner. */
    protected boolean m_5603_(Entity target) {
        return target.m_6084_() && target.m_6087_() && !target.m_5833_() && target != owner;
    }

    protected void m_6532_(HitResult result) {
        HitResult.Type type = result.m_6662_();
        if (type == HitResult.Type.ENTITY) {
            this.m_5790_((EntityHitResult) result);
        } else if (type == HitResult.Type.BLOCK) {
            this.m_8060_((BlockHitResult) result);
        }
    }

    protected void m_5790_(EntityHitResult result) {
    }

    protected void m_8060_(BlockHitResult result) {
    }
}
