// Stand-in for Forge's NetworkHooks: opening a menu on the server and its screen on the client, through the host.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import standin.host.StandInHost;

public class NetworkHooks {
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        StandInHost.current().openMenu(player, containerSupplier, extraDataWriter);
    }

    /** The spawn packet of a modded entity; here it only names the entity. */
    public record SpawnEntity(Entity entity) implements Packet<ClientGamePacketListener> {
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity);
    }
}
