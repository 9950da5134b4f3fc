// Stand-in for Minecraft's ComponentContents: only the members this project uses.
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents EMPTY = () -> "";

    String text();
}
