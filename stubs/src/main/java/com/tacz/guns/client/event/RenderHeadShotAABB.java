// Stand-in for TaCZ's RenderHeadShotAABB: only the members this project uses (a mixin target).
package com.tacz.guns.client.event;

public class RenderHeadShotAABB {
}
