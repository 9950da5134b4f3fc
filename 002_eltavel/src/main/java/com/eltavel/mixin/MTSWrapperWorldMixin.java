/*
 * Extends attackEntities after it returns. On a level whose f_46443_ is false, structures met by
 * the damage box, or by its path when motion is given, are damaged through FLPVBuild. For gun
 * damage the returned hit list is then rewritten: riders of live MTS vehicles are dropped, and
 * armed mines in range are added as hits or, when no list is wanted, detonated.
 */
package com.eltavel.mixin;

import com.eltavel.compat.MtsProjectileCompat;
import com.eltavel.explosives.entity.BaseMineEntity;
import com.eltavel.server.FLPVBuild;

import java.util.ArrayList;
import java.util.List;

import mcinterface1201.WrapperEntity;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Damage;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.PartGun;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WrapperWorld.class, remap = false)
public abstract class MTSWrapperWorldMixin {
    @Shadow
    @Final
    protected Level world;

    @Inject(method = "attackEntities", at = @At("RETURN"), cancellable = true)
    private void addMineBulletHits(Damage damage, Point3D motion, boolean generateList, CallbackInfoReturnable<java.util.List<IWrapperEntity>> cir) {
        if (damage == null || damage.box == null) {
            return;
        }

        AABB searchBox = WrapperWorld.convert(damage.box);
        Vec3 start = null;
        Vec3 end = null;
        if (motion != null) {
            // With motion, the search box is adjusted by the motion and a 0.05 margin, and start
            // to end runs from the damage box centre along the motion; without motion both stay
            // null.
            searchBox = searchBox.m_82363_(motion.x, motion.y, motion.z).m_82400_(0.05);
            start = new Vec3(damage.box.globalCenter.x, damage.box.globalCenter.y, damage.box.globalCenter.z);
            end = start.m_82520_(motion.x, motion.y, motion.z);
        }

        if (!world.f_46443_) {
            // Structure damage never drops below 8, whatever damage.amount is.
            FLPVBuild.damageStructureIntersecting(world, searchBox, start, end, Math.max(8.0, damage.amount));
        }

        if (!(damage.damgeSource instanceof PartGun)) {
            return;
        }

        java.util.List<IWrapperEntity> currentResults = cir.getReturnValue();
        // Filtering works on a copy, not on the list the original returned; when generateList is
        // false, results is null and the short-circuit keeps removeIf and add from touching it.
        java.util.List<IWrapperEntity> results = generateList ? new ArrayList<>(currentResults != null ? currentResults : java.util.List.of()) : null;
        boolean changed = generateList && results.removeIf(com.eltavel.compat.MtsProjectileCompat::isRidingLiveMtsVehicle);

        java.util.List<com.eltavel.explosives.entity.BaseMineEntity> mines = world.m_6443_(
                com.eltavel.explosives.entity.BaseMineEntity.class,
                searchBox,
                candidate -> candidate.m_6084_() && candidate.m_6087_() && candidate.isArmed()
        );
        if (mines.isEmpty()) {
            // There are no mines, but riders may have been removed, so the filtered copy must
            // still be returned.
            if (changed) {
                cir.setReturnValue(results);
            }
            return;
        }

        for (com.eltavel.explosives.entity.BaseMineEntity mine : mines) {
            // With motion, a mine counts only when m_82371_ of start and end on its m_82400_(0.05)
            // box gives a non-empty result.
            if (motion != null && mine.m_20191_().m_82400_(0.05).m_82371_(start, end).isEmpty()) {
                continue;
            }
            if (generateList) {
                results.add(WrapperEntity.getWrapperFor(mine));
                changed = true;
            } else if (!world.f_46443_) {
                mine.detonate();
            }
        }

        if (changed) {
            cir.setReturnValue(results);
        }
    }
}
