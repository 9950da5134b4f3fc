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
 * Handles client-side mine explosion effects with CUSTOM particle rendering.
 * 
 * This system loads custom particle definitions from JSON files (tm62m_explosion.json
 * and light_mine_explosion.json).
 * 
 * MECHANISM:
 * 1. A distance-dependent explosion sound is played
 * 2. Handler loads particle definitions from JSON assets (cached after first load)
 * 3. Dummy renderable entity is created for particle spawning context
 * 4. Each particle from JSON is spawned with its configured quantity
 * 5. Particles are added to the world
 * 
 * - Memory overhead: Particle definitions are cached statically to avoid reload
 * - Dependency: Requires JSON files to be valid and accessible
 * 
 * Relationships:
 * - Particle configuration: JSON files in resources/assets/explosives/
 * - Integration: Uses the MTS EntityParticle rendering system
 * - Mine type 0 uses the large explosion, all other types the small one
 */
public class MineExplosionClientHandler {

    /**
     * Null until first use; after a failed load these hold an empty list, so the load is not
     * retried.
     */
    private static List<JSONParticle> largeExplosionParticles = null;
    private static List<JSONParticle> smallExplosionParticles = null;

    /**
     * Any mineType other than 0 selects the small explosion, including negative values.
     */
    public static void handle(double x, double y, double z, byte mineType) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            // Calculate distance for sound selection
            double distance = mc.f_91074_.m_20182_().m_82554_(new Vec3(x, y, z));
            SoundEvent sound;

            // The distance bands here are tighter than the grenade handler's (20/60/150), and the
            // volume stays fixed at 4 for every band.
            if (distance < 20) {
                sound = Explosives.EXPLOSION_CLOSE.get();
            } else if (distance < 60) {
                sound = Explosives.EXPLOSION_MEDIUM.get();
            } else if (distance < 150) {
                sound = Explosives.EXPLOSION_FAR.get();
            } else {
                sound = Explosives.EXPLOSION_VERYFAR.get();
            }

            // Play explosion sound
            mc.f_91073_.m_7785_(x, y, z, sound, SoundSource.BLOCKS, 4.0f, 1.0f, false);

            WrapperWorld world = WrapperWorld.getWrapperFor(mc.f_91073_);
            if (world == null) return;

            List<JSONParticle> particles = null;
            
            // Load and cache custom particles from JSON files
            if (mineType == 0) {
                if (largeExplosionParticles == null) {
                    largeExplosionParticles = loadParticlesFromResource("assets/explosives/jsondefs/bullets/tm62m_explosion.json", "explosives", "tm62m_explosion");
                }
                particles = largeExplosionParticles;
            } else {
                if (smallExplosionParticles == null) {
                    smallExplosionParticles = loadParticlesFromResource("assets/explosives/jsondefs/bullets/light_mine_explosion.json", "explosives", "light_mine_explosion");
                }
                particles = smallExplosionParticles;
            }

            // A loader result is never null, so this check always passes; an empty list simply
            // spawns nothing.
            if (particles != null) {
                Point3D spawnPos = new Point3D(x, y, z);
                // Model-less parent entity the particles are spawned from
                AEntityC_Renderable dummy = new AEntityC_Renderable(world, spawnPos, new Point3D(), new Point3D()) {
                    @Override
                    protected void renderModel(TransformationMatrix transform, boolean blendingEnabled,
                            float partialTicks) {}
                };
                // Spawn each particle with its configured quantity
                for (JSONParticle particleDef : particles) {
                    // As with grenades, a non-positive quantity spawns one particle instead of
                    // none.
                    int quantity = particleDef.quantity > 0 ? particleDef.quantity : 1;
                    for (int i = 0; i < quantity; i++) {
                        EntityParticle particle = new EntityParticle(dummy, particleDef, spawnPos, null, null);
                        world.addEntity(particle);
                    }
                }
            }
        }
    }

    /**
     * Loads particle definitions from a JSON resource file.
     * Parses the JSONBullet and extracts the particle list from rendering properties.
     */
    private static List<JSONParticle> loadParticlesFromResource(String path, String packID, String systemName) {
        try (InputStream is = MineExplosionClientHandler.class.getClassLoader().getResourceAsStream(path)) {
            if (is != null) {
                JSONBullet definition = JSONParser.parseStream(is, JSONBullet.class, packID, systemName);
                if (definition != null && definition.rendering != null && definition.rendering.particles != null) {
                    return definition.rendering.particles;
                }
            }
        } catch (Exception e) {
            Explosives.LOGGER.error("Failed to load custom particles from " + path, e);
        }
        return new ArrayList<>();
    }
}
