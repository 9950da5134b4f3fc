/*
 * Tests the walkie-talkie, the speaker block and transmission by frequency against one shared game
 * host started once for the class. The host, the level, Alex and the voice-chat host's recorded
 * packets and channels all live across tests. Each test therefore builds its own players and
 * clears or offsets what it counts. Players join through player(), which sets the team by chat
 * command and places them along the x axis, so every distance in the asserts is a difference of x
 * values. talk() and stopTalking() drive one microphone frame and the end of a transmission.
 */
package com.eltavel.radio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.eltavel.FLPV;
import com.eltavel.block.entity.SpeakerBlockEntity;
import com.eltavel.client.FLPVClientData;
import com.eltavel.client.gui.screen.SpeakerScreen;
import com.eltavel.client.gui.screen.WalkieTalkieScreen;
import com.eltavel.config.WalkieTalkieFrequencyManager;
import com.eltavel.data.FLPVTeam;
import com.eltavel.explosives.Explosives;
import com.eltavel.item.FLPVItems;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVUpdateSpeakerPacket;
import com.eltavel.network.FLPVUpdateWalkieTalkiePacket;
import com.eltavel.network.FLPVUpdateWalkieTalkieS2CPacket;
import com.eltavel.screen.SpeakerScreenHandler;
import com.eltavel.server.voicechat.ServerVoiceChatHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.standin.VoiceChatHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;

/** Walkie-talkie, speaker and transmission by frequency. The client's player, Alex, is red, at the origin. */
class WalkieTalkieTest {
    /**
     * Any non-empty payload will do: the tests count frames and receivers, never the frame's
     * contents.
     */
    static final byte[] FRAME = {1, 2, 3};
    /**
     * Shared by all tests, so its sentStaticPackets and channels keep growing; talk() clears the
     * packets, and the first test reads only the channels added after its own count.
     */
    static final VoiceChatHost voice = VoiceChatHost.INSTANCE;
    static StandInHost host;
    static ServerPlayer alex;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        // A client-side host, so screens and client events can be checked in the same process as
        // the server.
        host = StandInHost.create(Dist.CLIENT, Paths.get("walkie")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        level = host.server().m_129783_();
        // Alex is still null here, so player() has Alex type his own team command; every later
        // player is put on a team by Alex.
        alex = player("Alex", "red", 0, null);
    }

    @BeforeEach
    void noScreen() {
        // The tick and the null screen close whatever the previous test left open, so
        // assertInstanceOf on the current screen sees only what this test opened.
        host.tick();
        Minecraft.m_91087_().m_91152_(null);
    }

    /** A walkie-talkie: on, muted, frequency (0: none stored); a null state is a fresh one without a tag. */
    static ItemStack radio(Boolean on, boolean mute, double frequency) {
        ItemStack stack = new ItemStack(FLPVItems.WALKIETALKIE.get());
        // A null state leaves the stack with no tag at all, which the last test needs to check
        // that packets ignore an untagged radio.
        if (on != null) {
            CompoundTag tag = stack.m_41784_();
            tag.m_128379_("walkietalkie.activate", on);
            tag.m_128379_("walkietalkie.mute", mute);
            // Frequency 0 stores no key; the third test shows such a radio hears its own team's
            // frequency, since Spy only hears red with red's frequency written in.
            if (frequency > 0) tag.m_128347_("walkietalkie.frequency", frequency);
        }
        return stack;
    }

    /** A deployed player at x on a team, holding the radio (if any) in the main hand. */
    static ServerPlayer player(String name, String team, double x, ItemStack radio) {
        ServerPlayer p = host.join(name, name.equals("Alex"));
        // The command needs a player to type it; before Alex exists, the joining player types it
        // himself.
        host.type(alex == null ? p : alex, "/flpv team set " + name + " " + team);
        p.m_143403_(GameType.ADVENTURE);
        // Only x varies and y is 64, so a player at x=10 is 10 blocks from Alex at the origin.
        p.m_6034_(x, 64, 0);
        // Slot 0 is the hand only while the selected index stays 0; the third test moves it to 1
        // to take the radio out of hand.
        if (radio != null) p.m_150109_().f_35974_.set(0, radio);
        return p;
    }

    /** The player right-clicks the top of the ground under pos with a block in hand. */
    static void place(ServerPlayer p, BlockPos pos) {
        // A block goes one below pos first, so clicking the top face of that block with a block in
        // hand puts it at pos.
        level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        rightClick(p, pos.m_7495_());
    }

    static void rightClick(ServerPlayer p, BlockPos pos) {
        host.useItemOn(p, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    static void send(ServerPlayer from, Object packet) {
        // The packet is sent as this player's client, so the server handler acts on that player's
        // held item or open menu.
        host.asClient(from, () -> FLPVNetwork.CHANNEL.sendToServer(packet));
    }

    static CompoundTag tag(ServerPlayer p) {
        // Null for a radio that was never given a tag.
        return p.m_21205_().m_41783_();
    }

    /** Who hears the speaker's frame on their walkie-talkie. */
    static Set<String> talk(ServerPlayer speaker) {
        // Cleared first so the result holds only the receivers of this one frame.
        voice.serverApi.sentStaticPackets.clear();
        voice.microphone(speaker.m_20148_(), FRAME);
        // Collected into a set, so several packets to one player count once.
        return voice.serverApi.sentStaticPackets.stream()
                .map(s -> ((ServerPlayer) s.receiver().getPlayer().getPlayer()).m_36316_().getName()).collect(Collectors.toSet());
    }

    /** The transmission ends: more than 600 ms after the speaker's last frame, the server tick closes it. */
    static void stopTalking(ServerPlayer speaker) {
        // Backdated by 1000 ms, over the 600 ms limit, so the very next tick ends the transmission
        // without the test waiting.
        ServerVoiceChatHandler.LAST_MIC_PACKET.put(speaker.m_20148_(), System.currentTimeMillis() - 1000);
        host.tick();
    }

    @Test
    void theScreenSwitchesTheRadioOnAndATeammateIsHeardThroughIt() {
        alex.m_150109_().f_35974_.set(0, radio(null, false, 0));
        Minecraft mc = Minecraft.m_91087_();

        // Right-click: the item's use runs on the client, which opens the screen, then on the server.
        host.useItem(alex, InteractionHand.MAIN_HAND);
        WalkieTalkieScreen screen = assertInstanceOf(WalkieTalkieScreen.class, mc.f_91080_);
        // Screen coordinates of the switch-on button; they must follow any change to the screen's
        // layout.
        screen.m_6375_(435, 277, 0); // ВКЛЮЧИТЬ
        assertTrue(tag(alex).m_128471_("walkietalkie.activate"));
        // The server answered with an update packet, which is what carries the new state to the
        // client's copy of the item checked next.
        assertTrue(alex.sentPackets.stream().anyMatch(FLPVUpdateWalkieTalkieS2CPacket.class::isInstance));
        assertTrue(mc.f_91074_.m_21205_().m_41783_().m_128471_("walkietalkie.activate"), "the server's answer updates the client's radio");

        // No frequency stored, so Bob sends on red's team frequency, the same one Alex's radio
        // uses.
        ServerPlayer bob = player("Bob", "red", 10, radio(true, false, 0));
        assertEquals(Set.of("Alex"), talk(bob));
        // Bob at x=10 and Alex at x=0: 10 blocks apart.
        assertEquals(10.0, FLPVClientData.getSenderDistance(bob.m_20148_()), 1e-9);
        short[] voiceIn = new short[64];
        Arrays.fill(voiceIn, (short) 1000);
        ClientReceiveSoundEvent.StaticSound heard = new ClientReceiveSoundEvent.StaticSound(bob.m_20148_(), voiceIn.clone());
        host.onClient(() -> voice.post(heard));
        // Compared as strings because the arrays would otherwise be compared by identity.
        assertNotEquals(Arrays.toString(voiceIn), Arrays.toString(heard.getRawAudio()), "the client puts it through the radio filter");

        // The leak channel is keyed by the pair sender, receiver.
        AudioChannel leak = ServerVoiceChatHandler.LEAK_CHANNELS.get(List.of(bob.m_20148_(), alex.m_20148_()));
        assertEquals(1, leak.sentFrames.size(), "players next to Alex hear the radio too");
        stopTalking(bob);
        assertFalse(ServerVoiceChatHandler.ACTIVE_RECEIVERS.containsKey(bob.m_20148_()));
        // Ending the transmission drops Bob from the active receivers and flushes his leak channel
        // exactly once.
        assertEquals(1, leak.flushCount);

        // Bob and Erin talking at once each reach the players next to Alex through a channel of their own.
        ServerPlayer erin = player("Erin", "red", 20, radio(true, true, 0));
        int before = voice.serverApi.channels.size();
        talk(bob);
        talk(erin);
        talk(bob);
        // Only entity channels on Alex that were opened after before: Bob's channel first with two
        // frames, then Erin's with one, hence [2, 1].
        List<Integer> framesNextToAlex = voice.serverApi.channels.subList(before, voice.serverApi.channels.size()).stream()
                .filter(c -> c instanceof EntityAudioChannel e && e.getEntity().getUuid().equals(alex.m_20148_()))
                .map(c -> c.sentFrames.size()).toList();
        assertEquals(List.of(2, 1), framesNextToAlex);
        host.leave(erin);
        host.leave(bob);
    }

    @Test
    void theSpeakerMenuSetsItsFrequencyAndItPlaysThatFrequency() {
        BlockPos pos = new BlockPos(3, 64, 0);
        alex.m_150109_().f_35974_.set(0, new ItemStack(FLPVItems.SPEAKER.get()));
        place(alex, pos);
        SpeakerBlockEntity speaker = (SpeakerBlockEntity) level.m_7702_(pos);
        assertTrue(SpeakerBlockEntity.LOADED.contains(speaker));
        // Placing the block used up the speaker item in hand.
        assertTrue(alex.m_21205_().m_41619_());

        rightClick(alex, pos);
        assertInstanceOf(SpeakerScreenHandler.class, alex.f_36096_);
        SpeakerScreen screen = assertInstanceOf(SpeakerScreen.class, Minecraft.m_91087_().f_91080_);
        screen.m_6375_(525, 290, 0); // ВКЛЮЧИТЬ
        // The click switched the speaker on; this packet keeps that and sets 447.5.
        send(alex, new FLPVUpdateSpeakerPacket(false, 447.5)); // ПРИМЕНИТЬ with 447.50000
        assertTrue(speaker.isActivate());
        assertEquals(447.5, speaker.getFrequency(), 1e-9);
        // The tick carries the speaker's state to the menu on Alex's client.
        host.tick();
        SpeakerScreenHandler shown = (SpeakerScreenHandler) Minecraft.m_91087_().f_91074_.f_36096_;
        assertTrue(shown.isActivate(), "the screen shows the speaker's state");
        assertEquals(447.5, shown.getFrequency(), 1e-9);

        // Cara and Dave, 37 blocks from the speaker, differ only by 0.1 in frequency.
        ServerPlayer cara = player("Cara", "blue", 40, radio(true, false, 447.5));
        ServerPlayer dave = player("Dave", "blue", 40, radio(true, false, 447.6));
        talk(cara);
        GlobalPos gpos = GlobalPos.m_122643_(level.m_46472_(), pos);
        assertEquals(Set.of(gpos), ServerVoiceChatHandler.ACTIVE_SPEAKERS.get(cara.m_20148_()));
        LocationalAudioChannel channel = (LocationalAudioChannel) voice.serverApi.channels.stream()
                .filter(c -> c instanceof LocationalAudioChannel l && l.getLocation().getX() == 3.5).findFirst().orElseThrow();
        assertEquals(1, channel.sentFrames.size());
        // Alex, next to the speaker, learnt its distance to Cara: its sound gets the radio filter; an unknown channel's does not.
        short[] voiceIn = {1000, 1000, 1000, 1000};
        ClientReceiveSoundEvent.LocationalSound fromSpeaker = new ClientReceiveSoundEvent.LocationalSound(channel.getId(), voiceIn.clone(), channel.getLocation());
        // A random id matches no speaker the client knows, so its audio stays as it was.
        ClientReceiveSoundEvent.LocationalSound other = new ClientReceiveSoundEvent.LocationalSound(UUID.randomUUID(), voiceIn.clone(), channel.getLocation());
        host.onClient(() -> { voice.post(fromSpeaker); voice.post(other); });
        assertNotEquals(Arrays.toString(voiceIn), Arrays.toString(fromSpeaker.getRawAudio()));
        assertEquals(Arrays.toString(voiceIn), Arrays.toString(other.getRawAudio()));
        talk(dave);
        // 447.6 against the speaker's 447.5 is enough to reach no speaker.
        assertEquals(Set.of(), ServerVoiceChatHandler.ACTIVE_SPEAKERS.get(dave.m_20148_()), "another frequency");

        send(alex, new FLPVUpdateSpeakerPacket(true, 0));
        // Stopping first makes the next frame start a new transmission, which looks up the
        // speakers again with the new state.
        stopTalking(cara);
        talk(cara);
        assertEquals(Set.of(), ServerVoiceChatHandler.ACTIVE_SPEAKERS.get(cara.m_20148_()), "switched off");

        assertTrue(host.breakBlock(alex, pos));
        assertFalse(SpeakerBlockEntity.LOADED.contains(speaker));
        host.tick();
        // After the tick the open menu is the player's own inventory menu again.
        assertSame(alex.f_36095_, alex.f_36096_, "the menu closes with its block gone");
        host.leave(cara);
        host.leave(dave);
    }

    @Test
    void onlyUnmutedSwitchedOnRadiosOnTheSameFrequencyInRangeHear() {
        double red = WalkieTalkieFrequencyManager.getTeamFrequency(FLPVTeam.RED);
        // At x=1000 Sam is far from every player left at the origin from earlier tests.
        ServerPlayer sam = player("Sam", "red", 1000, radio(true, false, 0));
        // Near, 50 blocks off with the radio only in slot 5, still hears, while Far, 129 blocks
        // off, does not.
        ServerPlayer near = player("Near", "red", 1050, null);
        near.m_150109_().f_35974_.set(5, radio(true, false, 0)); // in the bag, not in hand
        ServerPlayer spy = player("Spy", "blue", 1010, radio(true, false, red));
        player("Muted", "red", 1010, radio(true, true, 0));
        player("Off", "red", 1010, radio(false, false, 0));
        player("Blue", "blue", 1010, radio(true, false, 0));
        player("Far", "red", 1129, radio(true, false, 0));
        ServerPlayer ghost = player("Ghost", "red", 1010, radio(true, false, 0));
        ghost.m_143403_(GameType.SPECTATOR);

        // Muted, Off, Blue on its own team's frequency and the spectator Ghost all stay out.
        assertEquals(Set.of("Near", "Spy"), talk(sam));
        assertTrue(ServerVoiceChatHandler.canReceiveTransmission(sam, spy));

        sam.m_150109_().f_35977_ = 1; // the radio is no longer in hand
        assertEquals(Set.of(), talk(sam));
        // The sender's radio counts too: Sam with no radio in hand cannot reach Near.
        assertFalse(ServerVoiceChatHandler.canReceiveTransmission(sam, near));
        sam.m_150109_().f_35977_ = 0;
        tag(sam).m_128379_("walkietalkie.activate", false);
        assertEquals(Set.of(), talk(sam));
        tag(sam).m_128379_("walkietalkie.activate", true);
        sam.m_143403_(GameType.SPECTATOR);
        assertEquals(Set.of(), talk(sam));
        // Every player leaves so that later tests do not pick them up as receivers.
        for (String n : new String[] {"Sam", "Near", "Spy", "Muted", "Off", "Blue", "Far", "Ghost"}) {
            host.leave(host.server().m_6846_().m_11255_(n));
        }
    }

    @Test
    void walkieTalkiePacketsKeepBadFrequenciesAndNeedATaggedRadioInHand() {
        // At x=-500 Eve is out of reach of everyone else.
        ServerPlayer eve = player("Eve", "red", -500, radio(null, false, 0));
        // The radio has no tag yet, so nothing is stored and no answer is sent.
        send(eve, new FLPVUpdateWalkieTalkiePacket(true, false, 447.0));
        assertFalse(eve.m_21205_().m_41782_(), "a radio never used has no tag to update");
        assertFalse(eve.sentPackets.stream().anyMatch(FLPVUpdateWalkieTalkieS2CPacket.class::isInstance));

        // Using the item gives the radio its tag, so the next packet is applied.
        host.useItem(eve, InteractionHand.MAIN_HAND);
        send(eve, new FLPVUpdateWalkieTalkiePacket(true, true, 447.0));
        // 500.1 is refused and the whole packet with it: on, muted and 447 all stay.
        send(eve, new FLPVUpdateWalkieTalkiePacket(false, false, 500.1));
        assertTrue(tag(eve).m_128471_("walkietalkie.activate"));
        assertTrue(tag(eve).m_128471_("walkietalkie.mute"));
        assertEquals(447.0, tag(eve).m_128459_("walkietalkie.frequency"));

        // The speaker packet only acts on an open speaker menu and keeps bad frequencies too.
        send(eve, new FLPVUpdateSpeakerPacket(true, 450));
        BlockPos pos = new BlockPos(-500, 64, 2);
        eve.m_150109_().f_35974_.set(0, new ItemStack(FLPVItems.SPEAKER.get()));
        place(eve, pos);
        SpeakerBlockEntity speaker = (SpeakerBlockEntity) level.m_7702_(pos);
        rightClick(eve, pos);
        send(eve, new FLPVUpdateSpeakerPacket(false, 450));
        // 450 was taken and 399.9 is refused, so the frequency stays 450 and the speaker, placed
        // off, stays off.
        send(eve, new FLPVUpdateSpeakerPacket(false, 399.9));
        assertFalse(speaker.isActivate());
        assertEquals(450.0, speaker.getFrequency(), 1e-9);
        host.leave(eve);
    }
}
