// Stand-in for Minecraft's LiteralContents: the text of a literal component.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
}
