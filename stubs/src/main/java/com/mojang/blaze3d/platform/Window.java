// Stand-in for Minecraft's Window: a fixed 1920x1080 window at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    private final long window = 1L;
    private final int width = 1920;
    private final int height = 1080;
    private final double guiScale = 2.0;

    public long m_85439_() {
        return window;
    }

    public int m_85442_() {
        return height;
    }

    public double m_85449_() {
        return guiScale;
    }

    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    public int m_85446_() {
        return (int) Math.ceil(height / guiScale);
    }
}
