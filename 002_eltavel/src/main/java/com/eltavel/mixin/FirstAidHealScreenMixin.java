/*
 * Turns the First Aid health screen into a radial menu of eight ring sectors around the window
 * center, one per body part. After the injected setup method ends, it moves each part button to
 * the middle of its sector and the cancel button below the ring, then removes those buttons from
 * the list returned by getButtons. At the head of render it recomputes the ring geometry from the
 * window size and picks the sector under the mouse. It then draws the sectors, separators, a
 * central disc, icons, health bars and the hovered part's title, renders the cancel button itself,
 * and cancels the original render. Sector index i means the same part in flpv$button, flpv$part,
 * flpv$title and flpv$icon, so all four must keep the same order.
 */
package com.eltavel.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.client.gui.GuiHealthScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GuiHealthScreen.class, remap = false)
public abstract class FirstAidHealScreenMixin {
    @Shadow private AbstractPlayerDamageModel damageModel;
    @Shadow private AbstractButton head;
    @Shadow private AbstractButton body;
    @Shadow private AbstractButton leftArm;
    @Shadow private AbstractButton rightArm;
    @Shadow private AbstractButton leftLeg;
    @Shadow private AbstractButton rightLeg;
    @Shadow private AbstractButton leftFoot;
    @Shadow private AbstractButton rightFoot;
    @Shadow public AbstractButton cancelButton;

    /**
     * Every label drawn by flpv$centered uses this Style, which is built from the
     * flpv:blockblueprint resource location.
     */
    private static final Style FLPV_STYLE = Style.f_131099_.m_131150_(ResourceLocation.fromNamespaceAndPath("flpv", "blockblueprint"));
    private static final int SECTORS = 8;
    /**
     * Each of the 8 sectors spans π/4 radians. Angles grow clockwise on screen because screen y
     * points down.
     */
    private static final double STEP = Math.PI * 2.0D / SECTORS;
    // Sector 0 is centered straight up.
    private static final double START = -Math.PI / 2.0D - Math.PI / SECTORS;

    /**
     * Ring center and radii in screen pixels. flpv$layout rewrites them at the start of both
     * injections, so drawing code may read them only after that call.
     */
    private int flpv$cx, flpv$cy, flpv$inner, flpv$outer;
    /**
     * Index of the hovered sector, or -1 when the mouse is inside the hole or outside the ring.
     */
    private int flpv$selected = -1;

    @Shadow
    protected abstract void holdButtonMouseCallback(GuiGraphics guiGraphics);

    @Shadow
    public abstract List<AbstractWidget> getButtons();

    /**
     * Button positions are set only here, once per setup. Render recomputes the ring but does not
     * move the buttons again.
     */
    @Inject(method = "m_7856_", at = @At("TAIL"), remap = false)
    private void flpv$reposition(CallbackInfo ci) {
        this.flpv$layout();
        for (int i = 0; i < SECTORS; i++) {
            AbstractButton button = this.flpv$button(i);
            if (button == null) continue;
            double a = this.flpv$centerAngle(i);
            // Buttons sit at the ring's mid-radius. For example, inner 48 and outer 120 give r =
            // 84.
            double r = (this.flpv$inner + this.flpv$outer) * 0.5D;
            // bx and by are a top-left corner: the sector center minus 22, which is half of the 44
            // passed to m_93674_ and setHeight.
            int bx = (int) Math.round(this.flpv$cx + Math.cos(a) * r) - 22;
            int by = (int) Math.round(this.flpv$cy + Math.sin(a) * r) - 22;
            button.m_252865_(bx);
            button.m_253211_(by);
            button.m_93674_(44);
            button.setHeight(44);
        }
        if (this.cancelButton != null) {
            // The 88-pixel cancel button is centered on cx (cx - 44) and placed 18 pixels below
            // the outer edge of the ring.
            this.cancelButton.m_252865_(this.flpv$cx - 44);
            this.cancelButton.m_253211_(this.flpv$cy + this.flpv$outer + 18);
            this.cancelButton.m_93674_(88);
            this.cancelButton.setHeight(20);
        }
        this.flpv$removeOriginalButtonRendering();
    }

    /**
     * Replaces the whole render at HEAD. ci.cancel() at the end skips the original body, so
     * everything visible comes from here.
     */
    @Inject(method = "m_88315_", at = @At("HEAD"), cancellable = true, remap = false)
    private void flpv$render(GuiGraphics g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        this.flpv$layout();
        // This runs every frame. After the first call, removeIf finds nothing left to remove, so
        // repeated calls are cheap.
        this.flpv$removeOriginalButtonRendering();
        this.flpv$selected = this.flpv$sectorAt(mouseX, mouseY);
        Font font = Minecraft.m_91087_().f_91062_;

        for (int i = 0; i < SECTORS; i++) {
            boolean selected = i == this.flpv$selected;
            int color = selected ? 0xD9D9A900 : 0xB6222227;
            this.flpv$sector(g, i, color);
            this.flpv$sectorLines(g, i, selected ? 0xEEFFFFFF : 0x66FFFFFF);
        }
        // The disc's radius is inner - 6, so it leaves a 6-pixel band between its edge and the
        // sectors' inner edge.
        this.flpv$disc(g, this.flpv$inner - 6, 0xE6000000);

        for (int i = 0; i < SECTORS; i++) {
            this.flpv$drawPart(g, font, i);
        }

        // With nothing hovered, the title falls back to sector 0 (head).
        int shown = this.flpv$selected >= 0 ? this.flpv$selected : 0;
        String title = this.flpv$title(shown);
        this.flpv$centered(g, font, title, this.flpv$cx, this.flpv$cy - 12, 0xFFFFFFFF);
        this.flpv$centered(g, font, "Вылечить", this.flpv$cx, this.flpv$cy + 10, 0xFFFFD736);
        if (this.cancelButton != null) {
            this.cancelButton.m_88315_(g, mouseX, mouseY, partialTick);
        }
        // This runs after the cancel button is drawn and before ci.cancel() skips the original
        // render body.
        this.holdButtonMouseCallback(g);
        ci.cancel();
    }

    private void flpv$removeOriginalButtonRendering() {
        // Buttons are removed by identity against the shadowed fields, so any other widgets stay
        // in the list. A null or empty list is left alone.
        List<AbstractWidget> widgets = this.getButtons();
        if (widgets == null || widgets.isEmpty()) {
            return;
        }
        widgets.removeIf(widget ->
                widget == this.head
                        || widget == this.body
                        || widget == this.leftArm
                        || widget == this.rightArm
                        || widget == this.leftLeg
                        || widget == this.rightLeg
                        || widget == this.leftFoot
                        || widget == this.rightFoot
                        || widget == this.cancelButton
        );
    }

    /**
     * outer is a quarter of the smaller window side, clamped to [78, 128]. inner is 40% of outer,
     * at least 34. For example, 640×480 gives outer 120 and inner 48, while 480×270 gives 67,
     * raised to outer 78, and inner max(34, 31) = 34.
     */
    private void flpv$layout() {
        Minecraft mc = Minecraft.m_91087_();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        this.flpv$cx = sw / 2;
        this.flpv$cy = sh / 2;
        this.flpv$outer = Math.max(78, Math.min(128, Math.min(sw, sh) / 4));
        this.flpv$inner = Math.max(34, (int) (this.flpv$outer * 0.40D));
    }

    /**
     * Hit test in polar form. Points outside the ring [inner, outer] get -1. Otherwise the angle
     * is measured from START and split into π/4 slices.
     */
    private int flpv$sectorAt(int mouseX, int mouseY) {
        double dx = mouseX - this.flpv$cx;
        double dy = mouseY - this.flpv$cy;
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (dist < this.flpv$inner || dist > this.flpv$outer) return -1;
        double angle = Math.atan2(dy, dx);
        // atan2 returns (-π, π]. Subtracting START can give a negative value, so 2π is added until
        // it is non-negative. For example, a mouse point straight right of center has angle 0,
        // giving normalized 5π/8, 2.5 steps, and sector 2.
        double normalized = angle - START;
        while (normalized < 0.0D) normalized += Math.PI * 2.0D;
        // The modulo keeps the result in 0..7.
        return ((int) (normalized / STEP)) % SECTORS;
    }

    /**
     * Fills one annular sector in the unpacked ARGB color. The sector is built as a triangle
     * strip, alternating outer and inner points.
     */
    private void flpv$sector(GuiGraphics g, int idx, int argb) {
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        float alpha = ((argb >>> 24) & 255) / 255.0F;
        float red = ((argb >>> 16) & 255) / 255.0F;
        float green = ((argb >>> 8) & 255) / 255.0F;
        float blue = (argb & 255) / 255.0F;
        // Each edge is pulled in by 0.015 rad, which leaves a thin gap between neighbouring
        // sectors.
        double a0 = START + idx * STEP + 0.015D;
        double a1 = START + (idx + 1) * STEP - 0.015D;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        int segments = 10;
        // Ten segments give 11 angle steps, which is 22 vertices including both end angles.
        for (int s = 0; s <= segments; s++) {
            double t = a0 + (a1 - a0) * s / segments;
            float cos = (float) Math.cos(t);
            float sin = (float) Math.sin(t);
            buffer.m_252986_(matrix, this.flpv$cx + cos * this.flpv$outer, this.flpv$cy + sin * this.flpv$outer, 0.0F)
                    .m_85950_(red, green, blue, alpha)
                    .m_5752_();
            buffer.m_252986_(matrix, this.flpv$cx + cos * this.flpv$inner, this.flpv$cy + sin * this.flpv$inner, 0.0F)
                    .m_85950_(red, green, blue, alpha)
                    .m_5752_();
        }
        Tesselator.m_85913_().m_85914_();
        RenderSystem.disableBlend();
    }

    /**
     * Each sector draws only its starting edge, so each boundary gets one line. For the last
     * sector, a1 equals START + 2π, which is sector 0's starting edge, so that line is drawn again
     * in sector 7's color.
     */
    private void flpv$sectorLines(GuiGraphics g, int idx, int color) {
        double a0 = START + idx * STEP;
        double a1 = START + (idx + 1) * STEP;
        this.flpv$radialLine(g, a0, color);
        if (idx == SECTORS - 1) {
            this.flpv$radialLine(g, a1, color);
        }
    }

    private void flpv$radialLine(GuiGraphics g, double a, int color) {
        int x0 = (int) Math.round(this.flpv$cx + Math.cos(a) * this.flpv$inner);
        int y0 = (int) Math.round(this.flpv$cy + Math.sin(a) * this.flpv$inner);
        int x1 = (int) Math.round(this.flpv$cx + Math.cos(a) * this.flpv$outer);
        int y1 = (int) Math.round(this.flpv$cy + Math.sin(a) * this.flpv$outer);
        this.flpv$line(g, x0, y0, x1, y1, color);
    }

    private void flpv$circleOutline(GuiGraphics g, int radius, int color) {
        int lastX = this.flpv$cx + radius;
        int lastY = this.flpv$cy;
        for (int i = 1; i <= 80; i++) {
            double a = Math.PI * 2.0D * i / 80.0D;
            int x = (int) Math.round(this.flpv$cx + Math.cos(a) * radius);
            int y = (int) Math.round(this.flpv$cy + Math.sin(a) * radius);
            this.flpv$line(g, lastX, lastY, x, y, color);
            lastX = x;
            lastY = y;
        }
    }

    private void flpv$disc(GuiGraphics g, int radius, int argb) {
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        float alpha = ((argb >>> 24) & 255) / 255.0F;
        float red = ((argb >>> 16) & 255) / 255.0F;
        float green = ((argb >>> 8) & 255) / 255.0F;
        float blue = (argb & 255) / 255.0F;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        // A triangle fan from the center vertex. The rim loop runs i = 0..80, so the point at i =
        // 80 repeats the point at i = 0 and closes the disc.
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        buffer.m_252986_(matrix, this.flpv$cx, this.flpv$cy, 0.0F)
                .m_85950_(red, green, blue, alpha)
                .m_5752_();
        for (int i = 0; i <= 80; i++) {
            double angle = Math.PI * 2.0D * i / 80.0D;
            buffer.m_252986_(matrix, this.flpv$cx + (float) Math.cos(angle) * radius, this.flpv$cy + (float) Math.sin(angle) * radius, 0.0F)
                    .m_85950_(red, green, blue, alpha)
                    .m_5752_();
        }
        Tesselator.m_85913_().m_85914_();
        RenderSystem.disableBlend();
    }

    private void flpv$line(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // steps is the longer axis length, so consecutive points differ by at most 1 pixel on each
        // axis. A zero-length line still plots one pixel.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        if (steps <= 0) {
            g.m_280509_(x0, y0, x0 + 1, y0 + 1, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            // Integer division truncates toward zero. For example, from (0,0) to (3,1), steps is 3
            // and the y values are 0, 0, 0, 1.
            int x = x0 + (x1 - x0) * i / steps;
            int y = y0 + (y1 - y0) * i / steps;
            g.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    private void flpv$drawPart(GuiGraphics g, Font font, int idx) {
        double a = this.flpv$centerAngle(idx);
        // Content sits 56% of the way across the ring, a little outside its middle, so the icon (8
        // above) and the bars (13 below) both fit.
        double radius = this.flpv$inner + (this.flpv$outer - this.flpv$inner) * 0.56D;
        int x = (int) Math.round(this.flpv$cx + Math.cos(a) * radius);
        int y = (int) Math.round(this.flpv$cy + Math.sin(a) * radius);
        this.flpv$icon(g, idx, x, y - 8, 0xFFFFFFFF);
        // The four bars cover 30 pixels (3 gaps of 8 plus a final bar 6 wide), so x - 15 centers
        // them.
        this.flpv$healthBars(g, this.flpv$part(idx), x - 15, y + 13);
    }

    /**
     * Simple shapes drawn with fill rectangles. Left- and right-side parts share one drawing: sx =
     * -1 mirrors it through flpv$rect's negative-width handling.
     */
    private void flpv$icon(GuiGraphics g, int idx, int x, int y, int color) {
        switch (idx) {
            case 0 -> {
                g.m_280509_(x - 7, y - 8, x + 8, y + 8, 0x33555555);
                g.m_280509_(x - 4, y - 4, x - 1, y - 1, color);
                g.m_280509_(x + 2, y - 4, x + 5, y - 1, color);
                g.m_280509_(x - 4, y + 4, x + 5, y + 6, color);
            }
            case 1, 7 -> {
                int sx = idx == 1 ? 1 : -1;
                this.flpv$rect(g, x - 2 * sx, y - 9, 4 * sx, 17, color);
                this.flpv$rect(g, x + 2 * sx, y + 4, 10 * sx, 4, color);
                this.flpv$rect(g, x + 9 * sx, y + 1, 4 * sx, 7, color);
            }
            case 2, 6 -> {
                g.m_280509_(x - 3, y - 10, x + 4, y + 9, color);
                g.m_280509_(x - 7, y + 7, x + 8, y + 11, color);
                g.m_280509_(x - 1, y - 6, x + 2, y + 6, 0xBB222227);
            }
            case 3 -> {
                this.flpv$rect(g, x - 2, y - 9, 4, 15, color);
                this.flpv$rect(g, x - 2, y + 5, 13, 5, color);
            }
            case 4 -> {
                g.m_280509_(x - 9, y - 8, x + 10, y - 3, color);
                g.m_280509_(x - 6, y - 3, x + 7, y + 10, color);
                g.m_280509_(x - 3, y, x + 4, y + 7, 0xBB222227);
            }
            // Only index 5 reaches this branch, so sx is -1. It draws case 3's foot mirrored: the
            // second bar spans x-11..x+2 instead of x-2..x+11.
            default -> {
                int sx = idx == 3 ? 1 : -1;
                this.flpv$rect(g, x - 2 * sx, y - 9, 4 * sx, 15, color);
                this.flpv$rect(g, x - 2 * sx, y + 5, 13 * sx, 5, color);
            }
        }
    }

    /**
     * Four bars show the health ratio, clamped to [0,1]. A null part, or a max health that is not
     * positive, shows as full.
     */
    private void flpv$healthBars(GuiGraphics g, AbstractDamageablePart part, int x, int y) {
        int count = 4;
        float ratio = 1.0F;
        if (part != null && part.getMaxHealth() > 0) {
            ratio = Math.max(0.0F, Math.min(1.0F, part.currentHealth / part.getMaxHealth()));
        }
        // ceil lights one bar for any positive health. For example, 3 of 8 gives 0.375 × 4 = 1.5,
        // so 2 bars are lit, while 0 lights none.
        int lit = (int) Math.ceil(ratio * count);
        for (int i = 0; i < count; i++) {
            int c = i < lit ? 0xFFD00000 : 0xFF220000;
            g.m_280509_(x + i * 8, y, x + i * 8 + 6, y + 4, c);
            g.m_280509_(x + i * 8, y, x + i * 8 + 6, y + 1, 0xFF550000);
        }
    }

    /**
     * A negative width draws leftward from x by swapping the horizontal edges, so the second
     * corner passed to the fill is never left of the first.
     */
    private void flpv$rect(GuiGraphics g, int x, int y, int w, int h, int color) {
        if (w < 0) {
            g.m_280509_(x + w, y, x, y + h, color);
        } else {
            g.m_280509_(x, y, x + w, y + h, color);
        }
    }

    /**
     * Sectors run clockwise from the top: head, then the right side going down, body at the
     * bottom, and the left side going back up. A null button is skipped by flpv$reposition.
     */
    private AbstractButton flpv$button(int idx) {
        return switch (idx) {
            case 0 -> this.head;
            case 1 -> this.rightArm;
            case 2 -> this.rightLeg;
            case 3 -> this.rightFoot;
            case 4 -> this.body;
            case 5 -> this.leftFoot;
            case 6 -> this.leftLeg;
            case 7 -> this.leftArm;
            default -> null;
        };
    }

    private AbstractDamageablePart flpv$part(int idx) {
        if (this.damageModel == null) return null;
        return switch (idx) {
            case 0 -> this.damageModel.HEAD;
            case 1 -> this.damageModel.RIGHT_ARM;
            case 2 -> this.damageModel.RIGHT_LEG;
            case 3 -> this.damageModel.RIGHT_FOOT;
            case 4 -> this.damageModel.BODY;
            case 5 -> this.damageModel.LEFT_FOOT;
            case 6 -> this.damageModel.LEFT_LEG;
            case 7 -> this.damageModel.LEFT_ARM;
            default -> null;
        };
    }

    private String flpv$title(int idx) {
        return switch (idx) {
            case 0 -> "Голова";
            case 1 -> "Правая\nРука";
            case 2 -> "Правая\nНога";
            case 3 -> "Правая\nСтупня";
            case 4 -> "Тело";
            case 5 -> "Левая\nСтупня";
            case 6 -> "Левая\nНога";
            case 7 -> "Левая\nРука";
            default -> "";
        };
    }

    /**
     * The midpoint of sector idx. Sector 4 is centered on π/2, straight down on screen.
     */
    private double flpv$centerAngle(int idx) {
        return START + idx * STEP + STEP * 0.5D;
    }

    private void flpv$centered(GuiGraphics g, Font font, String s, int x, int y, int color) {
        String[] lines = s.split("\\n");
        int yy = y;
        for (String line : lines) {
            Component text = Component.m_237113_(line).m_130948_(FLPV_STYLE);
            g.m_280614_(font, text, x - font.m_92852_(text) / 2, yy, color, false);
            yy += 12;
        }
    }
}
