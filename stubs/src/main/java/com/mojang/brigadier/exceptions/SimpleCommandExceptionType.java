// Stand-in for Brigadier's SimpleCommandExceptionType: a fixed-message command error.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class SimpleCommandExceptionType {
    private final String message;

    /**
     * Any object is accepted via String.valueOf; Brigadier requires a Message.
     */
    public SimpleCommandExceptionType(Object message) {
        this.message = String.valueOf(message);
    }

    public CommandSyntaxException create() {
        return new CommandSyntaxException(message);
    }

    public CommandSyntaxException createWithContext(StringReader reader) {
        return CommandSyntaxException.at(reader, message);
    }
}
