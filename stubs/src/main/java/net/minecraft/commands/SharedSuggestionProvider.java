// Stand-in for Minecraft's SharedSuggestionProvider: prefix-filtered suggestions.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> strings, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String s : strings) {
            // Prefix only; Minecraft's also matches after each underscore.
            if (s.toLowerCase(Locale.ROOT).startsWith(remaining)) builder.suggest(s);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> m_82967_(String[] strings, SuggestionsBuilder builder) {
        return m_82970_(java.util.Arrays.asList(strings), builder);
    }
}
