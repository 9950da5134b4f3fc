// Stand-in for Forge's PacketDistributor: picks the server players a server-to-client message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((server, p) -> List.of(p.get()));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((server, v) -> server.m_6846_().m_11314_());
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((server, tp) -> {
        TargetPoint t = tp.get();
        return server.m_6846_().m_11314_().stream()
                .filter(p -> p != t.excluded && p.m_9236_().m_46472_() == t.dim)
                .filter(p -> p.m_20275_(t.x, t.y, t.z) < t.r2)
                .toList();
    });
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>((server, dim) ->
            server.m_6846_().m_11314_().stream().filter(p -> p.m_9236_().m_46472_() == dim.get()).toList());

    private final BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(ServerLifecycleHooks.getCurrentServer(), input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> targets.apply(ServerLifecycleHooks.getCurrentServer(), () -> null));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }

    public static final class TargetPoint {
        private final ServerPlayer excluded;
        private final double x;
        private final double y;
        private final double z;
        private final double r2;
        private final ResourceKey<Level> dim;

        /**
         * r2 is compared with squared distance as given, so r2 64 reaches 8 blocks; Forge squares
         * this argument again, as a radius.
         */
        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public static Supplier<TargetPoint> p(double x, double y, double z, double r, ResourceKey<Level> dim) {
            TargetPoint point = new TargetPoint(null, x, y, z, r * r, dim);
            return () -> point;
        }
    }
}
