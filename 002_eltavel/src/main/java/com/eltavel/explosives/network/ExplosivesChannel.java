/*
 * Sets up the mod's network channel and registers four packet types: two grenade throws sent from
 * client to server and two explosion notices sent from server to client. Each packet is bound to
 * its encoder, its decoder and a handler that runs on the main thread. Discriminators come from a
 * static counter in registration order, so client and server must run register() with the same
 * sequence for ids 0 to 3 to line up.
 */
package com.eltavel.explosives.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ExplosivesChannel {
    /**
     * Both sides accept only an exact match of this string, so a client and server holding
     * different values refuse each other.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(
        ResourceLocation.fromNamespaceAndPath("explosives", "main")
    ).networkProtocolVersion(() -> PROTOCOL_VERSION).clientAcceptedVersions(PROTOCOL_VERSION::equals).serverAcceptedVersions(PROTOCOL_VERSION::equals).simpleChannel();
    /**
     * Next discriminator; each registration takes the current value and then increments it, giving
     * ThrowGrenade 0, UnderhandThrow 1, MineExplosion 2 and GrenadeExplosion 3.
     */
    private static int id = 0;

    /**
     * Reordering or inserting a message here shifts every later id, so both peers must be built
     * from the same order.
     */
    public static void register() {
        CHANNEL.messageBuilder(ThrowGrenadeC2SPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(ThrowGrenadeC2SPacket::encode)
               .decoder(ThrowGrenadeC2SPacket::decode)
               .consumerMainThread(ThrowGrenadeC2SPacket::handle)
               .add();
        CHANNEL.messageBuilder(UnderhandThrowC2SPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(UnderhandThrowC2SPacket::encode)
               .decoder(UnderhandThrowC2SPacket::decode)
               .consumerMainThread(UnderhandThrowC2SPacket::handle)
               .add();
        CHANNEL.messageBuilder(MineExplosionS2CPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(MineExplosionS2CPacket::encode)
               .decoder(MineExplosionS2CPacket::decode)
               .consumerMainThread(MineExplosionS2CPacket::handle)
               .add();
        CHANNEL.messageBuilder(GrenadeExplosionS2CPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(GrenadeExplosionS2CPacket::encode)
               .decoder(GrenadeExplosionS2CPacket::decode)
               .consumerMainThread(GrenadeExplosionS2CPacket::handle)
               .add();
    }
}
