// Stand-in for Forge's RegisterKeyMappingsEvent: adds each mapping to the options' key mappings.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    /** Registered mappings, in order. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    public void register(KeyMapping key) {
        keyMappings.add(key);
        Options options = Minecraft.m_91087_().f_91066_;
        // Skips a mapping already in options; Forge appends it regardless.
        if (Arrays.asList(options.f_92059_).contains(key)) {
            return;
        }
        KeyMapping[] all = Arrays.copyOf(options.f_92059_, options.f_92059_.length + 1);
        all[all.length - 1] = key;
        options.f_92059_ = all;
    }
}
