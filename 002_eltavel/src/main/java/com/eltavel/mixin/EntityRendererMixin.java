/*
 * Decides whether another player's name is shown by working out if they are a teammate. The team
 * is read from the uniform string the client holds for their UUID, and m_7307_ and the
 * FLPVClientData teammate list are also consulted. Teammates always get their name shown. For
 * others the name is hidden unless the local player passes m_20310_(2) or m_5833_, in which case
 * the original result stands. Non-players, the local player and a missing local player fall
 * through to the original logic.
 */
package com.eltavel.mixin;

import com.eltavel.client.FLPVClientData;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.LeaderInfo;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderer.class)
public class EntityRendererMixin {

    /**
     * require = 1 makes loading fail if neither name matches, because name visibility depends on
     * this hook.
     */
    @Inject(method = { "shouldShowName", "m_6512_" }, at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void onShouldShowName(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (!(entity instanceof Player)) return;
        Player player = (Player) entity;
        
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (player == mc.f_91074_) return;

        FLPVTeam localTeam = FLPVClientData.localTeam();
        UUID renderedUuid = player.m_20148_();
        String uniform = FLPVClientData.getUniform(renderedUuid);
        // The worn uniform decides which side the rendered player belongs to
        FLPVTeam playerTeam = FLPVTeam.NONE;
        if (uniform != null) {
            // Prefix or exact matches choose the side; for example, "vsu_camo" gives BLUE. A null
            // or unlisted uniform stays NONE.
            if (uniform.startsWith("vsu") || uniform.equals("multicambase") || uniform.equals("multicamjacket")) {
                playerTeam = FLPVTeam.BLUE;
            } else if (uniform.startsWith("vsrf") || uniform.equals("empbase") || uniform.equals("empjacket")) {
                playerTeam = FLPVTeam.RED;
            }
        }

        boolean isTeammate = false;
        // When the local team is not playable the uniform match is skipped, so two players both at
        // NONE never count as teammates this way.
        if (localTeam.isPlayable() && playerTeam == localTeam) {
            isTeammate = true;
        } else {
            if (player.m_7307_(mc.f_91074_)) {
                isTeammate = true;
            } else {
                for (LeaderInfo t : FLPVClientData.teammates()) {
                    if (t.uuid().equals(renderedUuid)) {
                        isTeammate = true;
                        break;
                    }
                }
            }
        }

        if (isTeammate) {
            cir.setReturnValue(true);
            return;
        }

        // Returning without setting a value keeps the original decision for these local players.
        if (mc.f_91074_.m_20310_(2) || mc.f_91074_.m_5833_()) {
            return;
        }

        if (!localTeam.isPlayable()) {
            cir.setReturnValue(false);
            return;
        }

        cir.setReturnValue(false);
    }
}
