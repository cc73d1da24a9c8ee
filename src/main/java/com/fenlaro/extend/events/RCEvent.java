package com.fenlaro.extend.events;

/**
 * Class represent an event, its children will implement the send method
 * to trigger the event
 */
public abstract class RCEvent {
    /**
     * send is called by RCEventManager while it holds Moai.sAkuLock.
     */
    abstract public void send();
}
