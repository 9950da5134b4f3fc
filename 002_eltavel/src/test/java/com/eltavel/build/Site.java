package com.eltavel.build;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import com.eltavel.FLPV;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.StructureCollisionGeometry;
import com.eltavel.explosives.Explosives;
import com.eltavel.item.FLPVItems;
import com.eltavel.network.FLPVBuildRequestPacket;
import com.eltavel.network.FLPVBuildResultPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.server.FLPVBuild;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;

/**
 * The building site for the build and vehicle tests: an integrated server whose first player is this
 * JVM's client, a stone floor x -20..40, z -20..20 at y 63, red's base x -100..-60, z -100..-70, a
 * running match (5000 MS in red's base) and a main tent at 0 64 0 (zone BASE_RED, the nearest).
 */
final class Site {
    /**
     * Set once per test class by boot and shared by its tests.
     */
    static StandInHost host;
    static ServerLevel level;
    static ServerPlayer admin;
    static final BlockPos TABLE = new BlockPos(0, 64, 0);

    private Site() {
    }

    /** Boots the site; {@code clientName} joins first and is this JVM's client player (red). */
    static ServerPlayer boot(String dir, String clientName) {
        // Dist.CLIENT gives this JVM a client, which joins as the first player.
        host = StandInHost.create(Dist.CLIENT, Paths.get(dir)).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        level = host.server().m_129783_();
        ServerPlayer client = host.join(clientName);
        admin = host.join("Admin", true);
        // The floor (the client's copy of the level gets it as the chunks reach it).
        for (int x = -20; x <= 40; x++) for (int z = -20; z <= 20; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        admin.m_6034_(-100, 64, -100);
        type("/flpv base set red pos1");
        admin.m_6034_(-60, 64, -70);
        type("/flpv base set red pos2");
        onTeam(client, "red", 3.5, 0.5);
        type("/flpv match running");
        admin.m_6034_(0.5, 64, 0.5);
        type("/flpv tent");
        host.tick(20);
        host.onClient(() -> host.client().minecraft().m_91152_(null)); // the client leaves the main menu
        return client;
    }

    static int type(String line) {
        return host.type(admin, line);
    }

    static void send(ServerPlayer from, Object packet) {
        // Runs the send as from's client, so the server sees the packet coming from that player.
        host.asClient(from, () -> FLPVNetwork.CHANNEL.sendToServer(packet));
    }

    static ServerPlayer onTeam(ServerPlayer p, String team, double x, double z) {
        type("/flpv team set " + p.m_36316_().getName() + " " + team);
        // Adventure mode, so creative-only actions apply only in tests that switch game mode.
        p.m_143403_(GameType.ADVENTURE);
        p.m_6034_(x, 64, z);
        return p;
    }

    static ServerPlayer player(String name, String team, double x, double z) {
        return onTeam(host.join(name), team, x, z);
    }

    /** Turns {@code p} so that a ray from {@code from} runs through {@code at}; the client's player follows on its tick. */
    static void look(ServerPlayer p, Vec3 from, Vec3 at) {
        Vec3 d = at.m_82546_(from);
        // Yaw is atan2(-dx, dz): 0 looks toward +z and 90 toward -x. Pitch is minus the elevation,
        // so a target below gives a positive pitch; for example dz 10, dy -10 gives yaw 0, pitch
        // 45.
        p.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        p.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
    }

    static List<String> messages(ServerPlayer p) {
        return p.sentMessages.stream().map(Component::getString).collect(Collectors.toList());
    }

    static String lastMessage(ServerPlayer p) {
        // Returns "" when nothing was sent.
        return p.sentMessages.isEmpty() ? "" : p.sentMessages.get(p.sentMessages.size() - 1).getString();
    }

    static <T> T last(ServerPlayer p, Class<T> type) {
        T found = null;
        // Keeps the latest matching packet, or null if there is none.
        for (Object o : p.sentPackets) if (type.isInstance(o)) found = type.cast(o);
        return found;
    }

    /** A placement request as build mode sends it, from beside the tent; returns the server's answer. */
    static FLPVBuildResultPacket request(ServerPlayer p, FLPVStructures type, double x, double z) {
        // The table's coordinates go with the request, as build mode sends them.
        send(p, new FLPVBuildRequestPacket("BASE_RED", type.ordinal(), x, 64, z, 0f, TABLE.m_123341_(), TABLE.m_123342_(), TABLE.m_123343_()));
        return last(p, FLPVBuildResultPacket.class);
    }

    /** The player holds the shovel on the floor where they stand, as a right click does. */
    static void digWithShovel(ServerPlayer p) {
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(FLPVItems.SHOVEL.get()));
        BlockPos floor = p.m_20183_().m_7495_();
        host.useItemOn(p, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false));
    }

    /** {@code p} orders a structure from beside the tent and then builds it with the shovel from its north side. */
    static FLPVBuild.PlacedStructureState built(ServerPlayer p, FLPVStructures type, double x, double z) {
        p.m_6034_(3.5, 64, 0.5);
        FLPVBuildResultPacket result = request(p, type, x, z);
        // A null result means the server sent no answer at all.
        if (result == null || !result.success()) throw new AssertionError(result + " " + messages(p));
        FLPVBuild.PlacedStructureState placed = placed(type);
        // Stands one block north of the structure's bounds at rotation 0.
        p.m_6034_(x, 64, StructureCollisionGeometry.worldBoundsFor(type, x, 64, z, 0).f_82290_ - 1);
        digWithShovel(p);
        // One tick more than the 120 a build takes in the tent test.
        host.tick(121);
        if (!placed.complete()) throw new AssertionError("not built: " + type);
        return placed;
    }

    static FLPVBuild.PlacedStructureState placed(FLPVStructures type) {
        synchronized (FLPVBuild.PLACED) {
            // PLACED is shared with the server side, so it is read under its own lock. reduce
            // keeps the last added entry of the type.
            return FLPVBuild.PLACED.stream().filter(s -> s.structure == type).reduce((a, b) -> b).orElse(null);
        }
    }
}
