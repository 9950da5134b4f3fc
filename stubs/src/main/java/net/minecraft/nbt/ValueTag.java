// Stand-in helper for Minecraft's primitive NBT tags (byte, int, long, float, double, string): one value with its type id.
package net.minecraft.nbt;

final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    Number number() {
        return value instanceof Number n ? n : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag v && v.id == id && v.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }

    @Override
    public String toString() {
        return switch (id) {
            case 1 -> value + "b";
            case 2 -> value + "s";
            case 4 -> value + "L";
            case 5 -> value + "f";
            case 6 -> value + "d";
            case 8 -> '"' + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            default -> value.toString();
        };
    }
}
