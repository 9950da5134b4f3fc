// Stand-in for Minecraft's StringRepresentable: only the members this project uses.
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_();
}
