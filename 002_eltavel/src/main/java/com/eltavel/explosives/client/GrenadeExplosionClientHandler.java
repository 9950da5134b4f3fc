/*
 * Plays a distance-banded explosion sound and spawns particle entities at an impact point, with
 * each profile's particle list read from bundled bullet JSON and cached. handle first checks the
 * client fields f_91073_ and f_91074_. It then calls playExplosionSound before looking up the
 * WrapperWorld, so the sound still plays when that lookup or the particle list comes up empty.
 * getProfileParticles clamps the profile byte, fills PROFILE_PARTICLES through loadParticles on
 * first use, and falls back to profile 0 when a list is empty. Each particle definition is spawned
 * from an anonymous renderable whose renderModel draws nothing.
 */
package com.eltavel.explosives.client;

import com.eltavel.explosives.Explosives;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.baseclasses.TransformationMatrix;
import minecrafttransportsimulator.entities.components.AEntityC_Renderable;
import minecrafttransportsimulator.entities.instances.EntityParticle;
import minecrafttransportsimulator.jsondefs.JSONBullet;
import minecrafttransportsimulator.jsondefs.JSONParticle;
import minecrafttransportsimulator.packloading.JSONParser;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side grenade explosion VFX/SFX renderer.
 *
 * <p>Particle definitions are loaded from JSONBullet JSON assets using {@link JSONParser}
 * and {@link JSONParticle}. The caller supplies the profile id and impact position.</p>
 */
public class GrenadeExplosionClientHandler {

    /**
     * The clamped profile byte indexes this array, and each name becomes a file name under
     * assets/explosives/jsondefs/bullets/.
     */
    private static final String[] PROFILE_NAMES = {
            "grenade_compact_explosion",
            "grenade_standard_explosion",
            "grenade_heavy_explosion"
    };

    /**
     * A null slot means not yet loaded; an empty list from a missing or failed file is stored too,
     * so that file is never retried.
     */
    @SuppressWarnings("unchecked")
    private static final List<JSONParticle>[] PROFILE_PARTICLES = new List[PROFILE_NAMES.length];

    public static void handle(double x, double y, double z, byte profile) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing plays or spawns if either client field is null.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        playExplosionSound(mc, x, y, z);

        WrapperWorld world = WrapperWorld.getWrapperFor(mc.f_91073_);
        if (world == null) return;

        List<JSONParticle> particles = getProfileParticles(profile);
        if (particles.isEmpty()) return;

        Point3D spawnPos = new Point3D(x, y, z);
        // Model-less parent entity the particles are spawned from
        AEntityC_Renderable dummy = new AEntityC_Renderable(world, spawnPos, new Point3D(), new Point3D()) {
            @Override
            protected void renderModel(TransformationMatrix transform, boolean blendingEnabled, float partialTicks) {}
        };
        for (JSONParticle particleDef : particles) {
            // A quantity of zero or below still spawns one particle, while a quantity of 3 spawns
            // three, all at spawnPos with the same parent.
            int quantity = particleDef.quantity > 0 ? particleDef.quantity : 1;
            for (int i = 0; i < quantity; i++) {
                EntityParticle particle = new EntityParticle(dummy, particleDef, spawnPos, null, null);
                world.addEntity(particle);
            }
        }
    }

    private static void playExplosionSound(Minecraft mc, double x, double y, double z) {
        double distance = mc.f_91074_.m_20182_().m_82554_(new Vec3(x, y, z));
        SoundEvent sound;
        float volume;

        // The bands are under 24 (close, volume 4), 24 to under 80 (medium, 8), 80 to under 280
        // (far, 18) and 280 or more (very far, 20); a distance of 100 gives the far sound at 18.
        if (distance < 24) {
            sound = Explosives.EXPLOSION_CLOSE.get();
            volume = 4.0F;
        } else if (distance < 80) {
            sound = Explosives.EXPLOSION_MEDIUM.get();
            volume = 8.0F;
        } else if (distance < 280) {
            sound = Explosives.EXPLOSION_FAR.get();
            volume = 18.0F;
        } else {
            sound = Explosives.EXPLOSION_VERYFAR.get();
            volume = 20.0F;
        }

        mc.f_91073_.m_7785_(x, y, z, sound, SoundSource.NEUTRAL, volume, 1.0F, false);
    }

    private static List<JSONParticle> getProfileParticles(byte profile) {
        // The byte is signed and clamped to 0..2, so 5 maps to 2 and -1 maps to 0.
        int index = Math.max(0, Math.min(PROFILE_NAMES.length - 1, profile));
        if (PROFILE_PARTICLES[index] == null) {
            PROFILE_PARTICLES[index] = loadParticles(PROFILE_NAMES[index]);
        }
        // Only non-zero profiles fall back, so the recursion is at most one call deep, and an
        // empty profile 0 returns its empty list.
        if (PROFILE_PARTICLES[index].isEmpty() && index != 0) {
            return getProfileParticles((byte) 0);
        }
        return PROFILE_PARTICLES[index];
    }

    private static List<JSONParticle> loadParticles(String name) {
        try (InputStream stream = GrenadeExplosionClientHandler.class.getClassLoader()
                .getResourceAsStream("assets/explosives/jsondefs/bullets/" + name + ".json")) {
            if (stream == null) return new ArrayList<>();
            JSONBullet definition = JSONParser.parseStream(stream, JSONBullet.class, "explosives", name);
            if (definition == null || definition.rendering == null || definition.rendering.particles == null) {
                return new ArrayList<>();
            }
            // The parsed definition's own list is returned and cached.
            return definition.rendering.particles;
        } catch (Exception e) {
            Explosives.LOGGER.warn("Unable to load grenade explosion profile " + name, e);
        }
        return new ArrayList<>();
    }
}
