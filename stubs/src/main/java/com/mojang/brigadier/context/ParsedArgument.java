// Stand-in for Brigadier's ParsedArgument: one parsed argument value and its span.
package com.mojang.brigadier.context;

/**
 * Takes a StringRange; Brigadier's ParsedArgument takes start and end ints.
 */
public record ParsedArgument<S, T>(StringRange range, T result) {
    public T getResult() {
        return result;
    }

    public StringRange getRange() {
        return range;
    }
}
