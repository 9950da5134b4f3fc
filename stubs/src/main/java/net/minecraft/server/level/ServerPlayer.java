// Stand-in for Minecraft's ServerPlayer: a player on the server; records what it is sent so the host can show it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.host.StandInHost;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    public ServerGamePacketListenerImpl f_8906_;
    /** Round-trip time to the client in ms; a player in this JVM has none. */
    public int f_8943_;
    private Entity camera;
    private Component tabListDisplayName;
    /** Every system/chat message this player was sent, in order (read by the host and tests). */
    public final List<Component> sentMessages = new ArrayList<>();
    /** Every network message this player was sent, in order (read by the host and tests). */
    public final List<Object> sentPackets = new ArrayList<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 64, 0), 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            m_284548_().removePlayer(this);
            this.f_19853_ = level;
            level.addPlayer(this);
        }
        m_146922_(yRot);
        m_146926_(xRot);
        m_6034_(x, y, z);
    }

    public Entity m_8954_() {
        return camera == null ? this : camera;
    }

    public void m_9213_(Entity entity) {
        this.camera = entity == null ? this : entity;
    }

    /** Asks the listeners for this player's tab-list name again. */
    public void refreshTabListName() {
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this);
        MinecraftForge.EVENT_BUS.post(event);
        tabListDisplayName = event.getDisplayName();
    }

    public Component m_8957_() {
        return tabListDisplayName;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    @Override
    public boolean m_7500_() {
        return f_8941_.m_9290_() == GameType.CREATIVE;
    }

    public boolean m_143403_(GameType gameType) {
        return f_8941_.m_143473_(gameType);
    }

    /**
     * Ops always get level 4 here; the game uses the server's configured op level.
     */
    public boolean m_20310_(int level) {
        return f_8924_.m_6846_().isOp(m_20148_()) ? level <= 4 : level <= 0;
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20182_(), m_284548_(), f_8924_.m_6846_().isOp(m_20148_()) ? 4 : 0,
                m_36316_().getName(), Component.m_237113_(m_36316_().getName()), f_8924_, this);
    }

    /** Next container id, 1..100 like the game's. */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    public OptionalInt m_5893_(MenuProvider provider) {
        return StandInHost.current().openMenu(this, provider, buf -> { });
    }

    @Override
    public void m_213846_(Component message) {
        sentMessages.add(message);
    }

    /**
     * The overlay flag is ignored, unlike the game, which shows such messages in the action bar.
     */
    public void m_240418_(Component message, boolean overlay) {
        sentMessages.add(message);
    }

    public void m_5661_(Component message, boolean actionBar) {
        sentMessages.add(message);
    }

    @Override
    public boolean m_6999_() {
        return true;
    }

    @Override
    public boolean m_7028_() {
        return true;
    }

    @Override
    public boolean m_6102_() {
        return true;
    }
}
