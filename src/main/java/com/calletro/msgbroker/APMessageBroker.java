package com.calletro.msgbroker;

import com.calletro.msgbroker.listeners.IAPBrokerListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process publish/subscribe between screens and helpers. Listeners are registered per
 * notification type (an int code) and are called on the thread that fires the notification, in
 * the order they were added.
 */
public class APMessageBroker {
    private static final APMessageBroker instance = new APMessageBroker();

    private final ConcurrentHashMap<Integer, CopyOnWriteArrayList<IAPBrokerListener>> listenersByType =
            new ConcurrentHashMap<>();

    private APMessageBroker() {
    }

    public static APMessageBroker getInstance() {
        return instance;
    }

    /**
     * Adding the same listener twice for a type has no further effect.
     */
    public void addListener(int notificationType, IAPBrokerListener listener) {
        if (listener == null) {
            return;
        }
        CopyOnWriteArrayList<IAPBrokerListener> listeners = listenersByType.get(notificationType);
        if (listeners == null) {
            listenersByType.putIfAbsent(notificationType, new CopyOnWriteArrayList<IAPBrokerListener>());
            listeners = listenersByType.get(notificationType);
        }
        listeners.addIfAbsent(listener);
    }

    public void removeListener(int notificationType, IAPBrokerListener listener) {
        List<IAPBrokerListener> listeners = listenersByType.get(notificationType);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Calls every listener of the type with the data. Delivery iterates over a snapshot, so a
     * listener may add or remove listeners while it is being called.
     */
    public void fireNotificationsByType(int notificationType, Object data) {
        List<IAPBrokerListener> listeners = listenersByType.get(notificationType);
        if (listeners == null) {
            return;
        }
        for (IAPBrokerListener listener : listeners) {
            listener.onBrokerEventOccurred(notificationType, data);
        }
    }
}
