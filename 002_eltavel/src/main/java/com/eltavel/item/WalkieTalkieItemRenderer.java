/*
 * GeckoLib item renderer that draws the walkie-talkie with WalkieTalkieItemModel.
 */
package com.eltavel.item;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class WalkieTalkieItemRenderer extends GeoItemRenderer<WalkieTalkieItem> {
    public WalkieTalkieItemRenderer() {
        super(new WalkieTalkieItemModel());
    }
}
