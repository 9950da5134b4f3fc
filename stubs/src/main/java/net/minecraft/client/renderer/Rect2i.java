// Stand-in for Minecraft's Rect2i: a mutable integer rectangle.
package net.minecraft.client.renderer;

public class Rect2i {
    private int xPos;
    private int yPos;
    private int width;
    private int height;

    public Rect2i(int x, int y, int width, int height) {
        this.xPos = x;
        this.yPos = y;
        this.width = width;
        this.height = height;
    }

    public int m_110091_() {
        return height;
    }

    public void m_173047_(int x) {
        this.xPos = x;
    }

    public void m_173054_(int y) {
        this.yPos = y;
    }

    public void m_173058_(int height) {
        this.height = height;
    }
}
