/*
 * Client-side smoke particle: the constructor multiplies f_107663_ by ten, halves the incoming
 * motion and sets f_107227_ through f_107230_ to 1.0. Each tick steps through eight sprite frames,
 * lowers f_107230_ over the last 60 counts before the age limit and removes the particle at that
 * limit. The nested Provider holds one SpriteSet and passes it to every particle it creates.
 */
package com.eltavel.explosives.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public class RealisticSmokeParticle extends TextureSheetParticle {
    private final SpriteSet spriteSet;

    protected RealisticSmokeParticle(ClientLevel level, double x, double y, double z,
                                     double dx, double dy, double dz, SpriteSet spriteSet) {
        super(level, x, y, z);
        this.spriteSet = spriteSet;

        this.m_107250_(0.4F, 0.4F);

        this.f_107663_ *= 10.0F; // BIG

        // LONG TIME
        this.f_107225_ = this.f_107223_.m_188503_(200) + 600;

        this.f_107226_ = 0.001F;
        this.f_107219_ = true;

        // Each incoming component is halved, so a provider call with dy 0.2 starts the particle at
        // 0.1.
        this.f_107215_ = dx * 0.5;
        this.f_107216_ = dy * 0.5;
        this.f_107217_ = dz * 0.5;

        this.m_108339_(spriteSet);

        this.f_107227_ = 1.0F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;
        this.f_107230_ = 1.0F;
    }

    public @NotNull ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (!this.f_107220_) {
            // from 1 to 8
            int maxFrame = 8;
            // Integer division holds each frame for eight counts: counters 0 to 7 give frame 1, 20
            // gives frame 3, and 56 or more stays on frame 8.
            int currentFrame = Math.min((this.f_107224_ / 8) + 1, maxFrame);

            this.m_108337_(spriteSet.m_5819_(currentFrame, maxFrame));
        }

        // Fade out
        if (f_107224_ >= f_107225_ || f_107230_ <= 0.0F) {
            this.m_107274_();
        } else {
            // Start fade 3 sec before the end
            if (f_107224_ >= f_107225_ - 60) {
                if (f_107230_ > 0.01F) {
                    // If the counter rises by one per call, the 60 fade steps take f_107230_ from
                    // 1.0 down to about 0.1, so the age check normally ends the particle before
                    // the zero check does.
                    f_107230_ -= 0.015F;
                }
            }
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public Provider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType particleType, @NotNull ClientLevel level,
                                       double x, double y, double z, double dx, double dy, double dz) {
            return new RealisticSmokeParticle(level, x, y, z, dx, dy, dz, spriteSet);
        }
    }
}
