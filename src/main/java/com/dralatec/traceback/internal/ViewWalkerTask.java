package com.dralatec.traceback.internal;

import android.view.View;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * This task walks through the view tree when a new
 * listener subscribes.
 */
final class ViewWalkerTask extends SafeRunnable {

    ViewWalkerTask(LayoutWatcher watcher, LayoutWatcher.LayoutListener listener) {
        super();
        this.watcher = watcher;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {

        // Immediately notify the new listener of all the
        // tracked views.
        for (View view : watcher.trackedViews) {
            listener.onViewAdded(view);
        }

        watcher.listeners.add(listener);

        // The first listener starts watching frame changes.
        if (watcher.listeners.size() == 1) {
            final List<View> previousViews = new ArrayList<>(watcher.trackedViews);
            ViewHookManager.addFrameListener(new FrameListener() {
                @Override
                public final void onFrameChanged() {

                    List<View> globalViews = LayoutWatcher.collectGlobalViews();

                    // Add all the current views to the previous views list...
                    previousViews.clear();
                    for (int i = 0; i < watcher.trackedViews.size(); i++) {
                        previousViews.add(watcher.trackedViews.get(i));
                    }

                    // For each view in the list of windows, we
                    // remove it from the previousViews list.
                    // Later on, we notify listeners when certain views were removed.
                    for (int i = 0; i < globalViews.size(); i++) {
                        View view = globalViews.get(i);
                        previousViews.remove(view);
                        if (!watcher.trackedViews.contains(view)) {
                            watcher.trackedViews.add(view);
                            for (LayoutWatcher.LayoutListener listener : watcher.listeners) {
                                listener.onViewAdded(view);
                            }
                        }
                    }

                    // Notify any listeners if any view got removed.
                    for (int i = 0; i < previousViews.size(); i++) {
                        View view = previousViews.get(i);
                        watcher.trackedViews.remove(view);
                        for (LayoutWatcher.LayoutListener listener : watcher.listeners) {
                            listener.onViewRemoved(view);
                        }
                    }

                    // Clean up the remaining views.
                    previousViews.clear();
                }
            });
        }
    }

    private LayoutWatcher watcher;
    private LayoutWatcher.LayoutListener listener;
}
