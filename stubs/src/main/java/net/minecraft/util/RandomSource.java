// Stand-in for Minecraft's RandomSource: only the members this project uses.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() {
        Random random = new Random();
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float m_188501_() {
                return random.nextFloat();
            }

            @Override
            public double m_188500_() {
                return random.nextDouble();
            }

            @Override
            public boolean m_188499_() {
                return random.nextBoolean();
            }
        };
    }

    int m_188503_(int bound);

    float m_188501_();

    double m_188500_();

    boolean m_188499_();
}
