// Stand-in for Minecraft's ConfirmScreen: a yes/no question with a callback.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> f_95649_;
    private final Component message;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yesButton, Component noButton) {
        super(title);
        this.f_95649_ = callback;
        this.message = message;
    }
}
