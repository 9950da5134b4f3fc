// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel, String textName,
            Component displayName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public boolean m_230897_() {
        return entity instanceof ServerPlayer;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Vec3 m_81371_() {
        return position;
    }

    public String m_81368_() {
        return textName;
    }

    public Component m_81357_() {
        return displayName;
    }

    /**
     * Ignores broadcastToAdmins, which Minecraft's uses to tell operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (source.m_6999_()) source.m_213846_(message.get());
    }

    public void m_81352_(Component message) {
        // Flattens the message to plain text; Minecraft's keeps its styling.
        if (source.m_7028_()) source.m_213846_(Component.m_237113_(message.getString()).m_130940_(net.minecraft.ChatFormatting.RED));
    }
}
