package com.eltavel.explosives;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A mob of the given size that stands where it is put, wears what it is given and keeps the amount of every hit it takes. */
class Dummy extends LivingEntity {
    /**
     * Every hit amount is recorded in order.
     */
    final List<Float> hits = new ArrayList<>();
    final Map<EquipmentSlot, ItemStack> worn = new EnumMap<>(EquipmentSlot.class);

    Dummy(Level level, float width, float height, double x, double y, double z) {
        super(new EntityType<>(EntityDimensions.m_20395_(width, height), "minecraft:pig"), level);
        m_6034_(x, y, z);
        // Adds itself to the level so area searches and collisions find it.
        level.m_7967_(this);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Health never drops, so the dummy survives every hit and every hit is counted.
        hits.add(amount);
        return true;
    }

    @Override
    public Iterable<ItemStack> m_6168_() { return List.of(); }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { return worn.getOrDefault(slot, ItemStack.f_41583_); }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { }

    @Override
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
}
