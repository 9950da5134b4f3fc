// Stand-in for Simple Voice Chat's Event: only the members this project uses.
package de.maxhenkel.voicechat.api.events;

public class Event {
    private boolean cancelled;

    public boolean cancel() {
        cancelled = true;
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
