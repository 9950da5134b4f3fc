/*
 * Registers the client key bindings and, from handleTick, runs the per-tick client work: it ticks
 * the construction and maintenance-terminal helpers first, then acts on menu, radio and ping keys.
 * Radio keys are held inputs tracked in squadRadioDown and commanderRadioDown, with a sound and a
 * RadioStatePacket only when that state flips, while the other keys are handled as clicks. Ping
 * placement keeps its own wall-clock rate limit in three static fields.
 */
package com.eltavel.client;

import com.eltavel.FLPVSoundEvents;
import com.eltavel.client.gui.FLPVRadialMenuScreen;
import com.eltavel.compat.voicechat.RadioMode;
import com.eltavel.data.FLPVSquadMember;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVPlacePingPacket;
import com.eltavel.network.RadioStatePacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

public final class FLPVKeyMappings {
    /**
     * All six bindings are active in game only and share one category; PLACE_PING is a mouse
     * button and the rest are keyboard keys.
     */
    public static final KeyMapping OPEN_MAP = new KeyMapping(
            "key.flpv.open_map",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M,
            "key.categories.flpv"
    );
    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.flpv.open_menu",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            "key.categories.flpv"
    );
    public static final KeyMapping QUICK_ACCESS = new KeyMapping(
            "key.flpv.quick_access",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Y,
            "key.categories.flpv"
    );
    public static final KeyMapping SQUAD_RADIO = new KeyMapping(
            "key.flpv.squad_radio",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.flpv"
    );
    public static final KeyMapping COMMANDER_RADIO = new KeyMapping(
            "key.flpv.commander_radio",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            "key.categories.flpv"
    );
    public static final KeyMapping PLACE_PING = new KeyMapping(
            "key.flpv.place_ping",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_3,
            "key.categories.flpv"
    );

    /**
     * Wall-clock milliseconds of the last sent ping; starting at 0 means the first ping always
     * resets the counter.
     */
    private static long lastPingTime = 0L;
    /**
     * Pings sent in the current burst; the third one starts the cooldown.
     */
    private static int placedPingsCount = 0;
    private static long pingCooldownEndTime = 0L;
    /**
     * Wall-clock milliseconds until which placePing refuses to send.
     */
    public static long getPingCooldownEndTime() {
        return pingCooldownEndTime;
    }


    /**
     * Reports the state last sent to the server, not the raw key state.
     */
    public static boolean isSquadRadioPressed() {
        return squadRadioDown;
    }

    public static boolean isCommanderRadioPressed() {
        return commanderRadioDown;
    }

    private FLPVKeyMappings() {
    }

    /**
     * Last state reported to the server, compared each tick to find press and release edges.
     */
    private static boolean squadRadioDown = false;
    private static boolean commanderRadioDown = false;

    public static void handleTick() {
        Minecraft minecraft = Minecraft.m_91087_();
        // These helpers are ticked from here even when no key is touched, so handleTick has to run
        // every client tick.
        FLPVConstructionClient.tick();
        FLPVMaintenanceTerminalClient.tick();
        // Each while loop drains every queued click; clicks made while a screen is open are
        // consumed and dropped, not replayed when it closes.
        while (OPEN_MAP.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
                minecraft.m_91152_(new FLPVMainMenuScreen());
            }
        }
        // Opens the same screen as OPEN_MAP, but is skipped while the maintenance terminal claims
        // the menu key.
        while (OPEN_MENU.m_90859_()) {
            if (
                    minecraft.f_91074_ != null
                            && minecraft.f_91080_ == null
                            && !FLPVMaintenanceTerminalClient.capturesMenuKey()
            ) {
                minecraft.m_91152_(new FLPVMainMenuScreen());
            }
        }
        while (QUICK_ACCESS.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
                minecraft.m_91152_(new FLPVRadialMenuScreen());
            }
        }

        // Squad Radio
        boolean hasSquad = FLPVClientData.squad() != null && FLPVClientData.squad().hasSquad();
        // Opening a screen or losing the squad counts as a release, so the server receives a false
        // state even while the key is still held.
        boolean sqDown = SQUAD_RADIO.m_90857_() && minecraft.f_91080_ == null && hasSquad;
        if (sqDown != squadRadioDown) {
            squadRadioDown = sqDown;
            if (minecraft.f_91074_ != null && minecraft.f_91073_ != null) {
                minecraft.f_91073_.m_7785_(minecraft.f_91074_.m_20185_(), minecraft.f_91074_.m_20186_(), minecraft.f_91074_.m_20189_(), sqDown ? FLPVSoundEvents.ON_SOUND_EVENT.get() : FLPVSoundEvents.OFF_SOUND_EVENT.get(), SoundSource.PLAYERS, 0.6F, 1.0F, false);
            }
            FLPVNetwork.CHANNEL.sendToServer(new RadioStatePacket(RadioMode.SQUAD, sqDown));
        }

        // Commander Radio
        boolean cmDown = COMMANDER_RADIO.m_90857_() && minecraft.f_91080_ == null;
        // When a press is refused below, commanderRadioDown stays false, so the leader check
        // repeats every tick the key is held and nothing is sent.
        if (cmDown != commanderRadioDown) {
            if (cmDown) {
                // Need leader verification locally
                boolean isLeaderLocal = FLPVClientData.localPlayerIsTeamLeader;
                // Falls back to the squad list: a member whose name matches the local profile
                // name, ignoring case, and who is marked leader counts. With no player the name is
                // empty.
                if (!isLeaderLocal && FLPVClientData.squad() != null && FLPVClientData.squad().members() != null) {
                    String myName = minecraft.f_91074_ != null ? minecraft.f_91074_.m_36316_().getName() : "";
                    for (FLPVSquadMember m : FLPVClientData.squad().members()) {
                        if (m.name().equalsIgnoreCase(myName) && m.leader()) {
                            isLeaderLocal = true;
                            break;
                        }
                    }
                }
                
                if (isLeaderLocal) {
                    commanderRadioDown = true;
                    if (minecraft.f_91074_ != null && minecraft.f_91073_ != null) {
                        minecraft.f_91073_.m_7785_(minecraft.f_91074_.m_20185_(), minecraft.f_91074_.m_20186_(), minecraft.f_91074_.m_20189_(), FLPVSoundEvents.ON_SOUND_EVENT.get(), SoundSource.PLAYERS, 0.6F, 1.0F, false);
                    }
                    FLPVNetwork.CHANNEL.sendToServer(new RadioStatePacket(RadioMode.COMMANDER, true));
                }
            } else {
                // Reaching this branch means commanderRadioDown was true, since cmDown is false
                // and differs from it, so only accepted presses get a release packet.
                commanderRadioDown = false;
                if (minecraft.f_91074_ != null && minecraft.f_91073_ != null) {
                    minecraft.f_91073_.m_7785_(minecraft.f_91074_.m_20185_(), minecraft.f_91074_.m_20186_(), minecraft.f_91074_.m_20189_(), FLPVSoundEvents.OFF_SOUND_EVENT.get(), SoundSource.PLAYERS, 0.6F, 1.0F, false);
                }
                FLPVNetwork.CHANNEL.sendToServer(new RadioStatePacket(RadioMode.COMMANDER, false));
            }
        }

        while (PLACE_PING.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
                placePing();
            }
        }
    }

    /**
     * Sends a ping at the block the player looks at, up to 150 blocks away, ignoring fluids; a
     * miss costs nothing. A burst allows three pings, a gap of more than 20 seconds since the last
     * ping restarts the count, and the third ping blocks pinging for 20 seconds. Example: pings at
     * 0 s, 5 s and 10 s start a cooldown lasting until 30 s.
     */
    private static void placePing() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (FLPVClientData.isKnocked(mc.f_91074_.m_20148_())) return;
        
        long now = System.currentTimeMillis();
        if (now < pingCooldownEndTime) return;

        if (now - lastPingTime > 20000L) { // 20 seconds
            placedPingsCount = 0;
        }
        
        double reachDistance = 150.0; 
        Vec3 eyePos = mc.f_91074_.m_20299_(1.0F);
        Vec3 viewVec = mc.f_91074_.m_20252_(1.0F);
        Vec3 endPos = eyePos.m_82520_(viewVec.f_82479_ * reachDistance, viewVec.f_82480_ * reachDistance, viewVec.f_82481_ * reachDistance);
        
        // COLLIDER tests block collision shapes, so the ray passes through blocks that have none.
        BlockHitResult hitResult = mc.f_91073_.m_45547_(new ClipContext(eyePos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.f_91074_));
        
        if (hitResult.m_6662_() != HitResult.Type.MISS) {
            Vec3 hitLoc = hitResult.m_82450_();
            FLPVNetwork.CHANNEL.sendToServer(new FLPVPlacePingPacket(hitLoc.f_82479_, hitLoc.f_82480_, hitLoc.f_82481_));
            lastPingTime = now;
            placedPingsCount++;
            
            if (placedPingsCount >= 3) {
                pingCooldownEndTime = now + 20000L; // 20 seconds cooldown
                placedPingsCount = 0;
            }
        }
    }
}
