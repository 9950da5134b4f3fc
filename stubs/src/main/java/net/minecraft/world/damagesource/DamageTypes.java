// Stand-in for Minecraft's DamageTypes: only the members this project uses.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    private static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("minecraft", "damage_type"));

    public static final ResourceKey<DamageType> f_268612_ = key("in_wall");
    public static final ResourceKey<DamageType> f_268464_ = key("player_attack");
    public static final ResourceKey<DamageType> f_268724_ = key("generic_kill");
    static final ResourceKey<DamageType> GENERIC = key("generic");
    static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("fell_out_of_world");
    static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    static final ResourceKey<DamageType> THROWN = key("thrown");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", name));
    }
}
