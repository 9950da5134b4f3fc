/*
 * Static helpers that compare kit names and derive per-team kit limits from fixed percentage
 * shares.
 */
package com.eltavel.data;

import java.util.Locale;

public final class FLPVKitsCommon {
    private FLPVKitsCommon() {}

    public static boolean rolesEqual(String r1, String r2) {
        if (r1 == r2) return true;
        if (r1 == null || r2 == null) return false;
        // Trimming, root-locale lower-casing and folding ё to е make spellings that differ only in
        // these ways compare equal.
        String s1 = r1.trim().toLowerCase(Locale.ROOT).replace('ё', 'е');
        String s2 = r2.trim().toLowerCase(Locale.ROOT).replace('ё', 'е');
        return s1.equals(s2);
    }

    public static double getKitPercentage(String kitName) {
        if (kitName == null) return 0.0;
        String normalized = kitName.trim().toLowerCase().replace('ё', 'е');
        return switch (normalized) {
            case "штурмовик" -> 45.0;
            case "пулеметчик" -> 20.0;
            case "разведчик", "инженер" -> 15.0;
            case "медик" -> 12.0;
            case "гранатометчик", "анти-танк", "снайпер", "артиллерист", "артилерист" -> 8.0;
            default -> 0.0;
        };
    }

    public static int getKitLimit(String kitName, int teamSize) {
        if (kitName == null) return 0;
        // The commander kit gets a fixed 9999, and the elite names a fixed 10, whatever the team
        // size.
        if (kitName.equalsIgnoreCase("КОМАНДИР")) return 9999;
        if (kitName.equalsIgnoreCase("Elite") || kitName.equalsIgnoreCase("Элитный") || kitName.equalsIgnoreCase("Элита")) {
            return 10;
        }

        double pct = getKitPercentage(kitName);
        // The share is raised by 10% and rounded up: 20 players at 45.0 give ceil(9.0 × 1.1) = 10,
        // while an unknown kit gets 0.0 and so a limit of 0.
        return (int) Math.ceil((teamSize * pct / 100.0) * 1.1);
    }
}
