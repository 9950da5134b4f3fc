// Stand-in for Minecraft Transport Simulator's WrapperEntity (Minecraft 1.20.1 interface): only the members this project uses.
package mcinterface1201;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import minecrafttransportsimulator.baseclasses.Damage;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** One wrapper per game entity. */
public class WrapperEntity implements IWrapperEntity {
    private static final Map<Entity, WrapperEntity> WRAPPERS = new WeakHashMap<>();

    protected final Entity entity;
    /** The last MTS damage this entity took. */
    public Damage lastDamage;

    protected WrapperEntity(Entity entity) {
        this.entity = entity;
    }

    public static synchronized WrapperEntity getWrapperFor(Entity entity) {
        if (entity == null) {
            return null;
        }
        return WRAPPERS.computeIfAbsent(entity, e -> e instanceof Player player ? new WrapperPlayer(player) : new WrapperEntity(e));
    }

    @Override
    public UUID getID() {
        return entity.m_20148_();
    }

    @Override
    public boolean isValid() {
        return entity.m_6084_();
    }

    /** The MTS entity or part this entity rides, or null. */
    @Override
    public AEntityB_Existing getEntityRiding() {
        WrapperWorld world = WrapperWorld.getWrapperFor(entity.m_9236_());
        if (world == null) {
            return null;
        }
        for (AEntityB_Existing existing : world.getEntitiesOfType(AEntityB_Existing.class)) {
            if (this.equals(existing.rider)) {
                return existing;
            }
            if (existing instanceof AEntityF_Multipart<?> multipart) {
                for (APart part : multipart.allParts) {
                    if (this.equals(part.rider)) {
                        return part;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void setVelocity(Point3D motion) {
        entity.m_20256_(new Vec3(motion.x, motion.y, motion.z));
    }

    @Override
    public void attack(Damage damage) {
        // Only records the damage here; MTS applies it to the game entity.
        lastDamage = damage;
    }
}
