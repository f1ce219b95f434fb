/*
 * Builds JSON snapshots of device, app, network, battery, memory, location and screen state, and
 * routes local broadcasts to LocalEvent callbacks through a UUID-keyed object cache with per-key
 * delivery counts. It also holds JSON copy and merge helpers, URL parsing and decoding, version
 * comparison, reflection-based field searches used to wrap view and media-player listeners, and
 * HMAC and AES helpers. Every literal string, including JSON keys, permission names, regexes and
 * file paths, is produced at run time by decodeString from the shared charTable. Mutable static
 * state (caches, reflected Field handles, the shared field filter and scratch list) is guarded by
 * the DeviceInfo.class monitor, which static synchronized methods also use. For a cached object to
 * outlive one delivery, registerLocalEvent for its key must run before cacheObject.
 */
package com.dralatec.traceback.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.UrlQuerySanitizer;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.VideoView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dralatec.keeva.Base64;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; its lazily filled caches are set once per process and then reused by
 * later calls.
 */
@SuppressWarnings({"unused", "TryFinallyCanBeTryWithResources"})
public class DeviceInfo {

    // Mixing constant for decodeString: each output char i is XORed with i * seed, and only the
    // low 16 bits of that product survive the cast to char.
    static private long seed;
    // 2032 chars read by decodeString; the largest offset plus length used in this class is 2015 +
    // 17 = 2032, so every call stays inside the table.
    static private char[] charTable;

    static {
        // Reads the byte string as ISO-8859-1 and views it as big-endian chars, so every two bytes
        // become one char of the table; any failure is rethrown unchecked through sneakyThrow,
        // which makes class initialization fail.
        try {
            seed = 664247686963386316L;
            char[] cs = new char[2032];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 2032);
            charTable = cs;
        } catch (final Throwable _t) {
            throw sneakyThrow(_t);
        }
    }

    // Objects handed to receivers, keyed by the random UUID that cacheObject returns; onReceive
    // removes an entry once its last expected delivery is done.
    private static Map<String, Object> objectCache = new HashMap<String, Object>();
    // Number of receivers registered per event key by registerLocalEvent; the shown code only ever
    // increases these counts.
    private static Map<String, Integer> refCounts = new HashMap<String, Integer>();
    // Remaining deliveries per "eventKey + separator + uuid", seeded from refCounts when the
    // object is cached and counted down by each receiver of that key.
    private static Map<String, Integer> refCountsByKey = new HashMap<String, Integer>();
    // Prefix placed before the configuration label when computeHmac builds appCode.
    private static final String emptyPrefix = new String(
            new char[]{}
    );
    // One Rect reused by every isViewVisible call as the output buffer for the view's rectangles.
    private static Rect visibleRect = new Rect();

    // Each call creates one receiver for the action localEventKey, attaches it to localEvent and
    // adds one to refCounts for that key, so N registrations of one key give N deliveries per
    // broadcast and a cached object count of N.
    public static void registerLocalEvent(Context context, final String localEventKey, final LocalEvent localEvent) {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

            private static final long innerSeed = 5650249232819547537L;
            // Table for the receiver's own decodeString, which uses the same XOR scheme as the
            // outer one with innerSeed; offsets used here reach 157.
            private final char[] innerTable = {};

            @Override
            public final void onReceive(Context context, Intent intent) {
                // Separator that joins an event key and a UUID into a refCountsByKey key and that
                // marks where the short event name starts in the error log.
                final String splitter = decodeString(73, 1, '\0').intern();
                String TAG = decodeString(0, 21, '\u54bf').intern();
                LogUtils.LogDebug(TAG, decodeString(21, 15, '\0').intern() + intent.getAction() + decodeString(36, 13, '\0').intern() + intent.getExtras());

                JSONObject userInfoJsonObj = new JSONObject();
                List<String> uuids = new ArrayList<String>();
                List<Object> objects = new ArrayList<Object>();

                try {
                    // User info is optional; without the extra the callback gets an empty
                    // JSONObject, and malformed JSON jumps to the catch before any UUID is read.
                    String userInfoJson = intent.getStringExtra(LocalEventConsts.EVENT_KEY_USER_INFO);

                    userInfoJsonObj = userInfoJson != null
                            ? new JSONObject(userInfoJson)
                            : userInfoJsonObj;

                    String uuid = null;

                    // Reads EVENT_KEY_OBJECT_UUID0, 1, 2 and so on until the first missing index,
                    // so a gap ends the list; with extras for 0 and 1 only, two objects are
                    // collected. An unknown UUID adds null, keeping each object at the same
                    // position as its UUID.
                    for (int i = 0; (uuid = intent.getStringExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID + i)) != null; ++i) {
                        uuids.add(uuid);

                        Object object = getCachedObject(uuid);
                        objects.add(object);

                        LogUtils.LogDebug(TAG, decodeString(49, 13, '\u7e06').intern() + object + decodeString(62, 11, '\0').intern() + uuid);
                    }

                    // Releasing the objects from the cache as soon as the event was fired.
                    synchronized (DeviceInfo.class) {
                        for (String uuid1 : uuids) {
                            Integer aval;
                            // The receiver was registered with an IntentFilter on localEventKey,
                            // so the action read here equals the key used for the writes. A count
                            // of null (no receiver registered when cached) or 1 releases the
                            // object; otherwise it drops by one. With two receivers, cacheObject
                            // stores 2, the first delivery leaves 1 and the second removes both
                            // entries.
                            if ((aval = refCountsByKey.get(intent.getAction() + splitter + uuid1)) == null || aval == 1) {
                                objectCache.remove(uuid1);
                                refCountsByKey.remove(localEventKey + splitter + uuid1);
                            } else {
                                refCountsByKey.put(localEventKey + splitter + uuid1, aval - 1);
                            }
                        }
                    }

                } catch (JSONException e) {
                    LogUtils.LogError(TAG, decodeString(74, 39, '\0').intern() + localEventKey);
                    LogUtils.LogError(TAG, decodeString(113, 8, '\0').intern() + e.getLocalizedMessage());
                }

                // The objects were already copied into the list, so having removed them from the
                // cache does not affect the callback; if the user info failed to parse, nothing
                // was released and the callback still runs with an empty object and no arguments.
                try {
                    localEvent.onEvent(userInfoJsonObj, objects.toArray());
                } catch (final Throwable throwable) {
                    // safe throwable!
                    try {
                        // For a key made of a prefix, the separator and a name, only the part
                        // after the first separator is logged as the short name; a key without the
                        // separator is logged whole.
                        String simpleEventKey = localEventKey;
                        if (simpleEventKey.contains(splitter))
                            simpleEventKey = simpleEventKey.substring(simpleEventKey.indexOf(splitter) + 1);
                        LogHelper.logWithLocation(TAG, decodeString(121, 21, '\u617e').intern() + localEventKey, decodeString(142, 6, '\0').intern() + simpleEventKey + decodeString(148, 1, '\0').intern(), throwable);
                        LogUtils.LogError(TAG, decodeString(121, 21, '\u617e').intern() + simpleEventKey);
                        LogUtils.LogError(TAG, decodeString(149, 8, '\0').intern(), throwable);
                    } catch (Exception ignored) {
                    }
                }
            }

            // Same decoding as the outer decodeString, but over innerTable and innerSeed.
            private String decodeString(int offset, int length, char key) {
                char[] array = new char[length];
                for (int i = 0; i < length; i++) {
                    array[i] = (char) (innerTable[offset + i] ^ i * innerSeed ^ key);
                }
                return new String(array);
            }
        };

        // Attaching the receiver gives the LocalEvent the instance that was registered below.
        localEvent.setBroadcastReceiver(broadcastReceiver);
        BroadcastHelper.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(localEventKey));
        // The count rises only after the receiver is registered, so objects cached from here on
        // expect this receiver's delivery too.
        synchronized (DeviceInfo.class) {
            Integer val = refCounts.get(localEventKey);
            if (val == null) val = 0;
            refCounts.put(localEventKey, val + 1);
        }
    }

    // static synchronized locks DeviceInfo.class, the same monitor as the release block in
    // onReceive; a null uuid returns null without touching the map.
    private static synchronized Object getCachedObject(String uuid) {
        Object retObj = null;
        if (uuid != null) retObj = objectCache.get(uuid);
        return retObj;
    }

    // The stored delivery count is a snapshot of refCounts for this key at this moment; receivers
    // registered later are not counted, and with none registered the stored value is null, so the
    // first delivery releases the object.
    public static synchronized String cacheObject(Object object, String localEventKey) {
        String uuid = UUID.randomUUID().toString();
        objectCache.put(uuid, object);
        refCountsByKey.put(localEventKey + decodeString(0, 1, '\ub8e9').intern() + uuid, refCounts.get(localEventKey));
        return uuid;
    }

    // executeOnExecutor exists from API 11; on older platforms execute is used instead, and the
    // task then runs as the platform's default AsyncTask dispatch schedules it.
    @TargetApi(3)
    public static void executeTask(AsyncTask<Object, Object, Object> task, Object... args) {
        // Run in parallel on the thread pool where the platform supports it.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        } else {
            task.execute(args);
        }
    }

    // Latest battery snapshot, replaced as a whole on each update and merged into getDeviceInfo
    // output under the class lock.
    private static JSONObject batteryInfo;

    // Integer extras default to -1 when absent. The percentage is round(level * 100 / scale):
    // level 45 and scale 50 give 90, both absent give round(-100 / -1) = 100, and a scale of 0
    // gives Infinity or NaN, which Math.round turns into Integer.MAX_VALUE or 0. Errors are logged
    // and leave the partly filled object in place.
    public static void updateBatteryInfo(Intent batteryStatus) {
        synchronized (DeviceInfo.class) {
            batteryInfo = new JSONObject();

            try {
                batteryInfo.put(decodeString(1, 4, '\0').intern(), batteryStatus.getIntExtra(decodeString(5, 7, '\u4d0d').intern(), -1));

                int level = batteryStatus.getIntExtra(decodeString(12, 5, '\uafd0').intern(), -1);
                int scale = batteryStatus.getIntExtra(decodeString(17, 5, '\0').intern(), -1);

                batteryInfo.put(decodeString(22, 4, '\0').intern(), Math.round(level * 100.0f / scale));
            } catch (Exception e) {
                LogUtils.LogDebug(decodeString(26, 21, '\udd88').intern(), decodeString(47, 37, '\u05be').intern() + e.getLocalizedMessage());
            }
        }
    }

    // Returns null when ConfigStore is absent or not ready. Otherwise it returns a copy of json,
    // never json itself, with the store's token added; only fullInfo adds the rest. Each later
    // group of fields has its own try block, so one failing group only leaves out its own keys.
    public static JSONObject getDeviceInfo(JSONObject json, boolean fullInfo, boolean collectSim) throws JSONException {
        ConfigStore store = ConfigStore.getInstance();
        if (store != null && store.isReady()) {
            JSONObject newJson = copyJson(json, false);
            newJson.put(decodeString(119, 6, '\ubbe4').intern(), store.getToken());

            if (fullInfo) {
                newJson.put(decodeString(125, 2, '\u8cc1').intern(), ConfigStore.getInstance().isEnabled());
                // getRawOffset is in milliseconds and leaves out daylight saving, so dividing by
                // 3600000 gives hours: 19800000 ms becomes 5.5.
                newJson.put(decodeString(127, 2, '\u3fb8').intern(), Calendar.getInstance().getTimeZone().getRawOffset() / 3600000d);
                newJson.put(decodeString(129, 5, '\0').intern(), decodeString(134, 5, '\0').intern());
                newJson.put(decodeString(139, 1, '\u5f16').intern(), getFrameworkName());
                String advertisingId = getAdvertisingId(AppContext.getInstance().getContext());
                newJson.put(decodeString(140, 3, '\0').intern(), advertisingId);
                if (advertisingId == null) {
                    // use native id only when advertising id not available
                    newJson.put(decodeString(143, 3, '\u2ff9').intern(), getAndroidId(AppContext.getInstance().getContext()));
                }
                newJson.put(decodeString(146, 5, '\u87b8').intern(), getStoredId());
                newJson.put(decodeString(151, 5, '\uf01a').intern(), Build.MODEL);
                newJson.put(decodeString(156, 12, '\0').intern(), Build.MANUFACTURER);
                newJson.put(decodeString(168, 8, '\ufa52').intern(), decodeString(176, 7, '\u3d15').intern());
                newJson.put(decodeString(183, 3, '\0').intern(), Build.VERSION.RELEASE);
                newJson.put(decodeString(186, 2, '\uaafb').intern(), getCountryCode2());
                newJson.put(decodeString(188, 3, '\0').intern(), store.getDeviceId());

                try {
                    // Wi-Fi fields are read only when the permission named here is granted to the
                    // caller or to this app.
                    if (AppContext.getInstance().getContext().checkCallingOrSelfPermission(decodeString(594, 36, '\u128c').intern()) == PackageManager.PERMISSION_GRANTED) {
                        WifiManager wifiManager = (WifiManager)
                                AppContext.getInstance().getContext().getSystemService(decodeString(630, 4, '\ua4cd').intern());
                        WifiInfo info = wifiManager.getConnectionInfo();

                        // The supplicant state is always written; SSID, signal strength and link
                        // speed only when the state is COMPLETED.
                        newJson.put(decodeString(634, 4, '\u8bc6').intern(), info.getSupplicantState());
                        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
                            String ssid = info.getSSID();
                            // When the SSID has at least two characters and starts and ends with
                            // the one-character marker, both ends are dropped: a 6-character
                            // wrapped SSID keeps its 4 inner characters. Any other SSID is written
                            // as returned.
                            newJson.put(decodeString(638, 4, '\u3272').intern(),
                                    !TextUtils.isEmpty(ssid) && ssid.length() > 1 && ssid.startsWith(decodeString(681, 1, '\0').intern()) && ssid.endsWith(decodeString(681, 1, '\0').intern()) ?
                                            ssid.substring(1, ssid.length() - 1) : ssid);
                            newJson.put(decodeString(642, 4, '\uf170').intern(), info.getRssi());
                            newJson.put(decodeString(646, 4, '\u94ae').intern(), info.getLinkSpeed());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.LogError(decodeString(26, 21, '\udd88').intern(), decodeString(650, 31, '\ua9c6').intern(), e);
                }

                try {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) AppContext.getInstance().getContext().getSystemService(decodeString(457, 12, '\0').intern());
                    TelephonyManager telManager =
                            (TelephonyManager) AppContext.getInstance().getContext().getSystemService(decodeString(469, 5, '\u8d55').intern());


                    // Only the mobile network's info is queried; its state is written whenever it
                    // exists, its type, operator and country details only when CONNECTED, and the
                    // SIM operator fields only when collectSim is true.
                    NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (activeNetwork != null) {
                        newJson.put(decodeString(474, 4, '\0').intern(), activeNetwork.getState());

                        if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) {

                            newJson.put(decodeString(478, 5, '\0').intern(), activeNetwork.getType());
                            newJson.put(decodeString(483, 4, '\u49c8').intern(), activeNetwork.getTypeName());
                            newJson.put(decodeString(487, 5, '\0').intern(), activeNetwork.getSubtype());
                            newJson.put(decodeString(492, 4, '\0').intern(), activeNetwork.getSubtypeName());
                            newJson.put(decodeString(496, 4, '\u9066').intern(), telManager.getNetworkOperator());
                            newJson.put(decodeString(500, 4, '\0').intern(), telManager.getNetworkOperatorName());
                            newJson.put(decodeString(504, 4, '\uf365').intern(), telManager.getNetworkCountryIso());
                            if (collectSim) {
                                newJson.put(decodeString(508, 4, '\u7503').intern(), telManager.getSimOperator());
                                newJson.put(decodeString(512, 4, '\0').intern(), telManager.getSimOperatorName());
                            }
                        }
                    }

                    // The cell location is read when either of the two permissions is granted.
                    if (AppContext.getInstance().getContext().checkCallingOrSelfPermission(decodeString(516, 41, '\u351e').intern()) == PackageManager.PERMISSION_GRANTED ||
                            AppContext.getInstance().getContext().checkCallingOrSelfPermission(decodeString(230, 39, '\u5503').intern()) == PackageManager.PERMISSION_GRANTED) {
                        newJson.put(decodeString(557, 4, '\0').intern(), telManager.getCellLocation());
                    }
                } catch (Exception e) {
                    LogUtils.LogError(decodeString(26, 21, '\udd88').intern(), decodeString(561, 33, '\u4b3d').intern(), e);
                }

                synchronized (DeviceInfo.class) {
                    if (batteryInfo != null) {
                        // Battery keys overwrite any same-named keys already in newJson.
                        mergeJsonInto(newJson, batteryInfo, false);
                    }
                }

                // Receive byte counters are sampled before and after getCpuUsage, whose
                // read-sleep-read takes about 100 ms, and the difference gives a rate in bytes per
                // second.
                try {
                    long bytesTotal = TrafficStats.getTotalRxBytes();
                    long bytesTotal2 = 0;

                    int uid = AppContext.getInstance().getUid();
                    if (uid != -1) {
                        bytesTotal2 = TrafficStats.getUidRxBytes(uid);
                    }

                    long time = System.currentTimeMillis();
                    int cpuUsage = getCpuUsage();
                    newJson.put(decodeString(364, 3, '\ub8dd').intern(), cpuUsage);
                    long timeDelta = System.currentTimeMillis() - time;

                    if (bytesTotal != TrafficStats.UNSUPPORTED) {
                        long now = TrafficStats.getTotalRxBytes();
                        // Rate = 1000 / timeDelta * bytes received: 50000 bytes over 125 ms give 8
                        // * 50000 = 400000. If timeDelta is 0, the result is Infinity (Math.round
                        // gives Integer.MAX_VALUE) or NaN when no bytes arrived (rounded to 0).
                        float downloadBytesPerSec = 1000.0f / timeDelta * (now - bytesTotal);
                        int bytesPerSec = Math.round(downloadBytesPerSec);
                        newJson.put(decodeString(367, 4, '\0').intern(), bytesPerSec);
                        newJson.put(decodeString(371, 4, '\0').intern(), now);
                    }

                    // TrafficStats.UNSUPPORTED is -1, so this checks that per-UID counting is
                    // supported and that a UID is known.
                    if (uid != -1 && bytesTotal2 != -1) {
                        long now = TrafficStats.getUidRxBytes(uid);
                        float downloadBytesPerSec = 1000.0f / timeDelta * (now - bytesTotal2);
                        int bytesPerSec = Math.round(downloadBytesPerSec);
                        newJson.put(decodeString(375, 4, '\u8936').intern(), bytesPerSec);
                        newJson.put(decodeString(379, 4, '\ufd1d').intern(), now);
                    }

                    newJson.put(decodeString(383, 4, '\0').intern(), NetworkStateReceiver.isConnected());

                } catch (Throwable throwable) {
                    LogUtils.LogError(decodeString(26, 21, '\udd88').intern(), decodeString(387, 35, '\0').intern(), throwable);
                }

                try {
                    ActivityManager activityManager
                            = (ActivityManager) AppContext.getInstance().getContext().getSystemService(decodeString(312, 8, '\0').intern());
                    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memInfo);

                    // Dividing by 0x100000 (1048576) converts bytes to whole MiB: 2147483648 bytes
                    // become 2048.
                    newJson.put(decodeString(320, 4, '\0').intern(), memInfo.availMem / 0x100000L);
                    newJson.put(decodeString(324, 4, '\0').intern(), memInfo.threshold / 0x100000L);
                    // The low-memory flag is written only when true, so a missing key means not
                    // low.
                    if (memInfo.lowMemory) {
                        newJson.put(decodeString(328, 4, '\0').intern(), memInfo.lowMemory);
                    }

                    // totalMem exists from API 16 (JELLY_BEAN), so older devices get no total.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        newJson.put(decodeString(332, 4, '\0').intern(), memInfo.totalMem / 0x100000L);
                    }
                } catch (Throwable throwable) {
                    LogUtils.LogError(decodeString(26, 21, '\udd88').intern(), decodeString(336, 28, '\u4074').intern() + throwable.getLocalizedMessage());
                }

                try {
                    LocationManager locationManager = (LocationManager) AppContext.getInstance().getContext().getSystemService(decodeString(222, 8, '\0').intern());

                    // Location is read only with the permission granted, and only from the one
                    // provider named here; a provider with no fix adds nothing.
                    if (AppContext.getInstance().getContext().
                            checkCallingOrSelfPermission(decodeString(230, 39, '\u5503').intern()) == PackageManager.PERMISSION_GRANTED) {
                        Location lastKnown = locationManager.getLastKnownLocation(decodeString(269, 7, '\0').intern());
                        if (lastKnown != null) {
                            String locationKey = decodeString(276, 4, '\0').intern();
                            String separator = decodeString(311, 1, '\0').intern();
                            // Six values joined by the one-character separator in a fixed order:
                            // latitude, longitude, accuracy, altitude, speed, bearing.
                            newJson.put(locationKey,
                                    lastKnown.getLatitude() +
                                            separator + lastKnown.getLongitude() +
                                            separator + lastKnown.getAccuracy() +
                                            separator + lastKnown.getAltitude() +
                                            separator + lastKnown.getSpeed() +
                                            separator + lastKnown.getBearing()
                            );
                        }
                    }
                } catch (Exception e) {
                    LogUtils.LogError(decodeString(26, 21, '\udd88').intern(), decodeString(280, 31, '\u0b03').intern() + e.getLocalizedMessage());
                }

                String TAG = decodeString(26, 21, '\udd88').intern();
                String packageName = AppContext.getInstance().getContext().getPackageName();
                try {
                    newJson.put(decodeString(682, 2, '\uf338').intern(), packageName);
                } catch (JSONException e) {
                    LogUtils.LogError(TAG, decodeString(684, 34, '\ue2e7').intern(), e);
                }
                PackageManager packageManager = AppContext.getInstance().getContext().getPackageManager();

                try {
                    // The installer name can be null; org.json's put with a null value removes the
                    // key instead of storing null.
                    newJson.put(decodeString(718, 2, '\0').intern(), packageManager.getInstallerPackageName(packageName));
                } catch (JSONException e) {
                    LogUtils.LogDebug(TAG, decodeString(720, 52, '\u996f').intern() + e.getLocalizedMessage());
                }

                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    // versionCode is written as a string, not a number.
                    newJson.put(decodeString(772, 2, '\u5b04').intern(), Integer.toString(packageInfo.versionCode));
                    newJson.put(decodeString(774, 2, '\ue988').intern(), packageInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.LogDebug(TAG, decodeString(776, 33, '\u0e4b').intern() + packageName + decodeString(809, 10, '\0').intern() + e.getLocalizedMessage());
                } catch (JSONException e) {
                    LogUtils.LogDebug(TAG, decodeString(819, 46, '\u0a76').intern() + e.getLocalizedMessage());
                }

                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);

                    newJson.put(decodeString(865, 2, '\0').intern(), packageManager.getApplicationLabel(applicationInfo).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.LogDebug(TAG, decodeString(776, 33, '\u0e4b').intern() + packageName + decodeString(809, 10, '\0').intern() + e.getLocalizedMessage());
                } catch (JSONException e) {
                    LogUtils.LogDebug(TAG, decodeString(867, 43, '\0').intern() + e.getLocalizedMessage());
                }

                try {
                    // Width and height come from the current activity's default display and are -1
                    // when no activity is tracked.
                    JSONObject screenJsonObj = new JSONObject();

                    Activity currentActivity = ViewHookManager.getCurrentActivity();
                    if (currentActivity != null) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        screenJsonObj.put(decodeString(191, 1, '\0').intern(), metrics.widthPixels);
                        screenJsonObj.put(decodeString(192, 1, '\0').intern(), metrics.heightPixels);
                    } else {
                        screenJsonObj.put(decodeString(191, 1, '\0').intern(), -1);
                        screenJsonObj.put(decodeString(192, 1, '\0').intern(), -1);
                    }
                    newJson.put(decodeString(193, 4, '\u0818').intern(), screenJsonObj);
                } catch (Exception e) {
                    LogUtils.LogError(decodeString(26, 21, '\udd88').intern(), decodeString(197, 25, '\0').intern(), e);
                }
            }

            return newJson;
        } else {
            LogUtils.ExtLogError(decodeString(26, 21, '\udd88').intern(), decodeString(84, 35, '\0').intern());
            return null;
        }
    }

    // Reads the first line of a file, waits 100 ms, seeks back and reads it again. In the split
    // tokens, 5 counts as idle and 2 to 4 plus 6 to 8 as busy; usage is the busy change over the
    // total change, times 100. Busy 100 to 160 and idle 1000 to 1040 give 60 / 100, so 60. A
    // missing file returns -1 silently, other errors are logged and give -1, and a zero total
    // change gives NaN, which rounds to 0.
    private static int getCpuUsage() {
        int cpuUsage = -1;

        try {
            RandomAccessFile reader = new RandomAccessFile(decodeString(422, 10, '\0').intern(), decodeString(432, 1, '\u5932').intern());

            String load = reader.readLine();

            String[] toks = load.split(decodeString(433, 1, '\u4bed').intern());

            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            reader.seek(0);
            load = reader.readLine();
            reader.close();

            toks = load.split(decodeString(433, 1, '\u4bed').intern());

            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            cpuUsage = Math.round(((float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1))) * 100f);
        } catch (FileNotFoundException e) {
        } catch (Throwable e) {
            LogUtils.LogError(decodeString(26, 21, '\udd88').intern(), decodeString(434, 23, '\0').intern(), e);
        }

        return cpuUsage;
    }

    // Probes for two classes with Class.forName in order and returns a one-character code for the
    // first present one, or a third code when neither loads.
    private static String getFrameworkName() {
        try {
            Class.forName(decodeString(910, 30, '\0').intern());

            return decodeString(940, 1, '\0').intern();
        } catch (ClassNotFoundException e) {
        }
        try {
            Class.forName(decodeString(941, 49, '\0').intern());

            return decodeString(990, 1, '\0').intern();
        } catch (ClassNotFoundException e) {
        }

        return decodeString(991, 1, '\0').intern();
    }

    public static JSONObject cloneJson(JSONObject jsonObj) {
        JSONObject copy = copyJson(jsonObj, false);

        return copy;
    }

    // Round-trips through toString and parsing, so nested objects and arrays in the copy are
    // independent of the source. A null source or a parse failure yields an empty object, and the
    // timestamp key is removed only when asked.
    public static JSONObject copyJson(JSONObject jsonObj, boolean delTimestamp) {
        JSONObject newObj = null;
        if (jsonObj != null) {
            try {
                newObj = new JSONObject(new String(jsonObj.toString()));
                if (delTimestamp) {
                    newObj.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                }
            } catch (JSONException ignored) {
            }
        }
        if (newObj == null) {
            newObj = new JSONObject();
        }
        return newObj;
    }

    // Mutates and returns jsonObj1 itself; it is not a copy.
    public static JSONObject mergeJson(JSONObject jsonObj1, JSONObject jsonObj2) {
        jsonObj1 = mergeJsonInto(jsonObj1, jsonObj2, false);

        return jsonObj1;
    }

    // Shallow merge: source values are put by reference and override same-named destination keys.
    // destObj must be non-null whenever srcObj has keys. A null srcObj leaves destObj untouched,
    // including its timestamp.
    public static JSONObject mergeJsonInto(JSONObject destObj, JSONObject srcObj, boolean delTimestamp) {
        if (srcObj != null) {
            Iterator<String> iterator = srcObj.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    destObj.put(key, srcObj.get(key));
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(26, 21, '\udd88').intern(), decodeString(992, 19, '\0').intern(), e);
                }
            }

            if (delTimestamp) {
                destObj.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
            }
        }

        return destObj;
    }

    public static String getUrlParameter(String url, String parameterName) {
        try {
            // A five-character sequence is turned into a one-character one before parsing, so the
            // sanitizer sees the parameter separator it expects.
            url = url.replace(decodeString(1011, 5, '\0').intern(), decodeString(1016, 1, '\0').intern());

            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);

            // Returns null when the parameter is absent or when anything fails, including a null
            // url.
            if (!sanitizer.hasParameter(parameterName)) {
                return null;
            }

            String parameter = sanitizer.getValue(parameterName);

            return parameter;
        } catch (Exception e) {
            return null;
        }
    }

    // String.split treats splitter as a regex, while the prepended splitter is literal. Text
    // before the first match is dropped, each later piece is cut at the first match of a second
    // pattern, and trailing empty pieces vanish. With "aKEYbKEYc" and "KEY", assuming the second
    // pattern does not occur, the result is ["KEYb", "KEYc"]. Errors are logged and return what
    // was collected so far.
    public static List<String> splitWithDelimiter(String url, String splitter) {
        List<String> res = new ArrayList<String>();

        try {
            String[] arr = url.split(splitter);

            for (int i = 1; i < arr.length; i++) {
                res.add(splitter + arr[i].split(decodeString(1017, 5, '\0').intern())[0]);
            }
        } catch (Exception e) {
            LogHelper.logThrowable(decodeString(26, 21, '\udd88').intern(), decodeString(1022, 14, '\u4a12').intern() + splitter + decodeString(1036, 15, '\u7438').intern(), e, false);
        }

        return res;
    }

    /*
     * Some URLs carry another URL as the value of a query parameter;
     * follows such nested URLs and returns the innermost one.
     */
    private static String extractNestedUrl(String currentUrl) {
        // Looks at the text after the first marker character, splits it into pairs, and
        // URL-decodes each pair's value. The first value that starts with either prefix replaces
        // the URL by recursing on it, so unwrapping continues until no pair holds a nested URL. On
        // any exception the URL from this level is returned.
        if (currentUrl.contains(decodeString(1051, 1, '\0').intern())) {
            try {
                String queryEx = currentUrl.substring(currentUrl.indexOf(decodeString(1051, 1, '\0').intern()) + 1);
                String[] queries = queryEx.split(decodeString(1016, 1, '\0').intern());
                for (String query : queries) {
                    String[] parts = query.split(decodeString(1052, 1, '\0').intern());

                    if (parts.length > 1) {
                        String urlVal = URLDecoder.decode(parts[1], decodeString(1053, 5, '\0').intern());
                        if (urlVal.startsWith(decodeString(1058, 7, '\uf38e').intern())) {
                            currentUrl = extractNestedUrl(urlVal);
                            break;
                        } else if (urlVal.startsWith(decodeString(1065, 8, '\0').intern())) {
                            currentUrl = extractNestedUrl(urlVal);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogHelper.logThrowable(decodeString(26, 21, '\udd88').intern(), decodeString(1073, 29, '\0').intern() + currentUrl, e, false);
            }

        }
        return currentUrl;
    }

    // Strips every match of a pattern, splits into parts and skips equal leading parts as strings.
    // If one side runs out, the longer one is greater ([1,2] versus [1,2,0] gives -1). Otherwise
    // the first differing parts are compared as integers: [1,2,10] versus [1,2,9] gives 1, and
    // "01" versus "1" gives 0 without looking at later parts. A non-numeric differing part throws
    // NumberFormatException. The result is always -1, 0 or 1.
    public static int compareVersions(String version1, String version2) {
        version1 = version1.replaceAll(decodeString(1102, 7, '\0').intern(), "");
        version2 = version2.replaceAll(decodeString(1102, 7, '\0').intern(), "");
        String[] arr1 = version1.split(decodeString(1109, 2, '\0').intern());
        String[] arr2 = version2.split(decodeString(1109, 2, '\0').intern());

        int i1 = 0;
        while (i1 < arr1.length && i1 < arr2.length && arr1[i1].equals(arr2[i1])) {
            i1++;
        }
        return i1 >= arr1.length || i1 >= arr2.length ? Integer.signum(arr1.length - arr2.length) : Integer.signum(Integer.valueOf(arr1[i1]).compareTo(Integer.valueOf(arr2[i1])));
    }

    // Cached device setting; once set (real or fixed fallback) it is never read again.
    private static String androidId;

    private static String getAndroidId(Context context) {
        if (androidId == null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), decodeString(1111, 10, '\0').intern());

            // A non-empty value is returned as is; an empty or missing setting is logged and
            // replaced by the fixed value, which then stays cached.
            if (!TextUtils.isEmpty(androidId)) return androidId;

            // no id available, fall back to a fixed value
            LogUtils.LogError(decodeString(26, 21, '\udd88').intern(), decodeString(1121, 25, '\0').intern());
            androidId = decodeString(1146, 7, '\ub358').intern();
        }
        return androidId;
    }

    private static String prefsId;

    // platformName is found once by probing for a class. Only for the first platform value does it
    // read the stored id from private preferences; if the preference is missing, prefsId stays
    // null and is read again on the next call.
    private static String getStoredId() {
        if (prefsId == null) {
            if (platformName == null) {
                try {
                    Class.forName(decodeString(1153, 25, '\0').intern());
                    platformName = decodeString(1178, 4, '\uff0b').intern();
                } catch (final Throwable t) {
                    platformName = decodeString(1182, 5, '\uc353').intern();
                }
            }
            if (platformName.equals(decodeString(1178, 4, '\uff0b').intern())) {
                SharedPreferences sharedPrefs = AppContext.getInstance().getContext().getSharedPreferences(decodeString(1187, 8, '\ua93f').intern(), Context.MODE_PRIVATE);
                prefsId = sharedPrefs.getString(decodeString(1195, 4, '\uae94').intern(), null);
            }
        }
        return prefsId;
    }

    // null means not yet fetched; after a fetch it is the id, or "" when none could be obtained,
    // so a failed lookup is not repeated.
    private static String advertisingId;

    private static String getAdvertisingId(Context context) {
        if (advertisingId == null) {
            try {
                // getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread,
                // which lands in the fallback path like other failures. Error is caught too, so a
                // missing Play services library also falls back.
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Error err) {
                advertisingId = getFallbackAdvertisingId(context, err);
            } catch (Exception e) {
                advertisingId = getFallbackAdvertisingId(context, e);
            }

            if (advertisingId == null) {
                // don't calculate it all the time
                advertisingId = "";
            }
        }

        // The "" marker is reported to callers as null.
        if (TextUtils.isEmpty(advertisingId)) return null;

        return advertisingId;
    }

    // Same order of preference as getDeviceInfo: the advertising id first, the device setting id
    // only when none is available.
    public static String getDeviceId(Context context) {
        String deviceId;

        deviceId = getAdvertisingId(context);
        if (deviceId == null) {
            // use native id only when advertising id not available
            deviceId = getAndroidId(context);
        }

        return deviceId;
    }

    // True after any completed lookup, even one that ended with no id, because that stores "".
    static boolean isAdvertisingIdSet() {
        return advertisingId != null;
    }


    // Logs a warning and asks FallbackIdProvider for an id. If that throws too, it logs again,
    // prints the original cause only when debug logging is on, and returns null.
    private static String getFallbackAdvertisingId(Context context, Throwable e) {
        LogUtils.LogWarning(decodeString(26, 21, '\udd88').intern(), decodeString(1199, 56, '\0').intern());
        try {
            return FallbackIdProvider.getInstance(context).getId();
        } catch (Exception getIdException) {
            LogUtils.LogWarning(decodeString(26, 21, '\udd88').intern(), decodeString(1255, 58, '\0').intern());
            if (LogUtils.logDebug) {
                Log.w(decodeString(26, 21, '\udd88').intern(), e);
            }
            return null;
        }
    }

    // Runs doConnect with redirect handling off.
    @TargetApi(3)
    public static void connectOnce(final String url, final NetworkCallback cb) {
        doConnect(url, cb, false);
    }

    // Runs doConnect with redirect handling on.
    @TargetApi(3)
    public static void connect(final String url, final NetworkCallback cb) {
        doConnect(url, cb, true);
    }

    private static void doConnect(final String url, final NetworkCallback cb, boolean handleRedirect) {
        // An empty url or a null callback is logged and dropped without starting a task.
        if (TextUtils.isEmpty(url) || cb == null) {
            LogUtils.LogError(decodeString(26, 21, '\udd88').intern(), decodeString(1313, 71, '\0').intern());
            return;
        }

        // The task gets url and callback through its constructor and again as execute arguments;
        // the thread pool is used from API 11 as in executeTask.
        AsyncTask task = new ConnectTask(url, cb, handleRedirect);
        Object[] objArr = new Object[2];
        objArr[0] = url;
        objArr[1] = cb;
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, objArr);
        } else {
            task.execute(objArr);
        }
    }

    // Wall-clock time through Calendar, equivalent to System.currentTimeMillis, so it moves when
    // the device clock is changed.
    public static long getCurrentTimeMillis() {
        long time = Calendar.getInstance().getTimeInMillis();

        return time;
    }

    // Milliseconds since boot including deep sleep; monotonic, so suited to measuring intervals.
    public static long getElapsedRealtime() {
        long time = SystemClock.elapsedRealtime();

        return time;
    }

    public static JsContext createJsContext(String script) {
        final ModuleJsContext context = new ModuleJsContext(script);

        return context;
    }

    // Mutates json in place, removing the URL and advertiser keys plus the advertiser id type and
    // source.
    public static void removeAdvertiserKeys(JSONObject json) {
        for (String key : getUrlKeys()) {
            json.remove(key);
        }

        json.remove(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE);
        json.remove(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE);
    }

    // Builds a new object; opt returns null for absent keys and put with null adds nothing, so
    // only keys present in json appear in the result.
    public static JSONObject keepAdvertiserKeys(JSONObject json) {
        List<String> keys = getUrlKeys();
        keys.add(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE);
        keys.add(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE);

        JSONObject filtered = new JSONObject();

        for (String key : keys) {
            try {
                Object val = json.opt(key);

                filtered.put(key, val);
            } catch (JSONException e) {
            }
        }

        return filtered;
    }

    // optString returns "" for absent keys, so this is true as soon as any listed key, including
    // the advertiser id, holds a non-empty string.
    public static boolean hasUrlValue(JSONObject json) {
        Iterator<String> iterator = getUrlKeys().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!TextUtils.isEmpty(json.optString(key))) {
                return true;
            }
        }
        return false;
    }

    // A new list on every call, so callers such as keepAdvertiserKeys can append to it freely.
    private static List<String> getUrlKeys() {
        List<String> urlKeys = new ArrayList<String>();
        urlKeys.add(LocalEventConsts.EVENT_KEY_DESTINATION_URL);
        urlKeys.add(LocalEventConsts.EVENT_KEY_FINAL_URL);
        urlKeys.add(LocalEventConsts.EVENT_KEY_SOURCE_URL);
        urlKeys.add(LocalEventConsts.EVENT_KEY_ADVERTISER_ID);
        urlKeys.add(LocalEventConsts.EVENT_KEY_VIDEO_URL);
        urlKeys.add(LocalEventConsts.EVENT_KEY_ICON_URL);
        urlKeys.add(LocalEventConsts.EVENT_KEY_IMAGE_URL);

        return urlKeys;
    }

    // Opens the private preferences file named by the decoded string; each call looks it up again
    // rather than caching it.
    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences prefs = ((context).getSharedPreferences(decodeString(1384, 16, '\0').intern(), Context.MODE_PRIVATE));

        return prefs;
    }

    // The private AbsListView field is looked up and made accessible once under the class lock;
    // any failure returns null and leaves the cache empty for the next attempt.
    public static Field getScrollListenerField() {
        Field field = null;

        try {
            synchronized (DeviceInfo.class) {
                if (scrollListenerField == null) {
                    scrollListenerField = AbsListView.class.getDeclaredField(decodeString(2015, 17, '\0').intern());
                    scrollListenerField.setAccessible(true);
                }
            }
            field = scrollListenerField;
        } catch (Exception ignored) {
        }

        return field;
    }

    // Builds an HMAC key from slices of label and of appCode (emptyPrefix plus the ConfigStore
    // label), joined by one decoded character. It removes two patterns from the message, computes
    // the MAC over the message bytes in the named charset, and Base64-encodes the digest. Failures
    // from the MAC stage are logged and give null.
    public static String computeHmac(String message) {
        int[] arr = new int[]{};
        char[] chars = new char[]{};
        decodeString(1400, 6, '\0').intern();

        for (int i = 0; i < 21; i++) {
            if (chars[i] % 2 == 0) {
                decodeString(1406, 7, '\u733d').intern();
                break;
            }
        }
        String label = new String(chars);

        for (int i = 0; i < 21; i++) {
            if (chars[i] % 3 == 0) {
                decodeString(1413, 7, '\0').intern();
                break;
            }
        }

        String deviceIdentifier = ConfigStore.getInstance().getLabel();
        String appCode = emptyPrefix;

        String decodedLabel = new String(new char[]{});
        label = decodedLabel + label;
        appCode = appCode + deviceIdentifier;

        // Every slice position and length is read from arr, some through two lookups such as
        // arr[arr[3]], so the key depends entirely on arr's contents and on label and appCode
        // being long enough.
        String secret =
                label.substring(arr[arr[0x03]], arr[arr[0x03]] + arr[2]) +
                        label.substring(arr[arr[0x0e]], arr[arr[0x0e]] + arr[arr[0x10]]) +
                        label.substring(arr[0x05] + arr[arr[0x11]], arr[0x05] + arr[arr[0x11]] + 0x4) +
                        label.substring(arr[arr[0x0d]], arr[arr[0x0d]] + arr[2]) +
                        label.substring(arr[arr[0x04]], arr[arr[0x04]] + arr[10]) + decodeString(1420, 1, '\0').intern() +
                        appCode.substring(arr[0x07] - (arr[0x05] + arr[arr[0x11]]), arr[0x07] - (arr[0x05] + arr[arr[0x11]]) + arr[2] - arr[1]) +
                        appCode.substring(arr[arr[0x07] - 2], arr[arr[0x07] - 2] + arr[6] - arr[5]) +
                        appCode.substring(arr[arr[0x07] - 2] << 1, (arr[arr[0x07] - 2] << 1) + arr[0x10] - arr[0x0d]) +
                        appCode.substring(arr[0x0c] - (arr[0x07] - 2), arr[0x0c] - (arr[0x07] - 2) + 1) +
                        appCode.substring(arr[0x0c] - (arr[0x07] - arr[6] / 2) - 2, arr[0x0c] - (arr[0x07] - arr[6] / 2) - 2 + arr[2]);

        String signature = null;
        try {
            String algorithm = new String(new char[]{});
            Mac mac = Mac.getInstance(algorithm);
            SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(decodeString(1053, 5, '\0').intern()), mac.getAlgorithm());
            mac.init(secretKey);

            // replaceAll treats both decoded strings as regexes, deleting every match before the
            // message is signed.
            message = message.replaceAll(decodeString(433, 1, '\u4bed').intern(), "");
            message = message.replaceAll(decodeString(1421, 1, '\0').intern(), "");
            byte[] digest = mac.doFinal(message.getBytes(decodeString(1053, 5, '\0').intern()));

            signature = Base64.encode(digest);
        } catch (Exception e) {
            LogUtils.LogError(decodeString(26, 21, '\udd88').intern(), decodeString(1422, 7, '\0').intern() + e.getLocalizedMessage());
        }
        return signature;
    }


    // The input is Base64-decoded and its first 16 bytes are skipped; the IV comes from ivHex
    // instead, limited to the cipher's block size. The key is derived from password and salt by
    // the named SecretKeyFactory and provider with 1 iteration and a 256-bit length. The decoded
    // input must be at least 16 bytes. On failure the error is logged and whatever text was read
    // so far, possibly "", is returned.
    public static String decryptAes(String ciphertextWithIV, String password, String ivHex, String saltHex) {
        byte[] allData = android.util.Base64.decode(ciphertextWithIV.getBytes(), android.util.Base64.DEFAULT);

        byte[] ciphertext = Arrays.copyOfRange(allData, 16, allData.length);

        InputStream decisCryptInStream = null;
        StringBuilder out = new StringBuilder();

        try {
            byte[] iv = hexToBytes(ivHex);
            byte[] salt = hexToBytes(saltHex);

            Cipher decrypt = Cipher.getInstance(decodeString(1429, 20, '\u3f9c').intern());

            PBEKeySpec password1 = new PBEKeySpec(password.toCharArray(), salt, 1, 256);

            SecretKeyFactory passwordKey = SecretKeyFactory.getInstance(decodeString(1449, 34, '\0').intern(), decodeString(1483, 2, '\0').intern());

            SecretKey tmp = passwordKey.generateSecret(password1);

            IvParameterSpec params = new IvParameterSpec(iv, 0, decrypt.getBlockSize());
            decrypt.init(Cipher.DECRYPT_MODE, tmp, params);

            decisCryptInStream = new CipherInputStream(new ByteArrayInputStream(ciphertext), decrypt);

            decodeString(1053, 5, '\0').intern();

            // Decrypted output is read in chunks of up to 8192 bytes, and each chunk is turned
            // into text on its own with the decoded charset name.
            byte[] data = new byte[8 * 1024];
            int nReadBytes = decisCryptInStream.read(data);
            while (nReadBytes >= 0) {
                out.append(new String(data, 0, nReadBytes, decodeString(1053, 5, '\0').intern()));
                nReadBytes = decisCryptInStream.read(data);
            }
        } catch (Exception e) {
            LogHelper.logThrowable(decodeString(26, 21, '\udd88').intern(),
                    decodeString(1485, 23, '\u397e').intern(), e, false);
        } finally {
            if (decisCryptInStream != null) {
                try {
                    decisCryptInStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return out.toString();
    }

    // Two hex digits per byte, high digit first: "0aff" becomes {0x0a, (byte) 0xff}. An odd-length
    // string throws StringIndexOutOfBoundsException on the last pair.
    private static byte[] hexToBytes(String hexStr) {
        byte[] bytes;

        bytes = new byte[hexStr.length() / 2];

        for (int i = 0; i < hexStr.length(); i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexStr.charAt(i), 16) << 4)
                    + Character.digit(hexStr.charAt(i + 1), 16));
        }
        return bytes;
    }


    // Set once by getStoredId from its class probe.
    private static String platformName;
    private static String countryCode;

    // The locale's country is used first and cached. Otherwise it geocodes the newest last-known
    // location. An empty result resets the cache to null, so the next call tries again, and
    // returns "".
    private static synchronized String getCountryCode2() {
        if (countryCode == null) {
            countryCode = AppContext.getInstance().getContext().getResources().getConfiguration().locale.getCountry();
            if (!TextUtils.isEmpty(countryCode)) {
                return countryCode;
            }
            countryCode = getCountryFromLocation(getBestLastKnownLocation());
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = null;
                LogUtils.LogWarning(decodeString(26, 21, '\udd88').intern(), decodeString(1508, 24, '\0').intern());
                return "";
            }
        }
        return countryCode;
    }

    // Asks Geocoder for one address, a blocking lookup, and returns its country code. It gives
    // null for a null location, a null or empty result list, or an IOException, which is logged.
    private static String getCountryFromLocation(Location location) {
        if (location == null) {
            return null;
        }
        Geocoder gcd = new Geocoder(AppContext.getInstance().getContext());
        try {
            List<Address> addresses = gcd.getFromLocation(location.getLatitude(),
                    location.getLongitude(),
                    1);

            if (addresses == null) {
                return null;
            }

            if (addresses.size() <= 0) {
                return null;
            }
            return addresses.get(0).getCountryCode();
        } catch (IOException e) {
            LogUtils.LogError(decodeString(26, 21, '\udd88').intern(),
                    decodeString(1532, 51, '\0').intern(),
                    e);
            return null;
        }
    }

    // Compares the last fix of every provider and keeps the newest by getTime. Any exception, such
    // as a SecurityException from a provider without permission, makes the whole result null.
    private static Location getBestLastKnownLocation() {
        try {
            LocationManager mLocationManager =
                    (LocationManager) AppContext.getInstance().getContext().getSystemService(decodeString(222, 8, '\0').intern());
            List<String> providers = mLocationManager.getAllProviders();
            Location bestLocation = null;
            Iterator<String> iterator = providers.iterator();
            while (iterator.hasNext()) {
                Location l = mLocationManager.getLastKnownLocation(iterator.next());
                // keep the most recent fix of all providers
                if (l != null && (bestLocation == null || bestLocation.getTime() < l.getTime())) {
                    bestLocation = l;
                }
            }
            return bestLocation;
        } catch (Exception e) {
            return null;
        }
    }

    // A superLevelLimit of -1 means no limit, because the level counter starts at 0 and only
    // increases, so it never equals -1.
    public static Field[] getAllFields(Object object, boolean upToSuperClass) {
        Field[] result;
        result = getFieldsUpToSuperLevel(object.getClass(), upToSuperClass, -(1));
        return result;
    }

    // getFields already includes inherited public fields, so public fields can appear more than
    // once in the result. A limit of 1 adds only the direct superclass, and 0 adds none even when
    // upToSuperClass is true.
    private static Field[] getFieldsUpToSuperLevel(Class clazz, boolean upToSuperClass, int superLevelLimit) {
        Field[] fields;
        fields = concatFields(clazz.getDeclaredFields(), clazz.getFields());
        if (!upToSuperClass) {
            return fields;
        }
        Class superClass = clazz.getSuperclass();
        int currLevel = 0;
        while (superClass != null && currLevel != superLevelLimit) {
            fields = concatFields(fields, superClass.getDeclaredFields());
            fields = concatFields(fields, superClass.getFields());
            superClass = superClass.getSuperclass();
            currLevel++;
        }
        return fields;
    }

    // first's fields come first, then second's; neither array is modified.
    public static Field[] concatFields(Field[] first, Field[] second) {
        int firstLen = first.length;
        int secondLen = second.length;
        Field[] result = new Field[firstLen + secondLen];
        System.arraycopy(first, 0, result, 0, firstLen);
        System.arraycopy(second, 0, result, firstLen, secondLen);

        return result;
    }

    public static String extractIdFromUrl(String url) {
        if (url == null) {
            return null;
        }

        // Fully decoded first, so percent-encoded URLs match the same patterns as plain ones.
        url = decodeUrlFully(url);

        final String[] ALLOWED_REGEXES = new String[]{
                decodeString(1583, 65, '\0').intern(),
                decodeString(1648, 34, '\0').intern(),
                decodeString(1682, 32, '\udf84').intern(),
                decodeString(1714, 36, '\u836c').intern(),
                decodeString(1750, 43, '\uaec4').intern()
        };

        // matches() needs the whole URL to fit a pattern; the patterns are tried in order and the
        // first match's group 1 is returned.
        for (String regex : ALLOWED_REGEXES) {
            Matcher matcher = Pattern.compile(regex).matcher(url);
            if (matcher.matches()) {
                return matcher.group(1);
            }
        }

        return null;
    }

    public static String extractCampaignId(String url) {
        String campId = null;

        if (url == null) {
            return null;
        }

        url = decodeUrlFully(url);

        // Same decoding, then a whole-string match of one pattern; its group 1 is the result,
        // otherwise null.
        Pattern compiledPattern = Pattern.compile(decodeString(1793, 38, '\0').intern());
        Matcher campIdMatcher = compiledPattern.matcher(url);
        if (campIdMatcher.matches()) {
            campId = campIdMatcher.group(1);
        }
        return campId;
    }

    // Unwraps nested URLs first, then takes the host from a URI parse. If parsing fails, it cuts
    // at the first of one separator (or else the other) and parses that prefix. Returns null when
    // nothing parses or the URI has no host.
    public static String getHost2(String url0) {
        String url = extractNestedUrl(url0);
        String url1 = null;
        String domain1 = null;
        try {
            URI uri1 = new URI(url);
            url1 = uri1.getHost();
        } catch (URISyntaxException e1) {
            try {
                if (url.contains(decodeString(1016, 1, '\0').intern())) {
                    domain1 = url.substring(0, url.indexOf(decodeString(1016, 1, '\0').intern()));
                    URI firstUri = new URI(domain1);
                    url1 = firstUri.getHost();
                } else if (url.contains(decodeString(1051, 1, '\0').intern())) {
                    domain1 = url.substring(0, url.indexOf(decodeString(1051, 1, '\0').intern()));
                    URI firstUri = new URI(domain1);
                    url1 = firstUri.getHost();
                }
            } catch (URISyntaxException e2) {
                LogUtils.LogError(decodeString(26, 21, '\udd88').intern(), decodeString(1831, 29, '\0').intern() + url, e2);
            }
        }
        return url1;
    }

    // Applies URLDecoder.decode until the result stops changing, so double encoding is undone:
    // "%2541" becomes "%41", then "A", then stays. If decoding throws on malformed input, the last
    // successful result is cleaned by four fixed replacements instead, each repeated until nothing
    // changes, since a replacement can create a new match.
    private static String decodeUrlFully(String url) {
        String newUrl = url;
        while (true) {
            try {
                url = URLDecoder.decode(newUrl, decodeString(1053, 5, '\0').intern());
            } catch (Exception e) {
                // Decoding failed: replace the escape sequences one by one.
                String cleanedUrl;

                String targeting = decodeString(1860, 3, '\0').intern();
                String replacement = decodeString(1863, 1, '\0').intern();
                while (!(cleanedUrl = newUrl.replace(targeting, replacement)).equals(newUrl)) {
                    newUrl = cleanedUrl;
                }

                String targeting2 = decodeString(1864, 3, '\0').intern();
                String replacement2 = decodeString(1051, 1, '\0').intern();
                String cleanedUrl2;
                while (!(cleanedUrl2 = cleanedUrl.replace(targeting2, replacement2)).equals(cleanedUrl)) {
                    cleanedUrl = cleanedUrl2;
                }

                String targeting3 = decodeString(1867, 3, '\0').intern();
                String replacement3 = decodeString(1052, 1, '\0').intern();
                String cleanedUrl3;
                while (!(cleanedUrl3 = cleanedUrl2.replace(targeting3, replacement3)).equals(cleanedUrl2)) {
                    cleanedUrl2 = cleanedUrl3;
                }

                String targeting4 = decodeString(1870, 3, '\u2aa3').intern();
                String replacement4 = decodeString(1873, 1, '\0').intern();
                String cleanedUrl4;
                while (!(cleanedUrl4 = cleanedUrl3.replace(targeting4, replacement4)).equals(cleanedUrl3)) {
                    cleanedUrl3 = cleanedUrl4;
                }
                return cleanedUrl4;
            }
            if (url.equals(newUrl)) {
                break;
            }
            newUrl = url;
        }

        return url;
    }

    // Needs a context that can show a window, such as an Activity, and must run on the UI thread;
    // the single neutral button only dismisses the dialog.
    public static void showMessageDialog(Context context, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(decodeString(1874, 14, '\0').intern());
        alertDialog.setMessage(message);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, decodeString(1888, 2, '\0').intern(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    // With a null target only static String fields can be read; instance fields throw when read
    // and are skipped.
    public static String findFieldByTypeNameString(Class clazz, final String typeName) {
        String result = findStringFieldByPattern(null, clazz, typeName);

        return result;
    }

    // Searches the object's own class for a String field whose current value fully matches
    // pattern.
    public static String findStringField(Object object, String pattern) {
        String result = findStringFieldByPattern(object, object.getClass(), pattern);

        return result;
    }

    // Only fields declared by clazz, not by superclasses, are checked, and the first String value
    // that fully matches wins. An invalid pattern throws on each compile, which the catch
    // swallows, so the result is null.
    private static String findStringFieldByPattern(Object object, Class clazz, String pattern) {
        Field[] fields = clazz.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getType().equals(String.class)) {
                fields[i].setAccessible(true);
                try {
                    String s = (String) fields[i].get(object);

                    if (s != null) {
                        Pattern r = Pattern.compile(pattern);
                        Matcher m = r.matcher(s);
                        if (m.matches()) {
                            return s;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    // Case-insensitive prefix test on the field type's full name: prefix "android.widget" matches
    // a field of type android.widget.TextView. The filter has no definition, so only clazz's
    // declared fields are scanned. It fills the shared foundFields under the lock and returns the
    // first hit or null.
    public static Field findFieldByTypePrefix(Class clazz, final String typeNamePrefix) {
        FieldFilter filter = new FieldFilter() {
            @Override
            public final boolean matches2(Field field) {
                return field.getType().getName().toLowerCase().startsWith(typeNamePrefix.toLowerCase());
            }
        };
        Field field = null;
        synchronized (DeviceInfo.class) {
            if (foundFields == null) {
                foundFields = new ArrayList<Field>();
            }
            foundFields.clear();

            collectMatchingFields(clazz, filter, foundFields);

            if (!foundFields.isEmpty()) {
                field = foundFields.get(0);
            }
        }
        return field;
    }

    // Stateful matcher: setDefinition resets skipCount, which matches2 then uses up, so each
    // search must call setDefinition first. Without a definition, the base matches2 rejects every
    // field.
    static class FieldFilter {
        private int skipCount;
        private FieldDefinition definition;

        private FieldFilter() {
        }

        public final void setDefinition(FieldDefinition definition) {
            this.definition = definition;
            this.skipCount = this.definition.getSkipFields();
        }

        public final FieldDefinition getDefinition() {
            return this.definition;
        }

        /**
         * A field passes when it has all include-modifier bits, none of the exclude bits, a type
         * not in the ignore list, and a type that equals or is assignable to the type to find.
         * With skipFields 2, the first two passing fields are rejected and every later one is
         * accepted.
         */
        public boolean matches2(Field field) {
            if (this.definition == null ||
                    (field.getModifiers() & this.definition.getModifiersToInclude()) != this.definition.getModifiersToInclude() ||
                    (field.getModifiers() & this.definition.getModifiersToExclude()) != 0 ||
                    this.definition.getTypesToIgnore().contains(field.getType()) ||
                    !(this.definition.shouldSearchForExactType()
                            ? field.getType().equals(this.definition.getTypeToFind())
                            : this.definition.getTypeToFind().isAssignableFrom(field.getType()))) {
                return false;
            }

            if (this.skipCount == 0) {
                // All fields to skip were skipped, this one matches.
                return true;
            } else {
                // Skip this match.
                this.skipCount--;
            }

            return false;
        }
    }

    // Scratch result list reused by findFieldByTypePrefix and findFieldByDefinition, always
    // cleared and filled under the class lock.
    private static List<Field> foundFields;

    // Single filter instance, reconfigured by collectFields for each search.
    private static FieldFilter fieldFilter;

    // Reconfigures the one shared FieldDefinitionImpl on every call; holding the lock through
    // configure and search keeps concurrent calls from mixing settings, and the nested locks taken
    // later are reentrant.
    public static <T> Field findFieldByCriteria(Class parentClass,
                                                Class<T> typeToFind,
                                                int modifiersToInclude,
                                                boolean searchForExactType,
                                                int modifiersToExclude,
                                                int skipFields,
                                                boolean searchInSuperclass,
                                                int superLevelLimit) {
        Field field;
        synchronized (DeviceInfo.class) {
            if (finder == null) {
                finder = new FieldDefinitionImpl();
            }
            finder.configure(typeToFind,
                    modifiersToInclude, searchForExactType, modifiersToExclude,
                    skipFields, searchInSuperclass, superLevelLimit);

            field = findFieldByDefinition(parentClass, finder);
        }

        return field;
    }

    // Returns the first accepted field in scan order, or null.
    public static Field findFieldByDefinition(Class parentClass,
                                              final FieldDefinition definition) {
        Field field = null;
        synchronized (DeviceInfo.class) {
            if (foundFields == null) {
                foundFields = new ArrayList<Field>();
            }
            foundFields.clear();

            collectFields(parentClass, definition, foundFields);

            if (!foundFields.isEmpty()) {
                field = foundFields.get(0);
            }
        }

        return field;
    }

    // Collects into a list owned by the caller, so all accepted fields after the skips are
    // returned; the lock is taken inside collectFields.
    public static List<Field> findAllFieldsByDefinition(Class parentClass, final FieldDefinition definition) {
        List<Field> fields = new ArrayList<Field>();

        collectFields(parentClass, definition, fields);

        return fields;
    }

    // Reuses the shared filter, so the definition is set and the scan runs under one hold of the
    // lock.
    private static void collectFields(Class parentClass, FieldDefinition definition, List<Field> foundFields) {
        synchronized (DeviceInfo.class) {
            if (fieldFilter == null) {
                fieldFilter = new FieldFilter();
            }
            fieldFilter.setDefinition(definition);

            collectMatchingFields(parentClass, fieldFilter, foundFields);
        }
    }

    public static FieldDefinitionBuilder newFieldDefinitionBuilder() {
        FieldDefinitionBuilder builder = new FieldDefinitionImpl.Builder();

        return builder;
    }

    // getHitRect fills the rect and getGlobalVisibleRect then overwrites it; the result is true
    // when any part of the view is visible on screen.
    public static boolean isViewVisible(View view) {
        view.getHitRect(visibleRect);
        boolean b = view.getGlobalVisibleRect(visibleRect);

        return b;
    }

    // From API 15 the listener is read from the view's listener-info object, otherwise from View
    // itself. The field handle is cached from whichever class the first successful lookup used. A
    // missing info object, field or listener gives null.
    public static View.OnClickListener getClickListener(View view) {
        View.OnClickListener listener = null;
        try {
            Class clazz = View.class;
            Object target = view;
            Object listenerInfo = getListenerInfo(view);
            if (listenerInfo != null) {
                clazz = listenerInfo.getClass();
                target = listenerInfo;
            }

            // Cache the field lookup.
            synchronized (DeviceInfo.class) {
                if (clickListenerField == null) {
                    clickListenerField = clazz.getDeclaredField(decodeString(1890, 16, '\0').intern());
                    clickListenerField.setAccessible(true);
                }
            }

            listener = (View.OnClickListener) clickListenerField.get(target);
        } catch (Exception ignored) {
        }
        return listener;
    }

    // Same lookup as getClickListener with its own cached field handle, reading the touch
    // listener.
    public static View.OnTouchListener getTouchListener(View view) {
        View.OnTouchListener listener = null;
        try {
            Class clazz = View.class;
            Object target = view;
            Object listenerInfo = getListenerInfo(view);
            if (listenerInfo != null) {
                clazz = listenerInfo.getClass();
                target = listenerInfo;
            }

            // Cache the field lookup.
            synchronized (DeviceInfo.class) {
                if (touchListenerField == null) {
                    touchListenerField = clazz.getDeclaredField(decodeString(1906, 16, '\uae71').intern());
                    touchListenerField.setAccessible(true);
                }
            }
            listener = (View.OnTouchListener) touchListenerField.get(target);
        } catch (Exception ignored) {
        }
        return listener;
    }

    private static Field listenerInfoField;

    // Only above ICE_CREAM_SANDWICH (API 14) is the field read. The result is null on older
    // versions, on failure, or when the view has no info object yet.
    private static Object getListenerInfo(View view) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                synchronized (DeviceInfo.class) {
                    if (listenerInfoField == null) {
                        listenerInfoField = View.class.getDeclaredField(decodeString(1922, 13, '\uaab9').intern());
                        listenerInfoField.setAccessible(true);
                    }
                }

                return listenerInfoField.get(view);
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    private static Field clickListenerField;
    private static Field touchListenerField;

    // Wraps only an existing listener that is not already a DualClickListener, so repeated calls
    // do not stack wrappers and views without a listener are left unchanged.
    public static void wrapClickListener(View view, View.OnClickListener l) {
        View.OnClickListener current = getClickListener(view);
        if (current != null) {
            if (!(current instanceof DualClickListener)) {
                view.setOnClickListener(new DualClickListener(current, l));
            }
        }
    }

    // Same rule as wrapClickListener, with ChainedTouchListener as the wrapper.
    public static void wrapTouchListener(View view, View.OnTouchListener l) {
        View.OnTouchListener current = getTouchListener(view);

        if (current != null) {
            if (!(current instanceof ChainedTouchListener)) {
                view.setOnTouchListener(new ChainedTouchListener(current, l));
            }
        }
    }

    // Searches the view's runtime class, so a subclass is scanned by its own declared fields.
    public static void wrapVideoCompletionListener(View view, MediaPlayer.OnCompletionListener l) {
        wrapCompletionListener(view.getClass(), view, l);
    }

    public static void wrapPlayerCompletionListener(MediaPlayer mediaPlayer, MediaPlayer.OnCompletionListener l) {
        wrapCompletionListener(MediaPlayer.class, mediaPlayer, l);
    }

    // Asks for exact type OnCompletionListener with no modifier filters, 16 as skipFields and no
    // superclass search. An existing listener that is not already a DualCompletionListener is
    // replaced through reflection; failures are logged.
    private static void wrapCompletionListener(Class clazz, Object obj, MediaPlayer.OnCompletionListener l) {
        try {
            Field listener = findFieldByCriteria(clazz, MediaPlayer.OnCompletionListener.class, 0x0, true, 0x0, 16, false, 0);

            if (listener != null) {
                MediaPlayer.OnCompletionListener current = (MediaPlayer.OnCompletionListener) listener.get(obj);
                if (current != null) {
                    if (!(current instanceof DualCompletionListener)) {
                        listener.set(obj, new DualCompletionListener(current, l));
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logThrowable(decodeString(26, 21, '\udd88').intern(),
                    decodeString(1935, 41, '\u2b9f').intern(), e, false);
        }
    }

    // Always searches VideoView's declared fields and reads the field from videoView, so the view
    // must be a VideoView or subclass or the access throws and is logged. An existing listener
    // that is not already wrapped is replaced by a DualPreparedListener.
    public static void wrapPreparedListener(View videoView, MediaPlayer.OnPreparedListener l) {
        try {
            Field field = findFieldByDefinition(VideoView.class,
                    new FieldDefinitionImpl.Builder()
                            .setTypeToFind(MediaPlayer.OnPreparedListener.class)
                            .build());

            if (field != null) {
                MediaPlayer.OnPreparedListener current = (MediaPlayer.OnPreparedListener) field.get(videoView);
                if (current != null && !(current instanceof DualPreparedListener)) {
                    field.set(videoView, new DualPreparedListener(current, l));
                }
            }
        } catch (Exception e) {
            LogHelper.logThrowable(decodeString(26, 21, '\udd88').intern(),
                    decodeString(1976, 39, '\ub217').intern(), e, false);
        }
    }

    // Returns the list's scroll listener read through the cached field, or null when the field or
    // the read fails.
    public static AbsListView.OnScrollListener getScrollListener(AbsListView absListView) {
        AbsListView.OnScrollListener listener = null;
        try {
            Field field = getScrollListenerField();
            if (field != null) {
                return (AbsListView.OnScrollListener) field.get(absListView);
            }
        } catch (Exception ignored) {
        }

        return listener;
    }

    // Fields are tested in the order getFieldsForDefinition returns them; each accepted field is
    // made accessible before it is added, so callers can read and write it directly.
    private static void collectMatchingFields(Class parentClass, FieldFilter filter, List<Field> foundFields) {
        Field[] fields = getFieldsForDefinition(parentClass, filter.getDefinition());

        int length = fields.length;
        for (int i2 = 0; i2 < length; i2++) {
            Field field = fields[i2];
            if (!filter.matches2(field)) {
                continue;
            }
            field.setAccessible(true);
            foundFields.add(field);
        }
    }

    // Walks up superclasses, within the limit, only when the definition asks for it; otherwise and
    // for a null definition only parentClass's declared fields are used.
    private static Field[] getFieldsForDefinition(Class parentClass, FieldDefinition definition) {
        Field[] fields;
        if (definition != null) {
            if (definition.shouldSearchInSuperclass()) {
                fields = getFieldsUpToSuperLevel(parentClass,
                        definition.shouldSearchInSuperclass(),
                        definition.getSuperLevelLimit());
            } else {
                fields = parentClass.getDeclaredFields();
            }
        } else {
            fields = parentClass.getDeclaredFields();
        }
        return fields;
    }

    private static Field scrollListenerField;
    private static FieldDefinitionImpl finder;

    // Output char i = charTable[offset + i] ^ (i * seed) ^ key, cut to 16 bits. For i = 0 the
    // product is 0, so the first char is the table char XOR key, and a key of '\0' leaves it as
    // is.
    private static String decodeString(int offset, int length, char key) {
        char[] array = new char[length];
        for (int i = 0; i < length; i++) {
            array[i] = (char) (charTable[offset + i] ^ i * seed ^ key);
        }
        return new String(array);
    }

    // The cast to T is erased, so any Throwable, checked or not, is thrown without a throws
    // clause; the RuntimeException return type lets callers write throw sneakyThrow(t) so the
    // compiler sees the block end.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable _t) throws T {
        throw (T) _t;
    }
}
