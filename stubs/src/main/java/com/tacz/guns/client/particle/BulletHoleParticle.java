// Stand-in for TaCZ's BulletHoleParticle: only the members this project uses (a mixin target).
package com.tacz.guns.client.particle;

public class BulletHoleParticle {
}
