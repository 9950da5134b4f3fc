// Stand-in for Minecraft Transport Simulator's LanguageSystem: only the members this project uses.
package minecrafttransportsimulator.systems;

public final class LanguageSystem {
    public static final LanguageEntry DEATH_CRASH_NULL = new LanguageEntry("death.crash.null");
    public static final LanguageEntry DEATH_CRASH_PLAYER = new LanguageEntry("death.crash.player");
    public static final LanguageEntry DEATH_BULLET_NULL = new LanguageEntry("death.bullet.null");
    public static final LanguageEntry DEATH_BULLET_PLAYER = new LanguageEntry("death.bullet.player");
    public static final LanguageEntry DEATH_EXPLOSION_NULL = new LanguageEntry("death.explosion.null");

    private LanguageSystem() {
    }

    public static class LanguageEntry {
        public final String key;

        public LanguageEntry(String key) {
            this.key = key;
        }
    }
}
