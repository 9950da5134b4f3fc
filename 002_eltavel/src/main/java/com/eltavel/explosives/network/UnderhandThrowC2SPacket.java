/*
 * Server side of a held-then-released throw. The client reports how many ticks it held use, and
 * the server clamps that to a 0 to 120 window. The clamped value both shortens the fuse and raises
 * launch speed, so a longer hold gives a shorter fuse and a faster throw. The guards, entity
 * creation, spawning, stack use and 10-tick cooldown follow the same steps as
 * ThrowGrenadeC2SPacket.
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

/** Client -> server packet to throw a grenade using an underhand arc, with "cook" measured as client-use duration. */
public class UnderhandThrowC2SPacket {
    /**
     * The hold time as the client reports it; it is clamped before use, so values outside 0 to 120
     * have no extra effect.
     */
    private final int durationTicks;

    public UnderhandThrowC2SPacket(int durationTicks) {
        this.durationTicks = durationTicks;
    }

    public static void encode(UnderhandThrowC2SPacket msg, FriendlyByteBuf buf) {
        // Written with a variable-length int method, so decode must use the matching read.
        buf.m_130130_(msg.durationTicks);
    }

    public static UnderhandThrowC2SPacket decode(FriendlyByteBuf buf) {
        return new UnderhandThrowC2SPacket(buf.m_130242_());
    }

    public static void handle(UnderhandThrowC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            if (!FLPVAuthStorage.isAuthenticated(player.m_20148_())) return;
            if (player.m_5833_()) return;
            if (FLPVServerEvents.isPlayerKnocked(player.m_20148_())) return;
            
            ItemStack stack = player.m_21205_();
            if (player.m_36335_().m_41519_(stack.m_41720_())) return;

            Item held = stack.m_41720_();
            if (!(held instanceof GrenadeItem gi)) return;

            GrenadeEntity grenade = new GrenadeEntity(Explosives.GRENADE_ENTITY.get(), player, player.m_9236_());
            grenade.m_37446_(stack.m_255036_(1));

            // Cooking time shortens the remaining fuse, never below 20 ticks
            int dur = Math.max(0, Math.min(msg.durationTicks, 120));
            // Negative durations become 0 and anything over 120 becomes 120. With a 100-tick item
            // fuse, a 30-tick hold leaves 70, while a 120-tick hold gives -20, which is raised to
            // the 20-tick floor.
            int fuse = Math.max(20, gi.getFuseTime() - dur);
            grenade.setConfiguration(
                fuse, gi.isImpact(), gi.getShrapnelCount(), gi.getShrapnelDamage(), gi.getShrapnelRange(), gi.getBlastLethalRadius(), gi.getBlastMaxRadius(), gi.getShrapnelSpeedCap()
            );

            // Speed starts at 0.2 and gains 0.025 per clamped tick, capped at 0.9: a 0-tick hold
            // gives 0.2, 20 ticks give 0.7, and 28 ticks or more give 0.9.
            float power = Math.min(0.2f + dur / 40.0f, 0.9f);
            float dropFactor = -10.0f;
            // Slightly wider spread than the regular throw's 0.1.
            float inaccuracy = 0.15f;
            grenade.m_37251_(player, dropFactor, player.m_146908_(), 0.0f, power, inaccuracy);
            player.m_9236_().m_7967_(grenade);

            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            player.m_36335_().m_41524_(held, 10);
        });
        ctx.get().setPacketHandled(true);
    }
}
