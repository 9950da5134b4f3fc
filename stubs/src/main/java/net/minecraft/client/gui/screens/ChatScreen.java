// Stand-in for Minecraft's ChatScreen: a chat input box.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    protected EditBox f_95573_;
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.m_237115_("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void m_7856_() {
        f_95573_ = new EditBox(f_96547_, 4, f_96544_ - 12, f_96543_ - 4, 12, Component.m_237115_("chat.editBox"));
        f_95573_.m_94199_(256);
        f_95573_.m_94144_(initial);
        m_7787_(f_95573_);
        m_7522_(f_95573_);
    }

    public void m_95588_(int direction) {
    }
}
