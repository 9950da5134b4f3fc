// Part of the stand-in host: what the game's packets bring this JVM's client from the integrated server (chunks and
// block entities, the other players and entities, inventory and open menu slots, game mode, tab list), and container clicks back.
package standin.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

final class ClientSync {
    private final Map<BlockPos, CompoundTag> sentBlockEntities = new HashMap<>();
    private final Map<Integer, Entity> copies = new HashMap<>();
    private final Map<AbstractContainerMenu, ItemStack> carried = new java.util.WeakHashMap<>();

    /** A new client level: nothing of it has been sent yet. */
    void reset() {
        sentBlockEntities.clear();
        copies.clear();
    }

    /** Brings the client up to date with its server player, as the packets since the last tick would. */
    void sync(ServerPlayer player, Minecraft mc) {
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        blocks(player.m_284548_(), mc.f_91073_);
        entities(player, mc.f_91073_);
        slots(player, mc.f_91074_);
        player.m_36335_().copyTo(mc.f_91074_.m_36335_());
        if (mc.f_91072_ == null) mc.f_91072_ = new MultiPlayerGameMode();
        mc.f_91072_.m_105279_(player.f_8941_.m_9290_());
        tabList(player, mc.m_91403_(), mc.f_91073_.m_6188_());
    }

    /** Chunk and block-entity data: the client's blocks become the server's, block entities get their update tag. */
    private void blocks(ServerLevel server, ClientLevel client) {
        Map<BlockPos, BlockState> held = server.blocks();
        for (BlockPos pos : new ArrayList<>(client.blocks().keySet())) {
            if (!held.containsKey(pos)) set(client, pos, Blocks.f_50016_.m_49966_());
        }
        for (Map.Entry<BlockPos, BlockState> e : held.entrySet()) {
            BlockPos pos = e.getKey();
            if (client.m_8055_(pos) != e.getValue()) set(client, pos, e.getValue());
            BlockEntity source = server.m_7702_(pos), copy = client.m_7702_(pos);
            if (source == null || copy == null) continue;
            CompoundTag tag = source.m_5995_();
            if (!tag.equals(sentBlockEntities.get(pos))) {
                copy.m_142466_(tag);
                sentBlockEntities.put(pos, tag);
            }
        }
    }

    private void set(ClientLevel client, BlockPos pos, BlockState state) {
        client.m_7731_(pos, state, 3);
        sentBlockEntities.remove(pos);
    }

    /**
     * Entity tracking: each other player and entity in the client's dimension has a client-side copy under its id
     * that follows its place; an entity's copy also gets its data.
     */
    private void entities(ServerPlayer self, ClientLevel client) {
        Set<Integer> seen = new HashSet<>();
        for (Entity e : self.m_284548_().entities()) {
            if (e == self) continue;
            Entity copy = copies.computeIfAbsent(e.m_19879_(), id -> {
                Entity made = e instanceof Player p ? new AbstractClientPlayer(client, p.m_36316_()) { } : e.m_6095_().m_20615_(client);
                if (made != null) {
                    made.m_20234_(id);
                    client.m_7967_(made);
                }
                return made;
            });
            if (copy == null) continue;
            seen.add(e.m_19879_());
            copy.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
            copy.m_146922_(e.m_146908_());
            copy.m_146926_(e.m_146909_());
            if (!(e instanceof Player)) e.m_20088_().copyTo(copy.m_20088_());
        }
        copies.entrySet().removeIf(c -> {
            if (seen.contains(c.getKey())) return false;
            c.getValue().m_146870_();
            return true;
        });
    }

    /** Slot sync: the client's inventory, and the slots of its copy of the open menu, hold what the server's do. */
    void slots(ServerPlayer player, LocalPlayer local) {
        Inventory from = player.m_150109_(), to = local.m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) {
            if (!same(from.m_8020_(i), to.m_8020_(i))) to.m_6836_(i, from.m_8020_(i).m_41777_());
        }
        to.f_35977_ = from.f_35977_;
        AbstractContainerMenu menu = player.f_36096_, copy = local.f_36096_;
        if (menu == player.f_36095_ || copy.f_38840_ != menu.f_38840_) return;
        for (int i = 0; i < Math.min(menu.f_38839_.size(), copy.f_38839_.size()); i++) {
            ItemStack stack = menu.m_38853_(i).m_7993_();
            if (!same(stack, copy.m_38853_(i).m_7993_())) copy.m_38853_(i).m_5852_(stack.m_41777_());
        }
    }

    private static boolean same(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && a.m_41613_() == b.m_41613_() && Objects.equals(a.m_41783_(), b.m_41783_());
    }

    /** The stack on the mouse over a menu. */
    ItemStack carried(AbstractContainerMenu menu) {
        return carried.getOrDefault(menu, ItemStack.f_41583_);
    }

    /** The menu closes: the stack on the mouse goes back into the player's inventory, or drops when there is no room. */
    void returnCarried(AbstractContainerMenu menu, Player player) {
        ItemStack mouse = carried.remove(menu);
        if (mouse != null && !player.m_150109_().m_36054_(mouse)) player.m_36176_(mouse, false);
    }

    /**
     * A container click as the server handles its packet: a shift-click moves the slot's stack as the menu's
     * quickMoveStack does, for as long as it moves some; a plain click picks up (all, or half with the right
     * button), puts down (all, or one), merges or swaps with the stack on the mouse.
     */
    void click(AbstractContainerMenu menu, Player player, int index, int button, boolean quickMove) {
        Slot slot = menu.m_38853_(index);
        if (quickMove) {
            ItemStack moved = menu.m_7648_(player, index);
            while (!moved.m_41619_() && slot.m_7993_().m_41720_() == moved.m_41720_()) moved = menu.m_7648_(player, index);
            return;
        }
        // This click never checks the slot's mayPlace or mayPickup, and it caps a stack by the
        // item's limit rather than the slot's, unlike the server's own click handling.
        ItemStack mouse = carried(menu), in = slot.m_7993_();
        if (mouse.m_41619_()) {
            if (in.m_41619_()) return;
            int take = button == 0 ? in.m_41613_() : (in.m_41613_() + 1) / 2;
            mouse = in.m_255036_(take);
            in.m_41774_(take);
            slot.m_5852_(in.m_41613_() > 0 ? in : ItemStack.f_41583_);
        } else if (in.m_41619_() || (in.m_41720_() == mouse.m_41720_() && Objects.equals(in.m_41783_(), mouse.m_41783_()))) {
            int room = in.m_41619_() ? mouse.m_41741_() : in.m_41741_() - in.m_41613_();
            int put = Math.min(button == 0 ? mouse.m_41613_() : 1, room);
            if (put <= 0) return;
            slot.m_5852_(in.m_41619_() ? mouse.m_255036_(put) : in);
            if (!in.m_41619_()) in.m_41764_(in.m_41613_() + put);
            mouse.m_41774_(put);
        } else {
            slot.m_5852_(mouse);
            mouse = in;
        }
        carried.put(menu, mouse.m_41613_() > 0 ? mouse : ItemStack.f_41583_);
    }

    /** The tab list: an entry for each player on the server; and each one's scoreboard team, as the team packets set it. */
    private static void tabList(ServerPlayer self, ClientPacketListener connection, Scoreboard scores) {
        List<UUID> online = new ArrayList<>();
        for (ServerPlayer p : self.f_8924_.m_6846_().m_11314_()) {
            String name = p.m_36316_().getName();
            online.add(p.m_20148_());
            if (connection.m_104938_(name) == null) connection.addPlayer(new PlayerInfo(p.m_36316_()));
            PlayerTeam team = self.m_284548_().m_6188_().m_83500_(name), mine = scores.m_83500_(name);
            if (team == null && mine != null) scores.m_6519_(name, mine);
            if (team != null && (mine == null || !mine.m_5758_().equals(team.m_5758_()))) {
                PlayerTeam made = scores.m_83489_(team.m_5758_());
                scores.m_6546_(name, made != null ? made : scores.m_83492_(team.m_5758_()));
            }
        }
        for (PlayerInfo info : new ArrayList<>(connection.m_105142_())) {
            if (!online.contains(info.m_105312_().getId())) connection.removePlayer(info.m_105312_().getId());
        }
    }
}
