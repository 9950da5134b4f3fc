// Stand-in for Forge's RegisterGuiOverlaysEvent: collects overlays by id, in registration order.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    /** Registered overlays by full id, for the host to draw. */
    public final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();

    /**
     * Ignores other and appends; Forge draws it just above other.
     */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        overlays.put(new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id), overlay);
    }
}
