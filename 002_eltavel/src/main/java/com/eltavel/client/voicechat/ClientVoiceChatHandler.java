/*
 * Adds a radio-style filter and distance-scaled static to incoming voice audio on the client.
 * registerEvents hooks both static and locational receive events. Each handler drops its channel's
 * filter state when a packet carries no audio; otherwise it replaces the samples with the output
 * of applyRadioFilter. Locational sounds are filtered only when FLPVClientData holds a sender
 * distance for the channel. Filter memory is kept per channel in FILTER_STATES, so consecutive
 * packets continue one filter curve.
 */
package com.eltavel.client.voicechat;

import com.eltavel.client.FLPVClientData;

import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientVoiceChatHandler {

    /**
     * Filter memory carried from one packet to the next, so the filters do not restart at every
     * packet boundary.
     */
    public static class FilterState {
        public double lastLowPass = 0.0;
        public double lastHighPass = 0.0;
        public double lastInput = 0.0;
    }

    /**
     * Entries are created on first use in applyRadioFilter and removed when a channel delivers a
     * null or empty packet.
     */
    public static final ConcurrentHashMap<UUID, FilterState> FILTER_STATES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    private ClientVoiceChatHandler() {
    }

    public static void registerEvents(EventRegistration registration) {
        registration.registerEvent(ClientReceiveSoundEvent.StaticSound.class,
                ClientVoiceChatHandler::onClientReceiveStaticSound);
        registration.registerEvent(ClientReceiveSoundEvent.LocationalSound.class,
                ClientVoiceChatHandler::onClientReceiveLocationalSound);
    }

    private static void onClientReceiveStaticSound(ClientReceiveSoundEvent.StaticSound event) {
        short[] rawAudio = event.getRawAudio();
        // A packet with no audio resets the channel, so the next transmission starts its filters
        // from zero.
        if (rawAudio == null || rawAudio.length == 0) {
            FILTER_STATES.remove(event.getId());
            return;
        }

        event.setRawAudio(applyRadioFilter(event.getId(), rawAudio));
    }

    private static void onClientReceiveLocationalSound(ClientReceiveSoundEvent.LocationalSound event) {
        short[] rawAudio = event.getRawAudio();
        if (rawAudio == null || rawAudio.length == 0) {
            FILTER_STATES.remove(event.getId());
            return;
        }

        // Without a known sender distance, locational audio passes through unchanged.
        if (FLPVClientData.hasSenderDistance(event.getId())) {
            event.setRawAudio(applyRadioFilter(event.getId(), rawAudio));
        }
    }

    private static short[] applyRadioFilter(UUID channelId, short[] rawAudio) {
        if (rawAudio == null || rawAudio.length == 0) {
            return rawAudio;
        }

        // Static grows with sender distance beyond 500 blocks, capped at full strength
        double distance = FLPVClientData.getSenderDistance(channelId);
        double maxDist = 15000.0;
        double noiseFactor = 0.05;
        // Example: at 7750 blocks the factor is 0.05 + 0.95 * 7250 / 14500 = 0.525. At 15000 or
        // more it is 1.0, and at 500 or less it stays 0.05.
        if (distance > 500.0) {
            noiseFactor += 0.95 * (distance - 500.0) / (maxDist - 500.0);
            if (noiseFactor > 1.0) noiseFactor = 1.0;
        }

        FilterState state = FILTER_STATES.computeIfAbsent(channelId, k -> new FilterState());
        short[] output = new short[rawAudio.length];

        double lastLP = state.lastLowPass;
        double lastHP = state.lastHighPass;
        double lastIn = state.lastInput;
        double alpha = 0.3;
        double beta = 0.95;
        double gain = 1.5;
        double noiseGain = 16384.0;

        for (int i = 0; i < rawAudio.length; i++) {
            double sample = rawAudio[i];

            // Low-pass followed by high-pass gives a band-limited "radio" voice
            double lp = lastLP + alpha * (sample - lastLP);
            lastLP = lp;

            // First-order high-pass applied to the low-passed signal, with lastIn holding the
            // previous low-pass value.
            double hp = beta * (lastHP + lp - lastIn);
            lastHP = hp;
            lastIn = lp;

            double radioVoice = hp * gain;

            double staticNoise = (RANDOM.nextDouble() * 2.0 - 1.0) * noiseGain;

            // At factor 1.0, 20% of the voice remains and noise reaches about ±7373. At 0.05, 96%
            // of the voice remains and noise stays within about ±369.
            double finalSample = radioVoice * (1.0 - (noiseFactor * 0.8)) + staticNoise * (noiseFactor * 0.45);

            // The 1.5 gain plus noise can exceed the 16-bit range, so the value is clamped before
            // the short cast.
            if (finalSample > 32767.0) finalSample = 32767.0;
            else if (finalSample < -32768.0) finalSample = -32768.0;

            output[i] = (short) finalSample;
        }

        // State is written back only after the whole buffer, ready for the next packet on this
        // channel.
        state.lastLowPass = lastLP;
        state.lastHighPass = lastHP;
        state.lastInput = lastIn;

        return output;
    }
}
