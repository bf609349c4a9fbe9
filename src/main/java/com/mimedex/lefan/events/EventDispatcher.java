package com.mimedex.lefan.events;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide dispatcher that routes named events to the listeners subscribed under that exact
 * name.
 */
public class EventDispatcher {
    private static EventDispatcher instance;

    /**
     * The lazy check is not synchronized, so the first calls should come from one thread or two
     * instances may be created.
     */
    public static EventDispatcher getInstance() {
        if (instance == null)
            instance = new EventDispatcher();
        return instance;
    }

    private Set<Subscription> subscriptions = new HashSet<Subscription>();

    private EventDispatcher() {}

    /**
     * The set keys on listener identity plus name, so subscribing the same pair twice has no
     * effect and the listener is called once.
     */
    public synchronized void subscribe(EventListener observer, String name) {
        subscriptions.add(new Subscription(observer, name));
    }

    /**
     * A fresh Subscription is enough to find the stored one, because equality compares the
     * listener by reference and the name by value.
     */
    public synchronized void unsubscribe(EventListener observer, String name) {
        Subscription subscription = new Subscription(observer, name);
        subscriptions.remove(subscription);
    }

    /**
     * Listeners run while the dispatcher lock is held, so a listener that calls subscribe or
     * unsubscribe on another thread will wait until publish returns. It walks a copy of the set,
     * so a listener may subscribe or unsubscribe from its own onEvent.
     */
    public synchronized void publish(String name, Object data) {
        for (Subscription subscription : new ArrayList<Subscription>(subscriptions)) {
            // A null name matches nothing here, but subscribing with a null name makes hashCode
            // throw.
            if (subscription.name.equals(name)) {
                subscription.observer.onEvent(name, data);
            }
        }
    }

    private static class Subscription {
        public EventListener observer;
        public String name;
        public Subscription(EventListener observer, String name) {
            this.observer = observer;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o != null && o instanceof Subscription) {
                Subscription other = (Subscription) o;
                // The listener is compared with == on purpose, so two listeners that are equal but
                // distinct objects stay separate subscriptions.
                if (other.observer == this.observer && other.name.equals(this.name)) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Must stay consistent with equals, which means the listener's own hashCode has to
            // agree with reference identity.
            return this.observer.hashCode() * 31 + this.name.hashCode();
        }
    }
}
