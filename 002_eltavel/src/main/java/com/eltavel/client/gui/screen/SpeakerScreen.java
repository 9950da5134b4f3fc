/*
 * Container screen for a speaker with three controls. A frequency field keeps a fixed "446."
 * prefix plus up to five digits. An apply button sends the parsed frequency to the server, and a
 * toggle button asks the server to switch activation. The widgets are built in the init method
 * from the panel's left and top origin and drawn in the background pass. They get mouse, key and
 * character events passed to them by hand here. Each frame the toggle label, and the field text
 * while the field is unfocused, are reloaded from the handler, so server values replace local
 * edits once focus leaves the field.
 */
package com.eltavel.client.gui.screen;

import com.eltavel.client.ui.FLPVButton;
import com.eltavel.client.ui.FLPVTextInput;
import com.eltavel.client.ui.FLPVUi;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVUpdateSpeakerPacket;
import com.eltavel.screen.SpeakerScreenHandler;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class SpeakerScreen extends AbstractContainerScreen<SpeakerScreenHandler> {

    private FLPVTextInput frequencyInput;
    private FLPVButton applyButton;
    private FLPVButton activateButton;

    public SpeakerScreen(SpeakerScreenHandler handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
        // The panel is 200×100; the widget offsets in the init method assume this size.
        this.f_97726_ = 200;
        this.f_97727_ = 100;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        double currentFreq = ((SpeakerScreenHandler) this.f_97732_).getFrequency();
        // Locale.US forces a dot separator to match the "446." prefix check; a non-positive
        // frequency falls back to 446.00000.
        String initialValue = currentFreq > 0 ? String.format(Locale.US, "%.5f", currentFreq) : "446.00000";

        this.frequencyInput = new FLPVTextInput(this.f_96547_, this.f_97735_ + 15, this.f_97736_ + 20, 170, 32, "ЧАСТОТА (МГц)", "446.00000");
        this.frequencyInput.setValue(initialValue);
        // Nine characters allow "446." plus five digits.
        this.frequencyInput.setMaxLength(9);
        
        this.frequencyInput.getEditBox().m_94151_(text -> {
            // Deleting into the prefix resets the field; for example, "44" becomes "446.".
            if (!text.startsWith("446.")) {
                frequencyInput.setValue("446.");
                return;
            }
            
            String suffix = text.substring(4);
            // Example: "446.12a34567" keeps the digits "1234567", cuts them to "12345" and sets
            // "446.12345". If setValue calls this responder again, the cleaned text passes both
            // checks and is left alone.
            String cleanSuffix = suffix.replaceAll("[^0-9]", "");
            
            if (cleanSuffix.length() > 5) {
                cleanSuffix = cleanSuffix.substring(0, 5);
            }
            
            if (!suffix.equals(cleanSuffix)) {
                frequencyInput.setValue("446." + cleanSuffix);
            }
        });

        this.applyButton = new FLPVButton(this.f_96547_, "ПРИМЕНИТЬ", this.f_97735_ + 15, this.f_97736_ + 60, 80, 20, this::applyFrequency);
        this.activateButton = new FLPVButton(this.f_96547_, ((SpeakerScreenHandler) this.f_97732_).isActivate() ? "ВЫКЛЮЧИТЬ" : "ВКЛЮЧИТЬ", this.f_97735_ + 105, this.f_97736_ + 60, 80, 20, this::toggleActivate);
    }

    private double parseFrequency(String str) {
        try {
            // parseDouble also accepts a bare "446." and reads it as 446.0.
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            // Unparseable text yields 0, so applyFrequency sends nothing.
            return 0;
        }
    }

    private void applyFrequency() {
        double freq = parseFrequency(frequencyInput.value());
        if (freq > 0) {
            // The boolean tells the two requests apart: false with the frequency here, and true
            // with 0 in toggleActivate.
            FLPVNetwork.CHANNEL.sendToServer(new FLPVUpdateSpeakerPacket(false, freq));
        }
    }

    private void toggleActivate() {
        // Nothing changes locally; the button label follows the handler's state on the next frame.
        FLPVNetwork.CHANNEL.sendToServer(new FLPVUpdateSpeakerPacket(true, 0));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, delta);
        m_280072_(graphics, mouseX, mouseY);
        if (activateButton != null) {
            activateButton.setLabel(((SpeakerScreenHandler) this.f_97732_).isActivate() ? "ВЫКЛЮЧИТЬ" : "ВКЛЮЧИТЬ");
        }
        
        // Update input value from server if NOT focused
        if (frequencyInput != null && !frequencyInput.isFocused()) {
            // Unlike the init path, a non-positive value gets no fallback here.
            double currentFreq = ((SpeakerScreenHandler) this.f_97732_).getFrequency();
            frequencyInput.setValue(String.format(Locale.US, "%.5f", currentFreq));
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float delta, int mouseX, int mouseY) {
        int themeColor = FLPVUi.getThemeColor();
        // The widgets are drawn after the panel in this pass, so they sit on top of it.
        FLPVUi.panel(graphics, this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_, themeColor);
        
        FLPVUi.centeredText(graphics, this.f_96547_, "АКУСТИЧЕСКАЯ КОЛОНКА", this.f_97735_ + 100, this.f_97736_ + 6, 0xFFFFFFFF);
        
        if (frequencyInput != null) frequencyInput.render(graphics, mouseX, mouseY, delta);
        if (applyButton != null) applyButton.render(graphics, mouseX, mouseY);
        if (activateButton != null) activateButton.render(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Disable default label rendering
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // A click on the field focuses its edit box so typed keys reach it. A click elsewhere
            // clears focus only if the field held it, which lets the render method resume syncing
            // the value.
            if (frequencyInput.mouseClicked(mouseX, mouseY, button)) {
                this.m_7522_(frequencyInput.getEditBox());
                return true;
            } else {
                if (this.m_7222_() == frequencyInput.getEditBox()) {
                    this.m_7522_(null);
                }
            }
            
            // The buttons are checked only after the field has had a chance to take or release
            // focus.
            if (applyButton.mouseClicked(mouseX, mouseY, button)) return true;
            if (activateButton.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The field gets keys first; when it consumes one, the screen's own key handling is
        // skipped.
        if (frequencyInput.keyPressed(keyCode, scanCode, modifiers)) return true;
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (frequencyInput.charTyped(codePoint, modifiers)) return true;
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
