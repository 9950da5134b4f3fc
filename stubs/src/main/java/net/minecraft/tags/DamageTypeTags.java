// Stand-in for Minecraft's DamageTypeTags: only the members this project uses.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    TagKey<DamageType> f_268415_ = TagKey.m_203882_(ResourceKey.m_135788_(new ResourceLocation("minecraft", "damage_type")), new ResourceLocation("minecraft", "is_explosion"));
}
