// Stand-in for Forge's ScreenshotEvent: only the members this project uses.
package net.minecraftforge.client.event;

import java.io.File;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class ScreenshotEvent extends Event {
    private final NativeImage image;
    private final File screenshotFile;

    public ScreenshotEvent(NativeImage image, File screenshotFile) {
        this.image = image;
        this.screenshotFile = screenshotFile;
    }

    public File getScreenshotFile() {
        return screenshotFile;
    }
}
