/*
 * Models a capture point on the X/Z plane with its letter, owner, capture state and radius,
 * serializes it to a network buffer, and decides which team may capture it. isCaptureableBy orders
 * all points by letter. BLUE advances from the lowest letter and RED from the highest. Each
 * further step needs the neighbouring point to be held by that team and to have a completed radio
 * structure, as found by hasRadioStation. isLockedFor is built on isCaptureableBy.
 */
package com.eltavel.data;

import com.eltavel.server.FLPVBuild;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.util.thread.EffectiveSide;

public record CapturePoint(double x, double z, char letter, Owner owner,
        boolean capturing, int progress, Owner capturingTeam, double radius) {

    /**
     * Shorter constructors default to no capture in progress, zero progress, a NEUTRAL capturing
     * team and a radius of 6.0.
     */
    public CapturePoint(double x, double z, char letter) {
        this(x, z, letter, Owner.NEUTRAL, false, 0, Owner.NEUTRAL, 6.0);
    }
    public CapturePoint(double x, double z, char letter, Owner owner) {
        this(x, z, letter, owner, false, 0, Owner.NEUTRAL, 6.0);
    }
    public CapturePoint(double x, double z, char letter, Owner owner, boolean capturing) {
        this(x, z, letter, owner, capturing, 0, Owner.NEUTRAL, 6.0);
    }

    /**
     * Upper-cases the letter and turns a null owner or capturing team into NEUTRAL, so other code
     * compares owners with == and needs no null checks.
     */
    public CapturePoint {
        letter = normalizeLetter(letter);
        owner = owner == null ? Owner.NEUTRAL : owner;
        capturingTeam = capturingTeam == null ? Owner.NEUTRAL : capturingTeam;
    }

    public enum Owner {
        NEUTRAL(0xFF8E8E8E, "neutral"),
        RED(0xFFFF4A4A, "red"),
        BLUE(0xFF4A9CFF, "blue");

        private final int color;
        private final String configName;

        Owner(int color, String configName) {
            this.color = color;
            this.configName = configName;
        }

        public int color() { return color; }
        public String configName() { return configName; }

        /**
         * Reverses the ordinal written by encode, so reordering the constants changes what the
         * bytes mean; an id outside the range, such as 5 or -1, gives NEUTRAL.
         */
        public static Owner byId(int id) {
            Owner[] values = Owner.values();
            return id >= 0 && id < values.length ? values[id] : NEUTRAL;
        }

        /**
         * Case-insensitive; null or any value other than red or blue gives NEUTRAL.
         */
        public static Owner parse(String value) {
            if (value == null) return NEUTRAL;
            if (value.equalsIgnoreCase("red")) return RED;
            if (value.equalsIgnoreCase("blue")) return BLUE;
            return NEUTRAL;
        }
    }

    /**
     * Reads fields in exactly the order encode writes them. The letter travels as a single byte,
     * which letters A to Z survive unchanged.
     */
    public static CapturePoint decode(FriendlyByteBuf buf) {
        double x = buf.readDouble();
        double z = buf.readDouble();
        char letter = (char) buf.readByte();
        Owner owner = Owner.byId(buf.readByte());
        boolean capturing = buf.readBoolean();
        int progress = buf.m_130242_();
        Owner capturingTeam = Owner.byId(buf.readByte());
        double radius = buf.readDouble();
        return new CapturePoint(x, z, letter, owner, capturing, progress, capturingTeam, radius);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(x); buf.writeDouble(z);
        buf.writeByte(letter); buf.writeByte(owner.ordinal());
        buf.writeBoolean(capturing); buf.m_130130_(progress);
        buf.writeByte(capturingTeam.ordinal());
        buf.writeDouble(radius);
    }

    public static char normalizeLetter(char c) { return Character.toUpperCase(c); }
    public static boolean isValidLetter(char c) { char up = Character.toUpperCase(c); return up >= 'A' && up <= 'Z'; }

    public static boolean isCaptureableBy(CapturePoint point, Owner team, Collection<CapturePoint> allPoints) {
        if (team == Owner.NEUTRAL) return false;
        
        // Sorts a copy by upper-cased letter, leaving the caller's collection as it was.
        List<CapturePoint> sorted = new ArrayList<>(allPoints);
        sorted.sort((p1, p2) -> Character.compare(Character.toUpperCase(p1.letter()), Character.toUpperCase(p2.letter())));
        
        // Takes the first sorted point with the same letter; if there is none, including for an
        // empty collection, the point cannot be captured.
        int idx = -1;
        for (int i = 0; i < sorted.size(); i++) {
            if (Character.toUpperCase(sorted.get(i).letter()) == Character.toUpperCase(point.letter())) { 
                idx = i; 
                break; 
            }
        }
        if (idx == -1) return false;

        // With points A, B and C, BLUE may take A at any time, and B only when A is BLUE-owned
        // with a completed radio inside A's radius.
        if (team == Owner.BLUE) {
            if (idx == 0) return true; // Самая первая точка всегда открыта для BLUE
            CapturePoint prev = sorted.get(idx - 1);
            return prev.owner() == Owner.BLUE && hasRadioStation(prev);
        }

        // Mirror of the BLUE rule: RED may take C at any time, and B only when C is RED-owned with
        // a radio in range.
        if (team == Owner.RED) {
            if (idx == sorted.size() - 1) return true; // Самая последняя точка всегда открыта для RED
            CapturePoint nextPoint = sorted.get(idx + 1);
            return nextPoint.owner() == Owner.RED && hasRadioStation(nextPoint);
        }

        return false;
    }

    /**
     * Compares squared X/Z distances with the squared radius, avoiding a square root: radius 6 and
     * an offset of (3, 4) give 25 ≤ 36, a match.
     */
    public static boolean hasRadioStation(CapturePoint point) {
        double r = point.radius();
        // The server side scans FLPVBuild.PLACED while holding its lock. The client side reads the
        // client list by reflection and matches structureOrdinal against RADIO's ordinal. Any
        // exception there gives false.
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER || EffectiveSide.get().isServer()) {
            synchronized (FLPVBuild.PLACED) {
                for (FLPVBuild.PlacedStructureState placed : FLPVBuild.PLACED) {
                    if (placed.structure == FLPVStructures.RADIO && placed.complete()) {
                        double dx = point.x() - placed.x; 
                        double dz = point.z() - placed.z;
                        if (dx * dx + dz * dz <= r * r) return true;
                    }
                }
            }
            return false;
        } else {
            // Клиентские данные читаются через рефлексию
            try {
                Class<?> clientDataClass = Class.forName("com.eltavel.client.FLPVClientData");
                List<?> structures = (List<?>) clientDataClass.getMethod("placedStructures").invoke(null);
                int radioOrdinal = FLPVStructures.RADIO.ordinal();
                for (Object placed : structures) {
                    int ordinal = (Integer) placed.getClass().getMethod("structureOrdinal").invoke(placed);
                    boolean complete = (Boolean) placed.getClass().getMethod("complete").invoke(placed);
                    if (ordinal == radioOrdinal && complete) {
                        double px = (Double) placed.getClass().getMethod("x").invoke(placed);
                        double pz = (Double) placed.getClass().getMethod("z").invoke(placed);
                        double dx = point.x() - px; double dz = point.z() - pz;
                        if (dx * dx + dz * dz <= r * r) return true;
                    }
                }
            } catch (Exception e) { }
            return false;
        }
    }

    /**
     * For NEUTRAL, the point is locked only when neither RED nor BLUE could capture it; a team's
     * own point is never locked for that team.
     */
    public static boolean isLockedFor(CapturePoint point, Owner team, Collection<CapturePoint> allPoints) {
        if (team == Owner.NEUTRAL) {
            // Для ничейного игрока точка заблокирована, только если её нельзя захватить ни одной из команд
            return !isCaptureableBy(point, Owner.RED, allPoints) && !isCaptureableBy(point, Owner.BLUE, allPoints);
        }
        if (point.owner() == team) return false;
        return !isCaptureableBy(point, team, allPoints);
    }
}
