package com.eltavel.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;

public final class ClientAccessGuard {

    private ClientAccessGuard() {
    }

    /**
     * True when this GUI is a mod list or would let players install or switch resource or shader packs.
     * The vanilla {@link PackSelectionScreen} covers resource packs; shader pack lists differ by loader, so
     * we match common class name patterns only.
     */
    public static boolean isBlocked(Screen screen) {
        if (screen == null) {
            return false;
        }
        if (screen instanceof PackSelectionScreen) {
            return true;
        }
        // Matching is by class name, so a renamed or repackaged screen slips through.
        String cn = screen.getClass().getName();
        if (cn.endsWith("ModListScreen")) {
            return true;
        }
        // Case is folded so both "ShaderPack" and "shaderpack" match.
        String lower = cn.toLowerCase();
        if (lower.contains("shaderpack") || lower.contains("shaderselection") || lower.contains("shaderpacks")) {
            return true;
        }
        // Both words are required, so a class that merely mentions resource packs without being a
        // screen is not blocked.
        if (lower.contains("resourcepack") && lower.contains("screen")) {
            return true;
        }
        return false;
    }
}
