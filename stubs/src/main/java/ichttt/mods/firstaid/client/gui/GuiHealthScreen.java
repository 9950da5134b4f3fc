// Stand-in for FirstAid's GuiHealthScreen: only the members this project uses (a mixin target).
package ichttt.mods.firstaid.client.gui;

import java.util.ArrayList;
import java.util.List;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The healing screen: one button per body part and a cancel button. */
public class GuiHealthScreen extends Screen {
    private final AbstractPlayerDamageModel damageModel;
    private AbstractButton head;
    private AbstractButton body;
    private AbstractButton leftArm;
    private AbstractButton rightArm;
    private AbstractButton leftLeg;
    private AbstractButton rightLeg;
    private AbstractButton leftFoot;
    private AbstractButton rightFoot;
    public AbstractButton cancelButton;
    private final List<AbstractWidget> buttons = new ArrayList<>();

    public GuiHealthScreen(AbstractPlayerDamageModel damageModel) {
        super(Component.m_237119_());
        this.damageModel = damageModel;
    }

    protected void holdButtonMouseCallback(GuiGraphics guiGraphics) {
    }

    public List<AbstractWidget> getButtons() {
        return buttons;
    }
}
