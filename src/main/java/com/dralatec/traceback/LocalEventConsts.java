/*
 * Holds the string names that local event senders and receivers share. Each value equals its
 * constant's name, so the text carried on an intent matches the name in code. Names without KEY
 * name events, and LocalEventManager.post sends its event name as the intent action. Names with
 * KEY are keys of event data or intent extras.
 */
package com.dralatec.traceback;

/**
 * Names of the local events and of the keys of their data; each is its own name.
 */
public final class LocalEventConsts {

    /**
     * Constants are kept in ASCII order of their names, so a group such as the activity events is
     * alphabetical rather than in lifecycle order.
     */
    public static final String EVENT_ACTIVITY_CREATED = "EVENT_ACTIVITY_CREATED";
    public static final String EVENT_ACTIVITY_DESTROYED = "EVENT_ACTIVITY_DESTROYED";
    public static final String EVENT_ACTIVITY_PAUSED = "EVENT_ACTIVITY_PAUSED";
    public static final String EVENT_ACTIVITY_RESUMED = "EVENT_ACTIVITY_RESUMED";
    public static final String EVENT_ACTIVITY_SAVE_INSTANCE_STATE = "EVENT_ACTIVITY_SAVE_INSTANCE_STATE";
    public static final String EVENT_ACTIVITY_STARTED = "EVENT_ACTIVITY_STARTED";
    public static final String EVENT_ACTIVITY_STOPPED = "EVENT_ACTIVITY_STOPPED";
    /**
     * Changing a value breaks matching with code that still sends or filters by the old text,
     * because BroadcastHelper matches actions by exact string.
     */
    public static final String EVENT_AD_CLICKED = "EVENT_AD_CLICKED";
    public static final String EVENT_AD_CLOSED = "EVENT_AD_CLOSED";
    public static final String EVENT_AD_COLLAPSED = "EVENT_AD_COLLAPSED";
    public static final String EVENT_AD_CREDITED = "EVENT_AD_CREDITED";
    public static final String EVENT_AD_DISPLAYED = "EVENT_AD_DISPLAYED";
    public static final String EVENT_AD_DISPLAYED_CANCEL = "EVENT_AD_DISPLAYED_CANCEL";
    public static final String EVENT_AD_EXPANDED = "EVENT_AD_EXPANDED";
    public static final String EVENT_AD_REWARDED = "EVENT_AD_REWARDED";
    public static final String EVENT_APP_TO_BACKGROUND = "EVENT_APP_TO_BACKGROUND";
    public static final String EVENT_APP_TO_FOREGROUND = "EVENT_APP_TO_FOREGROUND";
    public static final String EVENT_BROWSER_CLICKED = "EVENT_BROWSER_CLICKED";
    public static final String EVENT_BROWSER_CLOSED = "EVENT_BROWSER_CLOSED";
    public static final String EVENT_BROWSER_DISPLAYED = "EVENT_BROWSER_DISPLAYED";
    public static final String EVENT_CLICK_EXTRA = "EVENT_CLICK_EXTRA";
    public static final String EVENT_CUSTOM = "EVENT_CUSTOM";
    public static final String EVENT_IMP_EXTRA = "EVENT_IMP_EXTRA";
    public static final String EVENT_INTG_AD_DISPLAYED = "EVENT_INTG_AD_DISPLAYED";
    public static final String EVENT_I_CLICKED = "EVENT_I_CLICKED";
    /**
     * Key names also serve as extra names, so two keys with the same text would overwrite each
     * other on one intent.
     */
    public static final String EVENT_KEY_ACTIVITY = "EVENT_KEY_ACTIVITY";
    public static final String EVENT_KEY_ADVERTISER_ID = "EVENT_KEY_ADVERTISER_ID";
    public static final String EVENT_KEY_ADVERTISER_ID_SOURCE = "EVENT_KEY_ADVERTISER_ID_SOURCE";
    public static final String EVENT_KEY_ADVERTISER_ID_TYPE = "EVENT_KEY_ADVERTISER_ID_TYPE";
    public static final String EVENT_KEY_AD_HASH = "EVENT_KEY_AD_HASH";
    public static final String EVENT_KEY_AD_PACKAGE = "EVENT_KEY_AD_PACKAGE";
    public static final String EVENT_KEY_AD_TYPE = "EVENT_KEY_AD_TYPE";
    public static final String EVENT_KEY_CLICK_SOURCE = "EVENT_KEY_CLICK_SOURCE";
    public static final String EVENT_KEY_CLICK_URL = "EVENT_KEY_CLICK_URL";
    public static final String EVENT_KEY_DESTINATION_URL = "EVENT_KEY_DESTINATION_URL";
    public static final String EVENT_KEY_DO_NOT_SEND_EVENT = "EVENT_KEY_DO_NOT_SEND_EVENT";
    public static final String EVENT_KEY_FINAL_URL = "EVENT_KEY_FINAL_URL";
    public static final String EVENT_KEY_FORCE_SEND_EVENT = "EVENT_KEY_FORCE_SEND_EVENT";
    public static final String EVENT_KEY_ICON_URL = "EVENT_KEY_ICON_URL";
    public static final String EVENT_KEY_IMAGE_URL = "EVENT_KEY_IMAGE_URL";
    public static final String EVENT_KEY_INTEGRATION = "EVENT_KEY_INTEGRATION";
    public static final String EVENT_KEY_IS_REDIRECT = "EVENT_KEY_IS_REDIRECT";
    public static final String EVENT_KEY_IV = "EVENT_KEY_IV";
    /**
     * Used as a prefix: LocalEventManager.post appends each object's index, so two objects go
     * under EVENT_KEY_OBJECT_UUID0 and EVENT_KEY_OBJECT_UUID1, each holding the id that
     * DeviceInfo.cacheObject returned.
     */
    public static final String EVENT_KEY_OBJECT_UUID = "EVENT_KEY_OBJECT_UUID";
    public static final String EVENT_KEY_ORIGINAL_URL = "EVENT_KEY_ORIGINAL_URL";
    public static final String EVENT_KEY_SIV = "EVENT_KEY_SIV";
    public static final String EVENT_KEY_SOURCE_URL = "EVENT_KEY_SOURCE_URL";
    public static final String EVENT_KEY_TIMESTAMP = "EVENT_KEY_TIMESTAMP";
    public static final String EVENT_KEY_TIME_DISPLAYED = "EVENT_KEY_TIME_DISPLAYED";
    /**
     * The extra under which post puts the event's JSON data, as the text from JSONObject.toString.
     */
    public static final String EVENT_KEY_USER_INFO = "EVENT_KEY_USER_INFO";
    public static final String EVENT_KEY_USE_SAFE_MODE = "EVENT_KEY_USE_SAFE_MODE";
    public static final String EVENT_KEY_VIDEO_URL = "EVENT_KEY_VIDEO_URL";
    public static final String EVENT_KEY_WCC_MESSAGE = "EVENT_KEY_WCC_MESSAGE";
    public static final String EVENT_KEY_WCC_METHOD_NAME = "EVENT_KEY_WCC_METHOD_NAME";
    public static final String EVENT_KEY_WCC_PARAMS = "EVENT_KEY_WCC_PARAMS";
    public static final String EVENT_NETWORK_CONNECTED = "EVENT_NETWORK_CONNECTED";
    public static final String EVENT_NETWORK_DISCONNECTED = "EVENT_NETWORK_DISCONNECTED";
    public static final String EVENT_START_DISPLAY_TIMER = "EVENT_START_DISPLAY_TIMER";
    public static final String EVENT_VIDEO_COMPLETED = "EVENT_VIDEO_COMPLETED";
    public static final String EVENT_VIDEO_SKIPPED = "EVENT_VIDEO_SKIPPED";
    public static final String EVENT_VIDEO_STARTED = "EVENT_VIDEO_STARTED";
    public static final String EVENT_WEB_CHROME_CLIENT = "EVENT_WEB_CHROME_CLIENT";

    /**
     * Private, so the class only serves as a holder of constants.
     */
    private LocalEventConsts() {
    }
}
