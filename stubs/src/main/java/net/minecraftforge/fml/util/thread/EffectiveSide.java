// Stand-in for Forge's EffectiveSide: the logical side the stand-in host is running code for right now.
package net.minecraftforge.fml.util.thread;

import net.minecraftforge.fml.LogicalSide;
import standin.host.StandInHost;

public class EffectiveSide {
    public static LogicalSide get() {
        // Asks the host; Forge decides from the current thread instead.
        return StandInHost.currentSide();
    }
}
