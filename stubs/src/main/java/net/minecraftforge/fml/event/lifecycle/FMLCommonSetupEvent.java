// Stand-in for Forge's FMLCommonSetupEvent: the common setup phase, fired by the stand-in host.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
