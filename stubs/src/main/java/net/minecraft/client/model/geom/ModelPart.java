// Stand-in for Minecraft's ModelPart: rotation and visibility of one model part.
package net.minecraft.client.model.geom;

public class ModelPart {
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public boolean f_104207_ = true;

    public void m_104315_(ModelPart other) {
        this.f_104203_ = other.f_104203_;
        this.f_104204_ = other.f_104204_;
        this.f_104205_ = other.f_104205_;
    }
}
