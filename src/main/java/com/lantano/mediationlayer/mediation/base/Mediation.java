package com.lantano.mediationlayer.mediation.base;

import android.app.Activity;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.utils.PreConditions;

import java.util.concurrent.TimeUnit;

/**
 * Mediations common behaviors should be assigned here.
 *
 */
abstract public class Mediation implements DependencyInterface {


    private static final String KEY_ATTEMPTS = "max_attempts";

    private static final String KEY_PREMIUM = "premium_format";

    /**
     * 5 seconds, i.e. 5000 ms, used by subclasses as the load timeout.
     */
    protected static final long DEFAULT_MEDIATION_TIMEOUT = TimeUnit.SECONDS.toMillis(5);

    /**
     * Starts as an empty Config so getConfig never returns null before setUp runs.
     */
    private Config config = new Config();

    private String extra = "";

    private int currentAttempt = 0;

    private float floor;

    private MediationAdapter.MediationAdapterListener mediationAdapterListener;

    /**
     * A name that identifies your mediation.
     *
     * @return an int as set in MediationNames.
     */
    public abstract int getName();

    /**
     * A type that identifies your mediation.
     *
     * @return a MediationType.
     */
    @NonNull
    public abstract MediationType getType();

    /**
     * Init your adapter based on your requirements here.
     *
     * @param activity to initialize the ad
     * @param mediationAdapterListener for adapter load operation.
     */
    public abstract void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener mediationAdapterListener);

    /**
     * Retry the request.
     *
     * @param activity to initialize the ad
     * @param mediationAdapterListener for adapter load operation.
     */
    public abstract void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener mediationAdapterListener);

    /**
     * Implement if there's need to check if the ad is loaded.
     *
     * @return true if the ad is loaded or false otherwise.
     */
    public abstract boolean isLoaded();

    /**
     * Try to show the ad at the moment.
     *
     * @param activity that should be used by the mediation to show the ad.
     * @param extra optional info for analytics
     *
     * @return true if the ad was shown successfully , false otherwise.
     */
    public abstract boolean show(@NonNull Activity activity, @NonNull String extra);

    /**
     * Returns this instance so anonymous listeners in subclasses can pass the mediation itself,
     * where a bare this would be the inner object.
     */
    @NonNull
    protected Mediation getMediation() {
        return this;
    }

    /**
     * Subclasses must call through so the config is stored; otherwise checkAttempts and isPremium
     * keep reading the empty default config.
     */
    @CallSuper
    public void setUp(@NonNull Config config) {
        this.config = config;
    }

    /* A configured maximum of 0 means unlimited attempts. */
    public boolean checkAttempts() {
        boolean canRetry = false;

        // max_attempts must be stored as a numeric String. A non-String value fails the cast, and
        // a missing or non-numeric one throws NumberFormatException. With a maximum of 3 this
        // returns true on the first three calls and false from then on. Each true result consumes
        // one attempt, even when the maximum is 0.
        if(Integer.valueOf((String) getConfig().get(KEY_ATTEMPTS)) == 0 || currentAttempt < Integer.valueOf((String) getConfig().get(KEY_ATTEMPTS))) {
            canRetry = true;
            currentAttempt++;
        }

        return canRetry;
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * @return mediation as String.
     */
    @NonNull
    protected String getHumanReadableName() {
        return MediationNames.convertMediationIntToStringName(getName());
    }

    @NonNull
    public Config getConfig() {
        return config;
    }

    @NonNull
    protected String getExtra() {
        // A null or empty extra is always returned as the empty string.
        return PreConditions.isEmptyOrNull(extra) ? "" : extra;
    }

    protected void setExtra(@NonNull String extra) {
        this.extra = extra;
    }

    public boolean isPremium() {
        // An absent key or null value means not premium; any other value counts when its text
        // contains "true".
        return config.getConfig().containsKey(KEY_PREMIUM) && config.getConfig().get(KEY_PREMIUM) != null && String.valueOf(config.get(KEY_PREMIUM)).contains("true");
    }

    protected void setMediationListener(@NonNull final MediationAdapter.MediationAdapterListener mediationAdapterListener) {
        this.mediationAdapterListener = mediationAdapterListener;
    }

    protected void removeMediationListener() {
        this.mediationAdapterListener = null;
    }

    /**
     * Notifies the adapter that the load was successful or not.
     *
     * @param loaded a boolean that indicates if the adapter was loaded or not.
     */
    protected void notifyMediationLoad(final boolean loaded) {
        // After removeMediationListener the load result is dropped without error.
        if (this.mediationAdapterListener != null) {
            this.mediationAdapterListener.onLoad(loaded);
        }
    }

    protected boolean hasMediationListener() {
        return mediationAdapterListener != null;
    }

    /**
     *
     * @param floor set the floor properly from the config.
     */
    public void setFloor(float floor) {
        this.floor = floor;
    }

    /**
     *
     * @return the floor.
     */
    public float getFloor() {
        return floor;
    }

}
