/*
 * Registers and unregisters subscribers on the default EventBus, where BleManager posts its
 * CommonEvents.
 */
package com.zalriro.blelibrary.eventbus;

import org.greenrobot.eventbus.EventBus;

public class EventUtils {

    public static void registEvent(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unRegistEvent(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
