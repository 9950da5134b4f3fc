// Stand-in for tacz_mechanics' Config: only the members this project uses.
package ru.liko.tacz_mechanics;

public final class Config {
    private Config() {
    }

    public static final class Movement {
        public static double crawlYOffset = -1.2;
        public static double sitYOffset = -0.6;

        private Movement() {
        }
    }
}
