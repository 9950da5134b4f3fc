package com.eltavel.match;

import static com.eltavel.match.Match.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import com.eltavel.client.FLPVClientData;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.CapturePoint.Owner;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.server.FLPVBuild;
import com.eltavel.server.FLPVServerPoints;
import com.eltavel.server.FLPVSupply;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

/** Capture points and supply. */
class PointsTest {
    @BeforeAll
    static void start() {
        boot("points");
    }

    /**
     * The server's copy of the point; clientPoint reads the copy synced to the client.
     */
    static CapturePoint point(char letter) {
        return FLPVServerPoints.get(letter).orElseThrow();
    }

    static CapturePoint clientPoint(char letter) {
        return FLPVClientData.points().stream().filter(p -> p.letter() == letter).findFirst().orElseThrow();
    }

    static void running() {
        type("/flpv match starting");
        type("/flpv match running");
    }

    @Test
    void pointCommandsSetListCaptureRemoveAndClearAndAreSavedInTheServerConfig() throws Exception {
        // The points are kept in the server config that all tests share, so each test starts by
        // clearing them.
        type("/flpv point clear");
        admin.m_6034_(10, 64, 20);
        // Lowercase is accepted. With no coordinates, the point takes Admin's x, z and radius 6,
        // stored as A:10.0:20.0:6.0.
        assertEquals(1, type("/flpv point set a"));
        assertEquals(1, type("/flpv point set B 100 -50 8"));
        // list returns the number of points.
        assertEquals(2, type("/flpv point list"));
        String config = Files.readString(host.gameDir().resolve("world/serverconfig/flpv-server.toml"));
        assertTrue(config.contains("A:10.0:20.0:6.0") && config.contains("B:100.0:-50.0:8.0"), config);
        assertEquals(8.0, clientPoint('B').radius());

        assertEquals(1, type("/flpv point capture b blue"));
        assertEquals(Owner.BLUE, clientPoint('B').owner());
        assertEquals(1, type("/flpv point remove a"));
        // Removing a point that no longer exists returns 0.
        assertEquals(0, type("/flpv point remove a"));
        // A name that is not a letter is refused.
        assertEquals(0, type("/flpv point set 7"));
        assertEquals(1, type("/flpv point clear"));
        assertEquals(0, type("/flpv point list"));
        assertTrue(FLPVClientData.points().isEmpty());
        // Clearing also rewrites the config, so B's line is gone from the file.
        assertFalse(Files.readString(host.gameDir().resolve("world/serverconfig/flpv-server.toml")).contains("B:100.0"));
    }

    @Test
    void captureProgressFollowsTheMajorityOnThePointEachSecond() {
        type("/flpv point clear");
        type("/flpv point set C 200 200");
        running();
        ServerPlayer r1 = player("R1", "red", 200, 200);
        ServerPlayer r2 = player("R2", "red", 0, 0);
        ServerPlayer b1 = player("B1", "blue", 0, 0);

        // R1 stands alone on C; R2 and B1 are far off at the origin. One second gives progress 1.
        second();
        assertEquals(1, point('C').progress());
        assertEquals(Owner.RED, point('C').capturingTeam());
        assertTrue(clientPoint('C').capturing());

        r2.m_6034_(201, 64, 200); // two up: 1 + 2/9 a second
        second();
        assertEquals(2, point('C').progress());
        b1.m_6034_(199, 64, 200); // two against one: 1 a second
        second();
        assertEquals(3, point('C').progress());
        r2.m_6034_(0, 64, 0); // one against one: held
        second();
        assertEquals(3, point('C').progress());
        r1.m_6034_(0, 64, 0);
        b1.m_6034_(0, 64, 0); // nobody: falls back 1 a second
        second();
        assertEquals(2, point('C').progress());

        r1.m_6034_(200, 64, 200);
        // Capture completes at 180. From 2, another 178 seconds at 1 a second reach it, so C turns
        // red and progress returns to 0.
        seconds(178);
        assertEquals(Owner.RED, point('C').owner());
        assertEquals(0, point('C').progress());

        // Blue takes a red point to neutral first; the owner back on it drains the progress 1.5 a second.
        r1.m_6034_(0, 64, 0);
        b1.m_6034_(200, 64, 200);
        seconds(10);
        // Blue alone for 10 seconds at 1 a second gives 10.
        assertEquals(10, point('C').progress());
        r1.m_6034_(200, 64, 200);
        r2.m_6034_(200, 64, 200);
        seconds(2);
        // 10 − 2 × 1.5 = 7, while B1 is still on the point.
        assertEquals(7, point('C').progress());
        r1.m_6034_(0, 64, 0);
        r2.m_6034_(0, 64, 0);
        // Blue alone again: 7 + 173 = 180 completes the capture and takes red's point to NEUTRAL.
        seconds(173);
        assertEquals(Owner.NEUTRAL, point('C').owner());
        for (ServerPlayer p : new ServerPlayer[] {r1, r2, b1}) host.leave(p);
    }

    @Test
    void chainLocksEachPointUntilTheOneBeforeIsHeldWithARadioStation() {
        type("/flpv point clear");
        // The chain runs in letter order A, B, C.
        type("/flpv point set A 0 300");
        type("/flpv point set B 0 400");
        type("/flpv point set C 0 500");
        running();
        // Blue opens from A upwards, red from C downwards.
        assertFalse(CapturePoint.isLockedFor(point('A'), Owner.BLUE, FLPVServerPoints.all()));
        assertTrue(CapturePoint.isLockedFor(point('A'), Owner.RED, FLPVServerPoints.all()));
        assertFalse(CapturePoint.isLockedFor(point('C'), Owner.RED, FLPVServerPoints.all()));

        // Blue2 stands on B, which is locked for blue while A is not held. The second gives no
        // progress and a lock message.
        ServerPlayer b = player("Blue2", "blue", 0, 400);
        second();
        assertEquals(0, point('B').progress());
        assertTrue(b.sentMessages.stream().anyMatch(m -> m.getString().contains("B заблокирована")), b.sentMessages.toString());

        type("/flpv point capture a blue");
        second();
        assertEquals(0, point('B').progress()); // A held, but no radio station there

        // The radio stands inside A's radius, 2.5 and 0.5 blocks from its centre.
        assertTrue(FLPVBuild.placePermanent(admin, FLPVStructures.RADIO, 2.5, 64, 300.5, 0, FLPVTeam.BLUE).success());
        second();
        assertEquals(1, point('B').progress());
        assertEquals(Owner.BLUE, point('B').capturingTeam());
        host.leave(b);
    }

    @Test
    void supplyPoolsGrowEveryTenSecondsAreSpentOnBuildingAndReachTheClient() {
        type("/flpv point clear");
        type("/flpv point set D 600 0");
        type("/flpv point set E 700 0");
        running();
        type("/flpv point capture d red");
        // 200 ticks are 10 seconds. After that growth red's base reads 5020 and red-owned D reads
        // 20.
        tickToMultipleOf(200);
        assertEquals(5020, FLPVSupply.get("BASE_RED"));
        assertEquals(20, FLPVSupply.get("P_D"));
        assertEquals(0, FLPVSupply.get("P_E")); // neutral points don't grow
        // Supply reaches the client within 20 ticks.
        host.tick(20);
        assertEquals(5020, FLPVClientData.supply("BASE_BLUE"));
        assertEquals(20, FLPVClientData.supply("P_D"));
        assertEquals(90_000, FLPVClientData.supplyMax("P_D"));

        type("/flpv team set Admin red");
        admin.m_6034_(-100, 64, -100);
        // The two corners mark red's base area, so the radio built there is paid from BASE_RED.
        type("/flpv base set red pos1");
        admin.m_6034_(-80, 64, -80);
        type("/flpv base set red pos2");
        assertEquals(1, type("/flpv build radio"));
        assertEquals(5020 - FLPVStructures.RADIO.cost(), FLPVSupply.get("BASE_RED"));
        admin.m_6034_(600, 64, 0);
        assertEquals(0, type("/flpv build ammo")); // 20 MS on point D
        // The refused build leaves D's supply at 20.
        assertEquals(20, FLPVSupply.get("P_D"));
        admin.m_6034_(700, 64, 0);
        assertEquals(0, type("/flpv build ammo")); // point E is not red's
        // Admin leaves the team, so the other tests start with Admin teamless.
        type("/flpv team clear Admin");
    }
}
