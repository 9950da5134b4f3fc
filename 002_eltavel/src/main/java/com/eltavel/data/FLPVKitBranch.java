/*
 * Groups kit names into branches, each with a display label and one or more kit strings, the first
 * being the primary kit. FLPVKitSelection relies on containsKit and primaryKit to keep its kit
 * inside its branch.
 */
package com.eltavel.data;

public enum FLPVKitBranch {
    COMMAND("Командование", "КОМАНДИР"),
    ENGINEERING("Инженерия", "Инженер", "Артилерист"),
    SUPPORT("Поддержка", "Анти-танк", "Медик", "Гранатомётчик"),
    RECON("Разведка", "Разведчик", "Снайпер"),
    ASSAULT("Штурм", "Штурмовик", "Пулемётчик"),
    ELITE("Элита", "Элита", "Elite");

    private final String label;
    private final String[] kits;

    FLPVKitBranch(String label, String... kits) {
        this.label = label;
        this.kits = kits;
    }

    public String label() {
        return label;
    }

    public String[] kits() {
        return kits;
    }

    public String primaryKit() {
        return kits[0];
    }

    /**
     * Single-kit branches such as COMMAND fall back to the primary kit.
     */
    public String secondaryKit() {
        return kits.length > 1 ? kits[1] : kits[0];
    }

    public boolean containsKit(String kitName) {
        for (String kit : kits) {
            if (kit.equals(kitName)) return true;
        }
        return false;
    }

    /**
     * Out-of-range ids give ASSAULT, the same default FLPVKitSelection uses.
     */
    public static FLPVKitBranch byId(int id) {
        FLPVKitBranch[] values = values();
        return id >= 0 && id < values.length ? values[id] : ASSAULT;
    }
}
