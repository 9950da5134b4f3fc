// Stand-in for Minecraft's Lighting: GL light setup calls that do nothing.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_166384_() {
    }

    public static void m_84931_() {
    }
}
