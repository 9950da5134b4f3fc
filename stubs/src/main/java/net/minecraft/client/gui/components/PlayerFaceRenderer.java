// Stand-in for Minecraft's PlayerFaceRenderer: drawing a skin's face does nothing.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class PlayerFaceRenderer {
    public static void m_280354_(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size) {
    }

    public static void m_280029_(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size, boolean drawHat, boolean upsideDown) {
    }
}
