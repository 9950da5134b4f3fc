// Stand-in for Forge's FMLEnvironment: the running dist, set by the stand-in host.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Mutable here with a CLIENT default, while Forge's value is final.
     */
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;
}
