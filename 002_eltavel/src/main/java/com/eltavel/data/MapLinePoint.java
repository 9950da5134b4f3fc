/*
 * Single X/Z map coordinate written as two doubles, x then z, which gives the 16-byte size that
 * MapLine.decode relies on.
 */
package com.eltavel.data;

import net.minecraft.network.FriendlyByteBuf;

public record MapLinePoint(double x, double z) {
    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(z);
    }

    public static MapLinePoint decode(FriendlyByteBuf buf) {
        return new MapLinePoint(buf.readDouble(), buf.readDouble());
    }
}
