// Stand-in for Minecraft Transport Simulator's WrapperWorld (Minecraft 1.20.1 interface): only the members this project uses.
package mcinterface1201;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.BoundingBoxHitResult;
import minecrafttransportsimulator.baseclasses.Damage;
import minecrafttransportsimulator.baseclasses.EntityInteractResult;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.PartGun;
import minecrafttransportsimulator.jsondefs.JSONCollisionGroup;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** One wrapper per Level; holds the MTS entities spawned or added into it. */
public class WrapperWorld extends AWrapperWorld {
    private static final Map<Level, WrapperWorld> WORLDS = new WeakHashMap<>();

    protected final Level world;
    private final List<AEntityB_Existing> entities = new CopyOnWriteArrayList<>();

    protected WrapperWorld(Level world) {
        this.world = world;
    }

    public static synchronized WrapperWorld getWrapperFor(Level world) {
        return world == null ? null : WORLDS.computeIfAbsent(world, WrapperWorld::new);
    }

    public static AABB convert(BoundingBox box) {
        return new AABB(box.globalCenter.x - box.widthRadius, box.globalCenter.y - box.heightRadius, box.globalCenter.z - box.depthRadius,
                box.globalCenter.x + box.widthRadius, box.globalCenter.y + box.heightRadius, box.globalCenter.z + box.depthRadius);
    }

    @Override
    public boolean isClient() {
        return world.f_46443_;
    }

    @Override
    public PartGun getBulletGun(UUID gunID) {
        for (AEntityB_Existing entity : entities) {
            if (entity instanceof AEntityF_Multipart<?> multipart) {
                for (APart part : multipart.allParts) {
                    if (part instanceof PartGun gun && gun.uniqueUUID.equals(gunID)) {
                        return gun;
                    }
                }
            }
        }
        return null;
    }

    public void addEntity(AEntityB_Existing entity) {
        entities.add(entity);
    }

    public void spawnEntity(AEntityB_Existing entity) {
        addEntity(entity);
    }

    /** The valid entities of that type. */
    public <T extends AEntityB_Existing> List<T> getEntitiesOfType(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (AEntityB_Existing entity : entities) {
            if (entity.isValid && type.isInstance(entity)) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    /** Attacks the game entities in the damage box; none are hit here. */
    public List<IWrapperEntity> attackEntities(Damage damage, Point3D motion, boolean generateList) {
        return generateList ? new ArrayList<>() : null;
    }

    /** The closest collision box of the given types that the segment start-end hits, ignoring one entity. */
    public EntityInteractResult getMultipartEntityIntersect(Point3D start, Point3D end, AEntityF_Multipart<?> ignore, JSONCollisionGroup.CollisionType[] types) {
        EntityInteractResult closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (AEntityF_Multipart<?> multipart : getEntitiesOfType(AEntityF_Multipart.class)) {
            if (multipart == ignore) {
                continue;
            }
            for (BoundingBox box : multipart.allCollisionBoxes) {
                if (!hasType(box, types)) {
                    continue;
                }
                BoundingBoxHitResult hit = box.getIntersection(start, end);
                if (hit != null && hit.position.distanceTo(start) < closestDistance) {
                    closestDistance = hit.position.distanceTo(start);
                    APart part = multipart.getPartWithBox(box);
                    closest = new EntityInteractResult(part != null ? part : multipart, box, hit.position);
                }
            }
        }
        return closest;
    }

    private static boolean hasType(BoundingBox box, JSONCollisionGroup.CollisionType[] types) {
        for (JSONCollisionGroup.CollisionType type : types) {
            if (box.collisionTypes.contains(type)) {
                return true;
            }
        }
        return false;
    }
}
