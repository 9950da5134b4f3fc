/*
 * Chest-style container screen for the corpse menu, sized for five rows of 18-pixel slots above
 * the player inventory. Each frame draws the dimmed background, then the container, then tooltips
 * for the hovered item. The panel background is stitched from two slices of the generic_54
 * container texture.
 */
package com.bribevia.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.bribevia.menu.CorpseMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class CorpseScreen extends AbstractContainerScreen<CorpseMenu> {
    private static final ResourceLocation CHEST_GUI_TEXTURE = new ResourceLocation("textures/gui/container/generic_54.png");
    private final int containerRows = 5; 

    public CorpseScreen(CorpseMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The height is 114 + 5 * 18 = 204, and the inventory label sits 94 pixels above the
        // bottom, at y 110.
        this.f_97727_ = 114 + this.containerRows * 18;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // The top slice copies the first 5 * 18 + 17 = 107 texture rows. The bottom slice takes
        // the 96-row player inventory area starting at v = 126 and is placed directly under the
        // top slice.
        guiGraphics.m_280218_(CHEST_GUI_TEXTURE, x, y, 0, 0, this.f_97726_, this.containerRows * 18 + 17);
        guiGraphics.m_280218_(CHEST_GUI_TEXTURE, x, y + this.containerRows * 18 + 17, 0, 126, this.f_97726_, 96);
    }
}
