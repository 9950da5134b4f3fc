/*
 * A living entity that stands in for a player's corpse: it keeps the owner's UUID and name in
 * synced entity data and a copy of the player's items in a 41-slot handler. Right-clicking on the
 * server opens a CorpseMenu over that handler and sends the entity id along to the client. An
 * attack from a creative-mode player removes the corpse, and the server discards it after 3600
 * ticks. Owner data and inventory are saved to and restored from NBT, while vanilla equipment
 * slots always read as empty.
 */
package com.bribevia.entity;

import com.bribevia.menu.CorpseMenu;
import com.bribevia.registry.ModEntities;

import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;

public class CorpseEntity extends LivingEntity {
    /**
     * Owner UUID and name are synced entity data, so the client renderer and HUD can read them.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(CorpseEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> OWNER_NAME = SynchedEntityData.m_135353_(CorpseEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Slot layout: 0-35 main inventory, 36-39 armor, 40 offhand, matching copyFromPlayer.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(41); // 36 main + 4 armor + 1 offhand

    public CorpseEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public CorpseEntity(Level level, double x, double y, double z) {
        this(ModEntities.CORPSE.get(), level);
        this.m_6034_(x, y, z);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both entries must be registered here before any get or set; they start with no UUID and
        // a blank name.
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(OWNER_NAME, "");
    }

    public UUID getPlayerUUID() {
        // Returns null when no owner is set, and callers such as the renderer check for that.
        return this.f_19804_.m_135370_(OWNER_UUID).orElse(null);
    }

    public void setPlayerUUID(UUID uuid) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.ofNullable(uuid));
    }

    public String getPlayerName() {
        return this.f_19804_.m_135370_(OWNER_NAME);
    }

    public void setPlayerName(String name) {
        this.f_19804_.m_135381_(OWNER_NAME, name);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public void copyFromPlayer(Player player) {
        Inventory playerInv = player.m_150109_();
        // Items are copied, not moved: each non-empty stack is duplicated into the handler. Empty
        // source slots are skipped, so whatever the handler already held there stays. For example,
        // the first armor stack lands in slot 36 + 0 = 36.
        for (int i = 0; i < 36; i++) {
            ItemStack stack = playerInv.f_35974_.get(i);
            if (!stack.m_41619_()) {
                inventory.setStackInSlot(i, stack.m_41777_());
            }
        }
        for (int i = 0; i < 4; i++) {
            ItemStack stack = playerInv.f_35975_.get(i);
            if (!stack.m_41619_()) {
                inventory.setStackInSlot(36 + i, stack.m_41777_());
            }
        }
        ItemStack offhandStack = playerInv.f_35976_.get(0);
        if (!offhandStack.m_41619_()) {
            inventory.setStackInSlot(40, offhandStack.m_41777_());
        }
    }

    public boolean isEmpty() {
        // Returns true only when all 41 slots are empty, stopping at the first filled slot.
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (!inventory.getStackInSlot(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Automatic remove after 3600 ticks (3 minutes)
        if (!m_9236_().m_5776_() && this.f_19797_ >= 3600) {
            this.m_146870_();
        }
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Only the server opens the menu; on the client this call just returns success.
        if (!m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237113_("Труп игрока: " + getPlayerName());
                }

                @Override
                public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player playerEntity) {
                    return new CorpseMenu(containerId, playerInventory, CorpseEntity.this);
                }
            }, buf -> {
                // The extra data written to the open packet is this entity's numeric id, so the
                // client knows which corpse the menu belongs to.
                buf.writeInt(this.m_19879_());
            });
        }
        // Gives success on the client and consume on the server.
        return InteractionResult.m_19078_(m_9236_().m_5776_());
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only a creative-mode player can remove the corpse by attacking it
        if (!m_9236_().m_5776_()) {
            // Uses the causing entity, not the direct source, so an arrow shot by a creative
            // player also counts.
            Entity attacker = source.m_7639_();
            if (attacker instanceof Player player) {
                if (player.m_7500_()) {
                    this.m_146870_();
                    return true;
                }
            }
        }
        // Any other damage, and any damage on the client, does nothing here and returns false.
        return false;
    }

    @Override
    public boolean m_6094_() {
        // Not pushable, so players and mobs do not shove it.
        return false;
    }

    @Override
    public boolean m_6087_() {
        // Pickable, which lets the crosshair target it for interaction, attacks and the HUD label.
        return true;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.serializeNBT());
        // The UUID is written only when present; OwnerName is always written.
        if (getPlayerUUID() != null) {
            tag.m_128362_("OwnerUUID", getPlayerUUID());
        }
        tag.m_128359_("OwnerName", getPlayerName());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Inventory and UUID are read only if present, so a tag without an inventory keeps the
        // handler's current contents.
        if (tag.m_128441_("Inventory")) {
            inventory.deserializeNBT(tag.m_128469_("Inventory"));
        }
        if (tag.m_128403_("OwnerUUID")) {
            setPlayerUUID(tag.m_128342_("OwnerUUID"));
        }
        // OwnerName is read unconditionally; a missing key gives an empty string.
        setPlayerName(tag.m_128461_("OwnerName"));
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        // Vanilla equipment is reported empty and writes to it are ignored, so the items live only
        // in the handler and none render as worn gear.
        return Collections.emptyList();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        // Do nothing, immutable
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }
}
