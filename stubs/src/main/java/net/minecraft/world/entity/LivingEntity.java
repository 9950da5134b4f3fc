// Stand-in for Minecraft's LivingEntity: only the members this project uses.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    public int f_20916_;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    public final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        // An item in use counts down its use duration; when it runs out the use ends.
        if (!useItem.m_41619_() && --useItemRemaining <= 0) stopUsingItem();
    }

    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }

    /**
     * Fixed at 20 in this stub; the game reads it from the entity's attributes.
     */
    public float m_21233_() { return 20.0F; }

    public boolean m_21224_() { return health <= 0.0F; }

    @Override
    public boolean m_6087_() { return !m_213877_(); }

    /** Takes damage on the server side, posting Forge's attack, hurt and death events as the game does. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (f_19853_.f_46443_ || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) return false;
        // Unlike the game, no armor, absorption or invulnerability time reduces the damage here.
        f_20916_ = 10;
        m_21153_(health - hurt.getAmount());
        if (m_21224_()) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        }
        return true;
    }

    public boolean m_7292_(MobEffectInstance effect) {
        // Replaces any existing instance outright; the game merges with the current effect and can
        // refuse it.
        activeEffects.put(effect.m_19544_(), effect);
        return true;
    }

    public boolean m_147207_(MobEffectInstance effect, Entity source) { return m_7292_(effect); }

    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }

    public boolean m_21219_() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public abstract Iterable<ItemStack> m_6168_();

    public abstract ItemStack m_6844_(EquipmentSlot slot);

    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm m_5737_();

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_6672_(InteractionHand hand) {
        this.usedItemHand = hand;
        this.useItem = m_21120_(hand);
        this.useItemRemaining = useItem.m_41720_().m_8105_(useItem);
    }

    public int getUseItemRemainingTicks() { return useItemRemaining; }

    /** The player lets go of the use key: the item is told how many ticks were left, then the use ends. */
    public void releaseUsingItem() {
        if (!useItem.m_41619_()) useItem.m_41720_().m_5551_(useItem, f_19853_, this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    public boolean m_6117_() { return !useItem.m_41619_(); }

    public ItemStack m_21211_() { return useItem; }

    public InteractionHand m_7655_() { return usedItemHand; }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
    }

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }

    public void m_21190_(InteractionHand hand) {
    }

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
}
