// Stand-in for TaCZ's GunData: only the members this project uses.
package com.tacz.guns.resource.pojo.data.gun;

public class GunData {
    private final Bolt bolt;

    public GunData(Bolt bolt) {
        this.bolt = bolt;
    }

    public Bolt getBolt() {
        return bolt;
    }
}
