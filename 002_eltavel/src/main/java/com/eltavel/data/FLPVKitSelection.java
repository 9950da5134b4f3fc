/*
 * Pairs a kit branch with a kit name that the constructor keeps consistent, and writes both to a
 * network buffer.
 */
package com.eltavel.data;

import net.minecraft.network.FriendlyByteBuf;

public record FLPVKitSelection(FLPVKitBranch branch, String kitName) {

    public FLPVKitSelection {
        branch = branch == null ? FLPVKitBranch.ASSAULT : branch;
        // A null, blank or foreign kit name becomes the branch's primary kit, so even bad decoded
        // data yields a valid pair.
        if (kitName == null || kitName.isBlank() || !branch.containsKit(kitName)) {
            kitName = branch.primaryKit();
        }
    }

    public static FLPVKitSelection defaultSelection() {
        return new FLPVKitSelection(FLPVKitBranch.ASSAULT, FLPVKitBranch.ASSAULT.primaryKit());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(branch.ordinal());
        buf.m_130070_(kitName);
    }

    public static FLPVKitSelection decode(FriendlyByteBuf buf) {
        return new FLPVKitSelection(FLPVKitBranch.byId(buf.readByte()), buf.m_130277_());
    }
}
