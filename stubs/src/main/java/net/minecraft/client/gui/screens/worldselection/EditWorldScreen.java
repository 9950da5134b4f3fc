// Stand-in for Minecraft's EditWorldScreen: only the members this project uses.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelStorageSource;

public class EditWorldScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final LevelStorageSource.LevelStorageAccess levelAccess;

    public EditWorldScreen(Consumer<Boolean> callback, LevelStorageSource.LevelStorageAccess levelAccess) {
        super(Component.m_237115_("selectWorld.edit.title"));
        this.callback = callback;
        this.levelAccess = levelAccess;
    }
}
