package com.dralatec.traceback.internal;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains functionality for creating and posting ad events.
 */
final class AdEventPoster {

	/**
	 * Posts an 'ad displayed' event.
	 *
	 * @param adObj the display ad object
	 * @param adType the ad type constant
	 * @param advertiserId  the advertiser id of the displayed ad
	 */
	public static void onAdDisplayed(Object adObj, Advertising.AdType adType, String advertiserId) {
		LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, buildAdJson(adObj, adType));
		LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, buildAdvertiserJson(adObj, adType, advertiserId));
	}

	/**
	 * Posts an 'ad clicked' event.
	 *
	 * @param adObj the clicked ad object
	 * @param adType the ad type constant
	 * @param advertiserId  the advertiser id of the clicked ad
	 */
	public static void onAdClicked(Object adObj, Advertising.AdType adType, String advertiserId) {
		LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, buildAdvertiserJson(adObj, adType, advertiserId));
	}

	/**
	 * Posts an 'ad closed' event.
	 *
	 * @param adObj the ad object
	 * @param adType the ad type constant
	 * @param advertiserId  the advertiser id of the ad
	 */
	public static void onAdClosed(Object adObj, Advertising.AdType adType, String advertiserId) {
		LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, buildAdvertiserJson(adObj, adType, advertiserId));
	}

	private static JSONObject buildAdJson(Object adObj, Advertising.AdType adType) {
		JSONObject json = new JSONObject();
		try {
			json.put(LocalEventConsts.EVENT_KEY_AD_HASH, Integer.toHexString(adObj.hashCode()));
			json.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adType != null ? adType.getValue() : null);
			json.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decryptString(null, null, "", 127).intern());
		} catch (JSONException e) {
			LogUtils.LogError(decryptString(null, null, "", 127).intern(), decryptString(null, null, "", 127).intern(), e);
		}
		return json;
	}

	private static JSONObject buildAdvertiserJson(Object adObj, Advertising.AdType adType, String advertiserId) {
		JSONObject json = buildAdJson(adObj, adType);
		try {
			json.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, advertiserId);
			json.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE,
					Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
		} catch (JSONException e) {
			LogUtils.LogError(decryptString(null, null, "", 127).intern(), decryptString(null, null, "", 127).intern(), e);
		}
		return json;
	}

	private static int opCounter = 0;
	private static int stepCounter = 1;
	private static char[] charTable = {};
	private static boolean useDefaultPath = true;
	private static boolean useLongPath = true;
	private static int shiftKey = 20;

	// Decodes an obfuscated string by looking up reversed indices in the character table.
	private static String decryptString(String encrypted, int[] indices, String base64, int offset) {
		try {
			opCounter = (stepCounter + 73) % 128;
			byte[] bytes = base64 != null ? base64.getBytes("") : null;
			char[] chars = encrypted != null ? encrypted.toCharArray() : null;
			char[] table = charTable;
			int key = shiftKey;
			switch (useDefaultPath ? ':' : 'X') {
				default:
					switch (useLongPath ? 'H'
							: 'P') {
						case 'P':
							char[] result = new char[indices.length];
							for (int i = 0; i < result.length; i++) {
								opCounter = (stepCounter + 79) % 128;
								result[i] = (char) (table[indices[result.length - 1 - i] - offset] - key);
							}
							return new String(result);
						default:
							char[] result1 = new char[chars.length];
							opCounter = (stepCounter + 57) % 128;
							for (int i = 0; i < result1.length; i++) {
								result1[i] = (char) (table[chars[result1.length - 1 - i] - offset] - key);
							}
							return new String(result1);
					}
				case ':':
					char[] result2 = new char[bytes.length];
					for (int i = 0; i < result2.length; i++) {
						result2[i] = (char) (table[bytes[bytes.length - 1 - i] + offset] - key);
					}
					return new String(result2);
			}
		} catch (Throwable thrown) {
			throw AdEventPoster.<RuntimeException>rethrow(thrown);
		}
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
