// Stand-in for TaCZ's ShootKey: only the members this project uses.
package com.tacz.guns.client.input;

import net.minecraft.client.KeyMapping;

public final class ShootKey {
    public static final KeyMapping SHOOT_KEY = new KeyMapping("key.tacz.shoot.desc", 0, "key.category.tacz");

    private ShootKey() {
    }
}
