package com.eltavel.server;
import com.eltavel.data.FLPVTeam;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class FLPVServerEvents {
    // Positions that locked spectators are held at
    private static final Map<UUID, LockedPos> spectatorLocks = new ConcurrentHashMap<>();
    /**
     * Maps are keyed by player UUID, and the time maps hold System.currentTimeMillis values.
     * Concurrent maps are used because they are written from several event handlers.
     */
    public static final Map<UUID, Long> LAST_COMBAT_TIMES = new ConcurrentHashMap<>();
    // Mapping of MTS vehicle UUID to the team of a player seated in it
    public static final Map<UUID, FLPVTeam> VEHICLE_TEAMS = new ConcurrentHashMap<>();
    public static final Map<UUID, Integer> PLAYTIME_TICKS = new ConcurrentHashMap<>();
    public static final Map<UUID, String> EQUIPPED_PATCHES = new ConcurrentHashMap<>();
    public static final Map<UUID, String> EQUIPPED_KNIVES = new ConcurrentHashMap<>();
    private static Class<?> wbArmorItemClass = null;
    private static Method patchClearMethod = null;
    private static Method patchAddMethod = null;
    // Knocked player UUID to the time (ms) when the knock-out expires
    public static final Map<UUID, Long> knockedPlayers = new ConcurrentHashMap<>();
    // Knocked player UUID to the time (ms) when they were knocked
    public static final Map<UUID, Long> knockTime = new ConcurrentHashMap<>();

    private record LockedPos(double x, double y, double z) {}

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        net.minecraft.world.entity.player.Player player = event.player;
        if (player instanceof ServerPlayer sp) {
            // Auth enforcement
            if (!FLPVAuthStorage.isAuthenticated(sp.m_20148_())) {
                // Force Spectator
                sp.m_143403_(net.minecraft.world.level.GameType.SPECTATOR);
                
                // Track / initialize lock position
                UUID online = sp.m_20148_();
                // The lock point is taken from the first tick the player is seen here. It stays
                // fixed until the entry is removed on an END phase once the player is
                // authenticated and no longer a locked spectator.
                LockedPos lock = spectatorLocks.get(online);
                if (lock == null) {
                    lock = new LockedPos(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
                    spectatorLocks.put(online, lock);
                }

                // If the camera is attached to another entity, reset it to the player
                if (sp.m_8954_() != sp) {
                    sp.m_9213_(sp);
                }

                // Enforce position if moved more than 0.001 units
                double dx = sp.m_20185_() - lock.x;
                double dy = sp.m_20186_() - lock.y;
                double dz = sp.m_20189_() - lock.z;
                // 0.001 is compared against the squared distance. The actual drift allowed is
                // about 0.0316 blocks before the player is pulled back.
                if (dx * dx + dy * dy + dz * dz > 0.001) {
                    // Teleports player immediately to lock point
                    sp.m_8999_(sp.m_284548_(), lock.x, lock.y, lock.z, sp.m_146908_(), sp.m_146909_());
                    sp.m_20334_(0.0, 0.0, 0.0); // reset velocities to prevent momentum drifting
                }
            } else {
                // Authenticated spectators without permission level 2 are also held in place
                if (sp.m_5833_() && !sp.m_20310_(2)) {
                    UUID online = sp.m_20148_();
                    LockedPos lock = spectatorLocks.get(online);
                    if (lock == null) {
                        lock = new LockedPos(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
                        spectatorLocks.put(online, lock);
                    }
                    
                    // Keep the camera on the player
                    if (sp.m_8954_() != sp) {
                        sp.m_9213_(sp);
                    }
                    
                    // Hard-enforce exact coordinates every tick
                    double dx = sp.m_20185_() - lock.x;
                    double dy = sp.m_20186_() - lock.y;
                    double dz = sp.m_20189_() - lock.z;
                    if (dx * dx + dy * dy + dz * dz > 0.001) {
                        sp.m_8999_(sp.m_284548_(), lock.x, lock.y, lock.z, sp.m_146908_(), sp.m_146909_());
                        sp.m_20334_(0.0, 0.0, 0.0); 
                    }
                } else {
                    // Removal happens only on the END phase. A player who leaves the locked state
                    // keeps the old entry through the START phase of that tick.
                    if (event.phase == net.minecraftforge.event.TickEvent.Phase.END) {
                        spectatorLocks.remove(sp.m_20148_());
                    }
                }
            }

            // Enforce viewer lock for terminal
            if (event.phase == net.minecraftforge.event.TickEvent.Phase.END) {
                if (FLPVVehicleTerminalManager.activeTerminalViewers.containsKey(sp.m_20148_())) {
                    FLPVVehicleTerminalManager.enforceViewerLock(sp);
                }
            }

            if (event.phase == net.minecraftforge.event.TickEvent.Phase.END) {
                // Manage Play Time and Auto-Sync
                UUID uuid = sp.m_20148_();
                // PLAYTIME_TICKS counts END-phase ticks only, starting at 1 for a new UUID. A sync
                // and a stats packet go out whenever the count is a multiple of 20, for example on
                // ticks 20, 40 and 60.
                int ticks = PLAYTIME_TICKS.compute(uuid, (k, v) -> (v == null ? 1 : v + 1));
                if (ticks % 20 == 0) { // every second
                    FLPVUserDataManager.triggerSync(sp);
                    com.eltavel.server.network.ServerNetworkHelper.sendStatsTo(sp);
                }

                // Keep food completely full at 20 points and saturation at 0.0
                sp.m_36324_().m_38705_(20);
                sp.m_36324_().m_150378_(0.0f);

                // ==========================================
                // KNOCKED PLAYER HANDLING
                // ==========================================
                if (isPlayerKnocked(sp.m_20148_())) {
                    // 1. Force the selected hotbar slot to 0
                    sp.m_150109_().f_35977_ = 0;

                    // 2. Eject player from any vehicle
                    if (sp.m_20202_() != null) {
                        sp.m_8127_();
                    }

                    // 3. Once the knock-out time has expired, kill the player
                    Long expiry = knockedPlayers.getOrDefault(sp.m_20148_(), 0L);
                    if (System.currentTimeMillis() >= expiry) {
                        // Float.MAX_VALUE is used as the damage so the hit is lethal whatever the
                        // player's health. onLivingHurt can still cancel it within 1000 ms of
                        // knockTime, or when the source is a teammate.
                        sp.m_6469_(sp.m_269291_().m_287172_(), Float.MAX_VALUE);
                    }
                }

                // ==========================================
                // DYNAMIC PATCH ARMOR RE-APPLICATION HOOK
                // ==========================================
                initPatchReflection();
                // Patch handling runs only when initPatchReflection found both the armor class and
                // the clear method. patchAddMethod is not checked; if it is null, invoke throws
                // and the trace is printed.
                if (wbArmorItemClass != null && patchClearMethod != null) {
                    String eqPatch = EQUIPPED_PATCHES.get(sp.m_20148_());
                    for (int i = 0; i < sp.m_150109_().m_6643_(); i++) {
                        net.minecraft.world.item.ItemStack stack = sp.m_150109_().m_8020_(i);
                        if (!stack.m_41619_() && wbArmorItemClass.isInstance(stack.m_41720_())) {
                            try {
                                if (eqPatch != null && !eqPatch.isEmpty()) {
                                    boolean hasPatch = false;
                                    try {
                                        // If contains cannot be looked up or invoked, hasPatch
                                        // stays false. The stack is then cleared and patched again
                                        // on every tick.
                                        java.lang.reflect.Method containsMeth = patchClearMethod.getDeclaringClass().getMethod("contains", net.minecraft.world.item.ItemStack.class, String.class);
                                        hasPatch = (boolean) containsMeth.invoke(null, stack, eqPatch);
                                    } catch (Throwable ignored) {}
                                    
                                    if (!hasPatch) {
                                        patchClearMethod.invoke(null, stack);
                                        patchAddMethod.invoke(null, stack, eqPatch);
                                    }
                                } else {
                                    // If isEmpty cannot be called, isEmp stays true, so clearing
                                    // is skipped rather than forced.
                                    boolean isEmp = true;
                                    try {
                                        java.lang.reflect.Method emptyMeth = patchClearMethod.getDeclaringClass().getMethod("isEmpty", net.minecraft.world.item.ItemStack.class);
                                        isEmp = (boolean) emptyMeth.invoke(null, stack);
                                    } catch (Throwable ignored) {}
                                    
                                    if (!isEmp) {
                                        patchClearMethod.invoke(null, stack);
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                }

                // ==========================================
                // DYNAMIC KNIFE RE-APPLICATION HOOK
                // ==========================================
                String eqKnife = EQUIPPED_KNIVES.get(sp.m_20148_());
                for (int i = 0; i < sp.m_150109_().m_6643_(); i++) {
                    net.minecraft.world.item.ItemStack stack = sp.m_150109_().m_8020_(i);
                    // getKey(...).toString() assumes the item has a registry key. Only
                    // lrtactical:melee stacks that already carry a MeleeWeaponId are touched.
                    if (!stack.m_41619_() && "lrtactical:melee".equals(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString())) {
                        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
                        if (tag.m_128441_("MeleeWeaponId")) {
                            String currentId = tag.m_128461_("MeleeWeaponId");
                            if (eqKnife != null && !eqKnife.isEmpty()) {
                                String targetId = "cs2_wt:" + eqKnife;
                                if (!targetId.equals(currentId)) {
                                    tag.m_128359_("MeleeWeaponId", targetId);
                                }
                            } else {
                                // With no knife equipped, only ids from the cs2_wt namespace are
                                // reset to lrtactical:dagger. Other ids are left as they are.
                                if (currentId.startsWith("cs2_wt:")) {
                                    tag.m_128359_("MeleeWeaponId", "lrtactical:dagger");
                                }
                            }
                        }
                    }
                }
            }

            if (!sp.m_5833_()) {
                var team = FLPVTeams.teamOf(sp);
                if (team.isPlayable()) {
                    com.eltavel.data.MapBase base = getTeamBase(team);
                    // Players viewing a vehicle terminal are skipped, so the terminal viewer lock
                    // is not fought by this teleport.
                    if (base != null && !FLPVVehicleTerminalManager.activeTerminalViewers.containsKey(sp.m_20148_())) {
                        double x = sp.m_20185_();
                        double z = sp.m_20189_();
                        // Check if player is inside the X/Z boundary of their team's base
                        if (x >= base.minX() && x <= base.maxX() && z >= base.minZ() && z <= base.maxZ()) {
                            double y = sp.m_20186_();
                            // If under the base floor (Y < 0.0), teleport back to the base spawn
                            if (y < 0.0) {
                                com.eltavel.server.FLPVSpawns.SpawnPos spawn = com.eltavel.server.FLPVSpawns.getBaseSpawn(team.name());
                                if (spawn != null) {
                                    sp.m_8999_(sp.m_284548_(), spawn.x(), spawn.y(), spawn.z(), sp.m_146908_(), sp.m_146909_());
                                } else {
                                    // Fallback base headquarters spawn
                                    sp.m_8999_(sp.m_284548_(), base.centerX(), 65.0, base.centerZ(), sp.m_146908_(), sp.m_146909_());
                                }

                                // Clear velocities and fall distance to ensure they don't take any drop damage
                                sp.m_20334_(0.0, 0.0, 0.0);
                                // Fall distance is reset together with velocity so that the fall
                                // before the teleport does no damage on landing.
                                sp.f_19789_ = 0.0f;
                            }
                        }
                    }
                }
                
                // Vehicle Passenger Battle Protection check
                if (sp.m_20202_() != null) {
                    net.minecraft.world.entity.Entity vehicle = sp.m_20202_();
                    try {
                        String className = vehicle.getClass().getName();
                        // Check if this is an MTS LinkedSeat / seat part passenger
                        if (className.equals("mcinterface1201.BuilderEntityLinkedSeat")) {
                            java.lang.reflect.Field eField = vehicle.getClass().getField("entity");
                            Object partSeatObj = eField.get(vehicle);
                            if (partSeatObj != null) {
                                java.lang.reflect.Field vField = partSeatObj.getClass().getField("vehicleOn");
                                Object vehicleObj = vField.get(partSeatObj);
                                if (vehicleObj != null) {
                                    // Register player's team to this vehicle UUID
                                    try {
                                        java.lang.reflect.Field uuidField = vehicleObj.getClass().getField("uniqueUUID");
                                        java.util.UUID vehicleUUID = (java.util.UUID) uuidField.get(vehicleObj);
                                        var playerTeam = FLPVTeams.teamOf(sp);
                                        if (playerTeam.isPlayable()) {
                                            // The vehicle's team is overwritten by whichever
                                            // playable-team passenger is seen last this tick.
                                            // Entries are never removed here.
                                            VEHICLE_TEAMS.put(vehicleUUID, playerTeam);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    
                                    // Iterate over all parts in this vehicle looking for Gun parts that fired this tick
                                    java.lang.reflect.Field partsField = vehicleObj.getClass().getField("allParts");
                                    java.util.List<?> parts = (java.util.List<?>) partsField.get(vehicleObj);
                                    if (parts != null) {
                                        for (Object part : parts) {
                                            // Parts are matched by a class name that contains
                                            // "PartGun". The first one that fired this tick marks
                                            // the whole vehicle in combat, and the loop then
                                            // stops.
                                            if (part != null && part.getClass().getName().contains("PartGun")) {
                                                try {
                                                    java.lang.reflect.Field firedField = part.getClass().getField("firedThisTick");
                                                    boolean fired = firedField.getBoolean(part);
                                                    if (fired) {
                                                        enterCombatForVehicle(sp);
                                                        break;
                                                    }
                                                } catch (Exception ignored) { }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        // safely skip if not an MTS related entity
                    }
                }
            }
        }
    }
    
    /**
     * Sets LAST_COMBAT_TIMES to the same timestamp for every player riding the shooter's vehicle.
     * It does nothing when the shooter is not riding anything.
     */
    public static void enterCombatForVehicle(ServerPlayer shooter) {
        net.minecraft.world.entity.Entity vehicle = shooter.m_20202_();
        if (vehicle == null) return;
        long now = System.currentTimeMillis();
        
        // Protect all passengers in this vehicle
        for (net.minecraft.world.entity.Entity e : vehicle.m_20197_()) {
            if (e instanceof ServerPlayer sp) {
                LAST_COMBAT_TIMES.put(sp.m_20148_(), now);
            }
        }
        
        // Also protect passengers belonging to any other parts of the exact same MTS vehicle
        try {
            String className = vehicle.getClass().getName();
            if (className.equals("mcinterface1201.BuilderEntityLinkedSeat")) {
                java.lang.reflect.Field eField = vehicle.getClass().getField("entity");
                Object partSeatObj = eField.get(vehicle);
                if (partSeatObj != null) {
                    java.lang.reflect.Field vField = partSeatObj.getClass().getField("vehicleOn");
                    Object vehicleObj = vField.get(partSeatObj);
                    if (vehicleObj != null) {
                        net.minecraft.world.level.Level lvl = shooter.m_284548_();
                        // Seats of one MTS vehicle are separate entities, so all level entities
                        // are scanned for seats whose vehicleOn is the same object (reference
                        // equality). Their passengers then get the same combat time.
                        for (net.minecraft.world.entity.Entity e : ((net.minecraft.server.level.ServerLevel) lvl).m_8583_()) {
                            if (e != null && e.getClass().getName().equals("mcinterface1201.BuilderEntityLinkedSeat")) {
                                Object otherEField = eField.get(e);
                                if (otherEField != null) {
                                    Object otherVehicleObj = vField.get(otherEField);
                                    if (otherVehicleObj == vehicleObj) {
                                        for (net.minecraft.world.entity.Entity pass : e.m_20197_()) {
                                            if (pass instanceof ServerPlayer sp) {
                                                LAST_COMBAT_TIMES.put(sp.m_20148_(), now);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void repelMTSVehicle(net.minecraft.world.entity.Entity entity, Object vehicleObj, com.eltavel.data.MapBase base) {
        try {
            java.lang.reflect.Field posField = vehicleObj.getClass().getField("position");
            java.lang.reflect.Field motField = vehicleObj.getClass().getField("motion");
            Object position = posField.get(vehicleObj);
            Object motion = motField.get(vehicleObj);
            
            double x = position.getClass().getField("x").getDouble(position);
            double z = position.getClass().getField("z").getDouble(position);
            
            double distLeft = x - base.minX();
            double distRight = base.maxX() - x;
            double distNear = z - base.minZ();
            double distFar = base.maxZ() - z;
            
            double dx = 0, dz = 0;
            double minD = distLeft;
            dx = -1.0; // push out through the nearest edge, starting with the -x edge
            if (distRight < minD) {
                minD = distRight;
                dx = 1.0;
                dz = 0.0;
            }
            if (distNear < minD) {
                // Nearest-edge selection: ties keep the earlier edge in the order -x, +x, -z, +z.
                // Example: base 0..100 in X and Z, vehicle at x=10, z=40. Distances are 10, 90, 40
                // and 60, so it is pushed along -x.
                minD = distNear;
                dx = 0.0;
                dz = -1.0;
            }
            if (distFar < minD) {
                minD = distFar;
                dx = 0.0;
                dz = 1.0;
            }
            
            // The target lies 1.5 blocks past the chosen edge. In the example that is x = 10 - (10
            // + 1.5) = -1.5, and z is unchanged because dz is 0.
            double targetX = x + dx * (minD + 1.5);
            double targetZ = z + dz * (minD + 1.5);
            
            // The MTS vehicle's own position and motion are written through public fields. The
            // lookups throw if the fields are absent, and the catch below then skips the whole
            // repel.
            position.getClass().getField("x").setDouble(position, targetX);
            position.getClass().getField("z").setDouble(position, targetZ);
            
            // Bounce motion strongly away from boundary
            motion.getClass().getField("x").setDouble(motion, dx * 1.8);
            motion.getClass().getField("z").setDouble(motion, dz * 1.8);
            
            // The wrapper entity is moved too, and f_19864_ is set, so its position is sent out
            // this tick rather than waiting for the next sync.
            entity.m_6021_(targetX, entity.m_20186_(), targetZ);
            entity.m_20334_(dx * 1.8, entity.m_20184_().f_82480_, dz * 1.8);
            entity.f_19864_ = true;
            
            net.minecraft.world.level.Level lvl = entity.m_9236_();
            if (lvl instanceof net.minecraft.server.level.ServerLevel sl) {
                // Every seat entity that belongs to the same vehicle object is moved to the same
                // X/Z. Otherwise its seats would stay behind at the old spot. This scans every
                // entity in the level on each call.
                for (net.minecraft.world.entity.Entity e : sl.m_8583_()) {
                    if (e != null && e.getClass().getName().equals("mcinterface1201.BuilderEntityLinkedSeat")) {
                        // Seat lookup here uses getDeclaredField plus setAccessible, while the
                        // tick handler uses getField. Both expect a field named "entity" on the
                        // seat class.
                        java.lang.reflect.Field eField = e.getClass().getDeclaredField("entity");
                        eField.setAccessible(true);
                        Object partSeatObj = eField.get(e);
                        if (partSeatObj != null) {
                            java.lang.reflect.Field vField = partSeatObj.getClass().getField("vehicleOn");
                            if (vField.get(partSeatObj) == vehicleObj) {
                                e.m_6021_(targetX, e.m_20186_(), targetZ);
                                e.f_19864_ = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void repelMTSVehicleInside(net.minecraft.world.entity.Entity entity, Object vehicleObj, com.eltavel.data.MapBase base) {
        try {
            java.lang.reflect.Field posField = vehicleObj.getClass().getField("position");
            java.lang.reflect.Field motField = vehicleObj.getClass().getField("motion");
            Object position = posField.get(vehicleObj);
            Object motion = motField.get(vehicleObj);
            
            double x = position.getClass().getField("x").getDouble(position);
            double z = position.getClass().getField("z").getDouble(position);
            
            // This is the reverse of repelMTSVehicle. Only axes outside the base are clamped to
            // 1.5 blocks inside the edge, and the other axes keep their position and velocity.
            // Example: base 0..100 and x=104 give targetX=98.5 and motion x=-1.8.
            double targetX = x;
            double targetZ = z;
            double dx = 0;
            double dz = 0;
            
            if (x < base.minX()) {
                targetX = base.minX() + 1.5;
                dx = 1.8;
            } else if (x > base.maxX()) {
                targetX = base.maxX() - 1.5;
                dx = -1.8;
            }
            
            if (z < base.minZ()) {
                targetZ = base.minZ() + 1.5;
                dz = 1.8;
            } else if (z > base.maxZ()) {
                targetZ = base.maxZ() - 1.5;
                dz = -1.8;
            }
            
            position.getClass().getField("x").setDouble(position, targetX);
            position.getClass().getField("z").setDouble(position, targetZ);
            
            if (dx != 0) motion.getClass().getField("x").setDouble(motion, dx);
            if (dz != 0) motion.getClass().getField("z").setDouble(motion, dz);
            
            entity.m_6021_(targetX, entity.m_20186_(), targetZ);
            // On an axis that needs no correction, the entity's current velocity is kept rather
            // than zeroed.
            entity.m_20334_(dx != 0 ? dx : entity.m_20184_().f_82479_, entity.m_20184_().f_82480_, dz != 0 ? dz : entity.m_20184_().f_82481_);
            entity.f_19864_ = true;
            
            net.minecraft.world.level.Level lvl = entity.m_9236_();
            if (lvl instanceof net.minecraft.server.level.ServerLevel sl) {
                for (net.minecraft.world.entity.Entity e : sl.m_8583_()) {
                    if (e != null && e.getClass().getName().equals("mcinterface1201.BuilderEntityLinkedSeat")) {
                        java.lang.reflect.Field eField = e.getClass().getDeclaredField("entity");
                        eField.setAccessible(true);
                        Object partSeatObj = eField.get(e);
                        if (partSeatObj != null) {
                            java.lang.reflect.Field vField = partSeatObj.getClass().getField("vehicleOn");
                            if (vField.get(partSeatObj) == vehicleObj) {
                                e.m_6021_(targetX, e.m_20186_(), targetZ);
                                e.f_19864_ = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim) {
            // ==========================================
            // KNOCKED PLAYER PROTECTION
            // ==========================================
            if (isPlayerKnocked(victim.m_20148_())) {
                // The 1000 ms grace is counted from knockTime. If there is no knockTime entry, the
                // player counts as knocked at time 0, so the grace has long passed.
                long knockedTime = knockTime.getOrDefault(victim.m_20148_(), 0L);
                long elapsed = System.currentTimeMillis() - knockedTime;
                if (elapsed < 1000L) {
                    // Block all damage for the first 1.0 second after being knocked down.
                    event.setCanceled(true);
                    return;
                }
            }

            // Register combat time for takers of damage
            LAST_COMBAT_TIMES.put(victim.m_20148_(), System.currentTimeMillis());
            enterCombatForVehicle(victim);

            // Register combat time for attacking players as well
            net.minecraft.world.entity.Entity trueSource = event.getSource().m_7639_();
            if (trueSource instanceof ServerPlayer attacker) {
                LAST_COMBAT_TIMES.put(attacker.m_20148_(), System.currentTimeMillis());
                enterCombatForVehicle(attacker);

                var team1 = FLPVTeams.teamOf(victim);
                var team2 = FLPVTeams.teamOf(attacker);
                // Friendly fire is blocked only between players of the same playable team. It is
                // not blocked for non-playable teams.
                if (team1.isPlayable() && team1 == team2) {
                    event.setCanceled(true);
                }
            }
        }
    }

    
    @SubscribeEvent
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event) {
        // Let the MTS compatibility layer handle the hit first
        if (com.eltavel.compat.MtsProjectileCompat.handleTaczGunHit(event)) {
            return;
        }

        net.minecraft.world.entity.Entity hurt = event.getHurtEntity();
        if (hurt instanceof ServerPlayer victim) {
            // ==========================================
            // KNOCKED PLAYER PROTECTION
            // ==========================================
            if (isPlayerKnocked(victim.m_20148_())) {
                long knockedTime = knockTime.getOrDefault(victim.m_20148_(), 0L);
                long elapsed = System.currentTimeMillis() - knockedTime;
                if (elapsed < 1000L) {
                    // Block all damage for the first 1.0 second after being knocked down.
                    event.setCanceled(true);
                    return;
                }
            }

            // Register combat time for takers of damage
            LAST_COMBAT_TIMES.put(victim.m_20148_(), System.currentTimeMillis());
            enterCombatForVehicle(victim);

            // Register combat time for attacking players as well
            net.minecraft.world.entity.LivingEntity actualAttacker = event.getAttacker();
            if (actualAttacker instanceof ServerPlayer attacker) {
                LAST_COMBAT_TIMES.put(attacker.m_20148_(), System.currentTimeMillis());
                enterCombatForVehicle(attacker);

                var team1 = FLPVTeams.teamOf(victim);
                var team2 = FLPVTeams.teamOf(attacker);
                if (team1.isPlayable() && team1 == team2) {
                    event.setCanceled(true);
                }
            }

            // ==========================================
            // FIRST AID HIT LOCATION HOOK
            // ==========================================
            // Registers a mock projectile placed at the height of the hit body part
            // in FirstAid's hit list, so the damage is applied to that part.
            if (!victim.m_9236_().m_5776_() && event.getBullet() != null) {
                try {
                    // Pick the body part from headshot state and bullet height
                    net.minecraft.world.entity.EquipmentSlot targetSlot = net.minecraft.world.entity.EquipmentSlot.CHEST;
                    double bulletY = event.getBullet().m_20186_();
                    double victimFeetY = victim.m_20186_();
                    double hurtHeight = victim.m_20191_().m_82376_(); // player hitbox height

                    if (event.isHeadShot()) {
                        targetSlot = net.minecraft.world.entity.EquipmentSlot.HEAD;
                    } else {
                        // Map based on bullet elevation above the feet
                        double relativeY = bulletY - victimFeetY;
                        // Example with a 1.8-block hitbox: a hit below 0.27 above the feet is
                        // FEET, below 0.81 is LEGS, and anything else is CHEST unless it was a
                        // headshot.
                        if (relativeY < hurtHeight * 0.15) {
                            targetSlot = net.minecraft.world.entity.EquipmentSlot.FEET;
                        } else if (relativeY < hurtHeight * 0.45) {
                            targetSlot = net.minecraft.world.entity.EquipmentSlot.LEGS;
                        } else {
                            targetSlot = net.minecraft.world.entity.EquipmentSlot.CHEST;
                        }
                    }

                    // Height on the hitbox for the chosen part, then construct dummy projectile target
                    double hitAdjustY = hurtHeight * 0.6; // chest placement by default
                    if (targetSlot == net.minecraft.world.entity.EquipmentSlot.HEAD) {
                        hitAdjustY = hurtHeight * 0.9;
                    } else if (targetSlot == net.minecraft.world.entity.EquipmentSlot.LEGS) {
                        hitAdjustY = hurtHeight * 0.3;
                    } else if (targetSlot == net.minecraft.world.entity.EquipmentSlot.FEET) {
                        hitAdjustY = hurtHeight * 0.07;
                    }

                    net.minecraft.world.phys.Vec3 targetPos = victim.m_20182_().m_82520_(0, hitAdjustY, 0);
                    net.minecraft.world.entity.projectile.Projectile mockBullet = new net.minecraft.world.entity.projectile.Projectile(net.minecraft.world.entity.EntityType.f_20548_, victim.m_9236_()) {
                        @Override
                        public net.minecraft.world.phys.Vec3 m_20182_() {
                            return targetPos;
                        }

                        // Small non-zero motion
                        @Override
                        public net.minecraft.world.phys.Vec3 m_20184_() {
                            // The motion is kept non-zero rather than zero.
                            return new net.minecraft.world.phys.Vec3(0.001, 0.001, 0.001);
                        }

                        @Override
                        protected void m_8097_() {
                            // No synched data for the mock bullet
                        }
                    };
                    net.minecraft.world.phys.EntityHitResult hitResult = new net.minecraft.world.phys.EntityHitResult(victim);

                    // insert the mock bullet and hit result into FirstAid's hit list
                    org.apache.commons.lang3.tuple.Pair<net.minecraft.world.entity.Entity, net.minecraft.world.phys.HitResult> payload = org.apache.commons.lang3.tuple.Pair.of(mockBullet, hitResult);
                    // Only the latest payload per victim is kept, because put replaces any earlier
                    // entry for the same victim.
                    ichttt.mods.firstaid.common.EventHandler.hitList.put(victim, payload);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onGunShoot(GunShootEvent event) {
        // Only the server-side shot is counted. Client-side events would otherwise touch the
        // shared combat maps.
        if (event.getLogicalSide() != net.minecraftforge.fml.LogicalSide.SERVER) return;
        
        net.minecraft.world.entity.LivingEntity shooterEntity = event.getShooter();
        if (shooterEntity instanceof ServerPlayer shooter) {
            LAST_COMBAT_TIMES.put(shooter.m_20148_(), System.currentTimeMillis());
            enterCombatForVehicle(shooter);
        }
    }
}
