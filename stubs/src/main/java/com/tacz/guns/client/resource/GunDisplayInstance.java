// Stand-in for TaCZ's GunDisplayInstance: only the members this project uses.
package com.tacz.guns.client.resource;

import net.minecraft.resources.ResourceLocation;

public class GunDisplayInstance {
    private final ResourceLocation hudTexture;

    public GunDisplayInstance(ResourceLocation hudTexture) {
        this.hudTexture = hudTexture;
    }

    public ResourceLocation getHUDTexture() {
        return hudTexture;
    }
}
