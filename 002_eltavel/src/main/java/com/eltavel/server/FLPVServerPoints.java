/*
 * Keeps an in-memory table of capture points keyed by letter, loaded from a config string list and
 * written back to it. loadFromConfig rebuilds the table from the config entries, and each entry is
 * parsed into a neutral, idle point. The two set overloads and remove change the table and save at
 * once, while the setOwner overloads only change ownership and capture state in memory. save
 * writes only letter, coordinates and radius, so owner and capture progress go back to neutral
 * after a reload. Every public method holds the class lock.
 */
package com.eltavel.server;

import com.eltavel.config.FLPVConfig;
import com.eltavel.data.CapturePoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Server-side capture point registry. Persisted via {@link FLPVConfig}.
 *
 * <p>Format per entry: {@code "A:123.5:-456.2:6.0"} (letter:x:z:radius)
 */
public final class FLPVServerPoints {

    /**
     * A LinkedHashMap keeps insertion order, so all() and the saved list follow the order in which
     * letters were first added; replacing an existing letter keeps its slot.
     */
    private static final Map<Character, CapturePoint> points = new LinkedHashMap<>();

    private FLPVServerPoints() {
    }

    /**
     * Clears first so that entries removed from the config disappear. Unparseable lines are
     * dropped without a message, and if two lines share a letter the later one wins. Nothing is
     * saved here.
     */
    public static synchronized void loadFromConfig() {
        points.clear();
        for (String line : FLPVConfig.CAPTURE_POINTS.get()) {
            CapturePoint point = parse(line);
            if (point != null) {
                points.put(point.letter(), point);
            }
        }
    }

    public static synchronized List<CapturePoint> all() {
        // Returns a copy, so callers can iterate it without the lock and cannot change the table
        // through it.
        return new ArrayList<>(points.values());
    }

    public static synchronized Optional<CapturePoint> get(char letter) {
        // Normalizes the letter so the lookup uses the same key form that set and parse store.
        return Optional.ofNullable(points.get(CapturePoint.normalizeLetter(letter)));
    }

    public static synchronized boolean set(char letter, double x, double z) {
        char normalized = CapturePoint.normalizeLetter(letter);
        CapturePoint existing = points.get(normalized);
        // Moving an existing point keeps its radius; a new point gets 6.0. For example, if B has
        // radius 10 and is moved, it keeps 10.
        double radius = existing == null ? 6.0D : existing.radius();
        return set(letter, x, z, radius);
    }

    /**
     * Sets a capture point with a custom radius.
     */
    public static synchronized boolean set(char letter, double x, double z, double radius) {
        // Validity is checked on the raw letter before it is normalized; an invalid letter changes
        // nothing and is not saved.
        if (!CapturePoint.isValidLetter(letter)) {
            return false;
        }
        char normalized = CapturePoint.normalizeLetter(letter);
        CapturePoint existing = points.get(normalized);
        // The current owner survives a move, but any capture in progress is reset to not
        // capturing, progress 0 and a neutral capturing team.
        CapturePoint.Owner owner = existing == null ? CapturePoint.Owner.NEUTRAL : existing.owner();
        points.put(normalized, new CapturePoint(x, z, normalized, owner, false, 0, CapturePoint.Owner.NEUTRAL, radius));
        save();
        return true;
    }

    /**
     * Returns false for an unknown letter and never creates a point. Nothing is saved, so this
     * state lives only until the next loadFromConfig.
     */
    public static synchronized boolean setOwner(char letter, CapturePoint.Owner owner, boolean capturing, int captureProgress, CapturePoint.Owner capturingTeam) {
        char normalized = CapturePoint.normalizeLetter(letter);
        CapturePoint point = points.get(normalized);
        if (point == null) {
            return false;
        }
        points.put(normalized, new CapturePoint(point.x(), point.z(), normalized, owner, capturing, captureProgress, capturingTeam, point.radius()));
        return true;
    }

    public static synchronized boolean setOwner(char letter, CapturePoint.Owner owner, boolean capturing) {
        char normalized = CapturePoint.normalizeLetter(letter);
        CapturePoint point = points.get(normalized);
        double radius = point == null ? 6.0D : point.radius();
        // Delegates with progress 0 and a neutral capturing team, so any earlier capture progress
        // is dropped.
        return setOwner(letter, owner, capturing, 0, CapturePoint.Owner.NEUTRAL);
    }

    public static synchronized boolean setOwner(char letter, CapturePoint.Owner owner) {
        return setOwner(letter, owner, false, 0, CapturePoint.Owner.NEUTRAL);
    }

    public static synchronized boolean remove(char letter) {
        char normalized = CapturePoint.normalizeLetter(letter);
        // Saves only when a point was actually removed, so an unknown letter causes no config
        // write.
        if (points.remove(normalized) != null) {
            save();
            return true;
        }
        return false;
    }

    public static synchronized void clear() {
        // An empty table skips the save, so nothing is written when there is nothing to clear.
        if (!points.isEmpty()) {
            points.clear();
            save();
        }
    }

    private static void save() {
        List<String> serialized = new ArrayList<>(points.size());
        for (CapturePoint point : points.values()) {
            // Builds letter:x:z:radius from Double's string form; for example, A at 123.5, -456.2
            // with radius 6 becomes "A:123.5:-456.2:6.0". Owner and capture state are not written.
            serialized.add(point.letter() + ":" + point.x() + ":" + point.z() + ":" + point.radius());
        }
        FLPVConfig.CAPTURE_POINTS.set(serialized);
        // Sets the value and then saves the spec, so the change reaches the config file and not
        // just the in-memory value.
        FLPVConfig.SPEC.save();
    }

    private static CapturePoint parse(String line) {
        if (line == null) {
            return null;
        }
        String[] parts = line.split(":");
        // At least letter, x and z are needed, and the letter field must be exactly one character;
        // "AB:1:2" and "A:1" are both rejected.
        if (parts.length < 3 || parts[0].length() != 1) {
            return null;
        }
        char letter = parts[0].charAt(0);
        if (!CapturePoint.isValidLetter(letter)) {
            return null;
        }
        try {
            double x = Double.parseDouble(parts[1]);
            double z = Double.parseDouble(parts[2]);
            double radius = 6.0D;
            if (parts.length >= 4) {
                // A bad radius keeps the default instead of dropping the point, so "A:1:2:big"
                // loads with radius 6.0. Fields after the fourth are ignored.
                try { radius = Double.parseDouble(parts[3]); } catch (NumberFormatException ignored) {}
            }
            return new CapturePoint(x, z, CapturePoint.normalizeLetter(letter), CapturePoint.Owner.NEUTRAL, false, 0, CapturePoint.Owner.NEUTRAL, radius);
        } catch (NumberFormatException exception) {
            return null;
        }
    }
}
