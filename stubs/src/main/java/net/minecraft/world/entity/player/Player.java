// Stand-in for Minecraft's Player: only the members this project uses.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public abstract class Player extends LivingEntity {
    private static final EntityType<Player> PLAYER_TYPE = new EntityType<>(EntityDimensions.m_20395_(0.6F, 1.8F), "minecraft:player");

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final FoodData foodData = new FoodData();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(PLAYER_TYPE, level);
        this.gameProfile = profile;
        this.f_19820_ = profile.getId();
        this.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        this.m_146922_(yRot);
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
    }

    public GameProfile m_36316_() { return gameProfile; }

    public Inventory m_150109_() { return inventory; }

    public Abilities m_150110_() { return abilities; }

    public ItemCooldowns m_36335_() { return cooldowns; }

    public FoodData m_36324_() { return foodData; }

    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // The game also gives the dropped item a throw motion and pickup delay; this stub only
        // spawns it.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        m_9236_().m_7967_(item);
        return item;
    }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public String m_6302_() { return gameProfile.getName(); }

    public void m_5661_(Component message, boolean actionBar) {
    }

    public Scoreboard m_36329_() { return m_9236_().m_6188_(); }

    /**
     * Opens nothing here; the game opens the menu on the server and returns its id.
     */
    public OptionalInt m_5893_(MenuProvider provider) { return OptionalInt.empty(); }

    @Override
    public float m_20192_() { return m_20089_() == Pose.SWIMMING ? 0.4F : 1.62F; }

    /**
     * Always false here; the game reads the game mode.
     */
    public boolean m_7500_() { return false; }

    @Override
    public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.m_20749_(), stack);
    }

    @Override
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
}
