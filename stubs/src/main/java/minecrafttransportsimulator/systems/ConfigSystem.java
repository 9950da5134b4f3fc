// Stand-in for Minecraft Transport Simulator's ConfigSystem: only the members this project uses.
package minecrafttransportsimulator.systems;

public final class ConfigSystem {
    public static final Settings settings = new Settings();

    private ConfigSystem() {
    }

    public static class Settings {
        public final GeneralSettings general = new GeneralSettings();
    }

    public static class GeneralSettings {
        public final IntegerSetting vehicleDeathDespawnTime = new IntegerSetting(0);
    }

    public static class IntegerSetting {
        public int value;

        public IntegerSetting(int value) {
            this.value = value;
        }
    }
}
