// Stand-in for Minecraft's SharedConstants: only the members this project uses.
package net.minecraft;

public class SharedConstants {
    public static boolean m_136188_(char c) {
        return c != 167 && c >= ' ' && c != 127;
    }
}
