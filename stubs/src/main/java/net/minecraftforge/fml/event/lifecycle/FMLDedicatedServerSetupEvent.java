// Stand-in for Forge's FMLDedicatedServerSetupEvent: the dedicated server setup phase, fired by the stand-in host.
package net.minecraftforge.fml.event.lifecycle;

public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {
}
