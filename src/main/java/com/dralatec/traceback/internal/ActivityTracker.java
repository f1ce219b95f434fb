/*
 * Tracks which activity is current and whether the app is in the foreground, for use by the rest
 * of the library. create builds one shared tracker. On API 14 and later it is a tracker registered
 * for Application lifecycle callbacks; on older versions it is a tracker that scans the running
 * processes. The lifecycle tracker keeps a weak set of started activities whose size drives the
 * app-to-foreground and app-to-background broadcasts, and every callback also broadcasts a
 * per-activity event. A stop caused by a configuration change sets configChanging, which stops a
 * rotation from being reported as leaving or entering the app.
 */
package com.dralatec.traceback.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityTracker {
    /** Defines whether the activity is changing configs (e.g. orientation) at this moment */
    boolean configChanging = false;

    /**
     * Set by the first create call and then returned by every later call, whose arguments are
     * ignored.
     */
    private static ActivityTracker instance = null;

    /**
     * Subtracted from every char that decode produces.
     */
    private static int decodeShift = 109;

    public static ActivityTracker create(Application application, Activity initialActivity) {
        if (instance == null) {
            // Application.ActivityLifecycleCallbacks exists only from API 14, so older devices get
            // the process-scanning tracker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                instance = new LifecycleActivityTracker(application, initialActivity);
            } else {
                // prior api 14 there are no lifecycle callbacks and we won't know if the app is in forground or not.
                // edge case, there may be a small window in which initialActivity not-null and no activity could be on screen
                instance = new ProcessActivityTracker();
                // Logs a debug message whose tag and text are built by decode.
                LogUtils.LogDebug(decode(199, 17, 1, false, "").intern(), decode(207, 34, 13, false, "").intern());
            }
        }

        return instance;
    }

    // Shifts each char, rotates the result and optionally reverses it
    private static String decode(int offset, int length, int rotation, boolean reverse, String encoded) {
        // encoded must hold at least length chars, because the loop below reads source[index] for
        // every index up to length.
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each char is the source char plus offset minus decodeShift, in char arithmetic, so
            // it wraps modulo 65536; for example 'A' (65) with offset 199 becomes 65 + 199 - 109 =
            // 155.
            chars[index] = (char) (source[index] + offset);
            chars[index] -= decodeShift;
        }

        // Rotates left by rotation places; for example "abcde" with rotation 2 becomes "cdeab".
        // rotation must not exceed length, or arraycopy throws.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }

        // Reversal is applied after the rotation, so the two steps give different results if
        // swapped.
        if (reverse) {
            char[] reversed = new char[length];
            for (int index = 0; index < length; index++) {
                reversed[index] = chars[length - index - 1];
            }
            chars = reversed;
        }
        return new String(chars);
    }


    public abstract boolean isInForeground();

    public abstract Activity getActivity();

    public abstract void unregister();


    /**
     * Only constructed by create on API 14 or later; TargetApi matches that guard.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static final class LifecycleActivityTracker extends ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * The indexes in decodeBytes are tableBase + tableOffset, so callers pass offsets near
         * -tableBase; for example, a tableOffset of -288996497 gives index 0.
         */
        private static int tableBase = 288996497;
        private static int lengthBias = 82;
        private static byte[] table = {};
        private static int charBase = 311734413;

        /**
         * Held weakly so the tracker does not keep the Application alive; only unregister reads
         * it.
         */
        private WeakReference<Application> application;
        /**
         * Weak, so getActivity returns null once the activity is collected; every resume replaces
         * it.
         */
        private WeakReference<Activity> currentActivity;
        /**
         * Only the keys matter, and every value is true. As a WeakHashMap it drops collected
         * activities, which also lowers the count used for foreground state. Every shown access
         * synchronizes on this.
         */
        private Map<Activity, Boolean> startedActivities;


        public LifecycleActivityTracker(Application application, Activity initialActivity) {
            startedActivities = new WeakHashMap<Activity, Boolean>();
            this.application = new WeakReference<Application>(application);

            // With no initial activity, the set stays empty and isInForeground is false until a
            // start callback arrives.
            if(initialActivity != null){
                this.currentActivity = new WeakReference<Activity>(initialActivity);

                synchronized (this) {
                    // Counts the initial activity as started so that its later stop can bring the
                    // count to zero and report background.
                    startedActivities.put(initialActivity, true);
                }
            }

            // Registration comes last, so callbacks only ever see fully initialized fields.
            application.registerActivityLifecycleCallbacks(this);
        }

        @Override
        public final Activity getActivity() {
            return (currentActivity != null) ? currentActivity.get() : null;
        }

        @Override
        public final synchronized boolean isInForeground() {
            // True while at least one started activity has not yet been stopped.
            return startedActivities.size() > 0;
        }

        @Override
        public final void unregister() {
            // Does nothing if the Application has already been collected.
            if (application != null) {
                Application app = application.get();
                if (app != null) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }
        }

        /**
         * Broadcasts an Intent whose action is eventType. It carries a JSON string holding the
         * activity's class name, and the activity and optional bundle are cached through
         * DeviceInfo under keys formed by appending 0 or 1 to EVENT_KEY_OBJECT_UUID.
         */
        private static void sendActivityEvent(Activity activity, String eventType, Bundle bundle) {
            LogUtils.LogDebug(decodeBytes(-311734330, -288996497, (byte) 8, (short) -89, -83).intern(),
                    decodeBytes(-311734330, -288996480, (byte) -119, (short) -15, -83).intern() + eventType
                    + decodeBytes(-311734381, -288996457, (byte) 41, (short) -90, -83).intern() + activity);
            String activityName = activity.getClass().getName();

            try {
                Intent event = new Intent(eventType)
                        .putExtra(LocalEventConsts.EVENT_KEY_USER_INFO, new JSONObject().put(LocalEventConsts.EVENT_KEY_ACTIVITY, activityName).toString())
                        .putExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID + 0, DeviceInfo.cacheObject(activity, eventType));
                // Only callbacks that supply a Bundle (create and save-instance-state) add the
                // second cached object.
                if (bundle != null) {
                    event = event.putExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID + 1, DeviceInfo.cacheObject(bundle, eventType));
                }

                BroadcastHelper.getInstance(activity.getApplicationContext()).sendBroadcast(event);

            } catch (JSONException e) {
                // A JSONException from building the payload means no event is sent; the failure is
                // only logged.
                LogUtils.LogError(decodeBytes(-311734330, -288996497, (byte) 8, (short) -89, -83).intern(),
                        decodeBytes(-311734344, -288996452, (byte) -62, (short) -62, -83).intern() + e.getLocalizedMessage());
            }
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            // getActivity follows the most recently resumed activity; pausing does not clear it.
            currentActivity = new WeakReference<Activity>(activity);
            sendActivityEvent(activity, LocalEventConsts.EVENT_ACTIVITY_RESUMED, null);
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            sendActivityEvent(activity, LocalEventConsts.EVENT_ACTIVITY_PAUSED, null);
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
            // Uses the class monitor so notifyAll can wake any thread waiting on
            // ActivityTracker.class; only the first created activity is recorded here.
            synchronized (ActivityTracker.class) { // set current activity but don't interfere with anything else
                if (currentActivity == null) {
                    currentActivity = new WeakReference<Activity>(activity);
                    ActivityTracker.class.notifyAll();
                }
            }
            sendActivityEvent(activity, LocalEventConsts.EVENT_ACTIVITY_CREATED, bundle);
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            if (currentActivity == null) {
                currentActivity = new WeakReference<Activity>(activity);
            }

            synchronized (this) {
                // A repeated start of the same activity leaves the count unchanged, because the
                // key is already present.
                startedActivities.put(activity, true);
            }

            sendActivityEvent(activity, LocalEventConsts.EVENT_ACTIVITY_STARTED, null);

            // Activities with one specific local class name skip the foreground check.
            if (!activity.getLocalClassName().equals(decodeBytes(-311734314, -288996431, (byte) 16, (short) -114, -83).intern())) {
                synchronized (this) {
                    // A size of 1 means this is the only started activity. For example, when A
                    // starts from an empty set, the count is 1 and the foreground intent is sent;
                    // when B starts while A is running, the count is 2 and only a log is written.
                    // A configChanging value left over from the last stop suppresses the
                    // broadcast.
                    if (startedActivities.size() == 1 && !configChanging) {
                        BroadcastHelper.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_APP_TO_FOREGROUND));
                        LogUtils.LogDebug(decodeBytes(-311734330, -288996497, (byte) 8, (short) -89, -83).intern(),
                                decodeBytes(-311734315, -288996388, (byte) 7, (short) -61, -83).intern());
                    }
                    else {
                        LogUtils.LogDebug(decodeBytes(-311734330, -288996497, (byte) 8, (short) -89, -83).intern(),
                                decodeBytes(-311734298, -288996371, (byte) 122, (short) -54, -83).intern());
                    }
                }
            }
        }


        @Override
        public final void onActivityStopped(Activity activity) {
            sendActivityEvent(activity, LocalEventConsts.EVENT_ACTIVITY_STOPPED, null);

            // detect config changes for bg/fg detection
            configChanging = activity.isChangingConfigurations();

            // -1 marks that no tracked activity was removed, so no foreground or background
            // decision is made.
            int activityCount = -1;
            synchronized (this) {
                // Untracked activities and the excluded class name leave the count untouched.
                if(startedActivities.containsKey(activity) &&
                        !activity.getLocalClassName().equals(decodeBytes(-311734314, -288996431, (byte) 16, (short) -114, -83).intern())) {
                    startedActivities.remove(activity);
                    // The size is read inside the lock, so the decision below uses the count just
                    // after this removal.
                    activityCount = startedActivities.size();
                }
            }

            if (activityCount >= 0) {
                // For example, when the last activity stops because of a rotation, the count is 0
                // but isChangingConfigurations is true, so no background transition is reported.
                if (activityCount == 0 && !configChanging) {
                    BroadcastHelper.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_APP_TO_BACKGROUND));
                    // Lets AppContext react to the app leaving the foreground after the broadcast.
                    AppContext.getInstance().onAppBackgrounded();
                    LogUtils.LogDebug(decodeBytes(-311734330, -288996497, (byte) 8, (short) -89, -83).intern(),
                            decodeBytes(-311734315, -288996355, (byte) -66, (short) -110, -83).intern());
                } else {
                    LogUtils.LogDebug(decodeBytes(-311734330, -288996497, (byte) 8, (short) -89, -83).intern(),
                            decodeBytes(-311734298, -288996371, (byte) 122, (short) -54, -83).intern());
                }
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            sendActivityEvent(activity, LocalEventConsts.EVENT_ACTIVITY_SAVE_INSTANCE_STATE, bundle);
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            sendActivityEvent(activity, LocalEventConsts.EVENT_ACTIVITY_DESTROYED, null);
        }

        // Builds each char from the previous one and a masked table byte, reading the table backwards
        private static String decodeBytes(int charOffset, int tableOffset, byte mask, short shift, int lengthOffset) {
            StringBuilder builder = new StringBuilder();
            // Every call passes -83, so the length is 82 - 83 = -1, which selects the length
            // stored in the table.
            int length = lengthBias + lengthOffset;
            boolean lengthFromTable = length == -1;
            if (lengthFromTable) {
                length = (byte) (table[tableBase + tableOffset] + lengthBias);
            }
            // A length of zero or less yields an empty string.
            if (length > 0) {
                // Starts at the last byte of the run and walks the table backwards.
                int position = tableBase + (tableOffset + length - 2) + (lengthFromTable ? 1 : 0);
                char c = (char) (charBase + charOffset);
                builder.append(c);
                for (int index = 1; index < length; index++) {
                    // Each next char is the previous char plus (byte)(table byte + shift) XOR
                    // mask, so the table stores differences between consecutive chars.
                    c = (char) (((byte) (table[position] + shift) ^ mask) + c);
                    position--;
                    builder.append(c);
                }
            }
            return builder.toString();
        }
    }

    /**
     * Used below API 14, where there are no lifecycle callbacks: it has no current activity and
     * derives foreground state from the process list.
     */
    static final class ProcessActivityTracker extends ActivityTracker {
        private static long keyMultiplier = -3328516259265795888L;
        private static char[] keyChars = {};

        /**
         * Only create builds instances.
         */
        private ProcessActivityTracker() {}

        /**
         * Nothing was registered, so there is nothing to detach.
         */
        @Override
        public final void unregister() {}

        @Override
        public final Activity getActivity() {
            return null;
        }

        @Override
        public final boolean isInForeground() {

            // The service name comes from decodeChars, and the result is cast to ActivityManager.
            ActivityManager activityManager = (ActivityManager)AppContext.getInstance().getContext().getSystemService(decodeChars('\0', 0, 8).intern());

            // getRunningAppProcesses can return null, which is reported as not in foreground.
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                String packageName = AppContext.getInstance().getContext().getPackageName();

                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        continue;
                    }

                    // Matches on the process name equal to the package name, so only a foreground
                    // process named after the package counts.
                    if (process.processName.equals(packageName)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }

        // XORs each stored char with its position-dependent key
        private static String decodeChars(char key, int offset, int length) {
            char[] chars = new char[length];
            for (int index = 0; index < length; index++) {
                // Each char is the stored char XOR index * keyMultiplier (cut to 16 bits) XOR key;
                // at index 0 the product is 0, so only key applies.
                chars[index] = (char) (keyChars[offset + index] ^ index * keyMultiplier ^ key);
            }
            return new String(chars);
        }

    }
}
