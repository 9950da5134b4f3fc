// Stand-in for Minecraft's CommonComponents: only the members this project uses.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component f_130656_ = Component.m_237115_("gui.cancel");
    public static final Component f_130659_ = Component.m_237115_("gui.proceed");
}
