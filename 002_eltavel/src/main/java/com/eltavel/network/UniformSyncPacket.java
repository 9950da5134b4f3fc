/*
 * Sends a client a map from player UUID to a string, written as an entry count followed by UUID
 * and string pairs. Decode rebuilds it as a HashMap, and handle passes it on the main thread, only
 * on the client side, to FLPVClientData.syncUniforms.
 */
package com.eltavel.network;

import net.minecraft.network.FriendlyByteBuf;

public record UniformSyncPacket(java.util.Map<java.util.UUID, String> uniforms) {

    public static void encode(UniformSyncPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.uniforms.size());
        for (var entry : p.uniforms.entrySet()) {
            buf.m_130077_(entry.getKey());
            buf.m_130070_(entry.getValue());
        }
    }

    public static UniformSyncPacket decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        var uniforms = new java.util.HashMap<java.util.UUID, String>(count);
        for (int i = 0; i < count; i++) {
            // Key is read before value, the order encode writes them; a repeated UUID keeps the
            // last value.
            uniforms.put(buf.m_130259_(), buf.m_130277_());
        }
        return new UniformSyncPacket(uniforms);
    }

    @SuppressWarnings("removal")
    public static void handle(UniformSyncPacket packet, java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> net.minecraftforge.fml.DistExecutor.safeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> com.eltavel.client.FLPVClientData.syncUniforms(packet.uniforms)));
        ctx.get().setPacketHandled(true);
    }
}
