package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class SendEventRunnable extends SafeRunnable {
	// Counters that drive the branch selection below.
	private static int branchSeed = 0;

	private static int branchCounter = 1;

	// Key mixed into every decoded character.
	private static long decodeKey = -2257609951028298447L;

	private final AdEventTracker tracker;
	private final JSONObject event;

	SendEventRunnable(AdEventTracker adEventTracker, JSONObject jSONObject) {
		super();
		this.tracker = adEventTracker;
		this.event = jSONObject;
	}

	@Override
	public final void safeRun() {
		int counter = branchCounter + 67;
		branchSeed = counter % 128;
		switch (counter % 2 != 0 ? 1 : 0) {
			case 0:
				this.tracker.sendEvent(decodeText("", 1965374939, "", '\u0000', "").intern(), this.event);
				break;
			default: {
				this.tracker.sendEvent(decodeText("", 1965374939, "", '\u0000', "").intern(), this.event);
				int length = ((Object[]) null).length;
				break;
			}
		}
	}

	// Decodes an obfuscated string constant.
	private static String decodeText(String keySource, int stateShift, String stateSource, char keyMask, String encoded) {
		Object encodedObject;
		if (encoded != null) {
			int counter = branchSeed + 13;
			branchCounter = counter % 128;
			if (counter % 2 == 0) {
				encodedObject = encoded.toCharArray();
				((SendEventRunnable) null).superHashCode();
			} else {
				encodedObject = encoded.toCharArray();
			}
		} else {
			encodedObject = encoded;
		}
		char[] data = (char[]) encodedObject;

		Object stateObject;
		if (stateSource != null) {
			int counter = branchCounter + 1;
			branchSeed = counter % 128;
			if (counter % 2 != 0) {
				stateObject = stateSource.toCharArray();
				((SendEventRunnable) null).superHashCode();
			} else {
				stateObject = stateSource.toCharArray();
			}
		} else {
			stateObject = stateSource;
		}
		char[] stateChars = (char[]) stateObject;

		Object keyObject;
		if (keySource != null) {
			int counter = branchCounter + 13;
			branchSeed = counter % 128;
			if (counter % 2 != 0) {
			}
			keyObject = keySource.toCharArray();
			int next = branchCounter + 5;
			branchSeed = next % 128;
			if (next % 2 != 0) {
			}
		} else {
			keyObject = keySource;
		}

		char[] key = ((char[]) keyObject).clone();
		char[] state = stateChars.clone();
		key[0] ^= keyMask;
		state[2] += (char) stateShift;
		int length = data.length;
		char[] result = new char[length];
		int index = 0;
		while (index < length) {
			int counter = branchSeed + 91;
			branchCounter = counter % 128;
			if (counter % 2 == 0) {
				Mixer.mix(key, state, index);
				result[index] = (char) ((data[index] & key[index % 4 % 2]) + decodeKey);
				index += 112;
				continue;
			}
			Mixer.mix(key, state, index);
			result[index] = (char) (data[index] ^ key[(index + 3) % 4] ^ decodeKey);
			index++;
		}
		return new String(result);
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
