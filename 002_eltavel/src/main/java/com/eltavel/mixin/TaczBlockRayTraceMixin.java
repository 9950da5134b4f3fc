/*
 * Runs after TaCZ's block ray trace returns and casts the same start-to-end segment against
 * StructureCollisionWorld's projectile colliders. If a structure is hit strictly nearer than the
 * original result, the result is swapped for a BlockHitResult at the structure hit, so TaCZ
 * handles it like a block hit.
 */
package com.eltavel.mixin;

import com.eltavel.data.StructureCollisionWorld;
import com.tacz.guns.util.block.BlockRayTrace;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BlockRayTrace.class, remap = false)
public abstract class TaczBlockRayTraceMixin {
    @Inject(method = "rayTraceBlocks", at = @At("RETURN"), cancellable = true, remap = false)
    private static void flpv$rayTraceStructures(Level level, ClipContext context, CallbackInfoReturnable<BlockHitResult> cir) {
        BlockHitResult vanillaHit = cir.getReturnValue();
        Vec3 start = context.m_45702_();
        StructureCollisionWorld.StructureHit structureHit = StructureCollisionWorld.raycastProjectile(level, start, context.m_45693_());
        if (structureHit == null) return;

        double structureDistance = start.m_82557_(structureHit.location());
        // A null or MISS result counts as infinitely far, so any structure hit replaces it.
        // Squared distances keep the same ordering without a square root.
        double vanillaDistance = vanillaHit != null && vanillaHit.m_6662_() != HitResult.Type.MISS
            ? start.m_82557_(vanillaHit.m_82450_())
            : Double.POSITIVE_INFINITY;
        // The comparison is strict, so on an exact tie the original block hit is kept.
        if (structureDistance < vanillaDistance) {
            // The block position is taken from the hit point, and the inside flag is false.
            cir.setReturnValue(new BlockHitResult(structureHit.location(), structureHit.direction(), BlockPos.m_274446_(structureHit.location()), false));
        }
    }
}
