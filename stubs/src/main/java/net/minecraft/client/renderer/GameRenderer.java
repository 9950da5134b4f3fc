// Stand-in for Minecraft's GameRenderer: the main camera and shader getters.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private static final ShaderInstance SHADER = new ShaderInstance();
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera m_109153_() {
        return mainCamera;
    }

    /**
     * Every getter shares one shader, unlike Minecraft.
     */
    public static ShaderInstance m_172811_() {
        return SHADER;
    }

    public static ShaderInstance m_172817_() {
        return SHADER;
    }
}
