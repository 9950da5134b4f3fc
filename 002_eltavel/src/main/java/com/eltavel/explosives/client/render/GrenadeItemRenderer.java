/*
 * Renders GrenadeItem through GeckoLib's item renderer, with each instance building its own
 * GrenadeItemModel.
 */
package com.eltavel.explosives.client.render;

import com.eltavel.explosives.client.model.GrenadeItemModel;
import com.eltavel.explosives.item.GrenadeItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class GrenadeItemRenderer extends GeoItemRenderer<GrenadeItem> {
    public GrenadeItemRenderer() {
        super(new GrenadeItemModel());
    }
}
