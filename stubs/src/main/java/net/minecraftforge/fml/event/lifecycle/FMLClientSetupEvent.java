// Stand-in for Forge's FMLClientSetupEvent: the client setup phase, fired by the stand-in host.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
