/*
 * Client screen for configuring a held walkie-talkie: it shows a frequency editor with four
 * buttons on the left and the current team and squad frequencies on the right. Layout is computed
 * in init on a virtual canvas shrunk by getScaleFactor, and render and mouseClicked apply that
 * same factor so drawing and hit tests agree. Applying a frequency or toggling power writes to the
 * local stack or sends an FLPVUpdateWalkieTalkiePacket to the server. Updated stack data comes
 * back through updateButtons, reached via the static instance.
 */
package com.eltavel.client.gui.screen;

import com.eltavel.WalkieTalkieUtil;
import com.eltavel.client.FLPVClientData;
import com.eltavel.client.ui.FLPVButton;
import com.eltavel.client.ui.FLPVTextInput;
import com.eltavel.client.ui.FLPVUi;
import com.eltavel.config.WalkieTalkieFrequencyManager;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVUpdateWalkieTalkiePacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class WalkieTalkieScreen extends Screen {
    /**
     * Set to the most recently constructed screen so updateButtons can be reached from outside;
     * nothing in this class clears it, so it may point at a screen that is no longer shown.
     */
    private static WalkieTalkieScreen instance;
    
    private final ItemStack stack;
    
    private FLPVTextInput frequencyInput;
    private FLPVButton applyButton;
    private FLPVButton activateButton;
    private FLPVButton setTeamButton;
    private FLPVButton setSquadButton;
    /**
     * Seeded from the stack's "walkietalkie.activate" entry and changed afterwards only by
     * updateButtons. The toggle button itself never flips it.
     */
    private boolean isActivated;
    private int panelX;
    private int panelY;
    private int infoX;
    private int infoY;

    public WalkieTalkieScreen(ItemStack stack) {
        super(Component.m_237115_("gui.walkietalkie.title"));
        instance = this;
        this.stack = stack;
        if (stack.m_41782_() && stack.m_41783_() != null) {
            this.isActivated = stack.m_41783_().m_128471_("walkietalkie.activate");
        }
    }

    public static void open(ItemStack stack) {
        Minecraft.m_91087_().m_91152_(new WalkieTalkieScreen(stack));
    }

    /**
     * Returns the factor that converts raw GUI coordinates to this screen's own layout units.
     * Example: guiScale 2 and a window value of 270 give targetScale 0.5, screenScale 1.0, rounded
     * 1, result 0.5. Rounding and the floor of 1 keep rounded/guiScale a whole multiple of
     * 1/guiScale, and the early returns fall back to 1.0 when no scaling is possible.
     */
    private double getScaleFactor() {
        if (f_96541_ == null) return 1.0;
        double guiScale = f_96541_.m_91268_().m_85449_();
        if (guiScale <= 0) return 1.0;
        
        double targetScale = f_96541_.m_91268_().m_85446_() / 540.0;
        double screenScale = targetScale * guiScale;
        double roundedScreenScale = Math.max(1.0, Math.round(screenScale));
        
        return roundedScreenScale / guiScale;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        double s = getScaleFactor();
        // Width and height are replaced by the raw sizes divided by s, so every position below is
        // in scaled units.
        this.f_96543_ = (int) (f_96541_.m_91268_().m_85445_() / s);
        this.f_96544_ = (int) (f_96541_.m_91268_().m_85446_() / s);
        
        // Left panel 220 wide, 10 gap, info panel 180 wide. Both blocks are centred together
        // horizontally, and each panel is centred vertically by its own height (135 and 80).
        int totalWidth = 220 + 10 + 180;
        int startX = (this.f_96543_ - totalWidth) / 2;
        
        this.panelX = startX;
        this.panelY = (this.f_96544_ - 135) / 2;
        
        this.infoX = startX + 220 + 10;
        this.infoY = (this.f_96544_ - 80) / 2;
        
        FLPVTeam localTeam = FLPVClientData.localTeam();
        double teamFreq = WalkieTalkieFrequencyManager.getTeamFrequency(localTeam);
        
        double currentFreq = 0;
        if (stack.m_41782_() && stack.m_41783_() != null) {
            currentFreq = stack.m_41783_().m_128459_("walkietalkie.frequency");
        }
        // A missing or non-positive stored frequency falls back to the team frequency. If that is
        // also not positive, the field shows "446.00000".
        if (currentFreq <= 0) currentFreq = teamFreq;
        
        // Locale.US forces a '.' separator, which the prefix filter below requires. The default
        // locale could produce ',' and be reset to "446.".
        String initialValue = currentFreq > 0 ? String.format(Locale.US, "%.5f", currentFreq) : "446.00000";

        this.frequencyInput = new FLPVTextInput(
                this.f_96547_,
                panelX + 15,
                panelY + 20,
                190,
                32,
                "ЧАСТОТА (МГц)",
                "446.00000"
        );
        frequencyInput.setValue(initialValue);
        // 9 characters is the 4-character prefix plus five decimal digits.
        frequencyInput.setMaxLength(9);
        
        // Only 446./447./448. prefixes followed by up to five digits are accepted
        frequencyInput.getEditBox().m_94151_(text -> {
            // Short text is kept only while it can still grow into an allowed prefix. "44" stays,
            // "45" resets to "446.", and an empty field is kept because it prefixes all three.
            if (text.length() < 4) {
                if (!"446.00000".startsWith(text) && !"447.00000".startsWith(text) && !"448.00000".startsWith(text)) {
                    frequencyInput.setValue("446.");
                }
                return;
            }
            
            String prefix = text.substring(0, 4);
            if (!prefix.equals("446.") && !prefix.equals("447.") && !prefix.equals("448.")) {
                frequencyInput.setValue("446.");
                return;
            }
            
            String suffix = text.substring(4);
            // Example: "446.12a3" has suffix "12a3", which is cleaned to "123" and rewritten as
            // "446.123". A suffix that is already clean leaves the text untouched.
            String cleanSuffix = suffix.replaceAll("[^0-9]", "");
            if (cleanSuffix.length() > 5) {
                cleanSuffix = cleanSuffix.substring(0, 5);
            }
            
            if (!suffix.equals(cleanSuffix)) {
                frequencyInput.setValue(prefix + cleanSuffix);
            }
        });

        this.applyButton = new FLPVButton(this.f_96547_, "ПРИМЕНИТЬ", panelX + 15, panelY + 65, 90, 20, this::applyFrequency);
        this.activateButton = new FLPVButton(this.f_96547_, isActivated ? "ВЫКЛЮЧИТЬ" : "ВКЛЮЧИТЬ", panelX + 115, panelY + 65, 90, 20, this::toggleActivate);
        
        this.setTeamButton = new FLPVButton(this.f_96547_, "ЧАСТ. КОМАНДЫ", panelX + 15, panelY + 95, 90, 20, this::setToTeamFreq);
        this.setSquadButton = new FLPVButton(this.f_96547_, "ЧАСТ. ОТРЯДА", panelX + 115, panelY + 95, 90, 20, this::setToSquadFreq);
        
        String squadLeader = FLPVClientData.getOwnSquadLeaderName();
        // With no squad leader name there is no squad frequency to fetch, so the squad button
        // starts disabled. It is not re-evaluated until init runs again.
        this.setSquadButton.setActive(squadLeader != null && !squadLeader.isEmpty());
    }

    /**
     * Unparsable text maps to 0, which applyFrequency treats the same as a non-positive value and
     * ignores.
     */
    private double parseFrequency(String str) {
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Stores the frequency on the local stack right away and asks the server to apply it. The two
     * false flags distinguish this from the toggle request.
     */
    private void applyFrequency() {
        double freq = parseFrequency(frequencyInput.value());
        if (freq > 0) {
            stack.m_41784_().m_128347_("walkietalkie.frequency", freq);
            FLPVNetwork.CHANNEL.sendToServer(new FLPVUpdateWalkieTalkiePacket(false, false, freq));
        }
    }

    private void toggleActivate() {
        // Sends only the toggle request with frequency 0. The label and isActivated change later,
        // when updateButtons receives the resulting stack.
        FLPVNetwork.CHANNEL.sendToServer(new FLPVUpdateWalkieTalkiePacket(true, false, 0));
    }

    /**
     * Only fills the input field; the user must still press apply to store or send it. A
     * non-positive team frequency leaves the field unchanged.
     */
    private void setToTeamFreq() {
        FLPVTeam localTeam = FLPVClientData.localTeam();
        double teamFreq = WalkieTalkieFrequencyManager.getTeamFrequency(localTeam);
        if (teamFreq > 0) {
            frequencyInput.setValue(String.format(Locale.US, "%.5f", teamFreq));
        }
    }

    /**
     * Same as setToTeamFreq but keyed by team and squad leader name. Nothing happens without a
     * leader name or with a non-positive result.
     */
    private void setToSquadFreq() {
        FLPVTeam localTeam = FLPVClientData.localTeam();
        String squadLeader = FLPVClientData.getOwnSquadLeaderName();
        if (squadLeader != null && !squadLeader.isEmpty()) {
            double squadFreq = WalkieTalkieFrequencyManager.getSquadFrequency(localTeam, squadLeader);
            if (squadFreq > 0) {
                frequencyInput.setValue(String.format(Locale.US, "%.5f", squadFreq));
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int rawMouseX, int rawMouseY, float partialTick) {
        // Raw mouse coordinates are divided by the same factor as the layout so hover checks match
        // the scaled widgets.
        double s = getScaleFactor();
        int mouseX = (int) (rawMouseX / s);
        int mouseY = (int) (rawMouseY / s);

        this.m_280273_(graphics);
        graphics.m_280168_().m_85836_();
        
        // Вычисляем смещение для фиксации точки (0,0) в левом верхнем углу
        float tx = graphics.m_280168_().m_85850_().m_252922_().m30();
        float ty = graphics.m_280168_().m_85850_().m_252922_().m31();
        float tz = graphics.m_280168_().m_85850_().m_252922_().m32();
        graphics.m_280168_().m_252880_(-tx, -ty, -tz);
        
        // Scales everything drawn until the pop below, so positions from init map back to screen
        // pixels. The z axis stays unscaled.
        graphics.m_280168_().m_85841_((float) s, (float) s, 1.0f);
        
        int themeColor = FLPVUi.getThemeColor();

        // Рисуем левую панель (поле ввода и кнопки)
        FLPVUi.panel(graphics, panelX, panelY, 220, 135, themeColor);
        FLPVUi.centeredText(graphics, this.f_96547_, "РАДИОСТАНЦИЯ", panelX + 110, panelY + 6, -1);

        frequencyInput.render(graphics, mouseX, mouseY, partialTick);
        applyButton.render(graphics, mouseX, mouseY);
        activateButton.render(graphics, mouseX, mouseY);
        setTeamButton.render(graphics, mouseX, mouseY);
        setSquadButton.render(graphics, mouseX, mouseY);

        // Рисуем правую панель (инфо блок)
        FLPVUi.panel(graphics, infoX, infoY, 180, 80, themeColor);
        FLPVUi.centeredText(graphics, this.f_96547_, "ЧАСТОТЫ СВЯЗИ", infoX + 90, infoY + 6, -1);

        // Recomputed every frame, so team or squad changes show up without reopening the screen.
        FLPVTeam localTeam = FLPVClientData.localTeam();
        double teamFreq = WalkieTalkieFrequencyManager.getTeamFrequency(localTeam);
        String squadLeader = FLPVClientData.getOwnSquadLeaderName();
        double squadFreq = (squadLeader != null && !squadLeader.isEmpty())
                ? WalkieTalkieFrequencyManager.getSquadFrequency(localTeam, squadLeader) : 0;

        String teamText = teamFreq > 0 ? String.format(Locale.US, "%.5f МГц", teamFreq) : "Не выбрана";
        String squadText = squadFreq > 0 ? String.format(Locale.US, "%.5f МГц", squadFreq) : "Нет отряда";

        FLPVUi.text(graphics, this.f_96547_, "Команда: " + teamText, infoX + 10, infoY + 28, -1);
        FLPVUi.text(graphics, this.f_96547_, "Отряд: " + squadText, infoX + 10, infoY + 48, -1);

        // Pops before the superclass render so anything it draws uses the unscaled pose.
        graphics.m_280168_().m_85849_();
        super.m_88315_(graphics, rawMouseX, rawMouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double rawMouseX, double rawMouseY, int button) {
        double s = getScaleFactor();
        double mouseX = rawMouseX / s;
        double mouseY = rawMouseY / s;

        // Only the left button is handled here. Clicks on the input take focus for its edit box,
        // and clicks elsewhere drop that focus before the buttons are checked in order.
        if (button == 0) {
            if (frequencyInput.mouseClicked(mouseX, mouseY, button)) {
                m_7522_(frequencyInput.getEditBox());
                return true;
            }
            if (this.m_7222_() == frequencyInput.getEditBox()) {
                m_7522_(null);
            }
            if (applyButton.mouseClicked(mouseX, mouseY, button)) return true;
            if (activateButton.mouseClicked(mouseX, mouseY, button)) return true;
            if (setTeamButton.mouseClicked(mouseX, mouseY, button)) return true;
            if (setSquadButton.mouseClicked(mouseX, mouseY, button)) return true;
        }
        // Falls through with the raw, unscaled coordinates, as the superclass expects.
        return super.m_6375_(rawMouseX, rawMouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The frequency field gets first chance at keys and characters; anything it does not
        // consume goes to the superclass.
        if (frequencyInput.keyPressed(keyCode, scanCode, modifiers)) return true;
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (frequencyInput.charTyped(codePoint, modifiers)) return true;
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Copies the new stack's data into this screen's stack and into the walkie-talkie in hand if
     * it is the same item, then refreshes the label. Stacks without data are ignored entirely.
     */
    public void updateButtons(ItemStack newStack) {
        if (newStack.m_41782_() && newStack.m_41783_() != null) {
            if (stack != null) {
                stack.m_41751_(newStack.m_41783_().m_6426_());
            }
            
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                ItemStack held = WalkieTalkieUtil.getWalkieTalkieInHand(player);
                if (held != null && held.m_41720_() == stack.m_41720_()) {
                    held.m_41751_(newStack.m_41783_().m_6426_());
                }
            }
            
            this.isActivated = newStack.m_41783_().m_128471_("walkietalkie.activate");
            double freq = newStack.m_41783_().m_128459_("walkietalkie.frequency");
            // The null checks cover calls made before init has created the widgets.
            if (this.activateButton != null) {
                this.activateButton.setLabel(isActivated ? "ВЫКЛЮЧИТЬ" : "ВКЛЮЧИТЬ");
            }
            // The frequency field is not overwritten while it is focused, so text being typed is
            // not replaced by a server update.
            if (freq > 0 && frequencyInput != null && !frequencyInput.isFocused()) {
                this.frequencyInput.setValue(String.format(Locale.US, "%.5f", freq));
            }
        }
    }

    public static WalkieTalkieScreen getInstance() {
        return instance;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
