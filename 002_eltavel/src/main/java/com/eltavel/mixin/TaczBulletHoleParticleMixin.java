/*
 * Adjusts TaCZ bullet-hole particles so they work on the mod's structure colliders. shouldRemove
 * is forced to false whenever StructureCollisionWorld reports a movement collider near the
 * particle. getSprite takes over when the state at the given position satisfies m_60795_ and a
 * structure lies near that block's centre. In that case the texture comes from a vanilla block
 * chosen for the structure's material.
 */
package com.eltavel.mixin;

import com.eltavel.data.FLPVStructures;
import com.eltavel.data.StructureCollisionWorld;
import com.tacz.guns.client.particle.BulletHoleParticle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BulletHoleParticle.class, remap = false)
public abstract class TaczBulletHoleParticleMixin {
    @Inject(method = "shouldRemove", at = @At("HEAD"), cancellable = true, remap = false)
    private void flpv$keepDecalOnStructure(CallbackInfoReturnable<Boolean> cir) {
        // The double cast through Object is how a mixin reaches the target instance as its real
        // type.
        Particle particle = (Particle) (Object) this;
        Vec3 pos = particle.getPos();
        if (StructureCollisionWorld.isMovementCollisionNear(Minecraft.m_91087_().f_91073_, pos)) {
            // This only ever forces the decal to stay. When no collider is near, TaCZ's own
            // shouldRemove logic decides.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "getSprite", at = @At("HEAD"), cancellable = true, remap = false)
    private void flpv$useMaterialTextureForStructureHit(BlockPos pos, CallbackInfoReturnable<TextureAtlasSprite> cir) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !mc.f_91073_.m_8055_(pos).m_60795_()) return;
        // The structure is looked up from the block centre, not from the exact decal position.
        Vec3 centre = Vec3.m_82512_(pos);
        FLPVStructures structure = StructureCollisionWorld.structureNear(mc.f_91073_, centre);
        if (structure == null) return;
        BlockState materialState = materialState(structure);
        // The sprite is the block model texture of the material state, resolved at pos in the
        // client level.
        TextureAtlasSprite sprite = mc.m_91289_().m_110907_().getTexture(materialState, mc.f_91073_, pos);
        cir.setReturnValue(sprite);
    }

    /**
     * Several structures share one vanilla material block, and any structure not listed falls to
     * the default.
     */
    private static BlockState materialState(FLPVStructures structure) {
        return switch (structure) {
            case SANDBAGS_LOW, SANDBAGS_WALL, SAND_BLOCKS -> Blocks.f_49992_.m_49966_();
            case AMMO, MAINTENANCE, RADIO, RADIO_RELAY_STATION -> Blocks.f_50075_.m_49966_();
            case MAIN_TENT_STRUCTURE -> Blocks.f_50041_.m_49966_();

            default -> Blocks.f_50069_.m_49966_();
        };
    }
}
