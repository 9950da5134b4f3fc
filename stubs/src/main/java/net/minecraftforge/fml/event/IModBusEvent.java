// Stand-in for Forge's IModBusEvent marker: events posted on a mod's own bus.
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
