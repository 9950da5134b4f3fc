/*
 * In InventoryScreen, and in any screen whose runtime class name contains "CuriosScreen", slots
 * with f_40219_ from 0 to 4 are made invisible and unreachable. Rendering of those slots is
 * cancelled. For matching screens, findSlot is replaced outright: it scans the menu's slot list in
 * order, returns the first hovered slot outside that range that also passes m_6659_, and otherwise
 * returns null, so hidden slots can never be hovered or clicked.
 */
package com.eltavel.mixin;

import java.lang.reflect.Field;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides slots with index 0 to 4 in the player inventory and Curios screens and keeps them from being hovered.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin<T extends AbstractContainerMenu> {

    /**
     * Shadowed under its SRG alias with remapping off, matching the other injections here.
     */
    @Shadow(aliases = "m_97774_", remap = false)
    protected abstract boolean isHovering(Slot slot, double mouseX, double mouseY);

    /**
     * The mapped field name is tried first and the SRG name second. Any failure prints the stack
     * trace and returns null, which makes findSlot report no slot at all.
     */
    private AbstractContainerMenu getMenuReflectively() {
        try {
            Field field;
            try {
                field = AbstractContainerScreen.class.getDeclaredField("menu");
            } catch (NoSuchFieldException e) {
                field = AbstractContainerScreen.class.getDeclaredField("f_97732_");
            }
            field.setAccessible(true);
            return (AbstractContainerMenu) field.get(this);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    @Inject(method = {"renderSlot", "m_280092_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onRenderSlot(GuiGraphics guiGraphics, Slot slot, CallbackInfo ci) {
        // getClass gives the runtime subclass, so the name check catches Curios screen classes
        // that this mixin never references.
        String className = this.getClass().getName();
        if ((((Object) this) instanceof InventoryScreen) || className.contains("CuriosScreen")) {
            // A slot with value 3 is skipped entirely, including its item, while one with value 5
            // is drawn as usual.
            if (slot.f_40219_ >= 0 && slot.f_40219_ <= 4) {
                ci.cancel();
            }
        }
    }

    @Inject(method = {"findSlot", "m_97744_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onFindSlot(double mouseX, double mouseY, CallbackInfoReturnable<Slot> cir) {
        String className = this.getClass().getName();
        if ((((Object) this) instanceof InventoryScreen) || className.contains("CuriosScreen")) {
            AbstractContainerMenu m = getMenuReflectively();
            if (m != null) {
                // Slots are checked in list order and the first match wins.
                for (int i = 0; i < m.f_38839_.size(); ++i) {
                    Slot slot = (Slot) m.f_38839_.get(i);
                    if (slot.f_40219_ < 0 || slot.f_40219_ > 4) {
                        if (this.isHovering(slot, mouseX, mouseY) && slot.m_6659_()) {
                            cir.setReturnValue(slot);
                            return;
                        }
                    }
                }
            }
            // For matching screens the original findSlot never runs. Null here covers both no slot
            // under the cursor and a failed menu lookup.
            cir.setReturnValue(null);
        }
    }
}
