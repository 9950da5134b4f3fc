// Stand-in for Minecraft's Screen: widgets, focus, input dispatch and the screen's size.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    private final List<GuiEventListener> children = new ArrayList<>();
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private GuiEventListener focused;
    private boolean isFocused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        focused = null;
        m_7856_();
    }

    public void m_6574_(Minecraft minecraft, int width, int height) {
        m_6575_(minecraft, width, height);
    }

    protected void m_7856_() {
    }

    public void m_86600_() {
    }

    public void m_7861_() {
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public boolean m_7043_() {
        return true;
    }

    public boolean m_6913_() {
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : new ArrayList<>(f_169369_)) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Draws nothing in this stub, where the game's version paints the screen's background.
     */
    public void m_280273_(GuiGraphics graphics) {
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        f_169369_.add(widget);
        return m_7787_(widget);
    }

    protected <T extends GuiEventListener> T m_7787_(T listener) {
        children.add(listener);
        return listener;
    }

    protected void m_169411_(GuiEventListener listener) {
        children.remove(listener);
        if (listener instanceof Renderable renderable) {
            f_169369_.remove(renderable);
        }
        if (focused == listener) {
            focused = null;
        }
    }

    protected void m_169413_() {
        children.clear();
        f_169369_.clear();
    }

    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    protected void m_264313_(GuiEventListener listener) {
        m_7522_(listener);
    }

    public GuiEventListener m_7222_() {
        return focused;
    }

    public void m_7522_(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.m_93692_(false);
        }
        if (listener != null) {
            listener.m_93692_(true);
        }
        focused = listener;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.isFocused = focused;
    }

    @Override
    public boolean m_93696_() {
        return isFocused;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        // Unlike the game, this stub does not move focus with Tab or the arrow keys; other keys
        // only reach the focused widget.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    /** Ctrl+C: key 67 while a Control key (341/345) is held in InputConstants.DOWN. */
    public static boolean m_96630_(int keyCode) {
        // The game also demands that neither Shift nor Alt be held; this stub ignores them.
        return keyCode == GLFW.GLFW_KEY_C && (InputConstants.DOWN.contains(GLFW.GLFW_KEY_LEFT_CONTROL) || InputConstants.DOWN.contains(GLFW.GLFW_KEY_RIGHT_CONTROL));
    }
}
