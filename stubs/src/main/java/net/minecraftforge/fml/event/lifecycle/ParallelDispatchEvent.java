// Stand-in for Forge's ParallelDispatchEvent: work queued with enqueueWork runs after all listeners (run by the host).
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            try {
                runnable.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
                throw t;
            }
        });
        return future;
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> supplier) {
        CompletableFuture<T> future = new CompletableFuture<>();
        work.add(() -> future.complete(supplier.get()));
        return future;
    }

    /** Runs and clears the queued work; called by the stand-in host once the event has been posted. */
    public void runEnqueuedWork() {
        List<Runnable> queued = new ArrayList<>(work);
        work.clear();
        queued.forEach(Runnable::run);
    }
}
