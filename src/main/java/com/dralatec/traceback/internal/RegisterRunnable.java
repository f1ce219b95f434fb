package com.dralatec.traceback.internal;

import com.kochava.base.AttributionListener;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

final class RegisterRunnable extends SafeRunnable {
    private AttributionBridge bridge;

    RegisterRunnable(AttributionBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void safeRun() {
        try {
            Field baseField = IntegrationUtils.getFirstFieldOfType(
                    Tracker.class, Tracker.class, 8, 0);
            baseField.setAccessible(true);
            Object instance = baseField.get(null);

            List<String> methodNames = Arrays.asList(
                    AttributionBridge.decodeString('\u58b9', "", "", "", -1301397034).intern());
            FieldMatcher fieldMatcher = new FieldMatcher(bridge);

            IntegrationUtils.ObjectField objectField;
            if (bridge.canLoadUpdateListener()) {
                objectField = IntegrationUtils.getObjectField(instance,
                        new UpdateListenerMatcher(bridge),
                        fieldMatcher,
                        methodNames,
                        4, false);
                if (objectField == null) {
                    return;
                }

                AttributionUpdateListener listener = (AttributionUpdateListener) objectField.getValue();
                if (!(listener instanceof AttributionBridge.UpdateListenerWrapper)) {
                    listener = bridge.new UpdateListenerWrapper(listener);
                    objectField.setValue(listener);
                }

            } else if (bridge.canLoadListener()) {
                objectField = IntegrationUtils.getObjectField(instance,
                        new ListenerMatcher(bridge),
                        fieldMatcher,
                        methodNames,
                        4, false);
                if (objectField == null) {
                    return;
                }

                AttributionListener listener = (AttributionListener) objectField.getValue();
                if (!(listener instanceof AttributionBridge.ListenerWrapper)) {
                    listener = bridge.new ListenerWrapper(listener);
                    objectField.setValue(listener);
                }
            }
        } catch (Throwable throwable) {
            IntegrationUtils.sendErrorForIntegration(
                    AttributionBridge.decodeString('\u0000', "", "", "", 1831245314).intern(),
                    AttributionBridge.decodeString('\u0000', "", "", "", -1022993139).intern(),
                    AttributionBridge.decodeString('\u0000', "", "", "", (int) 1036067182).intern(),
                    throwable);
        }
    }
}
