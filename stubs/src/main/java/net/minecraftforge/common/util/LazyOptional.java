// Stand-in for Forge's LazyOptional: a maybe-present capability value.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    public boolean isPresent() {
        return supplier != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        // The supplier runs on each call here; Forge resolves it once and caches.
        if (supplier != null) consumer.accept(supplier.get());
    }

    public T orElse(T other) {
        return supplier != null ? supplier.get() : other;
    }

    public Optional<T> resolve() {
        return supplier != null ? Optional.ofNullable(supplier.get()) : Optional.empty();
    }
}
