// Stand-in for Minecraft's TagParser: only the members this project uses (reads SNBT text into tags).
package net.minecraft.nbt;

public class TagParser {
    private final String s;
    private int i;

    private TagParser(String s) {
        this.s = s;
    }

    /**
     * Bad input throws IllegalArgumentException here; Minecraft's parser throws
     * CommandSyntaxException.
     */
    public static CompoundTag m_129359_(String text) {
        TagParser p = new TagParser(text);
        p.skip();
        CompoundTag tag = p.compound();
        p.skip();
        if (p.i < p.s.length()) {
            throw p.error("Trailing data");
        }
        return tag;
    }

    private IllegalArgumentException error(String msg) {
        return new IllegalArgumentException(msg + " at: " + s.substring(0, Math.min(i, s.length())) + "<--[HERE]");
    }

    private void skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
    }

    private void expect(char c) {
        skip();
        if (i >= s.length() || s.charAt(i) != c) {
            throw error("Expected '" + c + "'");
        }
        i++;
    }

    private boolean peek(char c) {
        skip();
        return i < s.length() && s.charAt(i) == c;
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek('}')) {
            i++;
            return tag;
        }
        do {
            skip();
            String key = peek('"') || peek('\'') ? quoted() : unquoted();
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            expect(':');
            tag.m_128365_(key, value());
        } while (comma());
        expect('}');
        return tag;
    }

    private boolean comma() {
        if (peek(',')) {
            i++;
            return true;
        }
        return false;
    }

    private Tag value() {
        skip();
        if (peek('{')) {
            return compound();
        }
        if (peek('[')) {
            return list();
        }
        if (peek('"') || peek('\'')) {
            return new ValueTag((byte) 8, quoted());
        }
        return primitive(unquoted());
    }

    private Tag list() {
        expect('[');
        ListTag list = new ListTag();
        // The B;, I; and L; prefixes are skipped, so arrays come back as ListTag, unlike
        // Minecraft, which builds typed array tags.
        if (i + 1 < s.length() && (s.charAt(i) == 'B' || s.charAt(i) == 'I' || s.charAt(i) == 'L') && s.charAt(i + 1) == ';') {
            i += 2;
        }
        if (peek(']')) {
            i++;
            return list;
        }
        do {
            list.add(value());
        } while (comma());
        expect(']');
        return list;
    }

    private String quoted() {
        char q = s.charAt(i++);
        StringBuilder sb = new StringBuilder();
        while (i < s.length() && s.charAt(i) != q) {
            char c = s.charAt(i++);
            if (c == '\\' && i < s.length()) {
                c = s.charAt(i++);
            }
            sb.append(c);
        }
        if (i >= s.length()) {
            throw error("Unclosed string");
        }
        i++;
        return sb.toString();
    }

    private String unquoted() {
        int start = i;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+')) {
                break;
            }
            i++;
        }
        return s.substring(start, i);
    }

    private static Tag primitive(String v) {
        if (v.isEmpty()) {
            throw new IllegalArgumentException("Expected value");
        }
        if (v.equalsIgnoreCase("true")) {
            return new ValueTag((byte) 1, (byte) 1);
        }
        if (v.equalsIgnoreCase("false")) {
            return new ValueTag((byte) 1, (byte) 0);
        }
        char last = Character.toLowerCase(v.charAt(v.length() - 1));
        String body = v.substring(0, v.length() - 1);
        try {
            switch (last) {
                case 'b': return new ValueTag((byte) 1, Byte.parseByte(body));
                case 's': return new ValueTag((byte) 2, Short.parseShort(body));
                case 'l': return new ValueTag((byte) 4, Long.parseLong(body));
                case 'f': return new ValueTag((byte) 5, Float.parseFloat(body));
                case 'd': return new ValueTag((byte) 6, Double.parseDouble(body));
                default:
                    if (v.matches("[-+]?\\d+")) {
                        return new ValueTag((byte) 3, Integer.parseInt(v));
                    }
                    if (v.matches("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?")) {
                        return new ValueTag((byte) 6, Double.parseDouble(v));
                    }
            }
        } catch (NumberFormatException ignored) {
        }
        return new ValueTag((byte) 8, v);
    }
}
