/*
 * Restyles the player inventory screen from inside InventoryScreen. After init finishes, image
 * buttons and the recipe book component are removed and f_97735_ becomes (f_96543_ - f_97726_) /
 * 2, so widths of 400 and 176 give 112. renderBg is taken over at its head and always cancelled,
 * and the label pass is cancelled too, so only the drawing here reaches the screen. drawOutline
 * frames both the whole panel and each drawn slot.
 */
package com.eltavel.mixin;

import java.util.ArrayList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 自定义玩家物品栏 UI：
 * 1. 移除图片按钮与配方书组件
 * 2. 在 init() 末尾重新计算左侧位置，UI 始终水平居中
 * 3. 绘制半透明样式背景、格子与玩家模型
 */
@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin extends EffectRenderingInventoryScreen<InventoryMenu> {

    /**
     * Exists only so the class compiles against EffectRenderingInventoryScreen; mixin classes are
     * never instantiated themselves.
     */
    public InventoryScreenMixin(InventoryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * 界面初始化时移除图片按钮与配方书组件，
     * 同时强制界面水平居中
     */
    @Inject(method = {"init", "m_7856_", "a"}, at = @At("TAIL"), remap = false)
    private void onInit(CallbackInfo ci) {
        // 移除所有图片按钮与配方书组件
        for (GuiEventListener widget : new ArrayList<>(this.m_6702_())) {
            // The loop walks a copy of the m_6702_ list, so removals through m_169411_ cannot
            // disturb iteration; widgets of any other type stay.
            if (widget instanceof ImageButton || widget instanceof RecipeBookComponent) {
                this.m_169411_(widget);
            }
        }

        // 强制水平居中
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
    }

    /**
     * 彻底拦截并重写物品栏背景
     */
    @Inject(method = {"renderBg", "m_7286_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onRenderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        int w = this.f_97726_;
        int h = this.f_97727_;

        // 1. 绘制半透明渐变主底板
        guiGraphics.m_280024_(x, y, x + w, y + h, 0xCC241408, 0xCC140A06);
        
        // 2. 绘制外围边框
        drawOutline(guiGraphics, x, y, w, h, 0x55FE6D14);

        // 3. 为各个格子绘制半透明底色与边框
        for (net.minecraft.world.inventory.Slot slot : this.f_97732_.f_38839_) {
            // 跳过合成结果槽与合成格（索引 0-4）
            if (slot.f_40219_ >= 0 && slot.f_40219_ <= 4) {
                continue;
            }
            
            // Each frame starts one pixel up and left of the slot position and is 18 pixels
            // square; with f_97735_ 112, f_97736_ 40 and a slot at 8, 84 it covers 119,123 to
            // 137,141.
            int sx = this.f_97735_ + slot.f_40220_ - 1;
            int sy = this.f_97736_ + slot.f_40221_ - 1;
            guiGraphics.m_280509_(sx, sy, sx + 18, sy + 18, 0x44160C06); // 半透明格子
            drawOutline(guiGraphics, sx, sy, 18, 18, 0x33FE6D14); // 格子边框
        }

        // 4. 以两倍大小渲染 "FP" 文字作为背景水印
        guiGraphics.m_280168_().m_85836_();
        // Translate comes before scale, so text drawn at 0,0 lands at x+120, y+25 at double size;
        // the matching pop keeps the player model below unscaled.
        guiGraphics.m_280168_().m_252880_(x + 120, y + 25, 0.0f);
        guiGraphics.m_280168_().m_85841_(2.0f, 2.0f, 1.0f);
        guiGraphics.m_280056_(this.f_96547_, "FP", 0, 0, 0x33FE6D14, false);
        guiGraphics.m_280168_().m_85849_();

        // 5. 渲染玩家模型
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            int playerX = x + 51;
            int playerY = y + 75;
            int size = 30;
            // Offsets are measured from playerX and from a point 50 pixels above playerY, so a
            // mouse to the right of or below that point gives negative values.
            float xMouse = (float) playerX - mouseX;
            float yMouse = (float) (playerY - 50) - mouseY;
            // 直接调用原版的 m_274545_ 方法渲染玩家，传入玩家实体
            InventoryScreen.m_274545_(guiGraphics, playerX, playerY, size, xMouse, yMouse, this.f_96541_.f_91074_);
        }

        // Reached even when no player is drawn, so the original body never runs.
        ci.cancel(); // 取消原版默认背景渲染
    }

    /**
     * 绘制一像素宽线框的工具函数
     */
    private static void drawOutline(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        // Top and bottom rows span the full width while the side columns stop one pixel short at
        // each end, so translucent corners are painted only once.
        guiGraphics.m_280509_(x, y, x + width, y + 1, color);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        guiGraphics.m_280509_(x, y + 1, x + 1, y + height - 1, color);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * 拦截原版标签文本渲染，不绘制任何文本
     */
    @Inject(method = {"renderLabels", "m_280003_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onRenderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY, CallbackInfo ci) {
        ci.cancel();
    }
}
