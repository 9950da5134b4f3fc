// Stand-in for Minecraft's ClickEvent: only the members this project uses.
package net.minecraft.network.chat;

/**
 * No equals here, so events compare by identity, unlike Minecraft, which compares action and
 * value.
 */
public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public enum Action {
        COPY_TO_CLIPBOARD
    }
}
