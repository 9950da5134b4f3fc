// Stand-in for Minecraft's CompoundTag: only the members this project uses.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte m_7060_() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, value);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) {
            return false;
        }
        int id = t.m_7060_();
        return id == type || type == 99 && id >= 1 && id <= 6;
    }

    public void m_128359_(String key, String value) {
        tags.put(key, new ValueTag((byte) 8, value));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new ValueTag((byte) 3, value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new ValueTag((byte) 4, value));
    }

    public void m_128350_(String key, float value) {
        tags.put(key, new ValueTag((byte) 5, value));
    }

    public void m_128347_(String key, double value) {
        tags.put(key, new ValueTag((byte) 6, value));
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new ValueTag((byte) 1, (byte) (value ? 1 : 0)));
    }

    public void m_128362_(String key, UUID value) {
        // Stores two long tags, keyMost and keyLeast; Minecraft's stores one four-int array under
        // the key.
        m_128356_(key + "Most", value.getMostSignificantBits());
        m_128356_(key + "Least", value.getLeastSignificantBits());
    }

    public boolean m_128403_(String key) {
        // Checks the two long tags; Minecraft's checks for a four-int array.
        return m_128425_(key + "Most", 4) && m_128425_(key + "Least", 4);
    }

    public UUID m_128342_(String key) {
        return new UUID(m_128454_(key + "Most"), m_128454_(key + "Least"));
    }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag v ? v.number() : 0;
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof ValueTag v && v.id == 8 ? (String) v.value : "";
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).m_7060_() == type)) {
            return l;
        }
        return new ListTag();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9_.+-]+") ? k : new ValueTag((byte) 8, k).toString()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
