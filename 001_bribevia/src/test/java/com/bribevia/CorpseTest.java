package com.bribevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import com.bribevia.client.CorpseScreen;
import com.bribevia.entity.CorpseEntity;
import com.bribevia.menu.CorpseMenu;
import com.bribevia.registry.ModEntities;
import com.bribevia.registry.ModMenuTypes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;
import standin.host.StandInHost;

class CorpseTest {
    static StandInHost host;
    static ServerPlayer player;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        // Client and server run in one host, so the tests can check both sides side by side.
        host = StandInHost.create(Dist.CLIENT, Paths.get("corpse")).loadMods(BribeViaMod.class);
        host.startServer();
        player = host.join("Alex");
        // Every corpse in these tests is spawned in this level.
        level = host.server().m_129783_();
    }

    @BeforeEach
    void noScreen() {
        // Each test starts without a screen, so any open screen comes from that test.
        Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * This builds a corpse as CorpseEvents does, but at 10, 64, 10 and without clearing the
     * owner's inventory.
     */
    private CorpseEntity corpseOf(ServerPlayer owner) {
        CorpseEntity corpse = new CorpseEntity(level, 10, 64, 10);
        corpse.copyFromPlayer(owner);
        corpse.setPlayerUUID(owner.m_20148_());
        corpse.setPlayerName(owner.m_36316_().getName());
        level.m_7967_(corpse);
        return corpse;
    }

    @Test
    void corpseAndMenuAreRegisteredAtLoadingWithAttributes() {
        assertSame(ModEntities.CORPSE.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("bribevia", "corpse")));
        assertSame(ModMenuTypes.CORPSE_MENU.get(), ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("bribevia", "corpse_menu")));
        assertTrue(host.attributes().containsKey(ModEntities.CORPSE.get()));
    }

    @Test
    void aPlayersDeathLeavesACorpseThatOpensByRightClickWithTheirItems() {
        // A second player dies, so the watching player stays alive for the other tests.
        ServerPlayer dead = host.join("Steve");
        dead.m_6034_(20, 64, 20);
        Inventory inv = dead.m_150109_();
        // One item goes in each of main, armour and offhand: main 0 maps to corpse slot 0, armour
        // 2 to 38, and offhand 0 to 40.
        inv.f_35974_.set(0, new ItemStack(Items.f_42749_, 7));
        inv.f_35975_.set(2, new ItemStack(Items.f_42409_, 1));
        inv.f_35976_.set(0, new ItemStack(Items.f_42613_, 1));

        // 100 damage is enough to kill from full health, which fires the death event.
        dead.m_6469_(dead.m_269291_().m_269264_(), 100.0F);

        // The box spans one block around the death point 20, 64, 20.
        CorpseEntity corpse = level.m_45976_(CorpseEntity.class, new AABB(19, 63, 19, 21, 65, 21)).get(0);
        assertEquals(dead.m_20148_(), corpse.getPlayerUUID());
        assertEquals("Steve", corpse.getPlayerName());
        assertTrue(inv.f_35974_.get(0).m_41619_(), "the items left the player for the corpse");

        host.interact(player, corpse, InteractionHand.MAIN_HAND);

        CorpseMenu menu = assertInstanceOf(CorpseMenu.class, player.f_36096_);
        // This counts the 41 corpse slots plus the 36 player inventory and hotbar slots.
        assertEquals(41 + 36, menu.f_38839_.size());
        assertEquals(7, menu.m_38853_(0).m_7993_().m_41613_());
        assertSame(Items.f_42409_, menu.m_38853_(38).m_7993_().m_41720_());
        assertSame(Items.f_42613_, menu.m_38853_(40).m_7993_().m_41720_());

        // The client opened the screen over its own menu, holding the same items.
        assertInstanceOf(CorpseScreen.class, Minecraft.m_91087_().f_91080_);
        CorpseMenu clientMenu = assertInstanceOf(CorpseMenu.class, Minecraft.m_91087_().f_91074_.f_36096_);
        assertNotSame(menu, clientMenu);
        // The ids match, so server updates for this menu reach the client's copy.
        assertEquals(menu.f_38840_, clientMenu.f_38840_);
        assertSame(Items.f_42749_, clientMenu.m_38853_(0).m_7993_().m_41720_());
        assertEquals(7, clientMenu.m_38853_(0).m_7993_().m_41613_());

        // Shift held, a click on the first corpse slot of the screen's 176x204 image, centred on the window.
        CorpseScreen screen = (CorpseScreen) Minecraft.m_91087_().f_91080_;
        Slot slot = clientMenu.m_38853_(0);
        InputConstants.DOWN.add(GLFW.GLFW_KEY_LEFT_SHIFT);
        // The screen image is centred, and the +1 puts the click just inside the slot's top-left
        // corner.
        host.onClient(() -> screen.m_6375_((screen.f_96543_ - 176) / 2 + slot.f_40220_ + 1, (screen.f_96544_ - 204) / 2 + slot.f_40221_ + 1, 0));
        InputConstants.DOWN.remove(GLFW.GLFW_KEY_LEFT_SHIFT);

        assertTrue(corpse.getInventory().getStackInSlot(0).m_41619_());
        // The amount is summed over the whole inventory, since the moved stack may land in any
        // slot.
        assertEquals(7, player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == Items.f_42749_).mapToInt(ItemStack::m_41613_).sum());
        assertTrue(slot.m_7993_().m_41619_(), "the client's menu follows the server's");
        assertEquals(7, Minecraft.m_91087_().f_91074_.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == Items.f_42749_).mapToInt(ItemStack::m_41613_).sum());

        // A plain click lifts the offhand item onto the mouse; Esc closes the menu on both sides and gives it back.
        Slot offhand = clientMenu.m_38853_(40);
        // Shift is released now, so this click picks the stack up onto the mouse.
        host.onClient(() -> screen.m_6375_((screen.f_96543_ - 176) / 2 + offhand.f_40220_ + 1, (screen.f_96544_ - 204) / 2 + offhand.f_40221_ + 1, 0));
        assertTrue(corpse.getInventory().getStackInSlot(40).m_41619_());
        host.onClient(() -> screen.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        // After closing, the player's open menu is their own inventory menu again.
        assertSame(player.f_36095_, player.f_36096_);
        assertNull(Minecraft.m_91087_().f_91080_);
        assertTrue(player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == Items.f_42613_));
        // Steve leaves, so his presence does not carry into the other tests.
        host.leave(dead);
    }

    @Test
    void theMenuClosesWhenTheCorpseIsGone() {
        CorpseEntity corpse = corpseOf(player);
        host.interact(player, corpse, InteractionHand.MAIN_HAND);
        assertInstanceOf(CorpseMenu.class, player.f_36096_);

        // The corpse is discarded on the server; on the next tick the menu is no longer valid and
        // closes.
        corpse.m_146870_();
        host.tick();

        assertSame(player.f_36095_, player.f_36096_);
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    @Test
    void hudNamesTheCorpsesPlayerUnderTheCrosshair() {
        CorpseEntity corpse = corpseOf(player);
        host.tick(); // the client's copy of the corpse arrives, with its owner's name
        host.client().aimAt(corpse);
        // The crosshair target is the client's own copy of the corpse, not the server's object.
        assertNotSame(corpse, Minecraft.m_91087_().f_91076_);
        GuiGraphics graphics = new GuiGraphics();

        host.client().events().renderHud(graphics, 320, 240, 0.0F);

        // The exact line with the owner's name must be among the drawn strings.
        assertTrue(graphics.drawnStrings.contains("Труп игрока: Alex"), graphics.drawnStrings.toString());
    }

    @Test
    void hudDrawsNothingOverAnOpenScreen() {
        CorpseEntity corpse = corpseOf(player);
        // This opens the corpse screen, which must hide the HUD text.
        host.interact(player, corpse, InteractionHand.MAIN_HAND);
        host.client().aimAt(corpse);
        GuiGraphics graphics = new GuiGraphics();

        host.client().events().renderHud(graphics, 320, 240, 0.0F);

        assertTrue(graphics.drawnStrings.isEmpty(), graphics.drawnStrings.toString());
    }

    @Test
    void hudDrawsNothingWhenTheCrosshairIsOnAnotherEntity() {
        // The target is a player, not a corpse, so no name should be drawn.
        host.client().aimAt(player);
        GuiGraphics graphics = new GuiGraphics();

        host.client().events().renderHud(graphics, 320, 240, 0.0F);

        assertTrue(graphics.drawnStrings.isEmpty(), graphics.drawnStrings.toString());
    }

    @Test
    void corpseDisappearsAfterThreeMinutes() {
        CorpseEntity corpse = corpseOf(player);
        // Three minutes at 20 ticks per second is 3600 ticks: the corpse is still there at 3599
        // and removed on the 3600th.
        host.tick(3599);
        assertFalse(corpse.m_213877_());
        host.tick(1);
        assertTrue(corpse.m_213877_());
    }

    @Test
    void onlyACreativeAttackerRemovesTheCorpse() {
        CorpseEntity corpse = corpseOf(player);
        // A survival attacker's hit is refused and leaves the corpse in place.
        assertFalse(corpse.m_6469_(level.m_269111_().m_269036_(player, player), 5.0F));
        assertFalse(corpse.m_213877_());

        player.m_143403_(GameType.CREATIVE);
        assertTrue(corpse.m_6469_(level.m_269111_().m_269036_(player, player), 5.0F));
        assertTrue(corpse.m_213877_());
        // Survival is restored so that later tests do not run with a creative player.
        player.m_143403_(GameType.SURVIVAL);
    }
}
