/*
 * Delivers an event by reflection: under the lock it collects public @Subscriber methods whose tag
 * matches and whose one parameter accepts the event, then calls them on the main thread, inline
 * when already there.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidEventBus's org.simple.eventbus.EventBus: post(event, tag) calls every
 * registered public @Subscriber method with that tag whose single parameter accepts the event,
 * on the main thread.
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event, String tag) {
        final List<Object[]> targets = new ArrayList<>();
        synchronized (this) {
            for (Object s : subscribers) {
                for (Method m : s.getClass().getMethods()) {
                    Subscriber a = m.getAnnotation(Subscriber.class);
                    if (a != null && a.tag().equals(tag) && m.getParameterTypes().length == 1
                            && m.getParameterTypes()[0].isInstance(event)) {
                        targets.add(new Object[]{s, m});
                    }
                }
            }
        }
        Runnable dispatch = () -> {
            for (Object[] t : targets) {
                invoke(t[0], (Method) t[1], event);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch.run();
        } else {
            main.post(dispatch);
        }
    }

    private static void invoke(Object subscriber, Method m, Object event) {
        try {
            m.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
