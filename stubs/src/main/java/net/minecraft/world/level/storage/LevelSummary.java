// Stand-in for Minecraft's LevelSummary: only the members this project uses.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameType;

public class LevelSummary {
    private final String levelId;
    private final String levelName;
    private final long lastPlayed;
    private final GameType gameMode;

    public LevelSummary(String levelId, String levelName, long lastPlayed, GameType gameMode) {
        this.levelId = levelId;
        this.levelName = levelName;
        this.lastPlayed = lastPlayed;
        this.gameMode = gameMode;
    }

    public String m_78358_() {
        return levelId;
    }

    public String m_78361_() {
        return levelName;
    }

    public long m_78366_() {
        return lastPlayed;
    }

    public GameType m_78367_() {
        return gameMode;
    }

    public boolean m_193021_() {
        return true;
    }

    public boolean m_78375_() {
        return false;
    }
}
