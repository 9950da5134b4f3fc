/*
 * Registers a wbdebug command that flips the static Explosives.debugMode flag and reports the new
 * state to the sender.
 */
package com.eltavel.explosives.command;

import com.eltavel.explosives.Explosives;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * /wbdebug - toggle for debug mode
 */
public class DebugCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only sources that pass m_6761_(2) can run it; the command takes no arguments, so each
        // run simply inverts the flag.
        dispatcher.register(Commands.m_82127_("wbdebug")
                .requires(source -> source.m_6761_(2))
                .executes(DebugCommand::toggleDebug));
    }

    private static int toggleDebug(CommandContext<CommandSourceStack> context) {
        Explosives.debugMode = !Explosives.debugMode;

        String status = Explosives.debugMode ? "ENABLED" : "DISABLED";

        context.getSource().m_288197_(() ->
                Component.m_237113_("Explosives Debug Mode: " + status), true);

        // Returning 1 reports one successful execution to Brigadier.
        return 1;
    }
}
