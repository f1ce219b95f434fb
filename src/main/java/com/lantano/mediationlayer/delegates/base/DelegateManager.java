/*
 * Fans out ad lifecycle events to every registered listener through one enum-held instance shared
 * by the whole process. Ad code calls the notify methods. Most of them log the event through
 * Logger first, then walk the listener list in registration order. The premium flag only changes
 * the log line and is never passed on to listeners. Listeners must not add or remove themselves
 * from inside a callback, because the ArrayList iterator would then throw
 * ConcurrentModificationException.
 */
package com.lantano.mediationlayer.delegates.base;

import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.models.Info;
import com.lantano.mediationlayer.delegates.LantanoMediationListener;
import com.lantano.mediationlayer.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public enum DelegateManager {

    INSTANCE;

    /**
     * Kept in insertion order with no duplicate check, so a listener added twice gets each event
     * twice.
     */
    private final List<LantanoMediationListener> listeners = new ArrayList<LantanoMediationListener>();

    public void addListener(@NonNull LantanoMediationListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    /**
     * Removes only the first matching entry, so a listener that was added twice stays registered
     * once.
     */
    public void removeListener(@NonNull LantanoMediationListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    public void clearListener(){
        listeners.clear();
    }

    public void notifyOnInit(boolean bool) {
        for (LantanoMediationListener listener : listeners)
            if (listener != null)
                listener.onInit(bool);
    }

    public void notifyOnMediationTypeLoad(@NonNull MediationType type){
        for (LantanoMediationListener listener : listeners)
            if (listener != null)
                listener.onMediationTypeLoad(type);
    }

    public void notifyOnClose(@NonNull MediationType type, @NonNull String mediation, boolean premium, @NonNull String extra) {
        Logger.INSTANCE.d("Close:", type, mediation, premium? "premium": "", extra);
        for (LantanoMediationListener listener : listeners)
            if (listener != null)
                listener.onClose(type, mediation, extra);
    }

    public void notifyOnClick(@NonNull MediationType type, @NonNull String mediation, boolean premium, @NonNull String extra) {
        Logger.INSTANCE.d("Click:", type, mediation, premium? "premium": "", extra);
        for (LantanoMediationListener listener : listeners)
            if (listener != null)
                listener.onClick(type, mediation, extra);
    }

    public void notifyOnShow(@NonNull MediationType type, @NonNull String mediation, boolean premium, @NonNull String extra) {
        // Listeners always receive an Info object; this overload supplies an empty new one.
        notifyOnShow(type, mediation, premium, extra, new Info());
    }

    public void notifyOnShow(@NonNull MediationType type, @NonNull String mediation, boolean premium, @NonNull String extra, @NonNull Info info) {
        Logger.INSTANCE.d("Show:", type, mediation, premium? "premium" : "", extra);
        for (LantanoMediationListener listener : listeners)
            if (listener != null)
                listener.onShow(type, mediation, extra, info);
    }

    public void notifyOnError(@NonNull String message, @NonNull MediationType type, @NonNull String extra) {
        // Unlike the other events, this one logs the caller's message as the first log argument
        // rather than a fixed label.
        Logger.INSTANCE.d(message, type, extra);
        for (LantanoMediationListener listener : listeners)
            if (listener != null)
                listener.onError(message, type, extra);
    }

    public void notifyOnReward(@NonNull MediationType type, @NonNull String mediation, boolean premium, @NonNull String extra) {
        // Listeners see onClose first and then onReward for the same ad. The close is logged as
        // well, so a reward produces two log lines.
        INSTANCE.notifyOnClose(type, mediation, premium, extra);
        Logger.INSTANCE.d("Reward:", type, mediation, premium? "premium" : "", extra);
        for (LantanoMediationListener listener : listeners)
            if (listener != null)
                listener.onReward(type, mediation, extra);
    }
}
