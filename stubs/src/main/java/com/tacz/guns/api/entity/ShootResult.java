// Stand-in for TaCZ's ShootResult: only the members this project uses.
package com.tacz.guns.api.entity;

public enum ShootResult {
    SUCCESS,
    UNKNOWN_FAIL
}
