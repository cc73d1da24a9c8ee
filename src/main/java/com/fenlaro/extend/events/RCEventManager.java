package com.fenlaro.extend.events;

import com.mirolia.moai.Moai;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Class manage queue events
 */
public class RCEventManager {
    private Queue<RCEvent> myEvents;

    public RCEventManager() {
        myEvents = new LinkedList<>();
    }

    // take the first event from queue and send it
    public void sendEvents() {
        // Only one event is sent per call, in the order it was added; an empty queue does nothing.
        synchronized(Moai.sAkuLock) {
            RCEvent event = myEvents.poll();
            if (event != null) {
                event.send();
            }
        }
    }

    // add new event
    public void addEvent(RCEvent event) {
        // All queue access shares Moai.sAkuLock, because LinkedList is not thread safe.
        synchronized(Moai.sAkuLock) {
            myEvents.add(event);
        }
    }

    // remove all events in queue
    public void removeAllEvents() {
        synchronized(Moai.sAkuLock) {
            myEvents.clear();
        }
    }
}
