/*
 * Clips an entity's movement, after vanilla collision has computed it, against FLPV structure
 * shapes. Near-zero movement, spectators and the excluded entity classes keep the vanilla result.
 * Otherwise the entity box is swept along the movement, the shapes overlapping it are fetched from
 * StructureCollisionWorld, and the movement is resolved one axis at a time in flpv$resolve,
 * replacing the return value.
 */
package com.eltavel.mixin;

import com.eltavel.data.StructureCollisionWorld;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Collides moving entities with placed FLPV structure shapes after vanilla collision.
 *
 * Spectators, vehicle entities (mcinterface / minecrafttransportsimulator) and
 * TaCZ kinetic bullets are skipped.
 */
@Mixin(Entity.class)
public abstract class EntityStructureCollisionMixin {

    @Inject(method = "m_20272_", at = @At("RETURN"), cancellable = true, remap = false)
    private void flpv$collideWithStructures(Vec3 requestedMovement, CallbackInfoReturnable<Vec3> cir) {
        Entity entity = (Entity)(Object)this;
        Vec3 vanillaMovement = cir.getReturnValue();
        // Null or near-zero movement skips the shape lookup entirely.
        if (vanillaMovement == null || vanillaMovement.m_82556_() < 1.0e-14) return;
        if (entity.m_5833_()) return;
        // Classes are matched by name string, so this file needs none of those mods on the
        // classpath.
        if (entity.getClass().getName().startsWith("mcinterface")
                || entity.getClass().getName().startsWith("minecrafttransportsimulator")
                || entity.getClass().getName().equals("com.tacz.guns.entity.EntityKineticBullet")) return;

        AABB entityBounds = entity.m_20191_();
        // The 1.0e-7 growth also includes shapes that only touch the swept box.
        AABB sweptBounds = entityBounds.m_82369_(vanillaMovement).m_82400_(1.0e-7);
        List<VoxelShape> structures = StructureCollisionWorld.movementShapes(entity.m_9236_(), sweptBounds);
        // With no shapes nearby, the vanilla result is kept.
        if (structures.isEmpty()) return;

        cir.setReturnValue(flpv$resolve(vanillaMovement, entityBounds, structures));
    }

    private static Vec3 flpv$resolve(Vec3 movement, AABB bounds, List<VoxelShape> shapes) {
        double x = movement.f_82479_;
        double y = movement.f_82480_;
        double z = movement.f_82481_;

        // Y is resolved first and the box is moved by it, so the horizontal tests run at the new
        // height.
        if (y != 0.0) {
            y = Shapes.m_193135_(Direction.Axis.Y, bounds, shapes, y);
            if (y != 0.0) bounds = bounds.m_82386_(0.0, y, 0.0);
        }

        // Resolve the larger horizontal axis last, like vanilla collision
        boolean zFirst = Math.abs(x) < Math.abs(z);
        // For example, x=0.3 and z=-0.5 give zFirst, so z is clipped before x. With x=0.5 and
        // z=0.2, x goes first and z last.
        if (zFirst && z != 0.0) {
            z = Shapes.m_193135_(Direction.Axis.Z, bounds, shapes, z);
            if (z != 0.0) bounds = bounds.m_82386_(0.0, 0.0, z);
        }
        if (x != 0.0) {
            x = Shapes.m_193135_(Direction.Axis.X, bounds, shapes, x);
            // The box is moved by x only when z still has to be tested. When z went first, x is
            // the last axis and no later test needs the moved box.
            if (!zFirst && x != 0.0) bounds = bounds.m_82386_(x, 0.0, 0.0);
        }
        if (!zFirst && z != 0.0) {
            // This is the last axis, so the box is not moved again.
            z = Shapes.m_193135_(Direction.Axis.Z, bounds, shapes, z);
        }
        return new Vec3(x, y, z);
    }
}
