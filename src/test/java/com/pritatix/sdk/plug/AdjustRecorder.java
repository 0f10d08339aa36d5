/*
 * Builds a dynamic proxy for IActivityHandler and installs it with
 * AdjustFactory.setActivityHandler, so Adjust's calls land in the proxy. The proxy records init
 * configs and trackEvent events into lists that the test reads. install must run before the SDK
 * starts Adjust, or the config is not caught.
 */
package com.pritatix.sdk.plug;

import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the place of Adjust's activity handler through the SDK's own test hook
 * (AdjustFactory.setActivityHandler), so a test sees the config Adjust is started with and the
 * events it is given; nothing is sent.
 */
final class AdjustRecorder {

    /**
     * Copy-on-write lists, so the test can iterate them while the proxy adds to them from whatever
     * thread Adjust uses.
     */
    final List<AdjustConfig> configs = new CopyOnWriteArrayList<>();
    final List<AdjustEvent> events = new CopyOnWriteArrayList<>();

    static AdjustRecorder install() {
        final AdjustRecorder recorder = new AdjustRecorder();
        AdjustFactory.setActivityHandler((IActivityHandler) Proxy.newProxyInstance(
                AdjustRecorder.class.getClassLoader(), new Class[]{IActivityHandler.class},
                (proxy, method, args) -> {
                    if ("init".equals(method.getName())) {
                        recorder.configs.add((AdjustConfig) args[0]);
                    } else if ("trackEvent".equals(method.getName())) {
                        recorder.events.add((AdjustEvent) args[0]);
                    }
                    // Every other handler method does nothing. Methods that return boolean answer
                    // true, because returning null for a primitive return type would throw a
                    // NullPointerException when the proxy result is unboxed.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        return recorder;
    }

    /**
     * Returns the first recorded event with this token, or null if there is none.
     */
    AdjustEvent event(String token) {
        for (AdjustEvent event : events) {
            if (token.equals(event.eventToken)) {
                return event;
            }
        }
        return null;
    }
}
