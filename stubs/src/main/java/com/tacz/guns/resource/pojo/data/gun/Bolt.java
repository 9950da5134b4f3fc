// Stand-in for TaCZ's Bolt: only the members this project uses.
package com.tacz.guns.resource.pojo.data.gun;

public enum Bolt {
    OPEN_BOLT,
    CLOSED_BOLT
}
