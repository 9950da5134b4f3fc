// Stand-in for Minecraft's LevelStorageSource: only the members this project uses (one folder per saved world).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.world.level.GameType;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public LevelCandidates m_230833_() {
        List<Path> dirs = new ArrayList<>();
        if (Files.isDirectory(baseDir)) {
            try (Stream<Path> s = Files.list(baseDir)) {
                s.filter(Files::isDirectory).forEach(dirs::add);
            } catch (IOException ignored) {
            }
        }
        return new LevelCandidates(dirs);
    }

    public CompletableFuture<List<LevelSummary>> m_230813_(LevelCandidates candidates) {
        List<LevelSummary> out = new ArrayList<>();
        for (Path dir : candidates.levels()) {
            long lastPlayed;
            try {
                lastPlayed = Files.getLastModifiedTime(dir).toMillis();
            } catch (IOException e) {
                lastPlayed = 0L;
            }
            // The name is the folder name and the mode is always survival here. The game reads
            // these from level.dat.
            String id = dir.getFileName().toString();
            out.add(new LevelSummary(id, id, lastPlayed, GameType.SURVIVAL));
        }
        return CompletableFuture.completedFuture(out);
    }

    public LevelStorageAccess m_78260_(String levelId) throws IOException {
        return new LevelStorageAccess(baseDir.resolve(levelId));
    }

    public LevelStorageAccess m_289864_(String levelId) throws IOException {
        return m_78260_(levelId);
    }

    public record LevelCandidates(List<Path> levels) {
    }

    public class LevelStorageAccess implements AutoCloseable {
        private final Path levelDir;

        LevelStorageAccess(Path levelDir) {
            this.levelDir = levelDir;
        }

        public Optional<Path> m_182514_() {
            return Optional.of(levelDir.resolve("icon.png"));
        }

        public void m_78311_() throws IOException {
            if (Files.exists(levelDir)) {
                try (Stream<Path> s = Files.walk(levelDir)) {
                    for (Path p : s.sorted(Comparator.reverseOrder()).toList()) {
                        Files.delete(p);
                    }
                }
            }
        }

        @Override
        public void close() {
        }
    }
}
