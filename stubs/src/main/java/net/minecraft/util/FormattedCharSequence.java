// Stand-in for Minecraft's FormattedCharSequence: one line of laid-out text (here: its plain string).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
