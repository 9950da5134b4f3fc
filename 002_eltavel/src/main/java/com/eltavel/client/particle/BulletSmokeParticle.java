package com.eltavel.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Wisp rounded de smoke para el rastro visual de balas.
 *
 * f_107230_ actua como multiplicador del alpha; se hace decaer con la vida
 * de la particula en vez de tocar el color RGB.
 */
public class BulletSmokeParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float spinSpeed;

    protected BulletSmokeParticle(ClientLevel level, double x, double y, double z,
                                  double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;

        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;

        this.f_172258_ = 0.86f;
        this.f_107226_ = 0.0f;
        // Vida corta: de 7 a 9 ticks.
        this.f_107225_ = 7 + this.f_107223_.m_188503_(3);

        // Wisp pequeno.
        this.f_107663_ = 0.09f + this.f_107223_.m_188501_() * 0.05f;

        // Gris medio.
        final float tone = 0.36f + this.f_107223_.m_188501_() * 0.10f;
        this.m_107253_(tone, tone, tone);

        // Alpha INICIAL (multiplicador) bajo.
        this.f_107230_ = 0.42f;

        // Rotacion inicial y velocidad (en radianes por tick).
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        // The previous rotation starts equal to the current one so the first frame does not
        // interpolate from zero.
        this.f_107204_ = this.f_107231_;
        // Random sign picks the spin direction; magnitude lies between 0.4 and 0.9 radians per
        // tick.
        this.spinSpeed = (this.f_107223_.m_188499_() ? 1f : -1f)
                * (0.4f + this.f_107223_.m_188501_() * 0.5f);

        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        // Blending translucido normal.
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        // The old angle is saved before the increment so rendering can interpolate between ticks.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.spinSpeed;
        super.m_5989_();
        // The sprite is re-picked every tick so the frame follows the particle's age.
        this.m_108339_(sprites);
        // El alpha decae linealmente a lo largo de la vida.
        final float lifeFrac = (float) this.f_107224_ / (float) this.f_107225_;
        // Example: at age 4 of 8 ticks, alpha = 0.42 * 0.5 = 0.21; it reaches 0 when age equals
        // lifetime.
        this.f_107230_ = 0.42f * (1f - lifeFrac);
        // Se expande mientras se disipa.
        this.f_107663_ *= 1.03f;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double vx, double vy, double vz) {
            return new BulletSmokeParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
