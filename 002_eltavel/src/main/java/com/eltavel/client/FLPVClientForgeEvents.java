/*
 * Runs the mod's client side of a match through Forge events. Each client tick advances the
 * knockdown, revive, stamina, squad-wipe, hotbar and rank-banner state kept in static fields here
 * and in FLPVClientData, and forces the menu, auth or match-end screen when that state calls for
 * it. Each GUI frame then draws a replacement HUD from the same state, interpolating tick counters
 * with partialTick and easing per-frame animation fields. While build mode or vehicle-spawn mode
 * is active, input, screen, fog, hand and overlay events are cancelled or routed to that mode.
 * Changes the server must learn about leave as packets from the tick and input handlers.
 */
package com.eltavel.client;

import com.eltavel.FLPV;
import com.eltavel.client.gui.menu.FLPVMenusDesign;
import com.eltavel.client.hud.ModernHudRenderer;
import com.eltavel.client.render.StructureHitboxDebugRenderer;
import com.eltavel.client.ui.FLPVFont;
import com.eltavel.client.ui.FLPVUi;
import com.eltavel.compat.FLPVVehicleResupplyCompat;
import com.eltavel.compat.voicechat.FLPVVoicechatPlugin;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.StructureCollisionWorld;
import com.eltavel.network.FLPVBuildCreativeDestroyPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.GiveUpRequestPacket;
import com.eltavel.network.LeaderInfo;
import com.eltavel.network.ReviveStatePacket;
import com.eltavel.network.TeamLeaderCandidatePacket;
import com.eltavel.particle.FLPVParticles;
import com.eltavel.server.FLPVLevels;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.event.common.GunShootEvent;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ScreenshotEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "flpv", value = Dist.CLIENT)
public final class FLPVClientForgeEvents {

    private static final ResourceLocation HUD_BLOCK_FONT = ResourceLocation.fromNamespaceAndPath("flpv", "blockblueprint");
    private static final net.minecraft.network.chat.Style HUD_BLOCK_STYLE = net.minecraft.network.chat.Style.f_131099_
            .m_131150_(HUD_BLOCK_FONT);
    /**
     * Small ticket icon drawn 11 px square above each team's ticket count in drawModernTopHud; the
     * blit treats the source as a 32x32 texture.
     */
    private static final ResourceLocation HUD_TICKET_ICON = ResourceLocation
            .fromNamespaceAndPath("flpv", "textures/gui/hud/ticket.png");
    /**
     * Team flag textures, blitted at 36x36 from a 128x128 source. Each is drawn twice per frame:
     * first as a 40% black shadow offset by 2 px, then in full colour.
     */
    private static final ResourceLocation HUD_FLAG_BLUE = ResourceLocation
            .fromNamespaceAndPath("flpv", "textures/gui/hud/flag_blue.png");
    private static final ResourceLocation HUD_FLAG_RED = ResourceLocation
            .fromNamespaceAndPath("flpv", "textures/gui/hud/flag_red.png");

    /**
     * Wall-clock millisecond deadline of the no-squad countdown, or 0 when none is running.
     * onClientTick sets it once when an alive survival or adventure player has no squad. It resets
     * it to 0 on joining a squad, dying or leaving those modes. drawOurHUD shows the warning box
     * while it is non-zero.
     */
    private static long squadDeathTimerEnd = 0;

    /**
     * Exposes the countdown deadline to other client classes; 0 means no countdown is running.
     */
    public static long getSquadDeathTimerEnd() {
        return squadDeathTimerEnd;
    }

    /**
     * Ticks the left mouse button has been held while knocked down. It rises by one per held tick
     * and falls by two per released tick. At 200 (ten seconds) it sends a GiveUpRequestPacket and
     * restarts. It also fills the ten dots on the knockdown overlay, one dot per 20 ticks.
     */
    private static int holdLmbTicks = 0;

    /**
     * Revive hold progress in ticks; the revive completes at 200. drawReviveProgressOverlay shows
     * the bar whenever this is above zero and a target is set.
     */
    public static int reviveProgressTicks = 0;
    /**
     * Teammate currently being revived. It stays set while the progress decays after the button is
     * released and is cleared only when the progress reaches zero, so pressing again on the same
     * player resumes instead of restarting.
     */
    public static UUID revivingTargetUuid = null;
    /**
     * Name of that teammate, used in the chat message when a revive starts.
     */
    public static String revivingTargetName = "";
    /**
     * Target last reported to the server with ReviveStatePacket. Comparing against it makes the
     * start and stop packets fire only on changes, not every tick.
     */
    private static UUID lastSentRevivingUuid = null;
    /**
     * External process playing the heartbeat sound while the local player is knocked; null when
     * nothing runs. The knocked branch of onClientTick starts it. It is killed when the knockdown
     * ends, on logout and by the shutdown hook below.
     */
    private static Process soundProcess = null;
    /**
     * Wall-clock start of the heartbeat process, read by drawKnockdownOverlay to keep its red
     * pulse in phase with the sound.
     */
    private static long soundStartTime = 0;
    /**
     * Set when launching the heartbeat process threw, so the knocked branch does not retry the
     * launch every tick; cleared once the player is no longer knocked.
     */
    private static boolean soundStartFailed = false;

    static {
        // Stop the heartbeat sound process when the game exits
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // The hook runs on its own thread when the JVM shuts down and acts on whatever process
            // the field holds at that moment; a failure to kill it is swallowed.
            if (soundProcess != null) {
                try {
                    soundProcess.destroyForcibly();
                } catch (Exception ignored) {
                }
            }
        }));
    }

    /**
     * Set when onClientTick replaces the death screen. While it is set, each tick opens
     * FLPVMainMenuScreen if no screen is showing, and clears the flag once that menu is current.
     * This way the menu still appears if another screen replaced it first.
     */
    private static boolean forceOpenSquadsMenu = false;
    /**
     * Keeps the build-mode tick failure logged only once. Nothing in this class resets it, so
     * later failures just exit build mode without a log entry.
     */
    private static boolean flpvBuildTickErrorLogged = false;

    /**
     * Holds only static event handlers and state, so it is never instantiated.
     */
    private FLPVClientForgeEvents() {
    }

    /**
     * Spawns muzzle smoke for every gun shot seen on the client. The event reaches this handler on
     * both logical sides, so server-side calls and shooters outside a client level return at once.
     * The smoke is purely local particles.
     */
    @SubscribeEvent
    public static void onGunShoot(GunShootEvent event) {
        if (!event.getLogicalSide().isClient()) {
            return;
        }
        LivingEntity shooter = event.getShooter();
        if (shooter == null || !shooter.m_9236_().m_5776_()) {
            return;
        }
        net.minecraft.world.level.Level level = shooter.m_9236_();
        Vec3 look = shooter.m_20154_();

        // Local frame perpendicular to the shot ray: `right` across, `up` above the
        // ray. An orthonormal pair at ~90 degrees, so the burst fans the smoke around
        // the bullet path instead of forming a streak along it.
        Vec3 right = look.m_82537_(new Vec3(0, 1, 0));
        // When the shot points straight up or down, look crossed with world up is near zero, e.g.
        // (0,1,0)x(0,1,0) = (0,0,0), and normalising it would give NaN. The X axis is used as the
        // across direction instead.
        right = (right.m_82556_() < 1.0E-6) ? new Vec3(1, 0, 0) : right.m_82541_();
        // right is a unit vector perpendicular to look, so right x look is perpendicular to both
        // and, once normalised, completes the frame.
        Vec3 up = right.m_82537_(look).m_82541_();

        // Muzzle point: just past the eyes + in front, nudged down a touch so the puff
        // looks like it's pouring out of the gun barrel itself.
        Vec3 muzzle = shooter.m_146892_().m_82549_(look.m_82490_(1.05)).m_82520_(0, -0.08, 0);

        // nextInt(2) returns 0 or 1, giving five or six particles.
        int count = 5 + FLPV_SMOKE_RNG.m_188503_(2); // 5..6 puffs per shot
        for (int i = 0; i < count; i++) {
            double ang = FLPV_SMOKE_RNG.m_188500_() * Math.PI * 2.0; // random around the ray
            double spd = 0.030 + FLPV_SMOKE_RNG.m_188500_() * 0.035; // slow drift 0.030..0.065
            // side is a unit vector at angle ang in the plane perpendicular to the shot: cos(ang)
            // along right plus sin(ang) along up. For example, ang = 90 degrees gives exactly up.
            Vec3 side = right.m_82490_(Math.cos(ang)).m_82549_(up.m_82490_(Math.sin(ang)));
            // Each velocity component is the sideways drift plus a small forward push of 0.015
            // along the look vector. With spd 0.05, ang 0 and look (0,0,1), the puff moves 0.05
            // along right and 0.015 forward per tick.
            double vx = side.f_82479_ * spd + look.f_82479_ * 0.015;
            double vy = side.f_82480_ * spd + look.f_82480_ * 0.015;
            double vz = side.f_82481_ * spd + look.f_82481_ * 0.015;
            // Each puff starts 0.05 blocks out from the muzzle along its own side direction, so
            // the burst begins as a small ring around the barrel rather than a single point.
            level.m_7106_((ParticleOptions) FLPVParticles.BULLET_SMOKE.get(),
                    muzzle.f_82479_ + side.f_82479_ * 0.05, muzzle.f_82480_ + side.f_82480_ * 0.05, muzzle.f_82481_ + side.f_82481_ * 0.05,
                    vx, vy, vz);
        }
    }

    /**
     * Clears every movement flag and both impulses on each input update while build mode or
     * vehicle-spawn mode is active, so the body stands still while the mode owns the input.
     * onMovementInput below applies its own locks to the same event.
     */
    @SubscribeEvent
    public static void onBuildMovement(MovementInputUpdateEvent event) {
        if (FLPVBuildMode.active || FLPVVehicleSpawnMode.active) {
            Input input = event.getInput();
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
            input.f_108567_ = 0;
            input.f_108566_ = 0;
        }
    }

    /**
     * Hides the first-person hand while build mode is active.
     */
    @SubscribeEvent
    public static void onBuildHand(RenderHandEvent event) {
        if (FLPVBuildMode.active) {
            event.setCanceled(true);
        }
    }

    /**
     * RenderGuiOverlayEvent.Pre fires once per GUI overlay, so cancelling unconditionally in build
     * mode hides every overlay, vanilla and modded. The build HUD comes from onBuildHud instead.
     */
    @SubscribeEvent
    public static void onBuildOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (FLPVBuildMode.active) {
            event.setCanceled(true);
        }
    }

    /**
     * Forge applies the changed near and far fog distances only when the RenderFog event is
     * cancelled, which is why each branch cancels after setting them. Build mode wins if both
     * modes are flagged; with neither active, vanilla fog is left alone.
     */
    @SubscribeEvent
    public static void onBuildFog(ViewportEvent.RenderFog event) {
        if (FLPVBuildMode.active) {
            event.setNearPlaneDistance(FLPVBuildMode.fogNear());
            event.setFarPlaneDistance(FLPVBuildMode.fogFar());
            event.setCanceled(true);
        } else if (FLPVVehicleSpawnMode.active) {
            event.setNearPlaneDistance(FLPVVehicleSpawnMode.fogNear());
            event.setFarPlaneDistance(FLPVVehicleSpawnMode.fogFar());
            event.setCanceled(true);
        }
    }

    /**
     * At the AFTER_ENTITIES stage, once per frame, hands the pose stack, main buffer source and
     * camera position to the five world renderers. They are called whichever mode is active; each
     * decides for itself whether to draw. The stage check matters because this event fires for
     * every stage.
     */
    @SubscribeEvent
    public static void onBuildRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        FLPVBuildMode.renderWorld(event.getPoseStack(), mc.m_91269_().m_110104_(),
                event.getCamera().m_90583_(), event.getPartialTick(), event.getFrustum());
        FLPVVehicleSpawnMode.renderWorld(event.getPoseStack(), mc.m_91269_().m_110104_(),
                event.getCamera().m_90583_(), event.getFrustum());
        FLPVMaintenanceTerminalClient.renderWorld(event.getPoseStack(), mc.m_91269_().m_110104_(),
                event.getCamera().m_90583_());
        FLPVConstructionClient.renderWorld(event.getPoseStack(), mc.m_91269_().m_110104_(),
                event.getCamera().m_90583_());

        StructureHitboxDebugRenderer.render(event.getPoseStack(), mc.m_91269_().m_110104_(),
                event.getCamera().m_90583_());
    }

    /**
     * Draws the build or vehicle-spawn HUD after the rest of the GUI, with build mode taking
     * precedence. onRenderGui returns early in build mode, so this is the only HUD drawn then.
     */
    @SubscribeEvent
    public static void onBuildHud(RenderGuiEvent.Post event) {
        if (FLPVBuildMode.active) {
            FLPVBuildMode.renderHud(event.getGuiGraphics(),
                    event.getWindow().m_85445_(), event.getWindow().m_85446_());
        } else if (FLPVVehicleSpawnMode.active) {
            FLPVVehicleSpawnMode.renderHud(event.getGuiGraphics(),
                    event.getWindow().m_85445_(), event.getWindow().m_85446_());
        }
    }

    /**
     * While a mode is active no screen may open, with two exceptions handled first. A death screen
     * exits both modes and is allowed through. The pause screen exits both modes but is itself
     * suppressed, so Escape acts as leave-mode rather than pause. Any other screen is cancelled
     * and the mode continues.
     */
    @SubscribeEvent
    public static void onBuildScreenOpen(ScreenEvent.Opening event) {
        if (!FLPVBuildMode.active && !FLPVVehicleSpawnMode.active) {
            return;
        }
        if (event.getScreen() instanceof net.minecraft.client.gui.screens.DeathScreen) {
            FLPVBuildMode.exit();
            FLPVVehicleSpawnMode.exit();
        } else if (event.getScreen() instanceof net.minecraft.client.gui.screens.PauseScreen) {
            FLPVBuildMode.exit();
            FLPVVehicleSpawnMode.exit();
            event.setCanceled(true);
        } else {
            event.setCanceled(true);
        }
    }

    /**
     * In vehicle-spawn mode every interaction is swallowed without a swing, and only an attack
     * requests a spawn. In build mode an attack places the selected structure and the use key does
     * nothing. Outside both modes only a creative attack on a structure hitbox is taken over;
     * everything else reaches vanilla.
     */
    @SubscribeEvent
    public static void onBuildInteract(InputEvent.InteractionKeyMappingTriggered event) {
        if (FLPVVehicleSpawnMode.active) {
            if (event.isAttack()) {
                FLPVVehicleSpawnMode.requestSpawn();
            }
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (!FLPVBuildMode.active) {
            // In creative, an attack aimed at a structure's hitbox destroys that structure.
            if (event.isAttack() && tryCreativeDestroyStructure()) {
                event.setSwingHand(false);
                event.setCanceled(true);
            }
            return; // normal play is not blocked
        }
        if (event.isAttack()) {
            FLPVBuildMode.placeSelected();
        }
        event.setSwingHand(false);
        event.setCanceled(true);
    }

    /**
     * Left-click in creative on a structure's collision box asks the server to
     * destroy that structure. Returns true if it took over this click, so the
     * normal vanilla attack isn't also fired.
     */
    private static boolean tryCreativeDestroyStructure() {
        // Gives up and leaves the click to vanilla when the player, level or game mode is missing,
        // when any screen is open, or when the player is not in creative.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91072_ == null || mc.f_91080_ != null
                || !mc.f_91074_.m_7500_()) {
            return false;
        }
        // The ray runs from the eye position along the view vector for the game mode's pick range,
        // so a structure is only hit within the distance a vanilla attack can reach.
        Vec3 start = mc.f_91074_.m_20299_(1f);
        Vec3 end = start.m_82549_(mc.f_91074_.m_20252_(1f).m_82490_(mc.f_91072_.m_105286_()));
        // raycastMovement returns null when the segment crosses no structure collision box; a hit
        // carries its location and structureId.
        StructureCollisionWorld.StructureHit hit = StructureCollisionWorld.raycastMovement(mc.f_91073_, start, end);
        if (hit == null) {
            return false;
        }
        // Leave the click to vanilla when its target is at least as close as the structure hit.
        net.minecraft.world.phys.HitResult vanilla = mc.f_91077_;
        // Squared distances are compared so no square roots are needed. MISS results are ignored
        // because they mark no real target, and the 1.0E-6 slack hands exact ties to vanilla.
        if (vanilla != null && vanilla.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS
                && start.m_82557_(vanilla.m_82450_()) <= start.m_82557_(hit.location()) + 1.0E-6) {
            return false;
        }
        // The client only asks; the server decides whether the structure is destroyed. The local
        // swing gives immediate feedback, and returning true lets the caller cancel the vanilla
        // attack.
        com.eltavel.network.FLPVNetwork.CHANNEL.sendToServer(new FLPVBuildCreativeDestroyPacket(hit.structureId()));
        mc.f_91074_.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * Sends wheel movement to the active mode and cancels it so the hotbar slot does not change.
     * With neither mode active, scrolling is left to vanilla.
     */
    @SubscribeEvent
    public static void onBuildScroll(InputEvent.MouseScrollingEvent event) {
        if (FLPVBuildMode.active) {
            FLPVBuildMode.scroll(event.getScrollDelta());
            event.setCanceled(true);
        } else if (FLPVVehicleSpawnMode.active) {
            FLPVVehicleSpawnMode.scroll(event.getScrollDelta());
            event.setCanceled(true);
        }
    }

    /**
     * Whether the player's vehicle was near a finished ammo depot on the previous tick. The
     * resupply screen opens only on the tick this turns from false to true.
     */
    private static boolean wasNearAmmoDepot = false;

    /**
     * Detects when the local player's vehicle arrives at a completed AMMO structure. Spectators, a
     * missing player or level, no vehicle, or a vehicle out of health all reset the flag, so the
     * next arrival counts as new.
     */
    private static void tickVehicleResupplyDepot(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91074_.m_5833_()) {
            wasNearAmmoDepot = false;
            return;
        }
        var vehicle = FLPVVehicleResupplyCompat.getPlayerVehicle(mc.f_91074_);
        if (vehicle == null || vehicle.outOfHealth) {
            wasNearAmmoDepot = false;
            return;
        }
        boolean isNear = false;
        for (var placed : FLPVClientData.placedStructures()) {
            if (placed.structureOrdinal() != FLPVStructures.AMMO.ordinal() || !placed.complete()) {
                continue;
            }
            double dx = vehicle.position.x - placed.x();
            double dy = vehicle.position.y - placed.y();
            double dz = vehicle.position.z - placed.z();
            // 225 is 15 squared, so the vehicle counts as near within 15 blocks in 3D. For
            // example, offsets of 10, 5 and 10 give exactly 225 and still count. The first
            // matching depot ends the search.
            if (dx * dx + dy * dy + dz * dz <= 225.0) {
                isNear = true;
                break;
            }
        }

        if (isNear) {
            // Opens only on arrival and only when no screen is up. If a screen is open at that
            // moment the flag is still set, so the resupply screen will not appear until the
            // vehicle leaves the 15-block range and comes back. A null status skips the screen the
            // same way.
            if (!wasNearAmmoDepot && mc.f_91080_ == null) {
                var status = FLPVVehicleResupplyCompat.getStatus(vehicle);
                if (status != null) {
                    mc.m_91152_(new com.eltavel.client.gui.FLPVVehicleResupplyScreen(status));
                }
            }
            wasNearAmmoDepot = true;
        } else {
            wasNearAmmoDepot = false;
        }
    }

    /**
     * Per-tick driver of the client state. Only the END phase is used, so every counter here moves
     * exactly once per tick; the START call returns immediately.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();

        // Leave build / vehicle-spawn mode once the player is gone or dead
        if (FLPVBuildMode.active && (minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || !minecraft.f_91074_.m_6084_())) {
            FLPVBuildMode.exit();
        }
        if (FLPVVehicleSpawnMode.active && (minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || !minecraft.f_91074_.m_6084_())) {
            FLPVVehicleSpawnMode.exit();
        }
        // timers and per-tick client state
        if (minecraft.f_91074_ != null && minecraft.f_91073_ != null) {
            // These two timers count down by one per tick to zero. The rank HUD shows the XP
            // reason, and drawLeaderOrderNotification fades in the order banner, while they are
            // above zero.
            if (FLPVClientData.xpReasonTimer > 0) {
                FLPVClientData.xpReasonTimer--;
            }
            if (FLPVClientData.orderNotificationTimer > 0) {
                FLPVClientData.orderNotificationTimer--;
            }

            // Detects rank rises and counts down the rank-up banner; see tickRankUpBanner.
            tickRankUpBanner();

            // Throwable is caught, not just Exception, so errors thrown by build-mode code cannot
            // propagate into the client tick. The exit is wrapped separately so a failing exit
            // cannot escape either.
            try { FLPVBuildMode.clientTick(); } catch (Throwable t) {
                // hard backstop: never crash-spam the player's client thread
                try { FLPVBuildMode.exit(); } catch (Throwable ignored) { }
                if (!flpvBuildTickErrorLogged) {
                    flpvBuildTickErrorLogged = true;
                    org.apache.logging.log4j.LogManager.getLogger("flpv")
                            .error("Build-mode tick failed; disabling build mode this session", t);
                }
            }
            // A vehicle-spawn tick failure leaves the mode without logging anything.
            try { FLPVVehicleSpawnMode.clientTick(); } catch (Throwable t) {
                FLPVVehicleSpawnMode.exit();
            }
            // Open the resupply screen when the player's vehicle reaches a finished ammo depot
            tickVehicleResupplyDepot(minecraft);
            // The vanilla death screen is never left up: the player respawns at once and the main
            // menu opens in its place. forceOpenSquadsMenu acts as the retry if that menu gets
            // replaced.
            if (minecraft.f_91080_ instanceof net.minecraft.client.gui.screens.DeathScreen) {
                minecraft.f_91074_.m_7583_();
                forceOpenSquadsMenu = true;
                minecraft.m_91152_(new FLPVMainMenuScreen());
            }
            // A dead player cannot stay knocked. The local knocked entry is cleared, which also
            // stops the knocked branch below from running for a dead player.
            if (!minecraft.f_91074_.m_6084_()) {
                FLPVClientData.setPlayerKnocked(minecraft.f_91074_.m_20148_(), false, 0L);
            }
            // Cleared as soon as the main menu is current. If another screen is showing, it waits
            // for that screen to close and then opens the menu.
            if (forceOpenSquadsMenu) {
                if (minecraft.f_91080_ instanceof FLPVMainMenuScreen) {
                    forceOpenSquadsMenu = false;
                } else if (minecraft.f_91080_ == null) {
                    minecraft.m_91152_(new FLPVMainMenuScreen());
                    forceOpenSquadsMenu = false;
                }
            }
            // While knocked, the selected slot is pinned to 0 every tick, the gun shoot key is
            // released, and the gun operator's client data holder is reset by reflection. Each
            // step has its own catch, so when the gun classes or those methods are absent that
            // step is skipped without affecting the rest.
            if (FLPVClientData.isKnocked(minecraft.f_91074_.m_20148_())) {
                minecraft.f_91074_.m_150109_().f_35977_ = 0;
                try {
                    com.tacz.guns.client.input.ShootKey.SHOOT_KEY.m_7249_(false);
                } catch (Throwable ignored) {
                    // TACZ not loaded
                }
                
                // Clear TACZ gun actions on knockdown
                try {
                    // The operator comes from a static fromLocalPlayer lookup, then
                    // getDataHolder().reset() is called through reflection. A null at either step
                    // stops the chain quietly.
                    Class<?> opClass = Class.forName("com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator");
                    Object op = opClass.getMethod("fromLocalPlayer", net.minecraft.client.player.LocalPlayer.class).invoke(null, minecraft.f_91074_);
                    if (op != null) {
                        Object dataHolder = op.getClass().getMethod("getDataHolder").invoke(op);
                        if (dataHolder != null) {
                            dataHolder.getClass().getMethod("reset").invoke(dataHolder);
                        }
                    }
                } catch (Throwable ignored) {
                    // TACZ or states not loaded
                }

                // Handle heartbeat sound persistence; a start that failed is not retried until the
                // next knock-down.
                if (soundProcess == null && !soundStartFailed) {
                    // Launches the heartbeat process once per knockdown. soundProcess stays
                    // non-null while it runs, and soundStartTime is stamped so the overlay's pulse
                    // lines up with the sound.
                    try {
                        soundProcess = Runtime.getRuntime().exec(new String[] { "powershell", "-WindowStyle", "Hidden", "-ExecutionPolicy", "Bypass", "-File", "D:\\heart\\play.ps1" });
                        soundStartTime = System.currentTimeMillis();
                    } catch (Exception e) {
                        soundStartFailed = true;
                        e.printStackTrace();
                    }
                }

                // The button state is polled from GLFW rather than taken from mouse events,
                // because onMouseButton cancels every mouse event while knocked. Polling the
                // window still sees the physical button.
                boolean lmbPressed = GLFW.glfwGetMouseButton(
                        minecraft.m_91268_().m_85439_(), 0) == 1;
                // Holding for 200 ticks (ten seconds) sends one give-up request and restarts the
                // count. Releasing drains two per tick, so a hold of 150 ticks drops to 100 after
                // 25 released ticks and empties after 75.
                if (lmbPressed) {
                    holdLmbTicks++;
                    if (holdLmbTicks >= 200) {
                        holdLmbTicks = 0;
                        FLPVNetwork.CHANNEL.sendToServer(new GiveUpRequestPacket());
                    }
                } else if (holdLmbTicks > 0) {
                    holdLmbTicks = Math.max(0, holdLmbTicks - 2);
                }
            } else {
                // Not knocked: the hold counter is dropped, a future knockdown may try the
                // heartbeat launch again, and any running heartbeat process is killed and
                // forgotten.
                holdLmbTicks = 0;
                soundStartFailed = false;
                if (soundProcess != null) {
                    try {
                        soundProcess.destroyForcibly();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    soundProcess = null;
                }
            }

            // Revive / Medicine logic
            if (!FLPVClientData.isKnocked(minecraft.f_91074_.m_20148_())) {
                // A revive needs four conditions on the same tick. The crosshair entity must be a
                // knocked player, and that player must be the local player or in the teammates
                // list. They must be within 3 blocks. The main hand must be empty while the right
                // button is held, which is polled from GLFW like the left one.
                net.minecraft.world.entity.Entity pick = minecraft.f_91076_;
                boolean isHoldingRmb = GLFW.glfwGetMouseButton(minecraft.m_91268_().m_85439_(), 1) == 1;
                boolean emptyHand = minecraft.f_91074_.m_21205_().m_41619_();
                
                UUID targetUuid = null;
                String targetName = "";
                
                if (pick instanceof net.minecraft.world.entity.player.Player targetPlayer) {
                    UUID uuid = targetPlayer.m_20148_();
                    if (FLPVClientData.isKnocked(uuid)) {
                        // Check if teammate
                        boolean isTeammate = false;
                        // The local player's own UUID counts as a teammate here.
                        if (uuid.equals(minecraft.f_91074_.m_20148_())) {
                            isTeammate = true;
                        } else {
                            for (com.eltavel.network.LeaderInfo info : FLPVClientData.teammates()) {
                                if (info.uuid().equals(uuid)) {
                                    isTeammate = true;
                                    break;
                                }
                            }
                        }
                        
                        double distSqr = minecraft.f_91074_.m_20280_(targetPlayer);
                        // 9.0 is 3 squared, so the target must be within 3 blocks; distSqr avoids
                        // a square root.
                        if (isTeammate && distSqr <= 9.0 && emptyHand && isHoldingRmb) {
                            targetUuid = uuid;
                            targetName = targetPlayer.m_36316_().getName();
                        }
                    }
                }

                if (targetUuid != null) {
                    // A new or changed target restarts the progress from zero and announces the
                    // revive once in chat; the same target keeps its progress.
                    if (revivingTargetUuid == null || !revivingTargetUuid.equals(targetUuid)) {
                        revivingTargetUuid = targetUuid;
                        revivingTargetName = targetName;
                        reviveProgressTicks = 0;
                        minecraft.f_91074_.m_213846_(net.minecraft.network.chat.Component.m_237113_("§7Вы поднимаете игрока " + targetName + "..."));
                    }
                    
                    reviveProgressTicks++;
                    if (reviveProgressTicks >= 200) { // 10 seconds revive time
                        // Completion sends ReviveCompletePacket and clears the target. The change
                        // check below then sends the stop ReviveStatePacket on this same tick.
                        com.eltavel.network.FLPVNetwork.CHANNEL.sendToServer(new com.eltavel.network.ReviveCompletePacket(targetUuid));
                        revivingTargetUuid = null;
                        reviveProgressTicks = 0;
                    }
                } else {
                    // Losing any condition does not reset progress at once. It drains two per tick
                    // and the target is kept until it reaches zero. For example, 120 ticks of
                    // progress is at 60 after a 30-tick break, and resuming on the same player
                    // continues from there.
                    if (reviveProgressTicks > 0) {
                        reviveProgressTicks = Math.max(0, reviveProgressTicks - 2);
                        if (reviveProgressTicks == 0) {
                            revivingTargetUuid = null;
                        }
                    } else {
                        revivingTargetUuid = null;
                    }
                }
            } else {
                // A knocked player cannot revive anyone, so their progress and target are dropped.
                reviveProgressTicks = 0;
                revivingTargetUuid = null;
            }

            // Edge-triggered sync with the server: on any change the old target gets a stop and
            // the new one a start. Switching directly between two players sends both packets in
            // one tick, and an unchanged target sends nothing.
            if (!java.util.Objects.equals(revivingTargetUuid, lastSentRevivingUuid)) {
                if (lastSentRevivingUuid != null) {
                    FLPVNetwork.CHANNEL.sendToServer(new ReviveStatePacket(lastSentRevivingUuid, false));
                }
                if (revivingTargetUuid != null) {
                    FLPVNetwork.CHANNEL.sendToServer(new ReviveStatePacket(revivingTargetUuid, true));
                }
                lastSentRevivingUuid = revivingTargetUuid;
            }

            // Death timer logic for full squad wipe
            if (minecraft.f_91072_ != null) {
                net.minecraft.world.level.GameType type = minecraft.f_91072_.m_105295_();
                // Survival and adventure count as playing; creative and spectator do not start the
                // no-squad countdown.
                boolean isSurvival = type == net.minecraft.world.level.GameType.SURVIVAL || type == net.minecraft.world.level.GameType.ADVENTURE;
                
                if (isSurvival && minecraft.f_91074_.m_6084_()) {
                    // A living player without a squad gets a 60-second countdown, started only
                    // while the deadline is 0, and the main menu opens once at that moment.
                    // Joining a squad, dying or leaving the playing modes resets it to 0. An
                    // expired countdown keeps its old deadline until one of those happens.
                    if (!FLPVClientData.squad().hasSquad()) {
                        if (squadDeathTimerEnd == 0L) {
                            squadDeathTimerEnd = System.currentTimeMillis() + 60000L;
                            if (!(minecraft.f_91080_ instanceof FLPVMainMenuScreen)) {
                                minecraft.m_91152_(new FLPVMainMenuScreen());
                            }
                        }
                    } else {
                        squadDeathTimerEnd = 0L;
                    }
                } else {
                    squadDeathTimerEnd = 0L;
                }
            }

            // An unauthenticated player is held on FLPVAuthScreen, which is reopened whenever
            // something else is showing. The return skips the rest of the tick, including menus,
            // stamina and hotbar tracking.
            if (!FLPVClientData.authenticated) {
                if (!(minecraft.f_91080_ instanceof FLPVAuthScreen)) {
                    minecraft.m_91152_(new FLPVAuthScreen());
                }
                return;
            }
            // Game state 3 holds the match-end screen the same way and also skips the rest of the
            // tick.
            if (FLPVClientData.getGameState() == 3) {
                if (!(minecraft.f_91080_ instanceof FLPVMatchEndScreen)) {
                    minecraft.m_91152_(new FLPVMatchEndScreen());
                }
                return;
            }
        }

        // These three also run when there is no player or level, because the block above is
        // skipped then.
        FLPVTeamSelectScreen.openIfNeeded();
        FLPVMainMenuScreen.openPendingIfNeeded();
        FLPVKeyMappings.handleTick();

        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }

        // flpv stamina
        flpvTickStamina((net.minecraft.client.player.LocalPlayer) minecraft.f_91074_);

        if (minecraft.f_91072_ != null) {
            net.minecraft.world.level.GameType type = minecraft.f_91072_.m_105295_();
            boolean isSurvival = type == net.minecraft.world.level.GameType.SURVIVAL || type == net.minecraft.world.level.GameType.ADVENTURE;
            // In a playing mode a pending spawn has completed: the flag and its counter are
            // cleared, and the main menu is closed if it is showing.
            if (isSurvival) {
                if (FLPVClientData.isSpawnPending()) {
                    FLPVClientData.setSpawnPending(false);
                    spawnPendingTicks = 0;
                    if (minecraft.f_91080_ instanceof FLPVMainMenuScreen) {
                        minecraft.m_91152_(null);
                    }
                }
            } else {
                // Outside the playing modes a pending spawn expires after 100 ticks (five
                // seconds), so the menu below can come back if the spawn never happened.
                if (FLPVClientData.isSpawnPending()) {
                    spawnPendingTicks++;
                    if (spawnPendingTicks > 100) {
                        FLPVClientData.setSpawnPending(false);
                        spawnPendingTicks = 0;
                    }
                } else {
                    spawnPendingTicks = 0;
                }
                
                // A team member without permission level 2 is sent back to the main menu on every
                // tick where no screen is open and no spawn is pending. Level-2 players may stay
                // in the world in these modes.
                if (minecraft.f_91080_ == null && FLPVClientData.hasTeam() && !FLPVClientData.isSpawnPending()) {
                    if (minecraft.f_91074_ != null && !minecraft.f_91074_.m_20310_(2)) {
                        minecraft.m_91152_(new FLPVMainMenuScreen());
                    }
                }
            }
        }

        // force the default (wide-arm) player model for everyone
        for (net.minecraft.world.entity.player.Player p : minecraft.f_91073_.m_6907_()) {
            // Every tick, every player in the client level has their PlayerInfo skin model string
            // overwritten with default. The field is searched by its plain name, then by a second
            // fixed name, then as any String field currently holding slim or default. Any
            // reflection failure skips that player silently.
            if (p instanceof net.minecraft.client.player.AbstractClientPlayer clientPlayer) {
                try {
                    net.minecraft.client.multiplayer.PlayerInfo playerInfo = getPlayerInfoReflectively(clientPlayer);
                    if (playerInfo != null) {
                        java.lang.reflect.Field modelField = null;
                        try {
                            modelField = net.minecraft.client.multiplayer.PlayerInfo.class.getDeclaredField("model");
                        } catch (NoSuchFieldException e) {
                            try {
                                modelField = net.minecraft.client.multiplayer.PlayerInfo.class.getDeclaredField("f_105297_");
                            } catch (NoSuchFieldException e2) {
                                for (java.lang.reflect.Field f : net.minecraft.client.multiplayer.PlayerInfo.class.getDeclaredFields()) {
                                    if (f.getType() == String.class) {
                                        f.setAccessible(true);
                                        Object val = f.get(playerInfo);
                                        if ("slim".equals(val) || "default".equals(val)) {
                                            modelField = f;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (modelField != null) {
                            modelField.setAccessible(true);
                            modelField.set(playerInfo, "default");
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // hotbar change detection
        boolean hotbarChanged = false;

        // -1 marks the first tick after class load, which always counts as a change, so the hotbar
        // slides in once at start.
        int currentSelected = minecraft.f_91074_.m_150109_().f_35977_;
        if (lastSelectedSlot == -1) {
            lastSelectedSlot = currentSelected;
            hotbarChanged = true;
        } else if (currentSelected != lastSelectedSlot) {
            lastSelectedSlot = currentSelected;
            hotbarChanged = true;
        }

        // Slots are compared by item and count only, so changes that keep both, such as tag-only
        // changes, do not show the hotbar. Stored stacks are copies, so later edits to the live
        // stack cannot alter the snapshot.
        for (int i = 0; i < 9; ++i) {
            ItemStack stack = minecraft.f_91074_.m_150109_().m_8020_(i);
            if (lastHotbarItems[i] == null) {
                lastHotbarItems[i] = stack.m_41777_();
            } else {
                ItemStack last = lastHotbarItems[i];
                if (stack.m_41720_() != last.m_41720_() || stack.m_41613_() != last.m_41613_()) {
                    hotbarChanged = true;
                    lastHotbarItems[i] = stack.m_41777_();
                }
            }
        }

        // A change shows the hotbar for 60 ticks (three seconds), counted from the latest change.
        if (hotbarChanged) {
            hotbarShowTicks = 60;
        }

        // The previous value is saved before stepping so renderers can interpolate with
        // partialTick. Showing adds 0.05 per tick (20 ticks to full) and hiding removes 0.04 per
        // tick; both clamp to 0..1.
        prevHotbarAnimProgress = hotbarAnimProgress;
        if (hotbarShowTicks > 0) {
            hotbarShowTicks--;
            if (hotbarAnimProgress < 1.0f) {
                hotbarAnimProgress += 0.05f;
                if (hotbarAnimProgress > 1.0f) hotbarAnimProgress = 1.0f;
            }
        } else {
            if (hotbarAnimProgress > 0.0f) {
                hotbarAnimProgress -= 0.04f; // ~25 ticks slide-out
                if (hotbarAnimProgress < 0.0f) hotbarAnimProgress = 0.0f;
            }
        }
    }

    @SubscribeEvent
    public static void onClientPlayerClone(ClientPlayerNetworkEvent.Clone event) {
        // The LocalPlayer is being replaced: no build or spawn session may carry
        // over to the new instance.
        FLPVBuildMode.exit();
        FLPVVehicleSpawnMode.exit();
        // The maintenance-terminal and construction client state are reset together with the two
        // modes.
        FLPVMaintenanceTerminalClient.reset();
        FLPVConstructionClient.reset();
    }

    /**
     * Leaving the server clears everything tied to the session: both modes, the two client
     * helpers, the hitbox debug view, placed structures, team data and the heartbeat process.
     */
    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        FLPVBuildMode.exit();
        FLPVVehicleSpawnMode.exit();
        FLPVMaintenanceTerminalClient.reset();
        FLPVConstructionClient.reset();
        StructureHitboxDebugRenderer.setEnabled(false);
        com.eltavel.client.FLPVClientData.clearPlacedStructures();
        com.eltavel.client.FLPVClientData.resetTeamSession();
        if (soundProcess != null) {
            try {
                soundProcess.destroyForcibly();
            } catch (Exception ignored) {
            }
            soundProcess = null;
        }
    }

    /**
     * Applies the same default-model overwrite as the tick loop to each player just before it
     * renders. The model is therefore forced even for a player rendered before the next tick's
     * pass reaches it. Lookup order and silent failure are the same.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(net.minecraftforge.client.event.RenderPlayerEvent.Pre event) {
        net.minecraft.world.entity.player.Player player = event.getEntity();
        if (player instanceof net.minecraft.client.player.AbstractClientPlayer clientPlayer) {
            try {
                net.minecraft.client.multiplayer.PlayerInfo playerInfo = getPlayerInfoReflectively(clientPlayer);
                if (playerInfo != null) {
                    java.lang.reflect.Field modelField = null;
                    try {
                        modelField = net.minecraft.client.multiplayer.PlayerInfo.class.getDeclaredField("model");
                    } catch (NoSuchFieldException e) {
                        try {
                            modelField = net.minecraft.client.multiplayer.PlayerInfo.class.getDeclaredField("f_105297_");
                        } catch (NoSuchFieldException e2) {
                            for (java.lang.reflect.Field f : net.minecraft.client.multiplayer.PlayerInfo.class.getDeclaredFields()) {
                                if (f.getType() == String.class) {
                                    f.setAccessible(true);
                                    Object val = f.get(playerInfo);
                                    if ("slim".equals(val) || "default".equals(val)) {
                                        modelField = f;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (modelField != null) {
                        modelField.setAccessible(true);
                        modelField.set(playerInfo, "default");
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Infers a player's team from the uniform name FLPVClientData holds for them. Names starting
     * with vsu, plus the two multicam names, map to BLUE; names starting with vsrf, plus the two
     * emp names, map to RED; anything else, or no uniform, gives NONE.
     */
    private static com.eltavel.data.FLPVTeam getPlayerTeam(java.util.UUID playerId) {
        String uniform = FLPVClientData.getUniform(playerId);
        if (uniform == null) {
            return com.eltavel.data.FLPVTeam.NONE;
        }
        if (uniform.startsWith("vsu") || uniform.equals("multicambase") || uniform.equals("multicamjacket")) {
            return com.eltavel.data.FLPVTeam.BLUE;
        }
        if (uniform.startsWith("vsrf") || uniform.equals("empbase") || uniform.equals("empjacket")) {
            return com.eltavel.data.FLPVTeam.RED;
        }
        return com.eltavel.data.FLPVTeam.NONE;
    }

    /**
     * Chooses the display name for a teammate's tag from the first match, checked in order.
     * Teammates are matched by UUID, then squad leaders by UUID, then squad members by a
     * case-insensitive name match that returns the squad's stored spelling. With no match the
     * profile name is used.
     */
    private static String getTeammateNickname(net.minecraft.world.entity.player.Player player) {
        java.util.UUID uuid = player.m_20148_();

        // 1. Check in teammates list
        for (com.eltavel.network.LeaderInfo t : FLPVClientData.teammates()) {
            if (t.uuid().equals(uuid)) {
                return t.name();
            }
        }

        // 2. Check in squadLeaders list
        for (com.eltavel.network.LeaderInfo l : FLPVClientData.squadLeaders()) {
            if (l.uuid().equals(uuid)) {
                return l.name();
            }
        }

        // 3. Check in squad members by name
        if (FLPVClientData.squad() != null && FLPVClientData.squad().members() != null) {
            String name = player.m_36316_().getName();
            for (com.eltavel.data.FLPVSquadMember m : FLPVClientData.squad().members()) {
                if (m.name().equalsIgnoreCase(name)) {
                    return m.name();
                }
            }
        }

        return player.m_36316_().getName();
    }

    /**
     * Draws the teammate tag in world space in place of the vanilla one, at the entity's name-tag
     * height and facing the camera.
     */
    private static void renderCustomTeammateName(net.minecraft.world.entity.player.Player player, net.minecraftforge.client.event.RenderNameTagEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        com.mojang.blaze3d.vertex.PoseStack poseStack = event.getPoseStack();
        net.minecraft.client.renderer.MultiBufferSource bufferSource = event.getMultiBufferSource();
        int packedLight = event.getPackedLight();

        float tagOffset = player.m_278726_();

        poseStack.m_85836_();
        poseStack.m_252880_(0, tagOffset, 0);
        org.joml.Quaternionf cameraOrientation = mc.m_91290_().m_253208_();
        // Rotating by the camera orientation billboards the text so it always faces the viewer.
        poseStack.m_252781_(cameraOrientation);
        double dist = Math.sqrt(mc.m_91290_().m_114471_(player));
        // The scale grows with distance so the tag shrinks more slowly than the world: 0.008 up to
        // 2 blocks, rising linearly to 0.0375 at 30 blocks and beyond. At 16 blocks, (16-2)/28 =
        // 0.5 gives 0.008 + 0.01475 = 0.02275.
        float scaleVal = 0.008F + 0.0295F * (float) Math.min(1.0, Math.max(0.0, (dist - 2.0) / 28.0));
        // Negative x and y flip the text so it reads upright and left to right after the billboard
        // rotation.
        poseStack.m_85841_(-scaleVal, -scaleVal, scaleVal);
        org.joml.Matrix4f matrix4f = poseStack.m_85850_().m_252922_();
        String nickname = getTeammateNickname(player);
        net.minecraft.network.chat.Component textComponent = net.minecraft.network.chat.Component.m_237113_(nickname);
        // Shifting left by half the text width centres the tag over the player; the speaker mark
        // is placed right after the name from the same offset.
        float xOffset = -font.m_92852_(textComponent) / 2;
        
        // SEE_THROUGH display mode keeps teammate names visible through walls; -1 is opaque white.
        font.m_272077_(textComponent, xOffset, 0F, -1, false, matrix4f, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, packedLight);

        float voiceAlpha = FLPVVoicechatPlugin.getTalkingAlpha(player.m_20148_());
        // The speaker mark appears only above 0.05 talking alpha, and its alpha byte follows that
        // value. For example, 0.5 gives 127, i.e. colour 0x7F22C55E.
        if (voiceAlpha > 0.05f) {
            String voiceTag = " \uD83D\uDD0A"; // Speaker emoji
            net.minecraft.network.chat.Component voiceComp = net.minecraft.network.chat.Component.m_237113_(voiceTag);
            // Green while talking, faded by the talking alpha
            int a = (int)(voiceAlpha * 255);
            int voiceColor = (a << 24) | 0x22C55E;
            font.m_272077_(voiceComp, xOffset + font.m_92852_(textComponent), 0F, voiceColor, false, matrix4f, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, packedLight);
        }
        poseStack.m_85849_();
    }

    /**
     * Replaces or suppresses vanilla player name tags; DENY stops the vanilla tag. Teammates get
     * the custom tag. Operators and spectators leave other players' tags to vanilla, and ordinary
     * players see no tag over non-teammates.
     */
    @SubscribeEvent
    public static void onRenderNameTag(net.minecraftforge.client.event.RenderNameTagEvent event) {
        if (event.getEntity() instanceof net.minecraft.world.entity.player.Player player) {
            Minecraft mc = Minecraft.m_91087_();
            // The local player's own tag is left to vanilla.
            if (mc.f_91074_ == null || player == mc.f_91074_) return;

            com.eltavel.data.FLPVTeam localTeam = FLPVClientData.localTeam();
            java.util.UUID renderedUuid = player.m_20148_();
            com.eltavel.data.FLPVTeam playerTeam = getPlayerTeam(renderedUuid);

            boolean isTeammate = false;
            // A player is a teammate in three cases: their uniform team matches a playable local
            // team, the scoreboard calls them allied to the local player, or they appear in the
            // teammates list.
            if (localTeam.isPlayable() && playerTeam == localTeam) {
                isTeammate = true;
            } else if (player.m_7307_(mc.f_91074_)) {
                isTeammate = true;
            } else {
                for (com.eltavel.network.LeaderInfo t : FLPVClientData.teammates()) {
                    if (t.uuid().equals(renderedUuid)) {
                        isTeammate = true;
                        break;
                    }
                }
            }

            if (isTeammate) {
                renderCustomTeammateName(player, event);
                event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
                return;
            }

            // For permission level 2 or spectators the result is left unset, so vanilla decides
            // for non-teammates.
            if (mc.f_91074_.m_20310_(2) || mc.f_91074_.m_5833_()) return;

            if (!localTeam.isPlayable()) {
                event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
                return;
            }

            // all other players (enemies/neutral) -> no nicknames (skins only)
            event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
        }
    }

    /**
     * Both the title screen and the multiplayer server list are replaced by FLPVTitleScreen. Any
     * other screen that ClientAccessGuard flags is cancelled.
     */
    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (event.getNewScreen() instanceof net.minecraft.client.gui.screens.TitleScreen
            || event.getNewScreen() instanceof net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen) {
            event.setNewScreen(new FLPVTitleScreen());
            return;
        }
        if (ClientAccessGuard.isBlocked(event.getNewScreen())) {
            event.setCanceled(true);
        }
    }

    private static int spawnPendingTicksPlaceholderUnused;

    /**
     * Animation values eased by render code once per frame rather than per tick, so their speed
     * depends on the frame rate. Each moves a fixed share of the remaining gap towards its target
     * per draw.
     */
    private static float captureAnim = 0f;
    private static float scoreHudAnim = 1f;
    private static float prepHudAnim = 0f;
    private static float recruitmentAlpha = 0f;
    private static float celebrationAlpha = 0f;
    /**
     * Last owner seen for each capture-point letter, used by drawOurHUD to spot an ownership
     * change between frames.
     */
    private static final Map<Character, CapturePoint.Owner> PREV_OWNERS = new HashMap<>();
    /**
     * Wall-clock deadline for the captured-point message, set three seconds ahead when an
     * ownership change is seen. lastCapturedLetter and lastCapturedOwner hold what the message
     * reports.
     */
    private static long showCapturedMessageUntil = 0;
    private static char lastCapturedLetter = 0;
    private static CapturePoint.Owner lastCapturedOwner = null;

    private static boolean compassChecked = false;
    private static IGuiOverlay compassOverlayCached = null;

    /**
     * Yes and no icons drawn 16 px square above the two buttons of the leader recruitment
     * notification.
     */
    private static final ResourceLocation TEX_ELECTION_YES = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/election/yes.png");
    private static final ResourceLocation TEX_ELECTION_NO = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/election/no.png");

    /**
     * Zone the player stands in: key is the id used to look up supplies in FLPVClientData, and
     * name is the text shown in the supplies panel.
     */
    public static class PlayerZoneInfo {
        public final String key;
        public final String name;
        public PlayerZoneInfo(String key, String name) {
            this.key = key;
            this.name = name;
        }
    }

    /**
     * Rank index seen on the previous tick. It is -1 until the first tick, so joining at an
     * existing rank shows no banner.
     */
    private static int lastSeenRankIndex = -1;
    /**
     * Remaining banner ticks, counted down once per tick from 120. rankUpFrom and rankUpTo are the
     * rank names captured when the banner started.
     */
    private static int rankUpBannerTicks = 0;
    private static String rankUpFrom = "";
    private static String rankUpTo = "";

    private static IGuiOverlay getCompassOverlay() {
        if (!compassChecked) {
            compassChecked = true;
            try {
                Class<?> clazz = Class.forName("com.nelti.compassfl.CompassOverlay");
                Field field = clazz.getField("HUD_COMPASS");
                compassOverlayCached = (IGuiOverlay) field.get(null);
            } catch (Exception ignored) {
            }
        }
        return compassOverlayCached;
    }

    private static int getTeamPlayerCount(Minecraft minecraft, boolean redTeam) {
        if (minecraft.m_91403_() == null) {
            return 0;
        }
        int count = 0;
        Collection<PlayerInfo> onlinePlayers = minecraft.m_91403_().m_105142_();
        Scoreboard scoreboard = minecraft.f_91073_ != null ? minecraft.f_91073_.m_6188_() : null;
        if (scoreboard == null) {
            return 0;
        }
        for (PlayerInfo playerInfo : onlinePlayers) {
            PlayerTeam playerTeam = scoreboard.m_83500_(playerInfo.m_105312_().getName());
            if (playerTeam == null) {
                continue;
            }
            String teamName = playerTeam.m_5758_();
            if (redTeam) {
                if (teamName.equals("02_flpv_r") || teamName.equals("00_flpva_r")) {
                    count++;
                }
            } else if (teamName.equals("01_flpv_b") || teamName.equals("00_flpva_b")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps the display game state to the stage label under the timer: 1 is intermission, 2 is
     * battle, and anything else is NONE.
     */
    private static String getStageName(int state) {
        return switch (state) {
            case 1 -> "INTERMISSION";
            case 2 -> "BATTLE";
            default -> "NONE";
        };
    }

    private static Component hudText(String text) {
        return Component.m_237113_(text).m_130948_(HUD_BLOCK_STYLE);
    }

    private static int hudTextWidth(Font font, String text) {
        return font.m_92852_(hudText(text));
    }

    private static void drawHudText(GuiGraphics graphics, Font font, String text, int x, int y, int color, boolean shadow) {
        graphics.m_280614_(font, hudText(text), x, y, color, shadow);
    }

    private static void drawScaledHudText(GuiGraphics graphics, Font font, String text, int x, int y, int color, boolean shadow, float scale) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0F);
        pose.m_85841_(scale, scale, 1F);
        drawHudText(graphics, font, text, 0, 0, color, shadow);
        pose.m_85849_();
    }

    /**
     * Per-tick rank tracking against the level value in clientLevel. A rise shows the banner only
     * when the last XP gain was positive, so a rank set without a gain updates silently. A fall or
     * any other change only updates the stored index.
     */
    private static void tickRankUpBanner() {
        int xp = FLPVClientData.clientLevel;
        int rankIdx = FLPVLevels.getRankIndex(xp);
        if (lastSeenRankIndex < 0) {
            lastSeenRankIndex = rankIdx;
        } else if (rankIdx > lastSeenRankIndex) {
            // Only show the banner when the rank rose through an actual XP gain
            if (FLPVClientData.lastXpGainAmount > 0) {
                rankUpFrom = rankNameUpper(lastSeenRankIndex);
                rankUpTo = rankNameUpper(rankIdx);
                rankUpBannerTicks = 120; // 6 seconds at 20 tps
            }
            lastSeenRankIndex = rankIdx;
        } else if (rankIdx != lastSeenRankIndex) {
            lastSeenRankIndex = rankIdx;
        }

        // The banner countdown runs every tick, whether or not the rank changed.
        if (rankUpBannerTicks > 0) {
            rankUpBannerTicks--;
        }
    }

    private static String rankNameUpper(int rankIdx) {
        return FLPVLevels.getRankNameForIndex(rankIdx).toUpperCase(Locale.ROOT);
    }

    /**
     * Draws the rank-up card centred slightly above mid-screen while the banner counter runs,
     * fading in and out around its 120-tick life.
     */
    private static void drawRankUpBanner(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight, float partialTick) {
        if (rankUpBannerTicks <= 0) {
            return;
        }
        // life is the remaining banner time in fractional ticks, so the fade moves smoothly
        // between ticks.
        float life = Math.max(0f, rankUpBannerTicks - partialTick);
        // Fades in over the first 10 ticks and out over the last 12. At life 115 alpha is
        // (120-115)/10 = 0.5, at life 6 it is 6/12 = 0.5, and between 110 and 12 it is 1. At
        // exactly 120, alpha is 0 and the method returns.
        float alpha = Math.min(1f, Math.min(life / 12f, (120f - life) / 10f));
        if (alpha <= 0.01f) {
            return;
        }
        int w = 150;
        int h = 200;
        int x = screenWidth / 2 - w / 2;
        int y = screenHeight / 2 - h / 2 - 20;
        int cardAlpha = (int) (alpha * 255);
        int titleColor = (cardAlpha << 24) | 0xFFFFFF;
        int nameColor = (cardAlpha << 24) | 0xFE6D14;
        // Every colour scales its own base opacity by alpha, so at alpha 0.5 the background's
        // alpha byte becomes 125.
        graphics.m_280509_(x, y, x + w, y + h, ((int) (alpha * 251) << 24) | 0xB0908);
        FLPVUi.outline(graphics, x + 2, y + 2, w - 4, h - 4, ((int) (alpha * 204) << 24) | 0xFFFFFF);
        FLPVUi.outline(graphics, x, y, w, h, ((int) (alpha * 238) << 24) | 0);
        FLPVFont titleFont = FLPVFont.getNoAA(11.0f);
        FLPVFont nameFont = FLPVFont.getNoAA(13.0f);
        titleFont.drawCentered(graphics.m_280168_(), "ВАШЕ ЗВАНИЕ", x + w / 2.0f, y + 12, titleColor);
        titleFont.drawCentered(graphics.m_280168_(), "ПОВЫШЕНО!", x + w / 2.0f, y + 26, titleColor);
        int iconSize = 80;
        int iconX = x + (w - iconSize) / 2;
        int iconY = y + 48;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The shader colour fades the icon blit, which takes no colour argument. It is reset to
        // opaque right after so later draws are not faded.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        // The icon shows lastSeenRankIndex, which tickRankUpBanner had already set to the new rank
        // when the banner started.
        graphics.m_280411_(
                com.eltavel.client.ui.FLPVRankIcons.forRankIndex(lastSeenRankIndex),
                iconX, iconY, iconSize, iconSize,
                0f, 0f, 128, 128, 128, 128);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        nameFont.drawCentered(graphics.m_280168_(), rankUpTo, x + w / 2.0f, y + 160, nameColor);
    }

    /**
     * Draws the top score bar: each team's flag and ticket count, the match timer, the stage name
     * and, during a leader election, its countdown. All positions derive from centerX and scoreY,
     * so the whole bar slides when scoreY changes.
     */
    private static void drawModernTopHud(Minecraft minecraft, GuiGraphics graphics, int centerX, int scoreY, int displayState) {
        Font font = minecraft.f_91062_;
        
        ResourceLocation tenFont = ResourceLocation.fromNamespaceAndPath("flpv", "minecraft_ten_two");
        Style style = Style.f_131099_.m_131150_(tenFont).m_131136_(false);
        
        font.m_92852_(Component.m_237113_("00:00").m_130948_(style));
        
        // The flags sit symmetrically about the centre: blue spans centerX-84 to centerX-48 and
        // red spans centerX+48 to centerX+84.
        int blueFlagX = centerX - 84;
        int redFlagX = centerX + 48;
        int flagW = 36;
        int flagH = 36;
        int iconW = 11;
        int iconH = 11;
        
        // Row 1 (y + 6): small ticket icons
        // Row 2 (y + 19): large ticket number, timer, red ticket number
        int yRow1 = scoreY + 6;
        int yRow2 = scoreY + 19;
        
        // Ticket icons and numbers are centred on each flag's middle, 18 px into its 36 px width.
        int blueFlagCenter = blueFlagX + flagW / 2;
        int redFlagCenter = redFlagX + flagW / 2;
        
        // Align small icons exactly above large numbers
        int blueTicketIconX = blueFlagCenter - iconW / 2;
        int redTicketIconX = redFlagCenter - iconW / 2;
        
        // Blue Team Flag
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(0f, 0f, 0f, 0.4f);
        // Shadow pass: the same flag in 40% black, 2 px right and down, drawn before the
        // full-colour flag on top.
        graphics.m_280411_(HUD_FLAG_BLUE, blueFlagX + 2, scoreY - 6 + 2, flagW, flagH, 0f, 0f, 128, 128, 128, 128);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        graphics.m_280411_(HUD_FLAG_BLUE, blueFlagX, scoreY - 6, flagW, flagH, 0f, 0f, 128, 128, 128, 128);
        
        // Blue small ticket icon & tickets
        graphics.m_280411_(HUD_TICKET_ICON, blueTicketIconX, yRow1, iconW, iconH, 0f, 0f, 32, 32, 32, 32);
        String blueTickets = String.valueOf(FLPVClientData.blueTickets());
        Component blueTicketsComp = Component.m_237113_(blueTickets).m_130948_(style);
        int blueTicketsW = font.m_92852_(blueTicketsComp);
        graphics.m_280614_(font, blueTicketsComp, blueFlagCenter - blueTicketsW / 2, yRow2, -1, true);
        
        // Seconds timer in Row 2
        long remainingSec = Math.max(0L, (FLPVClientData.getTimerEndMillis() - System.currentTimeMillis()) / 1000L);
        // Seconds left to the timer end, floored and clamped at zero, so 125 s becomes 02:05 and
        // an end time already in the past shows 00:00.
        String timerStr = String.format("%02d:%02d", remainingSec / 60, remainingSec % 60);
        Component timerComp = Component.m_237113_(timerStr).m_130948_(style);
        int actualTimerW = font.m_92852_(timerComp);
        
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        float timerScale = 1.5f;
        float scaledTimerW = actualTimerW * timerScale;
        float timerX = centerX - scaledTimerW / 2f;
        float timerY = scoreY + 5f;
        // Translating before scaling keeps timerX in unscaled GUI units. The text is then drawn at
        // the origin at 1.5x size, and it is centred because scaledTimerW is the scaled width.
        pose.m_252880_(timerX, timerY, 0F);
        pose.m_85841_(timerScale, timerScale, 1F);
        graphics.m_280614_(font, timerComp, 0, 0, -1, true);
        pose.m_85849_();
        
        // Active phase under timer (Row 3)
        String stageText = getStageName(displayState);
        Component stageComp = Component.m_237113_(stageText).m_130948_(style);
        int stageW = font.m_92852_(stageComp);
        graphics.m_280614_(font, stageComp, centerX - stageW / 2, scoreY + 20, 0xFFFE6D14, true);
        
        // Red Team Flag
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(0f, 0f, 0f, 0.4f);
        graphics.m_280411_(HUD_FLAG_RED, redFlagX + 2, scoreY - 6 + 2, flagW, flagH, 0f, 0f, 128, 128, 128, 128);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        graphics.m_280411_(HUD_FLAG_RED, redFlagX, scoreY - 6, flagW, flagH, 0f, 0f, 128, 128, 128, 128);
        
        // Red small ticket icon & tickets
        graphics.m_280411_(HUD_TICKET_ICON, redTicketIconX, yRow1, iconW, iconH, 0f, 0f, 32, 32, 32, 32);
        String redTickets = String.valueOf(FLPVClientData.redTickets());
        Component redTicketsComp = Component.m_237113_(redTickets).m_130948_(style);
        int redTicketsW = font.m_92852_(redTicketsComp);
        graphics.m_280614_(font, redTicketsComp, redFlagCenter - redTicketsW / 2, yRow2, -1, true);

        // Leader election timer
        if (FLPVClientData.teamLeaderElectionActive && System.currentTimeMillis() < FLPVClientData.teamLeaderElectionEndMillis) {
            // Shown only while an election is flagged active and its end time is still ahead.
            // Minutes are not zero-padded, so 75 s shows 1:15.
            long remLeaderSec = Math.max(0L, (FLPVClientData.teamLeaderElectionEndMillis - System.currentTimeMillis()) / 1000L);
            String leaderTimerStr = String.format("ДО ВЫБОРА ЛИДЕРА %d:%02d", remLeaderSec / 60, remLeaderSec % 60);
            Component ltComp = Component.m_237113_(leaderTimerStr).m_130948_(style);
            int ltW = font.m_92852_(ltComp);
            graphics.m_280614_(font, ltComp, centerX - ltW / 2, yRow2 + 12, 0xFFFFCC00, true);
        }
    }

    /**
     * Draws one of two centre-screen animations from wall-clock time. In intermission's last five
     * seconds it shows a big green digit; for 3.8 s after baseOpenedAtMillis in the battle state
     * it shows the bases-opened banner.
     */
    private static void drawMatchCountdown(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight) {
        long endMs = FLPVClientData.getTimerEndMillis();
        long now = System.currentTimeMillis();
        long diff = endMs - now;

        int displayState = FLPVClientData.getDisplayGameState();

        // Pre-match countdown (shown during intermission)
        if (displayState == 1 && diff > 0L && diff <= 5000L) {
            // Digits count 5 down to 1 by rounding the remaining time up: 4300 ms left shows 5, 1
            // ms shows 1. Within each second alpha follows a sine peaking mid-second, boosted by
            // 1.3 and clamped to 0.2..1, while scale shrinks from 4.8 to 4.2. At 2750 ms the digit
            // is 3, alpha about 0.92, scale 4.65.
            long sec = (diff / 1000L) + 1L;
            long subMs = diff % 1000L;
            float progress = subMs / 1000.0f; // 1.0 to 0.0 per integer second
            
            // 0.2 -> 1.0 -> 0.2 fade
            float alpha = (float) Math.sin((1.0f - progress) * Math.PI);
            alpha = Math.max(0.2f, Math.min(1.0f, alpha * 1.3f));
            
            // scaling: start large (4.8f) and slightly scale down to 4.2f as it disappears
            float scale = 4.2f + (progress * 0.6f);
            
            String text = String.valueOf(sec);
            
            ResourceLocation tenFont = ResourceLocation.fromNamespaceAndPath("flpv", "minecraft_ten_two");
            Style style = Style.f_131099_.m_131150_(tenFont).m_131136_(false);
            Component comp = Component.m_237113_(text).m_130948_(style);
            Font font = minecraft.f_91062_;
            int textW = font.m_92852_(comp);
            
            int color = ((int) (255 * alpha) << 24) | 0x22C55E; // green with fading alpha
            
            PoseStack pose = graphics.m_280168_();
            pose.m_85836_();
            
            float cx = screenWidth / 2f;
            float cy = (screenHeight / 2f) - 20f;
            pose.m_252880_(cx, cy, 0F);
            pose.m_85841_(scale, scale, 1F);
            
            // Center precise
            pose.m_252880_(-textW / 2f, -font.f_92710_ / 2f, 0F);
            
            // Draw shadow to make it look crisp and clean
            int shadowColor = ((int) (160 * alpha) << 24);
            // The shadow is a second draw 1 px down and right in translucent black; both draws are
            // in the scaled, centred frame.
            graphics.m_280614_(font, comp, 1, 1, shadowColor, false);
            graphics.m_280614_(font, comp, 0, 0, color, false);
            
            pose.m_85849_();
            
        // Base opening animation (0-3.8s)
        } else if (displayState == 2 && FLPVClientData.baseOpenedAtMillis > 0L) {
            // Only the first 3800 ms after the bases open are drawn; an opening time still in the
            // future gives a negative elapsed and nothing is drawn.
            long elapsed = now - FLPVClientData.baseOpenedAtMillis;
            if (elapsed >= 0L && elapsed <= 3800L) {
            
            float alpha = 1.0f;
            float scaleProgress = 0.0f;
            
            // The first 400 ms fade in while the scale eases from 3.4 down to 2.8. From 400 to
            // 2400 ms the banner is steady, and the last 1400 ms fade out linearly. At 200 ms
            // alpha is 0.5 and scale 3.1; at 3100 ms alpha is 0.5 again.
            if (elapsed < 400L) {
                // FadeIn
                float inP = elapsed / 400.0f;
                alpha = inP;
                scaleProgress = 1.0f - inP;
            } else if (elapsed > 2400L) {
                // FadeOut
                alpha = Math.max(0.0f, (3800L - elapsed) / 1400.0f);
            }
            
            if (alpha > 0.02f) {
                String line1 = "БАЗЫ ОТКРЫТЫ";
                ResourceLocation tenFont = ResourceLocation.fromNamespaceAndPath("flpv", "minecraft_ten_two");
                Style style = Style.f_131099_.m_131150_(tenFont).m_131136_(false);
                
                Component comp1 = Component.m_237113_(line1).m_130948_(style);
                Font font = minecraft.f_91062_;
                int textW = font.m_92852_(comp1);
                
                int greenColor = ((int) (255 * alpha) << 24) | 0x22C55E;
                int shadowColor = ((int) (180 * alpha) << 24);
                
                PoseStack pose = graphics.m_280168_();
                pose.m_85836_();
                
                float cx = screenWidth / 2f;
                float cy = (screenHeight / 2f) - 16f;
                float scale = 2.8f + (scaleProgress * 0.6f);
                
                pose.m_252880_(cx, cy, 0F);
                pose.m_85841_(scale, scale, 1F);
                pose.m_252880_(-textW / 2f, -font.f_92710_ / 2f, 0F);
                
                // Two shadow passes, 1 px down-right and 1 px up-left, outline the text before the
                // green draw.
                graphics.m_280614_(font, comp1, 1, 1, shadowColor, false);
                graphics.m_280614_(font, comp1, -1, -1, shadowColor, false);
                graphics.m_280614_(font, comp1, 0, 0, greenColor, false);
                
                pose.m_85849_();
            }
        }
        }
    }

    /**
     * Draws the main HUD layers in order. First come the score bar and countdown, unscaled; then a
     * resolution-scaled group (TPS panel, capture card, no-squad warning); then the unscaled ping
     * cooldown, knockdown and revive overlays and leader notifications. It also does the per-frame
     * bookkeeping for the capture tracker and HUD animations, so those only advance while this is
     * drawn.
     */
    private static void drawOurHUD(Minecraft minecraft, GuiGraphics graphics, int screenWidth, float partialTick) {

        // Reset render state that earlier render hooks may have left behind
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.disableScissor();
        // Start from a neutral shader color
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        int centerX = screenWidth / 2;
        // The display state chooses the stage label and which countdown animation plays.
        int displayState = FLPVClientData.getDisplayGameState();

        // Smooth HUD transitions via math tracker
        float targetScore = 1f; // Always rendered
        float targetPrep = 0f;

        // Each call moves the animation 10% of the way to its target and snaps to it within 0.001.
        // Both targets are constant here, so the score bar settles at 1 and the prep value at 0.
        if (Math.abs(scoreHudAnim - targetScore) > 0.001f) {
            scoreHudAnim += (targetScore - scoreHudAnim) * 0.1f;
        } else scoreHudAnim = targetScore;

        if (Math.abs(prepHudAnim - targetPrep) > 0.001f) {
            prepHudAnim += (targetPrep - prepHudAnim) * 0.1f;
        } else prepHudAnim = targetPrep;

        // scoreY slides from -34 when scoreHudAnim is 0 to 6 when it is 1, so the bar enters from
        // above the screen.
        int scoreY = (int) (6f - 40f * (1f - scoreHudAnim));

        // 0. Hide the top HUD while the Tab list is held
        boolean tabOpen = minecraft.f_91066_.f_92099_.m_90857_();
        if (scoreHudAnim > 0f && !tabOpen) {
            drawModernTopHud(minecraft, graphics, centerX, scoreY, displayState);
            // The countdown uses the GUI-scaled height, matching the other unscaled drawing.
            drawMatchCountdown(minecraft, graphics, screenWidth, minecraft.m_91268_().m_85446_());
        }

        // Scale the rest relative to a 1080px-high screen, rounded to whole screen pixels
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        double guiScale = minecraft.m_91268_().m_85449_();
        float renderScale = 1.0f;
        // guiScale cancels out: screenScale equals 2 x windowHeight / 1080, rounded to a whole
        // number of at least 1, so this group always uses a whole number of real pixels per unit.
        // A 1080-pixel window gives 2, i.e. renderScale 1 at GUI scale 2 or 0.667 at GUI scale 3.
        // A 1440-pixel window rounds 2.67 up to 3.
        if (guiScale > 0.0) {
            int screenHeight = minecraft.m_91268_().m_85442_();
            float targetScale = (2.0f / (float) guiScale) * ((float) screenHeight / 1080.0f);
            float screenScale = targetScale * (float) guiScale;
            float roundedScreenScale = Math.max(1.0f, Math.round(screenScale));
            renderScale = roundedScreenScale / (float) guiScale;
        }
        // Scaling about the point (centerX, 0) keeps the group centred horizontally and anchored
        // to the top edge.
        pose.m_252880_(centerX, 0, 0);
        pose.m_85841_(renderScale, renderScale, 1.0f);
        pose.m_252880_(-centerX, 0, 0);

        int wBox = 78;
        int hBox = 17;
        int gap = 42;
        int leftX = centerX - gap - wBox;
        int rightX = centerX + gap;
        int boxY = 6;

        // TPS / MSPT Metrics (Top-right)
        float maxAnim = Math.max(scoreHudAnim, prepHudAnim);
        // The TPS/MSPT panel is only for players with permission level 2 or in creative; it slides
        // in with the larger of the two HUD animations.
        if (maxAnim > 0f && minecraft.f_91074_ != null && (minecraft.f_91074_.m_20310_(2) || minecraft.f_91074_.m_7500_())) {
            int hudY = (int) (12f - 40f * (1f - maxAnim));
            int tpsW = 72;
            int tpsH = 26;
            int tpsX = centerX + 131;
            
            com.eltavel.client.ui.FLPVUi.drawRoundedRect(graphics, tpsX, hudY, tpsW, tpsH, 0xD0080A0C);
            com.eltavel.client.ui.FLPVUi.drawRoundedOutline(graphics, tpsX, hudY, tpsW, tpsH, 0x33FFFFFF);
            graphics.m_280509_(tpsX + 1, hudY + 2, tpsX + 3, hudY + tpsH - 2, 0xFFFE6D14);
            
            double currentTps = FLPVClientData.getTps();
            double currentMspt = FLPVClientData.getMspt();
            
            com.eltavel.client.ui.FLPVFont font = com.eltavel.client.ui.FLPVFont.getNoAA(8.5f);
            
            // TPS is green at 18 or more, yellow from 15 and red below; MSPT is blue up to 35,
            // yellow up to 50 and red above.
            int tpsValColor = currentTps >= 18.0 ? 0xFF22C55E : (currentTps >= 15.0 ? 0xFFEAB308 : 0xFFEF4444);
            font.draw(graphics.m_280168_(), "TPS", tpsX + 7, hudY + 3.5f, 0xFF8A827E);
            font.draw(graphics.m_280168_(), String.format(java.util.Locale.US, "%.2f", currentTps), tpsX + 30, hudY + 3.5f, tpsValColor);
            
            int msptValColor = currentMspt <= 35.0 ? 0xFF38BDF8 : (currentMspt <= 50.0 ? 0xFFEAB308 : 0xFFEF4444);
            font.draw(graphics.m_280168_(), "MSPT", tpsX + 7, hudY + 14.0f, 0xFF8A827E);
            font.draw(graphics.m_280168_(), String.format(java.util.Locale.US, "%.1f", currentMspt), tpsX + 36, hudY + 14.0f, msptValColor);
        }

        

        // 2. Capture Tracker
        char newlyCapturedLetter = 0;
        CapturePoint.Owner newlyCapturedOwner = null;

        for (CapturePoint p : FLPVClientData.points()) {
            char letter = p.letter();
            CapturePoint.Owner prev = PREV_OWNERS.get(letter);
            
            // A capture counts only when a previously seen point changes to a non-neutral owner.
            // The first sighting of a letter just records it, and a point going neutral shows no
            // message. When several points change in one frame, the last in list order is
            // announced.
            if (prev != null && prev != p.owner() && p.owner() != CapturePoint.Owner.NEUTRAL) {
                newlyCapturedLetter = letter;
                newlyCapturedOwner = p.owner();
            }
            // The owner is recorded every frame, whether or not it changed.
            PREV_OWNERS.put(letter, p.owner());
        }

        if (newlyCapturedOwner != null) {
            showCapturedMessageUntil = System.currentTimeMillis() + 3000L; // Show for 3 seconds
            lastCapturedLetter = newlyCapturedLetter;
            lastCapturedOwner = newlyCapturedOwner;
        }

        // Find active capture info
        CapturePoint activePoint = null;
        // Only the first capturing point in list order is shown.
        for (CapturePoint p : FLPVClientData.points()) {
            if (p.capturing()) {
                activePoint = p;
                break;
            }
        }

        // Wall-clock based, so the message lasts three seconds whatever the frame rate.
        boolean isMessageActive = System.currentTimeMillis() < showCapturedMessageUntil;
        
        // The card is wanted while a point is being captured or the three-second message is
        // running; captureAnim eases towards that at 10% per frame.
        float targetAnim = (activePoint != null || isMessageActive) ? 1.0f : 0.0f;
        if (Math.abs(captureAnim - targetAnim) > 0.001f) {
            captureAnim += (targetAnim - captureAnim) * 0.1f;
        } else {
            captureAnim = targetAnim;
        }

        if (scoreHudAnim > 0f && captureAnim > 0f) {
            int cardY = scoreY + 58;
            int cardH = 34;
            // The card slides down from behind the score bar as it appears; at captureAnim 0.5 it
            // sits 17 px above its resting place.
            int currentCardY = cardY - (int) ((1f - captureAnim) * cardH);

            int w = 210;
            int x = centerX - w / 2;
            
            int alphaVal = (int) (255 * captureAnim);
            int cardColor = (alphaVal << 24) | 0x0B0908;
            int borderColor = (alphaVal << 24) | 0x3D342E;
            int accentColor = (alphaVal << 24) | 0xFE6D14;

            graphics.m_280509_(x, currentCardY, x + w, currentCardY + cardH, cardColor);
            FLPVUi.outline(graphics, x, currentCardY, w, cardH, borderColor);
            graphics.m_280509_(x, currentCardY, x + w, currentCardY + 2, accentColor);

            FLPVFont font = FLPVFont.getNoAA(8.0f);
            int textAlpha = (int) (captureAnim * 255) << 24;

            // The captured message takes precedence over live capture progress.
            if (isMessageActive) {
                FLPVTeam localTeam = FLPVClientData.localTeam();
                FLPVTeam capturedTeam = FLPVTeam.NONE;
                if (lastCapturedOwner == CapturePoint.Owner.RED) capturedTeam = FLPVTeam.RED;
                else if (lastCapturedOwner == CapturePoint.Owner.BLUE) capturedTeam = FLPVTeam.BLUE;

                String msgText;
                int msgColor;
                // Without a local team the message is neutral and tinted with the new owner's
                // colour. Otherwise it says whether the local team or the enemy took the point.
                if (localTeam == FLPVTeam.NONE) {
                    msgText = "ТОЧКА ЗАХВАЧЕНА: " + Character.toUpperCase(lastCapturedLetter);
                    msgColor = lastCapturedOwner == CapturePoint.Owner.NEUTRAL ? 0xFFFFFF : (lastCapturedOwner.color() & 0xFFFFFF);
                } else if (capturedTeam == localTeam) {
                    msgText = "ВЫ ЗАХВАТИЛИ ТОЧКУ: " + Character.toUpperCase(lastCapturedLetter);
                    msgColor = 0x55FF55; // Green
                } else {
                    msgText = "ВРАГ ЗАХВАТИЛ ТОЧКУ: " + Character.toUpperCase(lastCapturedLetter);
                    msgColor = 0xFF5555; // Red
                }

                int textColor = textAlpha | msgColor;
                int textW = (int) font.getWidth(msgText);
                int textX = centerX - textW / 2;
                // Centres the single line vertically in the 34 px card, one pixel lower.
                int textY = currentCardY + (cardH - font.getLineHeight()) / 2 + 1;
                font.draw(graphics.m_280168_(), msgText, textX, textY, textColor);
            } else if (activePoint != null) {
                int baseColor = activePoint.capturingTeam() == CapturePoint.Owner.NEUTRAL ? 0xFFFFFF : (activePoint.capturingTeam().color() & 0xffffff);
                int textColor = textAlpha | baseColor;
                
                // Progress is measured against 180, so a progress of 90 shows 50%; the percentage
                // is clamped to 0..100.
                int pct = Math.min(100, Math.max(0, Math.round((activePoint.progress() / 180f) * 100f)));
                
                FLPVTeam localTeam = FLPVClientData.localTeam();
                FLPVTeam capTeam = FLPVTeam.NONE;
                if (activePoint.capturingTeam() == CapturePoint.Owner.RED) capTeam = FLPVTeam.RED;
                else if (activePoint.capturingTeam() == CapturePoint.Owner.BLUE) capTeam = FLPVTeam.BLUE;
                
                // A capture counts as ours only when the local team is set and matches the
                // capturing side. The current owner decides between the capture and neutralise
                // wording.
                boolean isOurCapture = (capTeam == localTeam && localTeam != FLPVTeam.NONE);

                String statusText;
                if (localTeam == FLPVTeam.NONE) {
                    if (activePoint.owner() == CapturePoint.Owner.NEUTRAL) {
                        statusText = "ЗАХВАТ ТОЧКИ " + Character.toUpperCase(activePoint.letter()) + ": " + pct + "%";
                    } else {
                        statusText = "НЕЙТРАЛИЗАЦИЯ ТОЧКИ " + Character.toUpperCase(activePoint.letter()) + ": " + pct + "%";
                    }
                } else if (isOurCapture) {
                    if (activePoint.owner() == CapturePoint.Owner.NEUTRAL) {
                        statusText = "ВЫ ЗАХВАТЫВАЕТЕ ТОЧКУ " + Character.toUpperCase(activePoint.letter()) + ": " + pct + "%";
                    } else {
                        statusText = "ВЫ НЕЙТРАЛИЗУЕТЕ ТОЧКУ " + Character.toUpperCase(activePoint.letter()) + ": " + pct + "%";
                    }
                } else {
                    if (activePoint.owner() == CapturePoint.Owner.NEUTRAL) {
                        statusText = "ВРАГ ЗАХВАТЫВАЕТ ТОЧКУ " + Character.toUpperCase(activePoint.letter()) + ": " + pct + "%";
                    } else {
                        statusText = "ВРАГ НЕЙТРАЛИЗУЕТ ТОЧКУ " + Character.toUpperCase(activePoint.letter()) + ": " + pct + "%";
                    }
                }

                int textW = (int) font.getWidth(statusText);
                int textX = centerX - textW / 2;
                int textY = currentCardY + 6;
                font.draw(graphics.m_280168_(), statusText, textX, textY, textColor);

                // Capture progress bar
                int barX = x + 10;
                int barY = currentCardY + 18;
                int barW = w - 20;
                int barH = 8;
                // The bar uses the same 180 scale over 190 px, so progress 90 fills 95 px; the
                // fill is clipped at barW - 1 so it stays inside the outline.
                int activeBarW = (int) ((activePoint.progress() / 180f) * barW);
                
                int barBgColor = (textAlpha & 0xFF000000) | 0x050505;
                int barBorderColor = (textAlpha & 0xFF000000) | 0x1F1B18;
                graphics.m_280509_(barX, barY, barX + barW, barY + barH, barBgColor);
                FLPVUi.outline(graphics, barX, barY, barW, barH, barBorderColor);
                
                if (activeBarW > 0) {
                    int fillColor = (textAlpha & 0xFF000000) | 0xfe6d14;
                    graphics.m_280509_(barX + 1, barY + 1, barX + Math.min(barW - 1, activeBarW), barY + barH - 1, fillColor);
                }
            }
        }

        // 4. Death Timer for full squad wipe
        if (squadDeathTimerEnd > 0) {
            // Integer division truncates toward zero, so 42.5 s shows 42. The box stays up showing
            // 0 for the first 999 ms after the deadline passes; after that remaining is negative
            // and nothing is drawn.
            long remaining = (squadDeathTimerEnd - System.currentTimeMillis()) / 1000;
            if (remaining >= 0) {
                // The pulse runs once per wall-clock second, and the border alpha moves between
                // 100 and 255 with it.
                float timeFactor = (System.currentTimeMillis() % 1000) / 1000f;
                float pulse = (float) Math.sin(timeFactor * Math.PI * 2);
                float pulseColorFactor = 0.5f + 0.5f * pulse;
                
                int borderAlpha = (int) (100 + 155 * pulseColorFactor);
                int borderRedColor = (borderAlpha << 24) | 0xFF3333;
                
                int warningW = 160;
                int warningH = 34;
                int warningX = centerX - warningW / 2;
                // The box sits 90 px down when the score bar is fully in and rises with the bar as
                // it slides out.
                int warningY = 50 + (int) (40f * scoreHudAnim);
                
                // Draw shadow
                graphics.m_280509_(warningX - 1, warningY - 1, warningX + warningW + 1, warningY + warningH + 1, 0x33000000);
                // Dark background
                graphics.m_280509_(warningX, warningY, warningX + warningW, warningY + warningH, 0xAA201010);
                // Stylized pulsing frame
                FLPVUi.outline(graphics, warningX, warningY, warningW, warningH, borderRedColor);
                
                String titleText = "ВСТУПИТЕ В ОТРЯД!";
                String subText = String.format("СМЕРТЬ ЧЕРЕЗ %d СЕК", remaining);
                
                int titleColor = 0xFFFF3333;
                int subColor = 0xFFFFFFFF;
                
                int titleW = minecraft.f_91062_.m_92895_(titleText);
                int subW = minecraft.f_91062_.m_92895_(subText);
                
                FLPVUi.text(graphics, minecraft.f_91062_, titleText, centerX - titleW / 2, warningY + 4, titleColor);
                FLPVUi.text(graphics, minecraft.f_91062_, subText, centerX - subW / 2, warningY + 18, subColor);
            }
        }

        // Everything after this pop is drawn at normal GUI scale.
        pose.m_85849_(); // Pop GUI scale pose

        // 5. Ping Cooldown indicator
        long pingCdRemaining = FLPVKeyMappings.getPingCooldownEndTime() - System.currentTimeMillis();
        // The ping cooldown hint shows only while FLPVKeyMappings reports a deadline still in the
        // future, with seconds to one decimal.
        if (pingCdRemaining > 0) {
            int screenHeight = minecraft.m_91268_().m_85446_();
            String cdText = "у вас перезарядка меток: " + String.format(java.util.Locale.US, "%.1f", pingCdRemaining / 1000.0) + "с";
            int cdW = minecraft.f_91062_.m_92895_(cdText);
            int cdX = centerX - cdW / 2;
            int cdY = screenHeight - 48; // Float just above hotbar (which is at screenHeight - 32)
            graphics.m_280056_(minecraft.f_91062_, cdText, cdX, cdY, 0x66AAAAAA, true);
        }

        // Animated knockdown screen
        if (minecraft.f_91074_ != null && FLPVClientData.isKnocked(minecraft.f_91074_.m_20148_())) {
            drawKnockdownOverlay(minecraft, graphics, screenWidth);
        }

        // Revive progress overlay for reviving teammates
        if (revivingTargetUuid != null && reviveProgressTicks > 0) {
            drawReviveProgressOverlay(minecraft, graphics, screenWidth);
        }

        // 6. Recruit Leader Election Notification
        drawTeamLeaderRecruitmentNotification(minecraft, graphics, screenWidth);

        // 7. Team Leader Celebration Banner
        drawTeamLeaderCelebrationBanner(minecraft, graphics, screenWidth);

        // 8. Leader order notification
        drawLeaderOrderNotification(minecraft, graphics, screenWidth);

        RenderSystem.enableDepthTest();
    }

    /**
     * Slides in a notification from the right edge while a leader election is open and the local
     * player has not yet answered it, showing the key hints for accepting and declining.
     */
    private static void drawTeamLeaderRecruitmentNotification(Minecraft minecraft, GuiGraphics graphics, int screenWidth) {
        boolean active = FLPVClientData.teamLeaderElectionActive && System.currentTimeMillis() < FLPVClientData.teamLeaderElectionEndMillis && !FLPVClientData.leaderDismissedThisIntermission;
        // Mth.lerp moves the alpha 12% of the way to its target per frame; below 0.005 nothing is
        // drawn.
        recruitmentAlpha = Mth.m_14179_(0.12f, recruitmentAlpha, active ? 1f : 0f);
        if (recruitmentAlpha <= 0.005f) return;

        float alpha = recruitmentAlpha;
        int noteW = 210;
        int noteH = 80;
        int finalX = screenWidth - noteW;
        // At alpha 0 the note sits 230 px right of its final spot, 20 px beyond the screen edge;
        // at alpha 1 it is flush with the right edge.
        int curX = (int) (finalX + (noteW + 20) * (1f - alpha));
        int noteY = 46;

        int bgAlpha = (int) (238 * alpha);
        int borderAlpha = (int) (255 * alpha);
        int bgCol = (bgAlpha << 24) | 0x0C0B0A;
        int borderCol = (borderAlpha << 24) | 0x2A2420;
        int orangeAccent = (borderAlpha << 24) | 0xFE6D14;
        int textColor = (borderAlpha << 24) | 0xFFFFFF;
        int textSubColor = (borderAlpha << 24) | 0x8A827E;

        graphics.m_280509_(curX, noteY, curX + noteW, noteY + noteH, bgCol);
        FLPVUi.outline(graphics, curX, noteY, noteW, noteH, borderCol);
        graphics.m_280509_(curX, noteY, curX + 2, noteY + noteH, orangeAccent);

        ResourceLocation tenFont = ResourceLocation.fromNamespaceAndPath("flpv", "minecraft_ten_two");

        Component titleComp = Component.m_237113_("ОТКРЫТ НАБОР НА НОВОГО ЛИДЕРА").m_130938_(s -> s.m_131150_(tenFont));
        int tw = minecraft.f_91062_.m_92852_(titleComp);
        graphics.m_280614_(minecraft.f_91062_, titleComp, curX + (noteW - tw) / 2, noteY + 8, textColor, false);

        Component sub1 = Component.m_237113_("НАЖМИТЕ НА КНОПКУ 2 ЕСЛИ ВЫ ХОТИТЕ ПРИНЯТЬ").m_130938_(s -> s.m_131150_(tenFont));
        Component sub2 = Component.m_237113_("УЧАСТИЕ, 3 ЕСЛИ ОТКАЗЫВАЕТЕСЬ").m_130938_(s -> s.m_131150_(tenFont));
        int s1w = minecraft.f_91062_.m_92852_(sub1);
        int s2w = minecraft.f_91062_.m_92852_(sub2);
        graphics.m_280614_(minecraft.f_91062_, sub1, curX + (noteW - s1w) / 2, noteY + 22, textSubColor, false);
        graphics.m_280614_(minecraft.f_91062_, sub2, curX + (noteW - s2w) / 2, noteY + 32, textSubColor, false);

        int iconSize = 16;
        int leftCenterX = curX + noteW / 4 + 8;
        int iconY = noteY + 44;
        graphics.m_280163_(TEX_ELECTION_YES, leftCenterX - iconSize / 2, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);

        int btnW = 56;
        int btnH = 14;
        int btnY = noteY + 61;

        int btnX1 = leftCenterX - btnW / 2;
        graphics.m_280509_(btnX1, btnY, btnX1 + btnW, btnY + btnH, ((int)(204 * alpha) << 24) | 0x1E140E);
        FLPVUi.outline(graphics, btnX1, btnY, btnW, btnH, orangeAccent);
        Component b1Comp = Component.m_237113_("2 ЗА").m_130938_(s -> s.m_131150_(tenFont));
        int b1w = minecraft.f_91062_.m_92852_(b1Comp);
        // The button labels are centred on an assumed 7 px glyph height inside the 14 px buttons.
        int textY = btnY + (btnH - 7) / 2;
        graphics.m_280614_(minecraft.f_91062_, b1Comp, btnX1 + (btnW - b1w) / 2, textY, orangeAccent, false);

        int rightCenterX = curX + 3 * noteW / 4 - 8;
        graphics.m_280163_(TEX_ELECTION_NO, rightCenterX - iconSize / 2, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);

        int btnX2 = rightCenterX - btnW / 2;
        graphics.m_280509_(btnX2, btnY, btnX2 + btnW, btnY + btnH, ((int)(204 * alpha) << 24) | 0x1E140E);
        FLPVUi.outline(graphics, btnX2, btnY, btnW, btnH, orangeAccent);
        Component b2Comp = Component.m_237113_("3 ПРОТИВ").m_130938_(s -> s.m_131150_(tenFont));
        int b2w = minecraft.f_91062_.m_92852_(b2Comp);
        graphics.m_280614_(minecraft.f_91062_, b2Comp, btnX2 + (btnW - b2w) / 2, textY, orangeAccent, false);
    }

    /**
     * Shows a congratulation banner while the celebration deadline is in the future. It fades with
     * an 8%-per-frame lerp and drops 15 px into place as it appears.
     */
    private static void drawTeamLeaderCelebrationBanner(Minecraft minecraft, GuiGraphics graphics, int screenWidth) {
        long remainingMs = FLPVClientData.leaderAssignedCelebrationUntil - System.currentTimeMillis();
        boolean active = remainingMs > 0;
        celebrationAlpha = Mth.m_14179_(0.08f, celebrationAlpha, active ? 1f : 0f);
        if (celebrationAlpha <= 0.01f) return;

        float alpha = celebrationAlpha;
        int screenHeight = minecraft.m_91268_().m_85446_();
        int bannerW = 520;
        int bannerH = 58;
        int bannerX = (screenWidth - bannerW) / 2;
        int bannerY = (screenHeight - bannerH) / 2 - 40;
        int curY = bannerY - (int) (15f * (1f - alpha));

        int bgAlpha = (int) (240 * alpha);
        int borderAlpha = (int) (255 * alpha);
        int textGreenAlpha = (int) (255 * alpha);
        int textWhiteAlpha = (int) (255 * alpha);

        int bgColor = (bgAlpha << 24) | 0x080C0A;
        int borderColor = (borderAlpha << 24) | 0x10B981;
        int titleColor = (textGreenAlpha << 24) | 0x10B981;
        int descColor = (textWhiteAlpha << 24) | 0xFFFFFF;

        graphics.m_280509_(bannerX, curY, bannerX + bannerW, curY + bannerH, bgColor);
        FLPVUi.outline(graphics, bannerX, curY, bannerW, bannerH, borderColor);

        FLPVFont fontTitle = FLPVFont.getNoAA(11f);
        FLPVFont fontDesc = FLPVFont.getNoAA(9f);

        fontTitle.drawCentered(graphics.m_280168_(), "ПОЗДРАВЛЯЕМ С ВАШЕЙ ДОЛЖНОСТЬЮ", bannerX + bannerW / 2f, curY + 8, titleColor);
        float descY = curY + 26;
        // The description is wrapped to the banner width minus 24 px, and each line is centred and
        // stepped down by the line height plus 2.
        for (String line : fontDesc.wrap("КОНТРОЛИРУЙТЕ ИГРУ, ВЕДИТЕ ТАКТИКУ И НЕ ЗАБЫВАЙТЕ ПРО ПРАВИЛА!", bannerW - 24)) {
            fontDesc.drawCentered(graphics.m_280168_(), line, bannerX + bannerW / 2f, descY, descColor);
            descY += fontDesc.getLineHeight() + 2;
        }
    }

    /**
     * Decides which GUI overlays are hidden. Spectators keep them all, and in vehicle-spawn mode
     * only chat and crosshair are hidden. Otherwise the vanilla hotbar, crosshair, health, food,
     * XP bar, armour and item-name overlays are cancelled. So is every overlay in the firstaid
     * namespace and compassfl's compass_hud. onRenderGui draws its own hotbar, health panel and
     * compass.
     */
    @SubscribeEvent
    public static void onRenderHotbarPre(RenderGuiOverlayEvent.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Spectators keep the vanilla overlays
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_5833_()) {
            return;
        }

        net.minecraft.resources.ResourceLocation id = event.getOverlay().id();
        
        if (com.eltavel.client.FLPVVehicleSpawnMode.active && (id.m_135815_().equals("chat") || id.equals(net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.CROSSHAIR.id()))) {
            event.setCanceled(true);
            return;
        }

        // Cancel default hotbar, crosshair, and health/food/armor styles!
        if (id.equals(net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.HOTBAR.id()) ||
            id.equals(net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.CROSSHAIR.id()) ||
            id.equals(net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.PLAYER_HEALTH.id()) ||
            id.equals(net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.FOOD_LEVEL.id()) ||
            id.equals(net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.EXPERIENCE_BAR.id()) ||
            id.equals(net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.ARMOR_LEVEL.id()) ||
            id.equals(net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.ITEM_NAME.id()) ||
            id.m_135827_().equals("firstaid") || (id.m_135827_().equals("compassfl") && id.m_135815_().equals("compass_hud"))) {
            event.setCanceled(true);
        }
    }

    /**
     * Multiplies the colour's alpha by alpha, treating an alpha byte of 0 as 255 so colours
     * written without alpha still fade. For example, 0x771E2024 at 0.5 becomes 0x3C1E2024, since
     * 119 x 0.5 = 59.5 rounds to 60.
     */
    private static int applyAlpha(int color, float alpha) {
        int a = (color >> 24) & 0xFF;
        if (a == 0) a = 255;
        int newA = Math.round(a * alpha);
        return (newA << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Draws the nine-slot replacement hotbar, sliding it up from 40 px below its place using the
     * interpolated show animation; nothing is drawn while the progress is 0.
     */
    private static void drawCustomHotbar(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight, float partialTick) {
        if (minecraft.f_91074_ == null) return;

        float progress = prevHotbarAnimProgress + (hotbarAnimProgress - prevHotbarAnimProgress) * partialTick;
        if (progress <= 0.0f) return;

        int centerX = screenWidth / 2;
        int boxSize = 24;
        int gap = 2;
        // Nine 24 px boxes with eight 2 px gaps make 232 px, so slot centres sit 26 px apart,
        // starting 104 px left of centre.
        int totalWidth = 9 * boxSize + 8 * gap;
        int startX = centerX - totalWidth / 2;
        int baseY = screenHeight - 32;
        
        float t = progress;
        // Ease-out quint: at progress 0.2, ease is 1 - 0.8^5 = 0.67, leaving the bar 13 px below
        // its resting place.
        float ease = 1.0f - (float)Math.pow(1.0 - t, 5.0);
        int offsetY = (int) ((1.0f - ease) * 40.0f);
        int y = baseY + offsetY;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();

        int selectedSlot = minecraft.f_91074_.m_150109_().f_35977_;

        for (int i = 0; i < 9; i++) {
            boolean active = (i == selectedSlot);
            int slotCenterX = startX + i * (boxSize + gap) + boxSize / 2;

            // The selected slot is 26 px, one pixel larger on each side and raised by one, with a
            // white underline; the other slots are 24 px.
            int slotW = active ? 26 : 24;
            int slotH = active ? 26 : 24;
            int slotX = slotCenterX - slotW / 2;
            int slotY = active ? y - 1 : y;

            int bgColor = applyAlpha(active ? 0x992D3037 : 0x771E2024, progress);
            int borderColor = applyAlpha(active ? 0xAAFFFFFF : 0x44FFFFFF, progress);

            graphics.m_280509_(slotX, slotY, slotX + slotW, slotY + slotH, bgColor);
            FLPVUi.outline(graphics, slotX, slotY, slotW, slotH, borderColor);

            if (active) {
                int underlineColor = applyAlpha(0xFFFFFFFF, progress);
                graphics.m_280509_(slotX, slotY + slotH, slotX + slotW, slotY + slotH + 2, underlineColor);
            }

            int numBoxSize = active ? 9 : 8;
            int numBoxX = slotX + 1;
            int numBoxY = slotY + 1;

            int numBgColor = applyAlpha(active ? 0xFFFFFFFF : 0x77555555, progress);
            int numTextColor = applyAlpha(active ? 0xFF000000 : 0xFFFFFFFF, progress);

            graphics.m_280509_(numBoxX, numBoxY, numBoxX + numBoxSize, numBoxY + numBoxSize, numBgColor);

            String numStr = String.valueOf(i + 1);
            int textW = minecraft.f_91062_.m_92895_(numStr);
            int textX = numBoxX + (numBoxSize - textW) / 2;
            int textY = numBoxY + (numBoxSize - 8) / 2;
            graphics.m_280056_(minecraft.f_91062_, numStr, textX, textY, numTextColor, false);

            ItemStack stack = minecraft.f_91074_.m_150109_().m_8020_(i);
            if (!stack.m_41619_()) {
                // The depth test is on only around each item draw and off again afterwards,
                // matching the state the flat fills use; the shader colour fades the item with the
                // bar.
                RenderSystem.enableDepthTest();
                RenderSystem.setShaderColor(1f, 1f, 1f, progress);

                PoseStack pose = graphics.m_280168_();
                pose.m_85836_();
                float centerXOfItem = slotX + slotW / 2f;
                float centerYOfItem = slotY + slotH / 2f;
                // Moves to the slot centre, scales by 0.7692308 so a 16 px item becomes about 12.3
                // px, then shifts back by half the item size so its middle lands on that centre.
                pose.m_252880_(centerXOfItem, centerYOfItem, 0F);
                float itemScale = 0.7692308f;
                pose.m_85841_(itemScale, itemScale, 1.0f);
                pose.m_252880_(-8.0f, -8.0f, 0.0f);
                
                graphics.m_280480_(stack, 0, 0);
                graphics.m_280370_(minecraft.f_91062_, stack, 0, 0);
                
                pose.m_85849_();
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                RenderSystem.disableDepthTest();
            }
        }

        RenderSystem.enableDepthTest();
    }

    /**
     * Reflected render method from the firstaid classes, looked up once; FIRSTAID_RENDER_LOOKED_UP
     * stops repeated lookups even when the result is null.
     */
    private static Method FIRSTAID_RENDER_METHOD;
    private static boolean FIRSTAID_RENDER_LOOKED_UP = false;

    /**
     * Finds the first public method named renderPlayerHealth. A missing class or any error leaves
     * null, and the health panel then uses the fallback body.
     */
    private static Method firstAidRenderMethod() {
        if (!FIRSTAID_RENDER_LOOKED_UP) {
            FIRSTAID_RENDER_LOOKED_UP = true;
            try {
                Class<?> cls = Class.forName("ichttt.mods.firstaid.client.util.PlayerModelRenderer");
                for (Method mm : cls.getMethods()) {
                    if (mm.getName().equals("renderPlayerHealth")) {
                        FIRSTAID_RENDER_METHOD = mm;
                        break;
                    }
                }
            } catch (Throwable ignored) {
                FIRSTAID_RENDER_METHOD = null;
            }
        }
        return FIRSTAID_RENDER_METHOD;
    }

    /**
     * Draws the body-health panel in the bottom-left corner. It uses the firstaid player model
     * when its damage model and render method are both available, and the blocky fallback body
     * otherwise.
     */
    private static void drawCustomHealthLine(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight, float partialTick) {
        Player player = minecraft.f_91074_;
        if (player == null) {
            return;
        }
        Object model = firstAidDamageModel(player);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        int w = 44;
        int h = 64;
        int x = 10;
        int y = screenHeight - h - 6;
        com.eltavel.client.ui.FLPVUi.drawRoundedRect(graphics, x, y, w, h, 0xC0151515);
        com.eltavel.client.ui.FLPVUi.drawRoundedOutline(graphics, x, y, w, h, 0xFFFFFFFF);
        boolean drewModel = false;
        Method renderMethod = (model == null) ? null : firstAidRenderMethod();
        if (renderMethod != null) {
            int pad = 4;
            // The model is drawn in a 32x64 unit frame: a scale of (64 - 8) / 64 = 0.875 fits it
            // into the padded panel, making it 28 px wide, centred at x + 8.
            float scale = (h - 2 * pad) / 64f;
            float bodyW = 32f * scale;
            float bx = x + (w - bodyW) / 2f;
            float by = y + pad;
            PoseStack pose = graphics.m_280168_();
            // The scissor clips the model to the panel interior. It is disabled and the shader
            // colour reset even when the call fails, so a failed draw does not leave that state
            // behind.
            graphics.m_280588_(x + 2, y + 2, x + w - 2, y + h - 2);
            pose.m_85836_();
            pose.m_252880_(bx, by, 0f);
            pose.m_85841_(scale, scale, 1f);
            try {
                // Arguments are passed positionally to the reflected method; any exception,
                // including a signature mismatch, falls back to the drawn body.
                renderMethod.invoke(null, pose, model, Boolean.FALSE, graphics, Boolean.FALSE, 0f, 0f);
                drewModel = true;
            } catch (Throwable ignored) {
                drewModel = false;
            }
            pose.m_85849_();
            graphics.m_280618_();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
        if (!drewModel) {
            drawFallbackBody(minecraft, graphics, model, x, y);
        }
        RenderSystem.disableBlend();
    }

    /**
     * Reads the firstaid extended-health capability from its static INSTANCE field and asks the
     * player for it. Returns null when the class or field is missing, the field is not a Forge
     * capability, or the player lacks it.
     */
    private static Object firstAidDamageModel(Player player) {
        try {
            Class<?> capabilityClass = Class.forName("ichttt.mods.firstaid.api.CapabilityExtendedHealthSystem");
            Object capability = capabilityClass.getField("INSTANCE").get(null);
            if (!(capability instanceof net.minecraftforge.common.capabilities.Capability<?> forgeCapability)) {
                return null;
            }
            return player.getCapability(forgeCapability).orElse(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Draws a pixel-art body from fill calls. Colours come from the damage model's parts when one
     * exists. Otherwise every part is red when the player is dead, dying or knocked, and derived
     * from the overall health ratio when not.
     */
    private static void drawFallbackBody(Minecraft minecraft, GuiGraphics graphics, Object model, int x, int y) {
        Player player = minecraft.f_91074_;
        float hp = (player == null) ? 20f : player.m_21223_();
        float maxHp = (player == null) ? 20f : Math.max(1f, player.m_21233_());
        // maxHp is held at 1 or more so the ratio cannot divide by zero, and the ratio is clamped
        // to 0..1.
        float hpRatio = Math.max(0f, Math.min(1f, hp / maxHp));
        boolean isHurt = (player != null) && (player.f_20916_ > 0);
        boolean isDead = (player != null) && (!player.m_6084_() || player.m_21224_() || FLPVClientData.isKnocked(player.m_20148_()));
        
        int headCol, bodyCol, lArmCol, rArmCol, lLegCol, rLegCol, lFootCol, rFootCol;
        if (model != null) {
            headCol = getPartColor(model, "HEAD");
            bodyCol = getPartColor(model, "BODY");
            lArmCol = getPartColor(model, "LEFT_ARM");
            rArmCol = getPartColor(model, "RIGHT_ARM");
            lLegCol = getPartColor(model, "LEFT_LEG");
            rLegCol = getPartColor(model, "RIGHT_LEG");
            lFootCol = getPartColor(model, "LEFT_FOOT");
            rFootCol = getPartColor(model, "RIGHT_FOOT");
        } else if (isDead) {
            headCol = bodyCol = lArmCol = rArmCol = lLegCol = rLegCol = lFootCol = rFootCol = 0xFFEF4444;
        } else {
            bodyCol = healthToColor(hpRatio, isHurt);
            // Limbs tolerate damage better than the torso: the head uses ratio x 1.5 below half
            // health, arms ratio / 0.7 below 0.7, legs and feet ratio / 0.85 below 0.85. At 40%
            // health the torso is orange, the head (0.6) and arms (0.57) yellow, and the legs
            // (0.47) orange. Head and torso flash red while hurtTime runs.
            headCol = healthToColor(hpRatio <= 0.5f ? hpRatio * 1.5f : 1f, isHurt);
            lArmCol = rArmCol = healthToColor(hpRatio <= 0.7f ? hpRatio / 0.7f : 1f, false);
            lLegCol = rLegCol = lFootCol = rFootCol = healthToColor(hpRatio <= 0.85f ? hpRatio / 0.85f : 1f, false);
        }
        
        // The layout is centred on x + 22, the middle of the 44 px panel: an 8x8 head, a 12x18
        // torso with 4 px arms on either side, and two 5 px legs with 4 px feet below.
        drawFallbackPart(graphics, x + 18, y + 8, 8, 8, headCol, true);
        drawFallbackPart(graphics, x + 16, y + 17, 12, 18, bodyCol, false);
        drawFallbackPart(graphics, x + 12, y + 17, 4, 16, lArmCol, false);
        drawFallbackPart(graphics, x + 28, y + 17, 4, 16, rArmCol, false);
        drawFallbackPart(graphics, x + 16, y + 36, 5, 14, lLegCol, false);
        drawFallbackPart(graphics, x + 22, y + 36, 5, 14, rLegCol, false);
        drawFallbackPart(graphics, x + 16, y + 51, 5, 4, lFootCol, false);
        drawFallbackPart(graphics, x + 22, y + 51, 5, 4, rFootCol, false);
    }

    /**
     * Green from 0.85, yellow from 0.55, orange from 0.25, red above zero and grey at zero; a hurt
     * flash overrides all of these with bright red.
     */
    private static int healthToColor(float ratio, boolean hurtFlash) {
        if (hurtFlash) {
            return 0xFFFF3333;
        }
        if (ratio >= 0.85f) {
            return 0xFF22C55E;
        }
        if (ratio >= 0.55f) {
            return 0xFFEAB308;
        }
        if (ratio >= 0.25f) {
            return 0xFFF97316;
        }
        if (ratio > 0f) {
            return 0xFFEF4444;
        }
        return 0xFF4B5563;
    }

    /**
     * Shades a rectangle as a bevel: a light top edge, dark left and bottom edges, and a doubly
     * darkened right edge. Only parts at least 10 wide and 14 tall get the extra highlight line
     * and centre seam; among the fallback parts that is only the torso. face adds two eye dots and
     * a mouth.
     */
    private static void drawFallbackPart(GuiGraphics graphics, int x, int y, int w, int h, int color, boolean face) {
        int dark = darkenColor(color);
        int deep = darkenColor(dark);
        int light = lightenColor(color);
        graphics.m_280509_(x, y, x + w, y + h, color);
        graphics.m_280509_(x, y, x + 1, y + h, dark);
        graphics.m_280509_(x + w - 1, y + 1, x + w, y + h, deep);
        graphics.m_280509_(x + 1, y, x + w - 1, y + 1, light);
        graphics.m_280509_(x + 1, y + h - 1, x + w - 1, y + h, dark);
        if (w >= 10 && h >= 14) {
            graphics.m_280509_(x + 3, y + 3, x + w - 3, y + 4, light);
            graphics.m_280509_(x + w / 2, y + 5, x + w / 2 + 1, y + h - 4, dark);
        }
        if (face) {
            graphics.m_280509_(x + 2, y + 2, x + 3, y + 3, 0xFF0A0A0A);
            graphics.m_280509_(x + w - 3, y + 2, x + w - 2, y + 3, 0xFF0A0A0A);
            graphics.m_280509_(x + 2, y + h - 3, x + w - 2, y + h - 2, 0xFF0A0A0A);
        }
    }

    /**
     * Colours one firstaid body part by reading its public field by name, then its currentHealth
     * field and getMaxHealth method. The thresholds are 0.75, 0.5 and 0.25. A missing part, a
     * non-positive max health or any reflection failure gives green.
     */
    private static int getPartColor(Object model, String fieldName) {
        try {
            Object part = model.getClass().getField(fieldName).get(model);
            if (part == null) {
                return 0xFF22C55E;
            }
            float currentHealth = part.getClass().getField("currentHealth").getFloat(part);
            float maxHealth = ((Number) part.getClass().getMethod("getMaxHealth").invoke(part)).floatValue();
            if (maxHealth <= 0f) {
                return 0xFF22C55E;
            }
            float ratio = currentHealth / maxHealth;
            if (ratio >= 0.75f) {
                return 0xFF22C55E;
            }
            if (ratio >= 0.5f) {
                return 0xFFEAB308;
            }
            if (ratio >= 0.25f) {
                return 0xFFF97316;
            }
            return 0xFFEF4444;
        } catch (Throwable ignored) {
            return 0xFF22C55E;
        }
    }

    /**
     * Scales each colour channel to two thirds with integer maths and keeps alpha, so 0xFFEF4444
     * becomes 0xFF9F2D2D.
     */
    private static int darkenColor(int argb) {
        int a = argb & 0xFF000000;
        int r = ((argb >> 16) & 0xFF) * 2 / 3;
        int g = ((argb >> 8) & 0xFF) * 2 / 3;
        int b = (argb & 0xFF) * 2 / 3;
        return a | (r << 16) | (g << 8) | b;
    }

    /**
     * Adds 42 to each colour channel, capped at 255, and keeps alpha, so 0xFFEF4444 becomes
     * 0xFFFF6E6E.
     */
    private static int lightenColor(int argb) {
        int a = argb & 0xFF000000;
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 42);
        int g = Math.min(255, ((argb >> 8) & 0xFF) + 42);
        int b = Math.min(255, (argb & 0xFF) + 42);
        return a | (r << 16) | (g << 8) | b;
    }

    /**
     * Draws the compass strip through ModernHudRenderer, lifted by the same hotbar-slide offset
     * the stamina bar receives, so both move with the hotbar.
     */
    private static void drawCustomCompass(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight, float partialTick) {
        if (minecraft.f_91074_ == null) return;

        // compass item check (holdingCompass starts true, so it always passes)
        boolean holdingCompass = true;
        net.minecraft.world.item.ItemStack mainHand = minecraft.f_91074_.m_21205_();
        net.minecraft.world.item.ItemStack offHand = minecraft.f_91074_.m_21206_();

        if (!mainHand.m_41619_()) {
            net.minecraft.resources.ResourceLocation loc = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(mainHand.m_41720_());
            if (loc != null && loc.m_135827_().equals("compassfl") && loc.m_135815_().equals("compass")) {
                holdingCompass = true;
            }
        }

        if (!offHand.m_41619_() && !holdingCompass) {
            net.minecraft.resources.ResourceLocation loc = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(offHand.m_41720_());
            if (loc != null && loc.m_135827_().equals("compassfl") && loc.m_135815_().equals("compass")) {
                holdingCompass = true;
            }
        }

        if (!holdingCompass) {
            return;
        }

        if (holdingCompass) {
            ModernHudRenderer.renderCompass(minecraft, graphics, screenWidth, screenHeight,
                    partialTick, getHotbarHudLift(partialTick));
            return;
        }

        int centerX = screenWidth / 2;
        int compassW = 240;
        int compassLeft = centerX - compassW / 2;
        int compassRight = centerX + compassW / 2;
        
        float progress = prevHotbarAnimProgress + (hotbarAnimProgress - prevHotbarAnimProgress) * partialTick;
        float t = progress;
        float ease = 1.0f - (float)Math.pow(1.0 - t, 5.0);
        
        int compassY = screenHeight - 24 - (int) (ease * 26.0f);
        
        float yaw = minecraft.f_91074_.m_146908_();
        float heading = (yaw % 360f + 360f) % 360f;

        // 1. Draw background panel gradient
        for (int i = 0; i < compassW; i += 2) {
            int x = compassLeft + i;
            float distFactor = 1.0f - (Math.abs(x + 1 - centerX) / (float) (compassW / 2.0f));
            float alphaFactor = (float) Math.sin(distFactor * Math.PI / 2.0);
            if (alphaFactor < 0.0f) alphaFactor = 0.0f;
            int alpha = Math.round(204 * alphaFactor);
            int color = (alpha << 24) | 0x0A0A0A;
            graphics.m_280509_(x, compassY - 23, x + 2, compassY + 13, color);
        }

        // 2. Draw top borders
        graphics.m_280509_(compassLeft, compassY, compassRight, compassY + 1, 0x33FFFFFF);

        // 3. Draw direction markers and N-E-S-W labels
        int startAngle = (int) Math.floor(heading - 60f);
        int endAngle = (int) Math.ceil(heading + 60f);
        ResourceLocation tenFont = ResourceLocation.fromNamespaceAndPath("flpv", "minecraft_ten_two");

        for (int a = startAngle; a <= endAngle; a++) {
            float diff = ((a - heading + 540f) % 360f) - 180f;
            if (diff < -60f || diff > 60f) continue;
            
            int x = centerX + (int) (diff * 2.0f);
            if (x < compassLeft || x > compassRight) continue;
            
            int angleNormalized = (a % 360 + 360) % 360;
            if (angleNormalized % 15 == 0) {
                graphics.m_280509_(x, compassY - 5, x + 1, compassY, 0xAAFFFFFF);
                if (Math.abs(x - centerX) >= 10) {
                    String label = getCompassLabel(angleNormalized);
                    Component labelComp = Component.m_237113_(label).m_130938_(s -> s.m_131150_(tenFont));
                    int lw = minecraft.f_91062_.m_92852_(labelComp);
                    graphics.m_280614_(minecraft.f_91062_, labelComp, x - lw / 2, compassY + 4, 0x88FFFFFF, false);
                }
            } else if (angleNormalized % 5 == 0) {
                graphics.m_280509_(x, compassY - 3, x + 1, compassY, 0x66FFFFFF);
            } else {
                graphics.m_280509_(x, compassY - 1, x + 1, compassY, 0x33FFFFFF);
            }
        }

        // 4. Draw Capture Point markers
        for (CapturePoint p : FLPVClientData.points()) {
            double dx = p.x() - minecraft.f_91074_.m_20185_();
            double dz = p.z() - minecraft.f_91074_.m_20189_();
            double angleRad = Math.atan2(-dx, dz);
            double angleDeg = Math.toDegrees(angleRad);
            float targetYaw = (float) ((angleDeg % 360.0 + 360.0) % 360.0);
            float diff = ((targetYaw - heading + 540f) % 360f) - 180f;
            
            if (diff < -60f || diff > 60f) continue;
            int x = centerX + (int) (diff * 2.0f);
            if (x < compassLeft || x > compassRight) continue;
            
            int color;
            if (p.capturing() && p.capturingTeam() != CapturePoint.Owner.NEUTRAL) {
                boolean flash = (System.currentTimeMillis() / 350L) % 2L == 0L;
                if (flash) {
                    color = p.capturingTeam().color() | 0xFF000000;
                } else {
                    color = p.owner() == CapturePoint.Owner.NEUTRAL ? 0xFFFFFFFF : p.owner().color() | 0xFF000000;
                }
            } else {
                color = p.owner() == CapturePoint.Owner.NEUTRAL ? 0xFFFFFFFF : p.owner().color() | 0xFF000000;
            }
            
            int rectY = compassY - 15;
            graphics.m_280509_(x - 5, rectY, x + 6, rectY + 11, color);
            String letterStr = String.valueOf(p.letter()).toUpperCase();
            Component pointComp = Component.m_237113_(letterStr).m_130938_(s -> s.m_131150_(tenFont));
            int lw = minecraft.f_91062_.m_92852_(pointComp);
            graphics.m_280614_(minecraft.f_91062_, pointComp, x - lw / 2, rectY + 2, 0xFF000000, false);
        }

        // 5. Draw Ping markers
        for (com.eltavel.client.FLPVClientData.Ping ping : com.eltavel.client.FLPVClientData.getActivePings()) {
            double dx = ping.x - minecraft.f_91074_.m_20185_();
            double dz = ping.z - minecraft.f_91074_.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > 150) continue;
            
            double angleRad = Math.atan2(-dx, dz);
            double angleDeg = Math.toDegrees(angleRad);
            float targetYaw = (float) ((angleDeg % 360.0 + 360.0) % 360.0);
            float diff = ((targetYaw - heading + 540f) % 360f) - 180f;
            
            if (diff < -60f || diff > 60f) continue;
            int x = centerX + (int) (diff * 2.0f);
            if (x < compassLeft || x > compassRight) continue;
            
            String pingSymbol = "◆";
            int sw = minecraft.f_91062_.m_92895_(pingSymbol);
            int rectY = compassY - 11;
            graphics.m_280056_(minecraft.f_91062_, pingSymbol, x - sw / 2, rectY, 0xFFFF3333, true);
        }

        // 6. Draw Centered badge with current heading number
        String headingStr = String.format(java.util.Locale.US, "%03d", Math.round(heading));
        Component headComp = Component.m_237113_(headingStr).m_130938_(s -> s.m_131150_(tenFont));
        int hw = minecraft.f_91062_.m_92852_(headComp);
        int boxW = hw + 8;
        int boxH = 12;
        int boxY = compassY - 18;
        
        graphics.m_280509_(centerX - boxW / 2, boxY, centerX + boxW / 2, boxY + boxH, 0xEE080A08);
        FLPVMenusDesign.drawOutline(graphics, centerX - boxW / 2, boxY, boxW, boxH, 1, 0xFFFFFFFF);
        graphics.m_280614_(minecraft.f_91062_, headComp, centerX - hw / 2, boxY + (boxH - 9) / 2 + 1, 0xFFFFFFFF, false);

        // 7. Draw center indicator
        graphics.m_280509_(centerX, compassY - 9, centerX + 1, compassY + 6, 0xFFE19E11);
    }

    private static String getCompassLabel(int angle) {
        return switch (angle) {
            case 0, 360 -> "S";
            case 45 -> "SW";
            case 90 -> "W";
            case 135 -> "NW";
            case 180 -> "N";
            case 225 -> "NE";
            case 270 -> "E";
            case 315 -> "SE";
            default -> String.format(java.util.Locale.US, "%03d", angle);
        };
    }

    /**
     * Lifts chat 15 px while the chat screen is closed; with it open, the vanilla position is
     * kept.
     */
    @SubscribeEvent
    public static void onCustomizeChat(CustomizeGuiOverlayEvent.Chat event) {
        if (!(net.minecraft.client.Minecraft.m_91087_().f_91080_ instanceof net.minecraft.client.gui.screens.ChatScreen)) {
            event.setPosY(event.getPosY() - 15);
        }
    }

    /**
     * Per-frame entry for the HUD, skipped whenever any screen is open. Spectators and
     * vehicle-spawn mode get only drawOurHUD, and build mode gets nothing here. Everyone else gets
     * the full set, drawn in this order so later layers, such as the rank-up banner and squad HUD,
     * sit on top.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) return;

        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        float partialTick = event.getPartialTick();

        if (minecraft.f_91074_.m_5833_()) {
            drawOurHUD(minecraft, event.getGuiGraphics(), screenWidth, partialTick);

            return;
        }

        if (FLPVVehicleSpawnMode.active) {
            drawOurHUD(minecraft, event.getGuiGraphics(), screenWidth, partialTick);

            return;
        }

        if (FLPVBuildMode.active) {
            return;
        }

        drawOurHUD(minecraft, event.getGuiGraphics(), screenWidth, partialTick);

        drawCustomHotbar(minecraft, event.getGuiGraphics(), screenWidth, screenHeight, partialTick);
        drawCustomHealthLine(minecraft, event.getGuiGraphics(), screenWidth, screenHeight, partialTick);
        drawCustomCompass(minecraft, event.getGuiGraphics(), screenWidth, screenHeight, partialTick);
        drawCustomRankHUD(minecraft, event.getGuiGraphics(), screenWidth, screenHeight, partialTick);
        drawStaminaBar(minecraft, event.getGuiGraphics(), screenWidth, screenHeight, partialTick);
        drawRankUpBanner(minecraft, event.getGuiGraphics(), screenWidth, screenHeight, partialTick);
        ModernHudRenderer.renderSquadHud(minecraft, event.getGuiGraphics(), screenWidth, screenHeight);
        ModernHudRenderer.renderVoiceHud(minecraft, event.getGuiGraphics(), screenWidth, screenHeight);
        drawLocationSuppliesPanel(minecraft, event.getGuiGraphics(), screenWidth, screenHeight);
    }

    /**
     * Draws the rank icon and name with an XP bar beneath. The row is anchored 98 px above the
     * bottom, so it sits above the 64 px health panel that starts 70 px up.
     */
    private static void drawCustomRankHUD(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight, float partialTick) {
        int xp = com.eltavel.client.FLPVClientData.clientLevel;
        int rankIdx = com.eltavel.server.FLPVLevels.getRankIndex(xp);
        String rankName = com.eltavel.server.FLPVLevels.getRankNameForIndex(rankIdx).toUpperCase(java.util.Locale.ROOT);
        int x = 10;
        int rowTop = screenHeight - 70 - 24 - 4;
        int iconSize = 14;
        int gap = 4;
        ResourceLocation fontLoc = ResourceLocation.fromNamespaceAndPath("flpv", "minecraft_ten_two");
        // Rank icon with its name, anchored at rowTop
        com.eltavel.client.ui.FLPVRankIcons.drawIconWithLabel(
                graphics, minecraft.f_91062_, rankIdx, rankName, fontLoc,
                x, rowTop, iconSize, gap, 0xFFFFFFFF);
        int rowHeight = com.eltavel.client.ui.FLPVRankIcons.rankLabelRowHeight(iconSize);
        // XP progress bar directly under the icon (NOT side-by-side)
        int barY = rowTop + rowHeight + 4;
        int barW = 80;
        int barH = 3;
        float progress = com.eltavel.server.FLPVLevels.getProgressRatio(xp);
        // The bar's base colour is green and the orange fill covers the gained share, so a
        // progress ratio of 0.25 fills 20 of the 80 px.
        int fillW = (int) (barW * progress);
        graphics.m_280509_(x, barY, x + barW, barY + barH, 0xFF2ECC71);
        if (fillW > 0) {
            graphics.m_280509_(x, barY, x + fillW, barY + barH, 0xFFFE6D14);
        }
        // XP gain reason, shown while xpReasonTimer runs
        if (com.eltavel.client.FLPVClientData.xpReasonTimer > 0) {
            // The last XP reason shows under the bar while xpReasonTimer, counted down in
            // onClientTick, is above zero.
            int reasonY = barY + 5;
            String reasonText = com.eltavel.client.FLPVClientData.lastXpGainReason;
            Component reasonComp = Component.m_237113_(reasonText).m_130938_(s -> s.m_131150_(fontLoc));
            graphics.m_280614_(minecraft.f_91062_, reasonComp, x, reasonY, 0xFFFE6D14, false);
        }
    }

    /**
     * onRenderGui returns whenever a screen is open, so without this the top HUD would vanish
     * behind this wrapper screen. When the screen's class name matches and its public gui field
     * holds one of the two named HUD or overlay classes, drawOurHUD is drawn over it after the
     * screen renders. Reflection errors are ignored.
     */
    @SubscribeEvent
    public static void onScreenRenderPost(net.minecraftforge.client.event.ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        if (screen != null && screen.getClass().getName().equals("mcinterface1201.BuilderGUI")) {
            try {
                java.lang.reflect.Field guiField = screen.getClass().getField("gui");
                Object innerGui = guiField.get(screen);
                if (innerGui != null) {
                    String innerName = innerGui.getClass().getName();
                    if (innerName.equals("minecrafttransportsimulator.guis.instances.GUIHUD") || 
                        innerName.equals("minecrafttransportsimulator.guis.instances.GUIOverlay")) {
                        Minecraft minecraft = net.minecraft.client.Minecraft.m_91087_();
                        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) return;
                        net.minecraft.client.gui.GuiGraphics graphics = event.getGuiGraphics();
                        int screenWidth = minecraft.m_91268_().m_85445_();
                        float partialTick = event.getPartialTick();
                        drawOurHUD(minecraft, graphics, screenWidth, partialTick);
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Second movement-input pass. It freezes all movement for spectators without permission level
     * 2, unauthenticated players and knocked players. Otherwise, while the local player is
     * dragging another player, it removes forward movement and strafing but leaves backward
     * movement.
     */
    @SubscribeEvent
    public static void onMovementInput(net.minecraftforge.client.event.MovementInputUpdateEvent event) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;

        // lock movement for spectators without permission level 2, for unauthenticated
        // players and for knocked-down players
        if ((minecraft.f_91074_.m_5833_() && !minecraft.f_91074_.m_20310_(2))
                || !FLPVClientData.authenticated
                || FLPVClientData.isKnocked(minecraft.f_91074_.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0f;
            input.f_108566_ = 0.0f;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
            return;
        }

        if (FLPVClientData.draggedPlayerUuid != null) {
            Input input = event.getInput();
            // Only a positive forward impulse is removed, so walking backwards still works while
            // dragging.
            if (input.f_108567_ > 0.0f) {
                input.f_108567_ = 0.0f;
                input.f_108568_ = false;
            }
            // No strafing while dragging a player
            input.f_108566_ = 0.0f;
            input.f_108570_ = false;
            input.f_108571_ = false;
        }
    }

    /**
     * Renders in-world markers once per frame at the AFTER_TRANSLUCENT_BLOCKS stage. It draws ping
     * billboards within 150 blocks, then translucent walls around every base while the dome
     * barrier is active.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(net.minecraftforge.client.event.RenderLevelStageEvent event) {
        if (event.getStage() != net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        net.minecraft.client.Camera camera = event.getCamera();
        double camX = camera.m_90583_().f_82479_;
        double camY = camera.m_90583_().f_82480_;
        double camZ = camera.m_90583_().f_82481_;

        com.mojang.blaze3d.vertex.PoseStack poseStack = event.getPoseStack();

        // 1. Render Ping Markers
        List<com.eltavel.client.FLPVClientData.Ping> pings = com.eltavel.client.FLPVClientData.getActivePings();
        if (!pings.isEmpty()) {
            net.minecraft.client.gui.Font font = mc.f_91062_;
            net.minecraft.client.renderer.MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
            RenderSystem.disableDepthTest();

            for (com.eltavel.client.FLPVClientData.Ping ping : pings) {
                // Pings farther than 150 blocks in 3D from the player are skipped.
                double dist = Math.sqrt(mc.f_91074_.m_20275_(ping.x, ping.y, ping.z));
                if (dist > 150) continue;

                poseStack.m_85836_();
                // Translate to ping world coordinates relative to camera, raised slightly higher to leave clear space
                poseStack.m_85837_(ping.x - camX, (ping.y - camY) + 0.35, ping.z - camZ);
                // The marker is placed relative to the camera, raised 0.35 blocks, and rotated
                // with the camera so it always faces the viewer.
                poseStack.m_252781_(camera.m_253121_());

                // Scale so it remains highly readable and does not become too massive/wide
                float baseScale = 0.018f;
                // The scale grows with distance to keep the marker readable: 20 blocks gives 0.018
                // x 2 = 0.036 and 100 blocks gives 0.108. The 0.15 cap is reached only beyond
                // about 147 blocks.
                float scale = (float)(baseScale * (1.0 + dist * 0.05));
                // Limit the maximum size so it doesn't obscure the screen
                scale = Math.min(scale, 0.15f);
                // Negative x and y flip the text so it reads upright after the camera rotation.
                poseStack.m_85841_(-scale, -scale, scale);
                org.joml.Matrix4f matrix = poseStack.m_85850_().m_252922_();

                // One decimal with a comma separator, so 12.34 blocks reads 12,3m.
                String distText = String.format(java.util.Locale.US, "%.1fm", dist).replace('.', ',');
                String nameText = ping.senderName;
                String diamondText = "◆";

                int distWidth = font.m_92895_(distText);
                int nameWidth = font.m_92895_(nameText);
                int diamondWidth = font.m_92895_(diamondText);

                float boxHeight = 11.0f;
                // Layout in unscaled font units, from the top: the sender name at -25, the
                // distance box from -14 to -3 sized to the text plus 6, and the diamond at 0 over
                // the ping point.
                float boxWidth = distWidth + 6.0f;
                float boxX = -boxWidth / 2.0f;
                float boxY = -14.0f;

                float nameX = -nameWidth / 2.0f;
                float nameY = -25.0f;

                float diamondX = -diamondWidth / 2.0f;
                float diamondY = 0.0f;

                // Translucent light-grey background rectangle
                com.mojang.blaze3d.vertex.VertexConsumer bgConsumer = bufferSource.m_6299_(net.minecraft.client.renderer.RenderType.m_269508_());
                // The box is a single quad in translucent light grey, written with the same packed
                // light value as the text.
                float r = 0.5f, g = 0.53f, b = 0.55f, a = 0.85f; // Light-grey, translucent background
                bgConsumer.m_252986_(matrix, boxX, boxY + boxHeight, 0.0f).m_85950_(r, g, b, a).m_85969_(15728880).m_5752_();
                bgConsumer.m_252986_(matrix, boxX + boxWidth, boxY + boxHeight, 0.0f).m_85950_(r, g, b, a).m_85969_(15728880).m_5752_();
                bgConsumer.m_252986_(matrix, boxX + boxWidth, boxY, 0.0f).m_85950_(r, g, b, a).m_85969_(15728880).m_5752_();
                bgConsumer.m_252986_(matrix, boxX, boxY, 0.0f).m_85950_(r, g, b, a).m_85969_(15728880).m_5752_();

                // Draw distance text inside background rectangle
                font.m_271703_(distText, boxX + 3.0f, boxY + 1.5f, 0xFFFFFF, false, matrix, bufferSource, net.minecraft.client.gui.Font.DisplayMode.SEE_THROUGH, 0, 15728880);
                // Draw the diamond marker below the distance box
                font.m_271703_(diamondText, diamondX, diamondY, 0xFFFFFF, false, matrix, bufferSource, net.minecraft.client.gui.Font.DisplayMode.SEE_THROUGH, 0, 15728880);
                // Draw sender name at the top
                font.m_271703_(nameText, nameX, nameY, 0xFFFFFF, false, matrix, bufferSource, net.minecraft.client.gui.Font.DisplayMode.SEE_THROUGH, 0, 15728880);

                poseStack.m_85849_();
            }
            // All buffered ping geometry is flushed while the depth test is still off, and depth
            // testing is restored afterwards.
            bufferSource.m_109911_();
            RenderSystem.enableDepthTest();
        }

        // 2. Render base barrier walls
        if (!com.eltavel.client.FLPVClientData.isDomeBarrierActive()) return;

        // Bases come from FLPVClientData; with none there is nothing to draw.
        List<com.eltavel.data.MapBase> bases = com.eltavel.client.FLPVClientData.bases();
        if (bases.isEmpty()) return;

        com.mojang.blaze3d.vertex.Tesselator tesselator = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        com.mojang.blaze3d.vertex.BufferBuilder buffer = tesselator.m_85915_();

        poseStack.m_85836_();
        // Translating by the negative camera position lets the vertices below be given in world
        // coordinates.
        poseStack.m_85837_(-camX, -camY, -camZ);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so the walls show from inside and outside a base, and blending at alpha
        // 0.2 keeps them see-through. The shader takes position and colour only, matching the
        // vertex format begun below.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        buffer.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Vertical extent of the barrier, spanning the entire top/bottom of the map
        double minY = -64;
        // The walls span Y -64 to 320 whatever the base's own height. Each base gets four side
        // walls and a top cap but no floor.
        double maxY = 320;

        for (com.eltavel.data.MapBase base : bases) {
            float r, g, b;
            // RED bases are tinted red; every other team value is tinted blue.
            if (base.team() == com.eltavel.data.MapBase.Team.RED) {
                r = 1.0f; g = 0.2f; b = 0.2f; // red
            } else {
                r = 0.2f; g = 0.6f; b = 1.0f; // blue
            }
            float a = 0.20f;

            double minX = base.minX();
            double maxX = base.maxX();
            double minZ = base.minZ();
            double maxZ = base.maxZ();

            // Plane X = minX (YZ plane)
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) minX, (float) minY, (float) minZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) minX, (float) maxY, (float) minZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) minX, (float) maxY, (float) maxZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) minX, (float) minY, (float) maxZ).m_85950_(r, g, b, a).m_5752_();

            // Plane X = maxX (YZ plane)
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) maxX, (float) minY, (float) minZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) maxX, (float) maxY, (float) minZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) maxX, (float) maxY, (float) maxZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) maxX, (float) minY, (float) maxZ).m_85950_(r, g, b, a).m_5752_();

            // Plane Z = minZ (XY plane)
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) minX, (float) minY, (float) minZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) minX, (float) maxY, (float) minZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) maxX, (float) maxY, (float) minZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) maxX, (float) minY, (float) minZ).m_85950_(r, g, b, a).m_5752_();

            // Plane Z = maxZ (XY plane)
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) minX, (float) minY, (float) maxZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) minX, (float) maxY, (float) maxZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) maxX, (float) maxY, (float) maxZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) maxX, (float) minY, (float) maxZ).m_85950_(r, g, b, a).m_5752_();

            // Top cap (maxY)
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) minX, (float) maxY, (float) minZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) minX, (float) maxY, (float) maxZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) maxX, (float) maxY, (float) maxZ).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) maxX, (float) maxY, (float) minZ).m_85950_(r, g, b, a).m_5752_();
        }

        // All bases go out as one quad batch. Cull and blend are restored afterwards, and the pose
        // pushed above is popped.
        tesselator.m_85914_();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();

        poseStack.m_85849_();
    }

    /**
     * Reaches the player's PlayerInfo through reflection. The method is tried by its plain name,
     * then by a second fixed name, then as any declared no-argument method returning PlayerInfo.
     * Returns null when none is found or the call fails.
     */
    private static PlayerInfo getPlayerInfoReflectively(net.minecraft.client.player.AbstractClientPlayer clientPlayer) {
        try {
            Method method = null;
            try {
                method = net.minecraft.client.player.AbstractClientPlayer.class.getDeclaredMethod("getPlayerInfo");
            } catch (NoSuchMethodException ignored) {
                try {
                    method = net.minecraft.client.player.AbstractClientPlayer.class.getDeclaredMethod("m_108252_");
                } catch (NoSuchMethodException ignored2) {
                    for (java.lang.reflect.Method m : net.minecraft.client.player.AbstractClientPlayer.class.getDeclaredMethods()) {
                        if (m.getReturnType() == net.minecraft.client.multiplayer.PlayerInfo.class && m.getParameterCount() == 0) {
                            method = m;
                            break;
                        }
                    }
                }
            }
            if (method == null) return null;
            method.setAccessible(true);
            return (net.minecraft.client.multiplayer.PlayerInfo) method.invoke(clientPlayer);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies each screenshot to the system clipboard on a background thread. It polls for the file
     * every 100 ms up to 30 times (three seconds), reads it with ImageIO and hands the image to
     * the AWT clipboard. It logs success, a missing file, an unreadable image or any exception.
     */
    @SubscribeEvent
    public static void onScreenshot(ScreenshotEvent event) {
        final File file = event.getScreenshotFile();
        CompletableFuture.runAsync(() -> {
            try {
                // Wait up to 3 seconds for Minecraft to write the file on disk
                int retries = 30;
                while (!file.exists() && retries > 0) {
                    Thread.sleep(100);
                    retries--;
                }

                if (file.exists()) {
                    BufferedImage image = ImageIO.read(file);
                    if (image != null) {
                        com.eltavel.client.screenshot.ImageTransferable transferable = new com.eltavel.client.screenshot.ImageTransferable(image);
                        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
                        FLPV.LOGGER.info("[ScreenshotMod] Successfully copied screenshot to clipboard: " + file.getName());
                    } else {
                        FLPV.LOGGER.error("[ScreenshotMod] Failed to read screenshot image file: " + file.getName());
                    }
                } else {
                    FLPV.LOGGER.error("[ScreenshotMod] Screenshot file was not created in time: " + file.getName());
                }
            } catch (Exception e) {
                FLPV.LOGGER.error("[ScreenshotMod] Error copying screenshot to clipboard: ", e);
            }
        });
    }

    @SubscribeEvent
    public static void onKeyInput(net.minecraftforge.client.event.InputEvent.Key event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();

        // Leader Election Key Bindings (GLFW KEY_2 = 50, KEY_3 = 51, KP_2 = 322, KP_3 = 323)
        if (event.getAction() == 1) { // GLFW_PRESS
            // Leader election answers: 2, keypad 2 or End accept; 3, keypad 3 or Delete decline.
            // Each counts only while the election is open and unanswered this intermission.
            // Setting leaderDismissedThisIntermission makes the first answer final and hides the
            // notification.
            int key = event.getKey();
            if (key == GLFW.GLFW_KEY_2 || key == GLFW.GLFW_KEY_KP_2 || key == GLFW.GLFW_KEY_END) {
                if (FLPVClientData.teamLeaderElectionActive
                        && System.currentTimeMillis() < FLPVClientData.teamLeaderElectionEndMillis
                        && !FLPVClientData.leaderDismissedThisIntermission
                        && !FLPVClientData.hasLocalPlayerAcceptedLeader) {
                    FLPVClientData.hasLocalPlayerAcceptedLeader = true;
                    FLPVClientData.hasLocalPlayerDeclinedLeader = false;
                    FLPVClientData.leaderDismissedThisIntermission = true;
                    FLPVNetwork.CHANNEL.sendToServer(new TeamLeaderCandidatePacket(true));
                }
            } else if (key == GLFW.GLFW_KEY_3 || key == GLFW.GLFW_KEY_KP_3 || key == GLFW.GLFW_KEY_DELETE) {
                if (FLPVClientData.teamLeaderElectionActive
                        && System.currentTimeMillis() < FLPVClientData.teamLeaderElectionEndMillis
                        && !FLPVClientData.leaderDismissedThisIntermission
                        && !FLPVClientData.hasLocalPlayerDeclinedLeader) {
                    FLPVClientData.hasLocalPlayerAcceptedLeader = false;
                    FLPVClientData.hasLocalPlayerDeclinedLeader = true;
                    FLPVClientData.leaderDismissedThisIntermission = true;
                    FLPVNetwork.CHANNEL.sendToServer(new TeamLeaderCandidatePacket(false));
                }
            }
        }

        // While knocked, key mappings bound to the pressed key are released and their queued
        // clicks drained, so their actions do not fire; the key event itself is not cancelled.
        if (mc.f_91074_ != null && FLPVClientData.isKnocked(mc.f_91074_.m_20148_())) {
            int key = event.getKey();
            // Do not cancel Escape, Enter, T (chat) or keypad slash
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE || key == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
                    || key == org.lwjgl.glfw.GLFW.GLFW_KEY_T || key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_DIVIDE) {
                // Escape, Enter, T and keypad divide keep working, so menus and chat stay usable
                // while knocked.
                return;
            }
            
            // Reset all keybindings triggers while knocked
            for (net.minecraft.client.KeyMapping keyMapping : mc.f_91066_.f_92059_) {
                if (keyMapping.isActiveAndMatches(com.mojang.blaze3d.platform.InputConstants.m_84827_(key, event.getScanCode()))) {
                    keyMapping.m_7249_(false);
                    // consumeClick returns true and decrements once per queued press until none
                    // remain, so this loop empties the queue.
                    while (keyMapping.m_90859_()) {
                        // clear presses
                    }
                }
            }
        }
    }

    /**
     * Runs at highest priority, ahead of other mouse listeners. While knocked every mouse button
     * event is cancelled; the hold-to-give-up check polls GLFW directly and still works. In either
     * mode a left press acts (place or spawn) and a right press exits. All button events in a mode
     * are cancelled, including releases.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseButton(InputEvent.MouseButton event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91074_ != null && FLPVClientData.isKnocked(mc.f_91074_.m_20148_())) {
            event.setCanceled(true);
            return;
        }
        if (FLPVBuildMode.active) {
            if (event.getAction() == 1) { // press
                if (event.getButton() == 0) FLPVBuildMode.placeSelected();
                else if (event.getButton() == 1) FLPVBuildMode.exit();
            }
            event.setCanceled(true);
            return;
        }
        if (FLPVVehicleSpawnMode.active) {
            if (event.getAction() == 1) {
                if (event.getButton() == 0) FLPVVehicleSpawnMode.requestSpawn();
                else if (event.getButton() == 1) FLPVVehicleSpawnMode.exit();
            }
            event.setCanceled(true);
            return;
        }
    }

    /**
     * Highest-priority wheel handler: sends the delta to the active mode and cancels the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (FLPVBuildMode.active) {
            FLPVBuildMode.scroll(event.getScrollDelta());
            event.setCanceled(true);
        } else if (FLPVVehicleSpawnMode.active) {
            FLPVVehicleSpawnMode.scroll(event.getScrollDelta());
            event.setCanceled(true);
        }
    }

    /**
     * At highest priority, cancels every attack, use and pick key event while either mode is
     * active, with no hand swing.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (FLPVBuildMode.active || FLPVVehicleSpawnMode.active) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * Full-screen animated knockdown overlay with pulsing red filters and progress bar.
     */
    private static void drawKnockdownOverlay(Minecraft minecraft, GuiGraphics graphics, int screenWidth) {
        // Draws the knockdown screen over the whole GUI: a red tint timed to the heartbeat, the
        // bleed-out countdown and bar, the hold-to-give-up prompt, the nearest standing teammate,
        // and who is reviving the player.
        int screenHeight = minecraft.m_91268_().m_85446_();
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;

        // Pulse in step with the heartbeat sound (first 500ms is silence)
        long elapsed = System.currentTimeMillis() - soundStartTime - 500L;
        if (elapsed < 0) elapsed = 0;
        long dt = elapsed % 1120L; // beat period

        double intensity = 0.0;
        // Two parabolic beats per 1120 ms cycle: a full beat peaking at 120 ms and a 0.7 beat
        // peaking at 450 ms, each 240 ms wide. At dt 60, x is -0.5 and intensity is 0.75; outside
        // both windows intensity is 0.
        if (dt >= 0 && dt <= 240) {
            double x = (dt - 120.0) / 120.0;
            intensity = 1.0 - x * x; // Parabola centered at 120ms
        } else if (dt >= 330 && dt <= 570) {
            double x = (dt - 450.0) / 120.0;
            intensity = 0.7 * (1.0 - x * x); // Parabola centered at 450ms, peak 0.7
        }

        // Pulsing red filter over the world
        int alpha = (int) (0x15 + 0x35 * intensity);
        int color = (alpha << 24) | 0x7A0000; // deep crimson
        graphics.m_280509_(0, 0, screenWidth, screenHeight, color);

        // 1. Top notification text
        String titleText = "✚ ВЫ ВЫВЕДЕНЫ ИЗ СТРОЯ ✚";
        int titleW = minecraft.f_91062_.m_92895_(titleText);
        int topBoxW = titleW + 24;
        int topBoxH = 20;
        int topBoxX = centerX - topBoxW / 2;
        int topBoxY = centerY - 100;

        graphics.m_280509_(topBoxX - 1, topBoxY - 1, topBoxX + topBoxW + 1, topBoxY + topBoxH + 1, 0x44000000);
        graphics.m_280509_(topBoxX, topBoxY, topBoxX + topBoxW, topBoxY + topBoxH, 0xE01A0505);
        FLPVUi.outline(graphics, topBoxX, topBoxY, topBoxW, topBoxH, 0x44FF0000);
        FLPVUi.text(graphics, minecraft.f_91062_, titleText, centerX - titleW / 2, topBoxY + (topBoxH - minecraft.f_91062_.f_92710_) / 2, 0xFFFF3333);

        // 2. Bleedout timer text
        long endMs = com.eltavel.client.FLPVClientData.getBleedoutEndMs(minecraft.f_91074_.m_20148_());
        long remainingMs = endMs - System.currentTimeMillis();
        double remainingSec = Math.max(0.0, remainingMs / 1000.0);

        String timerLabel = "ДО ИСТЕЧЕНИЯ КРОВИ:";
        int labelW = minecraft.f_91062_.m_92895_(timerLabel);
        int labelY = centerY - 65;
        FLPVUi.text(graphics, minecraft.f_91062_, timerLabel, centerX - labelW / 2, labelY, 0xFFFFFFFF);

        // Enlarged countdown (double size)
        String timeStr = String.format("%dс", (int) Math.ceil(remainingSec));
        // The countdown rounds up, so 12.2 s left shows 13с, and a deadline already passed shows
        // 0с.
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        float timerScale = 2.0f;
        int timerW = (int) (minecraft.f_91062_.m_92895_(timeStr) * timerScale);
        pose.m_252880_(centerX - timerW / 2.0f, centerY - 50, 0f);
        pose.m_85841_(timerScale, timerScale, 1.0f);
        FLPVUi.text(graphics, minecraft.f_91062_, timeStr, 0, 0, 0xFFFF3333);
        pose.m_85849_();

        // 3. Health/Bleed progress bar with heart symbol
        int barW = 200;
        int barH = 8;
        int barX = centerX - barW / 2;
        int barY = centerY - 20;

        // Heart symbol to the left of the progress bar
        String bloodIcon = "♥";
        int iconW = minecraft.f_91062_.m_92895_(bloodIcon);
        FLPVUi.text(graphics, minecraft.f_91062_, bloodIcon, barX - iconW - 6, barY - 1, 0xFFFF3333);

        graphics.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF101010);
        graphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF220505);

        // 40 seconds total knockdown time
        double progressFrac = Math.min(1.0, Math.max(0.0, (double) remainingMs / 40000.0));
        // The bar assumes a 40-second total: 30000 ms left fills 150 of the 200 px, and values
        // outside 0..40 s are clamped.
        int fillW = (int) (barW * progressFrac);
        if (fillW > 0) {
            graphics.m_280509_(barX, barY, barX + fillW, barY + barH, 0xFFFF3333);
        }
        FLPVUi.outline(graphics, barX - 1, barY - 1, barW + 2, barH + 2, 0x55FFFFFF);

        // 4. Styled interaction prompt box
        int bottomW = 160;
        int bottomH = 46;
        int bottomX = centerX - bottomW / 2;
        int bottomY = centerY + 10;

        graphics.m_280509_(bottomX - 1, bottomY - 1, bottomX + bottomW + 1, bottomY + bottomH + 1, 0x44000000);
        graphics.m_280509_(bottomX, bottomY, bottomX + bottomW, bottomY + bottomH, 0xD0151515);
        FLPVUi.outline(graphics, bottomX, bottomY, bottomW, bottomH, 0x22FFFFFF);

        // Draw white mouse icon
        int mouseX = bottomX + 10;
        int mouseY = bottomY + (bottomH - 20) / 2;
        drawMouseIcon(graphics, mouseX, mouseY);

        int textX = bottomX + 32;
        int textY = bottomY + 6;
        FLPVUi.text(graphics, minecraft.f_91062_, "УМЕРЕТЬ САМОМУ", textX, textY, 0xFFFFFFFF);
        FLPVUi.text(graphics, minecraft.f_91062_, "(ЗАЖАТЬ ЛКМ НА 10С)", textX, textY + 10, 0xAAAAAAAA);

        // Draw holding progress dots
        int dotsX = textX;
        int dotsY = textY + 22;
        // One dot and one second per 20 held ticks, so holdLmbTicks 130 lights 6 dots and reads
        // 6/10с.
        int activeDots = Math.min(10, (int) (holdLmbTicks / 20.0));
        for (int d = 0; d < 10; d++) {
            int dotColor = d < activeDots ? 0xFFFF3333 : 0xFF555555;
            graphics.m_280509_(dotsX + d * 7, dotsY, dotsX + d * 7 + 4, dotsY + 4, dotColor);
        }

        String progressStr = String.format("%d/10с", (int) (holdLmbTicks / 20.0));
        FLPVUi.text(graphics, minecraft.f_91062_, progressStr, textX, textY + 29, 0xFF888888);

        // 5. Find and render nearest alive teammate with distance
        LeaderInfo nearest = null;
        double minDist = Double.MAX_VALUE;
        // Picks the nearest teammate by horizontal distance, skipping the local player and
        // teammates who are dead or knocked. Positions come from the teammates list, not from
        // loaded entities.
        for (LeaderInfo teammate : com.eltavel.client.FLPVClientData.teammates()) {
            if (teammate.uuid().equals(minecraft.f_91074_.m_20148_())) continue;
            if (!teammate.alive() || com.eltavel.client.FLPVClientData.isKnocked(teammate.uuid())) continue;
            double dx = teammate.x() - minecraft.f_91074_.m_20185_();
            double dz = teammate.z() - minecraft.f_91074_.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < minDist) {
                minDist = dist;
                nearest = teammate;
            }
        }

        String teammateText;
        if (nearest != null) {
            teammateText = "ближайший союзник: " + nearest.name() + " (" + Math.round(minDist) + "м)";
        } else {
            teammateText = "ближайший союзник: отсутствует";
        }
        int tmW = minecraft.f_91062_.m_92895_(teammateText);
        FLPVUi.text(graphics, minecraft.f_91062_, teammateText, centerX - tmW / 2, centerY + 70, 0xFFCCCCCC);

        // Show who is reviving the player
        if (com.eltavel.client.FLPVClientData.revivingPlayerName != null && !com.eltavel.client.FLPVClientData.revivingPlayerName.isEmpty()) {
            // Shown only when revivingPlayerName is non-empty.
            String revText = "ВАС ПОДНИМАЕТ: " + com.eltavel.client.FLPVClientData.revivingPlayerName.toUpperCase();
            int revW = minecraft.f_91062_.m_92895_(revText);
            FLPVUi.text(graphics, minecraft.f_91062_, revText, centerX - revW / 2, centerY + 85, 0xFF55FF55);
        }
    }

    /**
     * Draws a 12x20 white-outlined mouse with a dark body, a wheel line, a separator, and the left
     * button filled red to point at the hold-LMB action.
     */
    private static void drawMouseIcon(GuiGraphics graphics, int x, int y) {
        // White outline of mouse icon
        graphics.m_280509_(x + 2, y, x + 10, y + 1, 0xFFFFFFFF); // top edge
        graphics.m_280509_(x + 1, y + 1, x + 11, y + 2, 0xFFFFFFFF); // top inner
        graphics.m_280509_(x, y + 2, x + 12, y + 18, 0xFFFFFFFF); // side edges
        graphics.m_280509_(x + 1, y + 18, x + 11, y + 19, 0xFFFFFFFF); // bottom edge
        graphics.m_280509_(x + 2, y + 19, x + 10, y + 20, 0xFFFFFFFF); // bottom bottom

        // Dark body
        graphics.m_280509_(x + 1, y + 2, x + 11, y + 18, 0xFF101010);

        // Middle scroll wheel line
        graphics.m_280509_(x + 5, y + 2, x + 6, y + 8, 0xFFFFFFFF);
        // Horizontal separator line
        graphics.m_280509_(x + 1, y + 8, x + 11, y + 9, 0xFFFFFFFF);

        // Fill left button (LMB) with red
        graphics.m_280509_(x + 1, y + 2, x + 5, y + 8, 0xFFFF3333);
    }

    /**
     * Draws the revive bar while the local player holds a revive. drawOurHUD calls it whenever a
     * target is set and progress is above zero, so it also stays up while progress drains.
     */
    private static void drawReviveProgressOverlay(Minecraft minecraft, GuiGraphics graphics, int screenWidth) {
        int screenHeight = minecraft.m_91268_().m_85446_();
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;

        // 1. Top notification text
        String titleText = "✚ ПОДНИМАЕТЕ ТИММЕЙТА ✚";
        // titleText is only measured for the box width. The text is then drawn in three pieces so
        // the crosses can be green and the words white.
        int titleW = minecraft.f_91062_.m_92895_(titleText);
        int topBoxW = titleW + 24;
        int topBoxH = 20;
        int topBoxX = centerX - topBoxW / 2;
        int topBoxY = centerY - 100;

        graphics.m_280509_(topBoxX - 1, topBoxY - 1, topBoxX + topBoxW + 1, topBoxY + topBoxH + 1, 0x44000000);
        graphics.m_280509_(topBoxX, topBoxY, topBoxX + topBoxW, topBoxY + topBoxH, 0xD0152515);
        FLPVUi.outline(graphics, topBoxX, topBoxY, topBoxW, topBoxH, 0x4400FF00);
        FLPVUi.text(graphics, minecraft.f_91062_, "✚ ", topBoxX + 8, topBoxY + (topBoxH - minecraft.f_91062_.f_92710_) / 2, 0xFF00FF00);
        FLPVUi.text(graphics, minecraft.f_91062_, "ПОДНИМАЕТЕ ТИММЕЙТА", topBoxX + 8 + minecraft.f_91062_.m_92895_("✚ "), topBoxY + (topBoxH - minecraft.f_91062_.f_92710_) / 2, 0xFFFFFFFF);
        FLPVUi.text(graphics, minecraft.f_91062_, " ✚", topBoxX + topBoxW - 8 - minecraft.f_91062_.m_92895_(" ✚"), topBoxY + (topBoxH - minecraft.f_91062_.f_92710_) / 2, 0xFF00FF00);

        // 2. Large progress bar
        int barW = 220;
        int barH = 16;
        int barX = centerX - barW / 2;
        int barY = centerY - 70;

        graphics.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF000000); // black border
        graphics.m_280509_(barX, barY, barX + barW, barY + barH, 0x88000000); // semi-transparent backdrop

        // 10 seconds progress = 200 ticks
        double progressFrac = Math.min(1.0, Math.max(0.0, (double) reviveProgressTicks / 200.0));
        int fillW = (int) (barW * progressFrac);

        if (fillW > 0) {
            graphics.m_280509_(barX, barY, barX + fillW, barY + barH, 0xFF22AA22); // green filler
        }
        FLPVUi.outline(graphics, barX - 1, barY - 1, barW + 2, barH + 2, 0x55FFFFFF);

        // seconds elapsed
        double elapsedSec = reviveProgressTicks / 20.0;
        String progressText = String.format("%.1fс", elapsedSec);
        int textW = minecraft.f_91062_.m_92895_(progressText);
        FLPVUi.text(graphics, minecraft.f_91062_, progressText, centerX - textW / 2, barY + (barH - minecraft.f_91062_.f_92710_) / 2, 0xFFFFFFFF);

        String subText = "УДЕРЖИВАЙТЕ ПКМ";
        int subW = minecraft.f_91062_.m_92895_(subText);
        FLPVUi.text(graphics, minecraft.f_91062_, subText, centerX - subW / 2, barY + barH + 8, 0xFFFFFF55);
    }

    /**
     * Using one item, matched by its full registry name, on a block is always allowed.
     */
    @SubscribeEvent
    public static void onRightClickBlock(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        net.minecraft.world.item.ItemStack stack = event.getItemStack();
        if (!stack.m_41619_()) {
            net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (key != null && "mts:qmp_s.2b14".equals(key.toString())) {
                // Always allow using this item on blocks
                event.setUseItem(net.minecraftforge.eventbus.api.Event.Result.ALLOW);
            }
        }
    }

    /**
     * Left-clicks on BUILD_COLLISION blocks are cancelled, so those blocks cannot be attacked or
     * mined.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().m_8055_(event.getPos()).m_60713_(com.eltavel.block.FLPVBlocks.BUILD_COLLISION.get())) {
            event.setCanceled(true);
        }
    }

    /* ================= Custom FLPV Stamina ================= */
    public static final double FLPV_STAMINA_MAX = 40.0;
    /**
     * Stamina stays in 0..FLPV_STAMINA_MAX (40). After exhaustion, sprinting stays blocked until
     * stamina is back up to FLPV_STAMINA_RECOVER (12).
     */
    private static final double FLPV_STAMINA_RECOVER = 12.0;

    /**
     * Client-only stamina value, ticked by flpvTickStamina and lowered by jumps in onLivingJump;
     * it starts full.
     */
    private static double flpvStamina = FLPV_STAMINA_MAX;
    /**
     * Ticks to wait before regeneration, reset to 10 by sprinting or jumping.
     */
    private static int flpvStaminaRegenCd = 0;
    /**
     * True from reaching 0 until stamina climbs back to 12; while it is true, sprinting is forced
     * off.
     */
    private static boolean flpvExhausted = false;

    /**
     * Ticks stamina once per client tick; creative and spectator keep it full and clear
     * exhaustion. Sprinting drains 0.12 per tick, so a full bar lasts about 333 ticks (16.7 s).
     * After 10 ticks without sprinting or jumping it regains 0.18 per tick, about 222 ticks (11 s)
     * from empty to full.
     */
    private static void flpvTickStamina(net.minecraft.client.player.LocalPlayer player) {
        // no stamina in creative or spectator
        if (player.m_7500_() || player.m_5833_()) {
            flpvStamina = FLPV_STAMINA_MAX;
            flpvExhausted = false;
            return;
        }

        if (player.m_20142_() && !flpvExhausted) {
            // sprinting drains stamina
            flpvStamina = Math.max(0.0, flpvStamina - 0.12);
            flpvStaminaRegenCd = 10;
        } else if (flpvStaminaRegenCd > 0) {
            flpvStaminaRegenCd--;
        } else if (flpvStamina < FLPV_STAMINA_MAX) {
            // regenerate
            flpvStamina = Math.min(FLPV_STAMINA_MAX, flpvStamina + 0.18);
        }

        // Exhaustion begins at 0 and ends at 12, which from empty takes the 10-tick wait plus 67
        // regeneration ticks, roughly 3.9 s.
        if (flpvStamina <= 0.0) {
            flpvExhausted = true;
        } else if (flpvExhausted && flpvStamina >= FLPV_STAMINA_RECOVER) {
            flpvExhausted = false;
        }

        // While exhausted, sprinting is stopped and the sprint key mapping is released on every
        // tick.
        if (flpvExhausted) {
            if (player.m_20142_()) {
                player.m_6858_(false);
            }
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc.f_91066_ != null && mc.f_91066_.f_92091_ != null) {
                mc.f_91066_.f_92091_.m_7249_(false);
            }
        }
    }

    /**
     * LivingJumpEvent fires for every living entity, so only the local, non-creative,
     * non-spectator player pays. A jump costs 8, so five jumps from full empty the bar and exhaust
     * the player; each jump also restarts the 10-tick wait.
     */
    @SubscribeEvent
    public static void onLivingJump(net.minecraftforge.event.entity.living.LivingEvent.LivingJumpEvent event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (event.getEntity() == mc.f_91074_ && mc.f_91074_ != null && !mc.f_91074_.m_7500_() && !mc.f_91074_.m_5833_()) {
            flpvStamina = Math.max(0.0, flpvStamina - 8.0);
            flpvStaminaRegenCd = 10;
            if (flpvStamina <= 0.0) {
                flpvExhausted = true;
            }
        }
    }

    /**
     * Returns the shared client stamina value.
     */
    private static double getPlayerStamina(net.minecraft.world.entity.player.Player player) {
        return flpvStamina;
    }

    /**
     * Ticks a spawn has been pending outside the playing modes; onClientTick drops the pending
     * flag once this passes 100.
     */
    private static int spawnPendingTicks = 0;

    private static int lerpColor(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int aa = (a >>> 24) & 0xFF;
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;

        int ba = (b >>> 24) & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;

        int ra = Math.round(aa + (ba - aa) * t);
        int rr = Math.round(ar + (br - ar) * t);
        int rg = Math.round(ag + (bg - ag) * t);
        int rb = Math.round(ab + (bb - ab) * t);

        return (ra << 24) | (rr << 16) | (rg << 8) | rb;
    }

    /**
     * Hands the current stamina and sprint state to ModernHudRenderer, lifted with the hotbar.
     */
    private static void drawStaminaBar(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight, float partialTick) {
        if (minecraft.f_91074_ == null) return;

        double stamina = getPlayerStamina(minecraft.f_91074_);
        if (stamina < 0) return;
        ModernHudRenderer.renderStamina(minecraft, graphics, screenWidth, screenHeight,
                stamina, minecraft.f_91074_.m_20142_(), getHotbarHudLift(partialTick));
    }

    /**
     * Height in GUI pixels that hotbar-attached HUD pieces rise by. The interpolated hotbar
     * progress is clamped to 0..1, passed through the same ease-out quint, then multiplied by 28.
     * Progress 0.5 gives 1 - 0.5^5 = 0.969 and a lift of 27; full progress gives 28.
     */
    private static int getHotbarHudLift(float partialTick) {
        float progress = prevHotbarAnimProgress
                + (hotbarAnimProgress - prevHotbarAnimProgress) * partialTick;
        progress = Math.max(0f, Math.min(1f, progress));
        float ease = 1f - (float) Math.pow(1f - progress, 5.0);
        return Math.round(ease * 28f);
    }

    /**
     * Random source for the muzzle-smoke count, angles and speeds.
     */
    private static final RandomSource FLPV_SMOKE_RNG = RandomSource.m_216327_();
    /**
     * Hotbar visibility state, all written by onClientTick: ticks left to stay shown, current and
     * previous-tick slide progress, the selected slot, and snapshots of the nine slots from the
     * last tick.
     */
    private static int hotbarShowTicks = 0;
    private static float hotbarAnimProgress = 0f;
    private static float prevHotbarAnimProgress = 0f;
    private static int lastSelectedSlot = -1;
    private static final ItemStack[] lastHotbarItems = new ItemStack[9];

    /**
     * Lets FLPVLoadingScreenRenderer draw any screen it handles in place of that screen's own
     * rendering; the normal render is cancelled when it reports it drew.
     */
    @SubscribeEvent
    public static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
        Screen screen = event.getScreen();
        if (screen != null) {
            boolean handled = com.eltavel.client.gui.menu.FLPVLoadingScreenRenderer.renderCustomScreen(screen, event.getGuiGraphics(),
                    event.getMouseX(), event.getMouseY(), event.getPartialTick());
            if (handled) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Clicks on those screens go to the same renderer first; a handled click is cancelled so the
     * screen never sees it.
     */
    @SubscribeEvent
    public static void onScreenMouseClickedPre(ScreenEvent.MouseButtonPressed.Pre event) {
        Screen screen = event.getScreen();
        if (screen != null) {
            boolean handled = com.eltavel.client.gui.menu.FLPVLoadingScreenRenderer.handleMouseClick(screen,
                    event.getMouseX(), event.getMouseY(), event.getButton());
            if (handled) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Fade value for the leader order banner, eased once per frame.
     */
    private static float orderNotificationAlpha = 0f;

    private static void drawLeaderOrderNotification(Minecraft minecraft, GuiGraphics graphics, int screenWidth) {
        boolean active = com.eltavel.client.FLPVClientData.orderNotificationTimer > 0;
        orderNotificationAlpha = Mth.m_14179_(0.15f, orderNotificationAlpha, active ? 1f : 0f);
        if (orderNotificationAlpha <= 0.005f) return;

        float alpha = orderNotificationAlpha;
        int textAlpha = (int) (255 * alpha) << 24;

        String actionVerb = com.eltavel.client.FLPVClientData.activeLeaderOrderAction.equalsIgnoreCase("attack") ? "Атаковать" : "Защитить";
        char letter = Character.toUpperCase(com.eltavel.client.FLPVClientData.activeLeaderOrderPoint);
        String subText = "Командир поставил цель: " + actionVerb + " точку " + letter;

        com.eltavel.client.ui.FLPVFont font = com.eltavel.client.ui.FLPVFont.get(14f);
        float tw = font.getWidth(subText);
        float tx = (screenWidth - tw) / 2f;
        int ty = 68;

        // red for attack, blue for defend
        int textColor = com.eltavel.client.FLPVClientData.activeLeaderOrderAction.equalsIgnoreCase("attack")
                ? (textAlpha | 0xFF5555)
                : (textAlpha | 0x55AAFF);

        com.mojang.blaze3d.vertex.PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        font.draw(pose, subText, tx + 1f, ty + 1f, (int) (204 * alpha) << 24);
        font.draw(pose, subText, tx, ty, textColor);
        pose.m_85849_();
    }

    /**
     * Spells a capture-point letter with the NATO phonetic alphabet, ignoring case; any other
     * character is returned as it is.
     */
    private static String getPhoneticPointName(char letter) {
        return switch (Character.toUpperCase(letter)) {
            case 'A' -> "ALPHA";
            case 'B' -> "BRAVO";
            case 'C' -> "CHARLIE";
            case 'D' -> "DELTA";
            case 'E' -> "ECHO";
            case 'F' -> "FOXTROT";
            case 'G' -> "GOLF";
            case 'H' -> "HOTEL";
            case 'I' -> "INDIA";
            case 'J' -> "JULIETT";
            case 'K' -> "KILO";
            case 'L' -> "LIMA";
            case 'M' -> "MIKE";
            case 'N' -> "NOVEMBER";
            case 'O' -> "OSCAR";
            case 'P' -> "PAPA";
            case 'Q' -> "QUEBEC";
            case 'R' -> "ROMEO";
            case 'S' -> "SIERRA";
            case 'T' -> "TANGO";
            case 'U' -> "UNIFORM";
            case 'V' -> "VICTOR";
            case 'W' -> "WHISKEY";
            case 'X' -> "X-RAY";
            case 'Y' -> "YANKEE";
            case 'Z' -> "ZULU";
            default -> String.valueOf(letter);
        };
    }

    /**
     * Finds the zone under the player on the XZ plane. Bases are checked first, as inclusive
     * rectangles, and win over points. Points are circles of their radius, e.g. offsets of 6 and 8
     * from a radius-10 point give 100 and count as inside. Null when the player is missing or in
     * neither.
     */
    private static PlayerZoneInfo getPlayerZoneInfo(Minecraft mc) {
        if (mc.f_91074_ == null) {
            return null;
        }
        double px = mc.f_91074_.m_20185_();
        double pz = mc.f_91074_.m_20189_();
        for (com.eltavel.data.MapBase base : com.eltavel.client.FLPVClientData.bases()) {
            if (px >= base.minX() && px <= base.maxX() && pz >= base.minZ() && pz <= base.maxZ()) {
                String sideName = base.team() == com.eltavel.data.MapBase.Team.RED
                        ? "\u041a\u0420\u0410\u0421\u041d\u042b\u0425"
                        : "\u0421\u0418\u041d\u0418\u0425";
                // Base keys are BASE_RED or BASE_BLUE and point keys are P_ plus the upper-case
                // letter; these keys select the supply count.
                return new PlayerZoneInfo("BASE_" + (base.team() == com.eltavel.data.MapBase.Team.RED ? "RED" : "BLUE"), "\u0411\u0410\u0417\u0410 " + sideName);
            }
        }
        for (com.eltavel.data.CapturePoint point : com.eltavel.client.FLPVClientData.points()) {
            double dx = px - point.x();
            double dz = pz - point.z();
            if (dx * dx + dz * dz <= point.radius() * point.radius()) {
                String name = "\u0422\u041e\u0427\u041a\u0410 " + getPhoneticPointName(point.letter());
                return new PlayerZoneInfo("P_" + Character.toUpperCase(point.letter()), name);
            }
        }
        return null;
    }

    /**
     * Top-right panel with the zone name and its supply count, drawn only while the player stands
     * in a known zone.
     */
    private static void drawLocationSuppliesPanel(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight) {
        if (minecraft.f_91074_ == null) {
            return;
        }
        PlayerZoneInfo info = getPlayerZoneInfo(minecraft);
        if (info == null) {
            return;
        }
        // The supply count is looked up by the zone key.
        int supplies = com.eltavel.client.FLPVClientData.supply(info.key);
        int panelW = 120;
        int panelH = 26;
        int px = screenWidth - panelW - 6;
        int py = 6;

        graphics.m_280509_(px, py, px + panelW, py + panelH, 0xEE0E1014); // main bg
        com.eltavel.client.gui.menu.FLPVMenusDesign.drawOutline(graphics, px, py, panelW, panelH, 1, 0xFFFE6D14); // orange frame
        
        ResourceLocation tenFont = ResourceLocation.fromNamespaceAndPath("flpv", "minecraft_ten_two");
        Component locComp = Component.m_237113_(info.name).m_130938_(s -> s.m_131150_(tenFont));
        Component supComp = Component.m_237113_("SUPPLIES: " + supplies + " MS").m_130938_(s -> s.m_131150_(tenFont));
        
        int locW = minecraft.f_91062_.m_92852_(locComp);
        int supW = minecraft.f_91062_.m_92852_(supComp);
        
        graphics.m_280614_(minecraft.f_91062_, locComp, px + (panelW - locW) / 2, py + 4, 0xFFE19E11, false);
        graphics.m_280614_(minecraft.f_91062_, supComp, px + (panelW - supW) / 2, py + 14, 0xFFFFFFFF, false);
    }
}
