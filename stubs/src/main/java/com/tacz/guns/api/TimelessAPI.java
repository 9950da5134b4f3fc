// Stand-in for TaCZ's TimelessAPI: only the members this project uses.
package com.tacz.guns.api;

import java.util.Optional;

import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientGunIndex;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** No gun packs are loaded here, so every lookup is empty. */
public final class TimelessAPI {
    private TimelessAPI() {
    }

    public static Optional<ClientGunIndex> getClientGunIndex(ResourceLocation gunId) {
        return Optional.empty();
    }

    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack gun) {
        return Optional.empty();
    }
}
