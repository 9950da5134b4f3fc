package com.eltavel.explosives.client.render;

import com.eltavel.explosives.client.model.MineItemModel;
import com.eltavel.explosives.item.BaseMineItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item-form renderer shared by every mine item; the model picks the assets per mine.
 */
public class MineItemRenderer extends GeoItemRenderer<BaseMineItem> {
    /**
     * No per-mine state is held here, so one renderer type serves every mine item.
     */
    public MineItemRenderer() {
        super(new MineItemModel());
    }
}
