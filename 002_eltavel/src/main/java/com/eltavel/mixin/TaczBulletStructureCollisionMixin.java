/*
 * On the server, stops TaCZ kinetic bullets at the mod's structure colliders and makes the
 * block-hit event report a material block. Before each bullet tick, the segment the bullet would
 * cover is cast against the colliders. On a hit, the motion is cut to end at the collider and
 * m_146870_ is applied. Inside onHitBlock, a thread-local carries the material state from the HEAD
 * injection to the ModifyArg on the AmmoHitBlockEvent constructor, and it is cleared at RETURN.
 * This only works if those three run in that order within one call.
 */
package com.eltavel.mixin;

import com.eltavel.FLPV;
import com.eltavel.block.FLPVBlocks;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.StructureCollisionWorld;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityKineticBullet.class, remap = false, priority = 2000)
public abstract class TaczBulletStructureCollisionMixin {
    /**
     * Thread-local, so bullets handled on different threads cannot see each other's value. It
     * holds a state only between HEAD and RETURN of one onHitBlock call.
     */
    private static final ThreadLocal<BlockState> FLPV$STRUCTURE_STATE = new ThreadLocal<>();

    @Inject(method = "onBulletTick", at = @At("HEAD"), remap = false)
    private void flpv$clampTickToStructure(CallbackInfo ci) {
        EntityKineticBullet bullet = (EntityKineticBullet) (Object) this;
        // Returns when the level's f_46443_ flag is set, so the clamp runs only for the other
        // side.
        if (bullet.m_9236_().f_46443_) return;
        Vec3 start = bullet.m_20182_();
        // end is the current position plus one tick of motion, which is the stretch the bullet is
        // about to cover.
        Vec3 end = start.m_82549_(bullet.m_20184_());
        StructureCollisionWorld.StructureHit hit = StructureCollisionWorld.raycastProjectile(bullet.m_9236_(), start, end);
        if (hit == null) return;

        // Example: start (0, 64, 0) with a hit at (0, 64, 2.5) sets motion to (0, 0, 2.5), so the
        // bullet stops at the collider.
        bullet.m_20256_(hit.location().m_82546_(start));
        bullet.m_146870_();
        FLPV.LOGGER.debug("Stopped TACZ bullet {} at FLPV structure collider id={} location={}", bullet.m_19879_(), hit.structureId(), hit.location());
    }

    @Inject(method = "onHitBlock", at = @At("HEAD"), remap = false)
    private void flpv$markVirtualStructureHit(BlockHitResult result, Vec3 startVec, Vec3 endVec, CallbackInfo ci) {
        // The value is cleared first, so a state left behind by an earlier call that never reached
        // RETURN cannot leak into this hit.
        FLPV$STRUCTURE_STATE.remove();
        if (result == null || result.m_6662_() == HitResult.Type.MISS) return;

        EntityKineticBullet bullet = (EntityKineticBullet) (Object) this;
        // The structure is looked up at the hit location. A null result means a plain block hit,
        // so nothing is stored and the event keeps the real state.
        FLPVStructures structure = StructureCollisionWorld.projectileStructureAt(bullet.m_9236_(), result.m_82450_());
        if (structure != null) {
            FLPV$STRUCTURE_STATE.set(materialBlockState(structure));
            bullet.m_146870_();
        }
    }

    @ModifyArg(
        method = "onHitBlock",
        at = @At(value = "INVOKE", target = "Lcom/tacz/guns/api/event/server/AmmoHitBlockEvent;<init>(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/phys/BlockHitResult;Lnet/minecraft/world/level/block/state/BlockState;Lcom/tacz/guns/entity/EntityKineticBullet;)V"),
        index = 2,
        remap = false
    )
    private BlockState flpv$reportStructureAsBlock(BlockState actualState) {
        BlockState structureState = FLPV$STRUCTURE_STATE.get();
        return structureState != null ? structureState : actualState;
    }

    @Inject(method = "onHitBlock", at = @At("RETURN"), remap = false)
    private void flpv$clearVirtualStructureHit(BlockHitResult result, Vec3 startVec, Vec3 endVec, CallbackInfo ci) {
        // The flag is read before the value is cleared. For a structure hit, m_146870_ is applied
        // again if m_213877_ reports false after TaCZ's handling.
        boolean hitStructure = FLPV$STRUCTURE_STATE.get() != null;
        FLPV$STRUCTURE_STATE.remove();
        if (!hitStructure) return;
        EntityKineticBullet bullet = (EntityKineticBullet) (Object) this;
        if (!bullet.m_213877_()) bullet.m_146870_();
    }

    private static BlockState materialBlockState(FLPVStructures structure) {
        // A null structure and any unlisted structure both map to the default state of
        // BUILD_COLLISION.
        if (structure == null) return ((Block) FLPVBlocks.BUILD_COLLISION.get()).m_49966_();
        return switch (structure) {
            case SANDBAGS_LOW, SANDBAGS_WALL, SAND_BLOCKS -> Blocks.f_49992_.m_49966_();
            case AMMO, MAINTENANCE, RADIO, RADIO_RELAY_STATION -> Blocks.f_50075_.m_49966_();
            case MAIN_TENT_STRUCTURE -> Blocks.f_50041_.m_49966_();

            default -> ((Block) FLPVBlocks.BUILD_COLLISION.get()).m_49966_();
        };
    }
}
