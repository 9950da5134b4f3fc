// Stand-in for Minecraft's Level: only the members this project uses (blocks, block entities and entities kept in maps and a list).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension")), new ResourceLocation("minecraft", "overworld"));

    private static final Holder<Biome> PLAINS = Holder.m_205709_(new Biome(new Biome.ClimateSettings(0.8F, 0.4F),
            new BiomeSpecialEffects(0x3F76E4, Optional.empty(), Optional.empty())));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final Scoreboard scoreboard = new Scoreboard();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public long m_46467_() {
        return gameTime;
    }

    /** Advances game time by one tick (the host calls this). */
    public void tickTime() {
        gameTime++;
    }

    /**
     * Fixed for every dimension here; Minecraft reads build limits from the dimension type.
     */
    public int m_141937_() {
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    public boolean m_46805_(BlockPos pos) {
        return true;
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return PLAINS;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public Scoreboard m_6188_() {
        return scoreboard;
    }

    // Blocks

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    /** For the stand-in host: every non-air block here, read-only (what chunk sync sends a client). */
    public Map<BlockPos, BlockState> blocks() {
        return java.util.Collections.unmodifiableMap(blocks);
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Flags are ignored: no neighbour updates, placement callback or client sync happen, unlike
     * Minecraft.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) {
            return false;
        }
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        if (old.m_60734_() != state.m_60734_()) {
            old.m_60734_().m_6810_(old, this, pos, state, false);
            BlockEntity removed = blockEntities.remove(pos);
            if (removed != null) removed.m_7651_();
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity be = entityBlock.m_142194_(pos, state);
                if (be != null) {
                    be.m_142339_(this);
                    blockEntities.put(pos, be);
                    be.onLoad();
                }
            }
        } else if (blockEntities.get(pos) != null) {
            blockEntities.get(pos).m_155250_(state);
        }
        return true;
    }

    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public boolean m_46961_(BlockPos pos, boolean drop) {
        return m_46953_(pos, drop, null);
    }

    /**
     * Drop and breaker are ignored; Minecraft would also spawn drops and the break effect.
     */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        return !m_8055_(pos).m_60795_() && m_7471_(pos, false);
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void m_46796_(int type, BlockPos pos, int data) {
    }

    /**
     * The heightmap type is ignored here; an empty column gives -64.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = m_141937_();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == x && p.m_123343_() == z && !e.getValue().m_60795_()) {
                top = Math.max(top, p.m_123342_() + 1);
            }
        }
        return top;
    }

    // Entities

    public boolean m_7967_(Entity entity) {
        // No join event fires here, unlike Forge; a duplicate is kept once and true is still
        // returned.
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities()) {
            if (e.m_19879_() == id) {
                return e;
            }
        }
        return null;
    }

    /** Every entity in this level that has not been removed. */
    public List<Entity> entities() {
        entities.removeIf(Entity::m_213877_);
        return entities;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities()) {
            if (e instanceof Player p) {
                players.add(p);
            }
        }
        return players;
    }

    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) {
            if (p.m_20148_().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities())) {
            if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, e -> !e.m_5833_());
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities())) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> !e.m_5833_());
    }

    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities())) {
            T t = test.m_141992_(e);
            if (t != null && e.m_20191_().m_82381_(box) && filter.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    // Sounds and particles do nothing here.

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    // Explosions: Forge's detonate event, then the blocks left in its list are removed (BLOCK interaction only)
    // and living entities in reach are hurt.

    public Explosion m_255278_(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z,
                               float radius, boolean fire, ExplosionInteraction interaction, boolean particles) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        if (f_46443_) {
            return explosion;
        }
        // Unlike Minecraft, no rays are cast: every entity counts as fully exposed, and fire,
        // calculator and particles are ignored.
        double reach = radius * 2.0D;
        List<Entity> hit = m_45933_(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach));
        List<BlockPos> blocksHit = new ArrayList<>();
        if (interaction != ExplosionInteraction.NONE) {
            for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
                BlockPos p = e.getKey();
                double dx = p.m_123341_() + 0.5D - x, dy = p.m_123342_() + 0.5D - y, dz = p.m_123343_() + 0.5D - z;
                if (dx * dx + dy * dy + dz * dz <= radius * radius && e.getValue().m_60734_().explosionResistance() < radius * 100.0F) {
                    blocksHit.add(p);
                }
            }
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, blocksHit, hit));
        for (BlockPos p : new ArrayList<>(blocksHit)) {
            m_7471_(p, false);
        }
        DamageSource damage = damageSource != null ? damageSource : damageSources.m_269036_(source, explosion.m_252906_());
        for (Entity e : hit) {
            // E.g. radius 4 gives reach 8; at distance 4, impact 0.5 gives 0.375*7*8+1 = 22
            // damage.
            double dist = Math.sqrt(e.m_20275_(x, y, z)) / reach;
            if (dist <= 1.0D && e instanceof LivingEntity living) {
                double impact = 1.0D - dist;
                living.m_6469_(damage, (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
            }
        }
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK
    }
}
