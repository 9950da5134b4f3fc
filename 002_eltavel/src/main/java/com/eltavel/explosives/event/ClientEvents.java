/*
 * Client-side Forge event subscriber for the explosives mod; it declares no handlers.
 */
package com.eltavel.explosives.event;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "explosives", value = Dist.CLIENT)
public class ClientEvents {
}
