// Stand-in for Minecraft's EntityArgument: a player given by name, @s or @p.
package net.minecraft.commands.arguments;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    /** What was typed for the player; resolved against the server's players when the command runs. */
    public record Selector(String text) {
    }

    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String text = context.getArgument(name, Selector.class).text();
        CommandSourceStack source = context.getSource();
        if (text.equals("@s") || text.equals("@p")) {
            ServerPlayer self = source.m_230896_();
            if (self != null) return self;
            // Takes the first listed player; Minecraft's @p picks the one nearest the source.
            if (text.equals("@p") && !source.m_81377_().m_6846_().m_11314_().isEmpty()) {
                return source.m_81377_().m_6846_().m_11314_().get(0);
            }
        } else {
            ServerPlayer player = source.m_81377_().m_6846_().m_11255_(text);
            if (player != null) return player;
        }
        throw new CommandSyntaxException("No player was found");
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only @s and @p are accepted; Minecraft's parses all selector types and arguments.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.readUnquotedString();
            if (!kind.equals("s") && !kind.equals("p")) {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Unknown selector type '@" + kind + "'");
            }
            return new Selector("@" + kind);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw CommandSyntaxException.at(reader, "Invalid name or UUID");
        return new Selector(name);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof CommandSourceStack source && source.m_81377_() != null) {
            return SharedSuggestionProvider.m_82970_(source.m_81377_().m_6846_().m_11314_().stream().map(p -> p.m_36316_().getName()).toList(), builder);
        }
        return Suggestions.empty();
    }
}
