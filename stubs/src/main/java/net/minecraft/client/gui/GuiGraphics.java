// Stand-in for Minecraft's GuiGraphics: a pose stack; drawing does nothing, but drawn text is recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Vector3f;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** Every string drawn through this object, in order (read by the host's tests). */
    public final List<String> drawnStrings = new ArrayList<>();
    /** Every string and texture drawn through this object, with its top-left in screen units (read by tests). */
    public final List<Font.Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280262_() {
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void m_280024_(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    public void m_280588_(int minX, int minY, int maxX, int maxY) {
    }

    public void m_280618_() {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawnStrings.add(text);
        record(text, x, y);
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawnStrings.add(text.getString());
        record(text.getString(), x, y);
        return x + font.m_92852_(text);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        drawnStrings.add(text.text());
        record(text.text(), x, y);
        return x + font.m_92724_(text);
    }

    /**
     * Unlike the overload below, this one leaves no entry in drawn.
     */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record(texture.toString(), x, y);
    }

    private void record(String what, int x, int y) {
        Vector3f at = pose.m_85850_().m_252922_().transformPosition(x, y, 0.0F, new Vector3f());
        drawn.add(new Font.Drawn(what, at.x, at.y));
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }
}
