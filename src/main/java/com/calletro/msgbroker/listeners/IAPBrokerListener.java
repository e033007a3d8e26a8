package com.calletro.msgbroker.listeners;

/**
 * Receives the notifications of the types it was added for with APMessageBroker.addListener.
 */
public interface IAPBrokerListener {
    /**
     * @param notificationType the type passed to fireNotificationsByType
     * @param data             the payload passed with it, possibly null
     */
    void onBrokerEventOccurred(Integer notificationType, Object data);
}
