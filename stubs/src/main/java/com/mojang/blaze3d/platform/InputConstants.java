// Stand-in for Minecraft's InputConstants: key ids, and key state the host sets in DOWN.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    /** Keys (GLFW key codes) the host holds down; read by m_84830_. */
    public static final Set<Integer> DOWN = new HashSet<>();

    /**
     * The window is ignored; Minecraft asks GLFW for the key state of that window.
     */
    public static boolean m_84830_(long window, int key) {
        return DOWN.contains(key);
    }

    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key m_84895_(int value) {
            return new Key(this, value);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type m_84868_() {
            return type;
        }

        public int m_84873_() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }
    }
}
