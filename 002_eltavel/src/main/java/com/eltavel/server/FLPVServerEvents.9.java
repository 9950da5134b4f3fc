package com.eltavel.server;
import com.eltavel.block.FLPVBlocks;
import com.eltavel.data.FLPVTeam;
import java.util.ArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-side event handlers: base protection, authentication gating,
 * rank checks for vehicles and tab list formatting.
 * Admins bypass the protection checks.
 */
public final class FLPVServerEvents {

    // ── Event Handlers ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        BlockPos pos = event.getPos();
        // A placement goes ahead without checks only when m_123342_() is above 20 and the position
        // is outside every base. Otherwise only players passing m_20310_(2) may place, and
        // non-player placers are always cancelled.
        if (pos.m_123342_() > 20 && !isInAnyBase(pos.m_123341_(), pos.m_123343_())) return;
        if (event.getEntity() instanceof ServerPlayer sp && sp.m_20310_(2)) return; // Admin bypass
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        // A block is spared when m_123342_() is 20 or less, when it lies inside a base, or when it
        // is a MAIN_TENT block. This is the same protected-zone rule the other handlers use, plus
        // the tent.
        event.getAffectedBlocks().removeIf(p ->
                p.m_123342_() <= 20 || isInAnyBase(p.m_123341_(), p.m_123343_()) ||
                        level.m_8055_(p).m_60713_(FLPVBlocks.MAIN_TENT.get())
        );
        // Destroy the remaining blocks without drops, then leave nothing for the explosion itself
        for (BlockPos p : new ArrayList<>(event.getAffectedBlocks())) {
            BlockState bs = level.m_8055_(p);
            if (!bs.m_60795_()) {
                // The false argument is what removes the block without drops.
                level.m_46961_(p, false);
            }
        }
        // Clearing the list stops the explosion from processing these blocks a second time, with
        // drops.
        event.getAffectedBlocks().clear();
    }

    @SubscribeEvent
    public static void onBucketUse(FillBucketEvent event) {
        HitResult hit = event.getTarget();
        if (!(hit instanceof BlockHitResult brt)) return;

        BlockPos source = brt.m_82425_();

        // This is the neighbouring block on the clicked face, where a placed fluid would end up.
        // Both it and the source must be checked so fluid cannot be poured into a protected zone
        // from outside it.
        BlockPos dest = source.m_121945_(brt.m_82434_());

        boolean sourceProtected = source.m_123342_() <= 20 || isInAnyBase(source.m_123341_(), source.m_123343_());

        boolean destProtected = dest.m_123342_() <= 20 || isInAnyBase(dest.m_123341_(), dest.m_123343_());

        // Only when neither position is protected does the bucket act unchecked. Otherwise only
        // players passing m_20310_(2) may use it.
        if (!sourceProtected && !destProtected) return;

        Player entityPlayer = event.getEntity();
        if (entityPlayer instanceof ServerPlayer sp && sp.m_20310_(2)) return; // Admin bypass
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {

        Player entityPlayer = event.getEntity();
        // The vehicle rank gate applies only to non-empty stacks held by players who fail
        // m_20310_(2). Items outside the "mts" namespace skip it.
        if (entityPlayer instanceof ServerPlayer sp) {
            net.minecraft.world.item.ItemStack stack = event.getItemStack();
            if (!stack.m_41619_() && !sp.m_20310_(2)) {
                net.minecraft.resources.ResourceLocation itemId = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                if (itemId != null && itemId.m_135827_().equals("mts")) {
                    String path = itemId.m_135815_();

                    // An item counts as a vehicle when its path contains "_v." or "vehicle", or
                    // starts with "v.".
                    if (path.contains("_v.") || path.startsWith("v.") || path.contains("vehicle")) {
                        int dotIdx = path.indexOf('.');
                        // The system name is everything after the first dot. For "abc_v.t72" that
                        // gives "t72". A path with no dot is used whole.
                        String systemName = (dotIdx != -1) ? path.substring(dotIdx + 1) : path;
                        int reqRank = FLPVLevels.getRequiredRankForVehicle(systemName);
                        int playerXp = FLPVLevels.getLevel(sp.m_20148_());
                        int playerRank = FLPVLevels.getRankIndex(playerXp);
                        if (playerRank < reqRank) {
                            event.setCanceled(true);
                            String reqRankName = FLPVLevels.getRankNameForIndex(reqRank);
                            sp.m_213846_(net.minecraft.network.chat.Component.m_237113_("§cУ вас недостаточное звание для размещения этой техники! Требуется: §e" + reqRankName));
                            // Returning here skips the bucket check below, since the event is
                            // already cancelled.
                            return; // Stop if cancelled
                        }
                    }
                }
            }
        }

        ServerPlayer _isPlr = (entityPlayer instanceof ServerPlayer) ? (ServerPlayer) entityPlayer : null;
        // Admins skip the fluid-bucket restriction below as well.
        if (_isPlr != null && _isPlr.m_20310_(2)) return; // Admin bypass

        BlockPos pos = event.getPos();

        net.minecraft.world.item.ItemStack stack = event.getItemStack();

        if (!stack.m_41619_()) {
            net.minecraft.world.item.Item item = stack.m_41720_();

            // Only the two listed bucket items are restricted here. A position is blocked when
            // m_123342_() is 20 or less or it lies inside a base.
            boolean isFluidBucket = item == net.minecraft.world.item.Items.f_42409_ || item == net.minecraft.world.item.Items.f_42613_;

            if (isFluidBucket) {
                if (pos.m_123342_() <= 20 || isInAnyBase(pos.m_123341_(), pos.m_123343_())) {
                    event.setCanceled(true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityMount(EntityMountEvent event) {
        // Dismounting is never restricted.
        if (!event.isMounting()) return;
        if (!(event.getEntityMounting() instanceof ServerPlayer)) return;
        ServerPlayer sp = (ServerPlayer) event.getEntityMounting();
        
        if (sp.m_20310_(2)) {
            return; // OPs bypass
        }

        net.minecraft.world.entity.Entity target = event.getEntityBeingMounted();
        if (target == null) return;

        // Check if mounting an MTS seat
        if (target.getClass().getName().equals("mcinterface1201.BuilderEntityLinkedSeat")) {
            try {
                mcinterface1201.BuilderEntityLinkedSeat seatBuilder = (mcinterface1201.BuilderEntityLinkedSeat) (Object) target;
                if (seatBuilder.entity instanceof minecrafttransportsimulator.entities.instances.PartSeat) {
                    minecrafttransportsimulator.entities.instances.PartSeat seat = (minecrafttransportsimulator.entities.instances.PartSeat) (Object) seatBuilder.entity;
                    
                    // Only controller seats are rank-gated. Passenger seats can be mounted freely.
                    if (seat.placementDefinition.isController) {
                        minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics vehicle = seat.vehicleOn;
                        if (vehicle != null) {
                            String systemName = ((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).systemName;

                            int reqRank = FLPVLevels.getRequiredRankForVehicle(systemName);
                            int playerXp = FLPVLevels.getLevel(sp.m_20148_());
                            int playerRank = FLPVLevels.getRankIndex(playerXp);
                            if (playerRank < reqRank) {
                                event.setCanceled(true);
                                String reqRankName = FLPVLevels.getRankNameForIndex(reqRank);
                                sp.m_213846_(net.minecraft.network.chat.Component.m_237113_("§cУ вас недостаточное звание для управления этой техникой! Требуется: §e" + reqRankName));
                            }
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

    @SubscribeEvent
    public static void onPistonPre(PistonEvent.Pre event) {
        PistonStructureResolver resolver = event.getStructureHelper();
        if (resolver == null) return;

        // Every block the piston moves must start outside the protected zone. Its position shifted
        // one step in the push direction must also be outside it. Otherwise the whole push is
        // cancelled.
        for (BlockPos pos : resolver.m_60436_()) {
            if (pos.m_123342_() > 20 && !isInAnyBase(pos.m_123341_(), pos.m_123343_())) {
                BlockPos dest = pos.m_121945_(event.getDirection());
                if (dest.m_123342_() <= 20 || isInAnyBase(dest.m_123341_(), dest.m_123343_())) {
                    event.setCanceled(true);
                    return;
                }
            } else {
                event.setCanceled(true);
                return;
            }
        }

        // Every block the piston would destroy must also be outside the protected zone.
        for (BlockPos pos : resolver.m_60437_()) {
            if (pos.m_123342_() <= 20 || isInAnyBase(pos.m_123341_(), pos.m_123343_())) {
                event.setCanceled(true);
                return;
            }
        }
    }

    // ── Public API ──────────────────────────────────────────────────────────

    public static boolean shouldCancelBlockBreak(BlockPos pos, Entity entity) {
        // Outside a base this always returns false. Here only isInAnyBase is consulted, not the
        // height rule.
        if (!isInAnyBase(pos.m_123341_(), pos.m_123343_())) {
            return false;
        }

        if (entity != null) {
            String className = entity.getClass().getName();

            // Block breaks caused directly by an entity whose class name looks like a vehicle are
            // protected inside bases.
            if (className.contains("minecrafttransportsimulator") || className.contains("EntityVehicle")) {
                return true; // Protect!
            }
        }

        // Breaks with no such entity are still protected when any frame on the current call stack
        // belongs to a class whose name contains "minecrafttransportsimulator" or "mcinterface".
        // This catches breaks triggered indirectly by that code.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String name = element.getClassName();

            if (name.contains("minecrafttransportsimulator") || name.contains("mcinterface")) {
                return true; // Protect!
            }
        }

        return false;
    }

    // ── Command & Action Blocks ───────────────────────────────────────────

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        try {
            CommandSourceStack source = event.getParseResults().getContext().getSource();
            Entity entity = source.m_81373_();
            if (entity instanceof ServerPlayer sp) {
                // Unauthenticated players cannot run any command. Console and non-player sources
                // are unaffected.
                if (!FLPVAuthStorage.isAuthenticated(sp.m_20148_())) {
                    event.setCanceled(true);
                    sp.m_213846_(Component.m_237113_("§cВы должны авторизоваться перед вводом команд!"));
                }
            }
        } catch (Exception ignored) {
        }
    }

    // ── Inventory & Actions ───────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent event) {
        Player entityPlayer = event.getEntity();
        if (entityPlayer instanceof ServerPlayer sp) {
            // This listens to the base PlayerInteractEvent, so every interaction subtype is
            // cancelled for unauthenticated players.
            if (!FLPVAuthStorage.isAuthenticated(sp.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // The attacker is taken from m_7639_() on the damage source. Attacks whose attacker is not
        // a server player are never blocked here.
        Entity entity = event.getSource().m_7639_();
        if (entity instanceof ServerPlayer sp) {
            if (!FLPVAuthStorage.isAuthenticated(sp.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    // ── Tab List & Player Decoration ────────────────────────────────────────

    @SubscribeEvent
    public static void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        FLPVTeam team = FLPVTeams.teamOf(sp);
        int level = FLPVLevels.getLevel(sp.m_20148_());

        // The name is built in a fixed order: admin tag, then team tag, then rank short name, then
        // player name. Players in neither BLUE nor RED get no team tag.
        MutableComponent comp = Component.m_237119_();

        // Differentiate Staff ("Admin")
        if (sp.m_20310_(2)) {
            comp.m_7220_(Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("Admin").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
        }

        // Differentiate Team
        if (team == FLPVTeam.BLUE) {
            comp.m_7220_(Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("Синие").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
        } else if (team == FLPVTeam.RED) {
            comp.m_7220_(Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("Красные").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
        }

        // Differentiate Rank / Level
        String rankShort = FLPVLevels.getRankShortName(level);
        comp.m_7220_(Component.m_237113_(rankShort).m_130940_(ChatFormatting.GRAY))
            .m_7220_(Component.m_237113_(" "));

        // Player Name
        comp.m_7220_(Component.m_237113_(sp.m_36316_().getName()).m_130940_(ChatFormatting.WHITE));

        event.setDisplayName(comp);
    }

    /**
     * Requires a player source who passes m_20310_(2) and a side of "red" or "blue", matched
     * case-insensitively. It registers the vehicle the player is looking at within 10.0.
     */
    private static int addVehicleMaintenanceCommand(CommandSourceStack source, String side, int supplies, String rank, int cooldownSec) {
        if (!(source.m_81373_() instanceof ServerPlayer sp)) {
            source.m_81352_(Component.m_237113_("§cЭту команду может выполнять только игрок."));
            return 0;
        }
        if (!sp.m_20310_(2)) {
            source.m_81352_(Component.m_237113_("§cУ вас нет прав администратора."));
            return 0;
        }

        String targetSide = side.toLowerCase(java.util.Locale.ROOT);
        if (!targetSide.equals("red") && !targetSide.equals("blue")) {
            source.m_81352_(Component.m_237113_("§cУкажите корректную сторону: red или blue."));
            return 0;
        }

        minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics vehicle = getLookedAtVehicle(sp, 10.0);
        if (vehicle == null) {
            source.m_81352_(Component.m_237113_("§cВы должны смотреть на технику вплотную."));
            return 0;
        }

        // The registry key is "packID:systemName". Together with the subName it identifies a
        // duplicate registration. A null subName becomes the empty string.
        String registryName = ((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).packID + ":" + ((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).systemName;
        String subName = (vehicle.subDefinition != null && vehicle.subDefinition.subName != null) ? vehicle.subDefinition.subName : "";

        if (FLPVVehicleTerminalManager.isRegistered(targetSide, registryName, subName)) {
            source.m_81352_(Component.m_237113_("§cЭта техника уже зарегистрирована для стороны " + targetSide + "!"));
            return 0;
        }

        // Fetch ItemName / Localization Display Name
        String displayName = ((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).systemName;
        // If the pack item lookup fails, the display name falls back to systemName.
        try {
            minecrafttransportsimulator.items.components.AItemPack<?> item = (minecrafttransportsimulator.items.components.AItemPack<?>) minecrafttransportsimulator.packloading.PackParser.getItem(((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).packID, ((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).systemName, subName);
            if (item instanceof minecrafttransportsimulator.items.instances.ItemVehicle) {
                minecrafttransportsimulator.items.instances.ItemVehicle iv = (minecrafttransportsimulator.items.instances.ItemVehicle) (Object) item;
                String itName = iv.getItemName();
                if (itName != null && !itName.isBlank()) {
                    displayName = itName;
                } else if (iv.subDefinition != null && iv.subDefinition.name != null && !iv.subDefinition.name.isBlank()) {
                    displayName = iv.subDefinition.name;
                }
            }
        } catch (Throwable ignored) {
        }

        // The ID is fetched before the add, so it stays unique only as long as nothing else
        // registers for this side in between.
        int nextId = FLPVVehicleTerminalManager.getNextFreeId(targetSide);

        String systemLower = ((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).systemName.toLowerCase(java.util.Locale.ROOT);
        // Air versus land is decided by substrings in the lowercase system name. Broad ones like
        // "air" also match any name containing those letters.
        boolean isAir = systemLower.contains("mi24") || systemLower.contains("su25") || systemLower.contains("heli") ||
                systemLower.contains("plane") || systemLower.contains("ka50") || systemLower.contains("mi8") ||
                systemLower.contains("mig") || systemLower.contains("air") || systemLower.contains("pylon");
        String category = isAir ? "AIR" : "LAND";

        int rankIndex = FLPVVehicleTerminalManager.parseRank(rank);
        String engRank;
        // Unknown or out-of-range rank indices fall back to "Private".
        switch (rankIndex) {
            case 1: engRank = "Corporal"; break;
            case 2: engRank = "Sergeant"; break;
            case 3: engRank = "Lieutenant"; break;
            case 4: engRank = "Captain"; break;
            case 5: engRank = "Major"; break;
            case 0:
            default: engRank = "Private"; break;
        }

        // The cooldown is stored in ticks at 20 per second, so cooldownSec 30 becomes 600.
        FLPVVehicleTerminalManager.VehicleConfig config = new FLPVVehicleTerminalManager.VehicleConfig(
                nextId, targetSide, registryName, subName, displayName, engRank, supplies, cooldownSec * 20, true, category, 3
        );

        FLPVVehicleTerminalManager.addVehicle(config);

        String finalDisplayName = displayName;
        source.m_288197_(() -> Component.m_237113_("§aТехника [" + finalDisplayName + "] успешно зарегистрирована для стороны " + targetSide + " под ID: [" + nextId + "]"), true);
        return 1;
    }

    private static int removeVehicleMaintenanceCommand(CommandSourceStack source, String side, int id) {
        if (!(source.m_81373_() instanceof ServerPlayer sp)) {
            source.m_81352_(Component.m_237113_("§cЭту команду может выполнять только игрок."));
            return 0;
        }
        if (!sp.m_20310_(2)) {
            source.m_81352_(Component.m_237113_("§cУ вас нет прав администратора."));
            return 0;
        }

        String targetSide = side.toLowerCase(java.util.Locale.ROOT);
        if (!targetSide.equals("red") && !targetSide.equals("blue")) {
            source.m_81352_(Component.m_237113_("§cУкажите корректную сторону: red или blue."));
            return 0;
        }

        // Succeeds only when an entry with this ID exists for the given side.
        boolean removed = FLPVVehicleTerminalManager.removeVehicle(targetSide, id);
        if (removed) {
            source.m_288197_(() -> Component.m_237113_("§aЗапись под ID [" + id + "] успешно удалена для стороны " + targetSide), true);
            return 1;
        } else {
            source.m_81352_(Component.m_237113_("§cЗапись под ID [" + id + "] не найдена для стороны " + targetSide));
            return 0;
        }
    }

}
