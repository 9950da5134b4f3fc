// Stand-in for TaCZ's RenderConfig: only the members this project uses.
package com.tacz.guns.config.client;

import java.util.function.Supplier;

/** TaCZ's client config is never loaded here, so its value is fixed at the default. */
public final class RenderConfig {
    public static final Supplier<Boolean> GUN_HUD_ENABLE = () -> true;

    private RenderConfig() {
    }
}
