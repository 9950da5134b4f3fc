// Stand-in for Minecraft's NativeImage: an ARGB pixel array in memory, read from PNG with ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("Bad PNG");
        NativeImage image = new NativeImage(read.getWidth(), read.getHeight(), false);
        read.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public Format m_85102_() {
        return format;
    }

    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }

    /** Copies the rectangle (x, y, w, h) scaled to fill the whole target. */
    public void m_85034_(int x, int y, int w, int h, NativeImage target) {
        for (int ty = 0; ty < target.height; ty++) {
            for (int tx = 0; tx < target.width; tx++) {
                int sx = x + tx * w / target.width;
                int sy = y + ty * h / target.height;
                target.pixels[tx + ty * target.width] = pixels[sx + sy * width];
            }
        }
    }

    public void m_85054_(NativeImage other) {
        System.arraycopy(other.pixels, 0, pixels, 0, Math.min(pixels.length, other.pixels.length));
    }

    /**
     * Frees nothing, as the pixels live on the Java heap; Minecraft's close releases its native
     * pixel buffer.
     */
    @Override
    public void close() {
    }

    public enum Format { RGBA, RGB, LUMINANCE_ALPHA, LUMINANCE }
}
