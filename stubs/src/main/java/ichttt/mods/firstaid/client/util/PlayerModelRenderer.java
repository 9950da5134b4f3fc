// Stand-in for FirstAid's PlayerModelRenderer: only the members this project uses.
package ichttt.mods.firstaid.client.util;

import com.mojang.blaze3d.vertex.PoseStack;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;

import net.minecraft.client.gui.GuiGraphics;

/** Drawing does nothing here. */
public final class PlayerModelRenderer {
    private PlayerModelRenderer() {
    }

    public static void renderPlayerHealth(PoseStack stack, AbstractPlayerDamageModel damageModel, boolean fourColors, GuiGraphics guiGraphics,
            boolean flashState, float alpha, float partialTicks) {
    }
}
