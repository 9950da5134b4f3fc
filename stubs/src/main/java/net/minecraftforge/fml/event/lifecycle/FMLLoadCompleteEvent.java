// Stand-in for Forge's FMLLoadCompleteEvent: the load complete phase, fired by the stand-in host.
package net.minecraftforge.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
}
