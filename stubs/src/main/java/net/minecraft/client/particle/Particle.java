// Stand-in for Minecraft's Particle: position, motion, age and colour; tick moves it, drawing does nothing.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    protected boolean f_107219_ = true;
    protected boolean f_107220_;
    protected float f_107221_ = 0.6F;
    protected float f_107222_ = 1.8F;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_107231_;
    protected float f_107204_;
    protected float f_172258_ = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107212_ = this.f_107209_ = x;
        this.f_107213_ = this.f_107210_ = y;
        this.f_107214_ = this.f_107211_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    public void m_107250_(float width, float height) {
        this.f_107221_ = width;
        this.f_107222_ = height;
    }

    public void m_107253_(float red, float green, float blue) {
        this.f_107227_ = red;
        this.f_107228_ = green;
        this.f_107229_ = blue;
    }

    public void m_5989_() {
        this.f_107209_ = f_107212_;
        this.f_107210_ = f_107213_;
        this.f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        // Moves by the full motion with no block collision or ground friction, unlike Minecraft.
        this.f_107216_ -= 0.04D * f_107226_;
        this.f_107212_ += f_107215_;
        this.f_107213_ += f_107216_;
        this.f_107214_ += f_107217_;
        this.f_107215_ *= f_172258_;
        this.f_107216_ *= f_172258_;
        this.f_107217_ *= f_172258_;
    }

    public abstract ParticleRenderType m_7556_();

    public void m_107274_() {
        this.f_107220_ = true;
    }

    public Vec3 getPos() {
        return new Vec3(f_107212_, f_107213_, f_107214_);
    }
}
