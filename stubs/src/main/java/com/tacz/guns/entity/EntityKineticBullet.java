// Stand-in for TaCZ's EntityKineticBullet: only the members this project uses.
package com.tacz.guns.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A gun bullet; the project reads explosion and writes pierce by reflection. */
public class EntityKineticBullet extends Projectile {
    private boolean explosion;
    private int pierce = 1;

    public EntityKineticBullet(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    protected void m_8097_() {
    }

    public static class EntityResult {
        private final Entity entity;
        private final Vec3 hitPos;
        private final boolean headshot;

        public EntityResult(Entity entity, Vec3 hitPos, boolean headshot) {
            this.entity = entity;
            this.hitPos = hitPos;
            this.headshot = headshot;
        }

        public Entity getEntity() {
            return entity;
        }

        public Vec3 getHitPos() {
            return hitPos;
        }

        public boolean isHeadshot() {
            return headshot;
        }
    }
}
