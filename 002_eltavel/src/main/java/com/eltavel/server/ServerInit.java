/*
 * Initializes the server-side stores in a fixed order, including the vehicle terminal config, then
 * registers FLPVServerEvents on the Forge event bus.
 */
package com.eltavel.server;

import net.minecraftforge.common.MinecraftForge;

public final class ServerInit {
    private ServerInit() {}

    public static void init() {
        FLPVAuthStorage.init();
        FLPVLevels.init();
        FLPVVehicleTerminalManager.init();
        FLPVUserDataManager.init();
        MinecraftForge.EVENT_BUS.register(FLPVServerEvents.class);
    }
}
