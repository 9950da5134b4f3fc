// Stand-in for Minecraft's InteractionHand: only the members this project uses.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
