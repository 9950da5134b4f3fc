// Stand-in for Forge's event bus implementation: dispatches posted events to listeners by type,
// with priority, cancellation and receiveCanceled.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** The listeners in dispatch order (stable by priority), rebuilt after each change. */
    private volatile List<Listener> ordered = List.of();

    public EventBus(String name) {
        this.name = name;
    }

    public EventBus() {
        this("bus");
    }

    /** One registered listener; {@code type} is null for lambdas whose event type is learnt on first dispatch. */
    private static final class Listener {
        final Object owner;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;
        final Type genericFilter;
        final Consumer<Event> call;
        final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();

        Listener(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Type genericFilter, Consumer<Event> call) {
            this.owner = owner;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.genericFilter = genericFilter;
            this.call = call;
        }
    }

    /** Static public @SubscribeEvent methods of a class, or the instance ones of an object (as Forge, public only). */
    @Override
    public void register(Object target) {
        // Registering the same target twice adds its handlers twice here, while Forge ignores a
        // repeated registration.
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but requires " + m.getParameterCount()
                        + " arguments. Event handler methods must require a single argument of an Event subtype.");
            }
            Type filter = null;
            Type param = m.getGenericParameterTypes()[0];
            if (GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0]) && param instanceof ParameterizedType pt) {
                Type arg = pt.getActualTypeArguments()[0];
                filter = arg instanceof ParameterizedType p2 ? p2.getRawType() : arg;
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            listeners.add(new Listener(target, sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], filter, e -> invoke(m, receiver, e)));
        reorder();
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            // A checked exception from a handler reaches the poster wrapped in RuntimeException
            // here, while Forge's generated handlers let it through as thrown.
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        // Forge resolves the lambda's event type when it is added, but this stub stores no type
        // and learns it from cast failures during post.
        listeners.add(new Listener(consumer, priority, receiveCancelled, null, null, (Consumer<Event>) consumer));
        reorder();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        listeners.add(new Listener(consumer, priority, receiveCancelled, eventType, null, (Consumer<Event>) consumer));
        reorder();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> consumer) {
        listeners.add(new Listener(consumer, EventPriority.NORMAL, false, null, genericClassFilter, (Consumer<Event>) (Consumer<?>) consumer));
        reorder();
    }

    @Override
    public void unregister(Object object) {
        listeners.removeIf(l -> l.owner == object);
        reorder();
    }

    private void reorder() {
        List<Listener> sorted = new ArrayList<>(listeners);
        sorted.sort(Comparator.comparingInt(l -> l.priority.ordinal()));
        ordered = List.copyOf(sorted);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : ordered) {
            if (l.type != null && !l.type.isInstance(event)) continue;
            if (l.rejected.contains(event.getClass())) continue;
            if (l.genericFilter != null && !(event instanceof GenericEvent<?> ge && l.genericFilter.equals(ge.getGenericType()))) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) {
                l.call.accept(event);
            } else {
                callUntyped(l, event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    /**
     * A lambda's event type is erased; its own cast rejects events of other types before its body
     * runs, and such a rejection (thrown right at this call) is remembered instead of raised.
     */
    private void callUntyped(Listener l, Event event) {
        try {
            l.call.accept(event);
        } catch (ClassCastException e) {
            StackTraceElement[] st = e.getStackTrace();
            if (st.length > 0 && st[0].getClassName().equals(EventBus.class.getName()) && st[0].getMethodName().equals("callUntyped")) {
                l.rejected.add(event.getClass());
            } else {
                throw e;
            }
        }
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
