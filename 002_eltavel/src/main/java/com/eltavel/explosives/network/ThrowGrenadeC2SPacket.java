/*
 * The client sends an empty message, and every decision is made on the server inside handle. The
 * handler runs a chain of guards, then builds a GrenadeEntity from the held stack and copies the
 * GrenadeItem's eight settings onto it. It launches the grenade from the player's facing with
 * fixed values and spawns it. A 10-tick cooldown on the item, checked before throwing and set
 * afterwards, throttles repeated requests.
 */
package com.eltavel.explosives.network;

import com.eltavel.explosives.Explosives;
import com.eltavel.explosives.entity.GrenadeEntity;
import com.eltavel.explosives.item.GrenadeItem;
import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVServerEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server packet to throw the grenade held in the main hand. */
public class ThrowGrenadeC2SPacket {

    /**
     * Writes nothing, so decode builds a fresh instance without reading.
     */
    public static void encode(ThrowGrenadeC2SPacket msg, FriendlyByteBuf buf) {
        // No payload needed
    }

    public static ThrowGrenadeC2SPacket decode(FriendlyByteBuf buf) {
        return new ThrowGrenadeC2SPacket();
    }

    public static void handle(ThrowGrenadeC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Each guard returns without a reply, so a rejected request uses up no item and starts
            // no cooldown.
            if (player == null) return;
            if (!FLPVAuthStorage.isAuthenticated(player.m_20148_())) return;
            if (player.m_5833_()) return;
            if (FLPVServerEvents.isPlayerKnocked(player.m_20148_())) return;
            
            ItemStack stack = player.m_21205_();
            // Matches the 10-tick cooldown set at the end, so a second packet within 10 ticks is
            // dropped. The cooldown is keyed by item, so it also blocks the underhand throw.
            if (player.m_36335_().m_41519_(stack.m_41720_())) return;

            Item held = stack.m_41720_();
            if (!(held instanceof GrenadeItem gi)) return;

            GrenadeEntity grenade = new GrenadeEntity(Explosives.GRENADE_ENTITY.get(), player, player.m_9236_());
            grenade.m_37446_(stack.m_255036_(1));
            // Apply per-item configuration
            grenade.setConfiguration(
                gi.getFuseTime(), gi.isImpact(), gi.getShrapnelCount(), gi.getShrapnelDamage(), gi.getShrapnelRange(), gi.getBlastLethalRadius(), gi.getBlastMaxRadius(), gi.getShrapnelSpeedCap()
            );
            // Fixed launch values: speed 0.6, spread 0.1, and -10 passed as the first angle ahead
            // of the player's yaw. In the underhand throw the speed instead grows with hold time.
            float power = 0.6f;
            float dropFactor = -10.0f;
            float inaccuracy = 0.1f;
            grenade.m_37251_(player, dropFactor, player.m_146908_(), 0.0f, power, inaccuracy);
            player.m_9236_().m_7967_(grenade);

            // The stack shrinks by one unless the ability flag is set, and the cooldown is applied
            // either way.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            player.m_36335_().m_41524_(held, 10);
        });
        ctx.get().setPacketHandled(true);
    }
}
