// Stand-in for Minecraft's SoundSource: only the members this project uses.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    RECORDS,
    BLOCKS,
    NEUTRAL,
    PLAYERS
}
