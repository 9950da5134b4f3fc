// Stand-in for Minecraft's KeyMapping (with Forge's additions): holds its key and down/click state.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final String category;
    private final IKeyConflictContext conflictContext;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.conflictContext = conflictContext;
        this.key = type.m_84895_(keyCode);
        this.category = category;
        ALL.add(this);
    }

    /** A press of the key: every mapping bound to it goes down and counts one click. */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) {
                mapping.clickCount++;
            }
        }
    }

    /** Sets the down state of every mapping bound to the key. */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) {
                mapping.m_7249_(down);
            }
        }
    }

    /**
     * Raw down state; Forge's isDown also requires the conflict context and key modifier to be
     * active.
     */
    public boolean m_90857_() {
        return isDown;
    }

    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean m_90832_(int keysym, int scancode) {
        return key.m_84868_() == InputConstants.Type.KEYSYM ? key.m_84873_() == keysym : key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scancode;
    }

    public boolean isActiveAndMatches(InputConstants.Key keyCode) {
        return conflictContext.isActive() && keyCode.equals(key);
    }
}
