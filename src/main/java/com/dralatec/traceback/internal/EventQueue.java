package com.dralatec.traceback.internal;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventQueue {
	// Counters that drive the branch selection below.
	private static int branchSeed = 0;
	private static int branchCounter = 1;
	// Key mixed into every decoded character.
	private static long decodeKey = -3674572535432493552L;
	private boolean disabled;
	private String name;
	private String keyPrefix;
	private int maxEvents;
	private boolean empty;
	private KeyValueStore store;
	private KeyValueStore backupStore;

	public EventQueue(String str, String str2, KeyValueStore keyValueStore) {
		this(str, str2, keyValueStore, (byte) 0);
	}

	private EventQueue(String str, String str2, KeyValueStore keyValueStore, byte b) {
		this.disabled = false;
		this.name = "";
		this.keyPrefix = "";
		this.maxEvents = 0;
		this.empty = true;
		this.keyPrefix = str2;
		this.maxEvents = 10000;
		this.name = str;
		this.store = keyValueStore;
		if (AppContext.getInstance().isBackupEnabled()) {
			this.backupStore = new KeyValueStore(ConfigStore.getInstance().getContext(), decodeText("", 0, "", '\uc2e5', "").intern());
		}
		KeyValueStore keyValueStore2 = this.store;
		String intern = decodeText("", 353789392, "", '\u6600', "").intern();
		setEmpty(keyValueStore2.count(new StringBuilder().append(this.keyPrefix).append(intern).toString()) <= 0);
	}

	public static JSONObject wrapWithId(JSONObject jSONObject) throws JSONException {
		JSONObject jSONObject2 = new JSONObject();
		jSONObject2.put(decodeText("", 0, "", '\u73a1', "").intern(), UUID.randomUUID().toString());
		jSONObject2.put(decodeText("", 0, "", '\u0000', "").intern(), jSONObject);
		int i = branchSeed + 69;
		branchCounter = i % 128;
		if (i % 2 == 0) {
		}
		return jSONObject2;
	}

	public final Queue<JsonEntry> loadEvents(int i) {
		KeyValueStore keyValueStore = this.store;
		String intern = decodeText("", 353789392, "", '\u6600', "").intern();
		AbstractMap entries = keyValueStore.getEntries(new StringBuilder().append(this.keyPrefix).append(intern).toString(), i);
		Queue<JsonEntry> queue;
		if (entries.size() == 0) {
			int i3 = branchCounter + 91;
			branchSeed = i3 % 128;
			if (i3 % 2 != 0) {
			}
			setEmpty(true);
			queue = null;
		} else {
			queue = new PriorityQueue<>();
			Iterator iterator = entries.values().iterator();
			int i2 = branchCounter + 39;
			branchSeed = i2 % 128;
			if (i2 % 2 != 0) {
			}
			while (iterator.hasNext()) {
				String str = (String) iterator.next();
				try {
					queue.add(new JsonEntry(new JSONObject(str), true));
				} catch (Exception e) {
					LogUtils.LogError(logTag(), decodeText("", 0, "", '\uf5b1', "").intern() + str);
				}
			}
		}
		return queue;
	}

	public final int countEvents() {
		KeyValueStore keyValueStore = this.store;
		String intern = decodeText("", 353789392, "", '\u6600', "").intern();
		int count = keyValueStore.count(new StringBuilder().append(this.keyPrefix).append(intern).toString());
		int i = branchCounter + 77;
		branchSeed = i % 128;
		switch (i % 2 != 0 ? 0 : 1) {
		case 0:
			int length = ((Object[]) null).length;
			break;
		default:
			break;
		}
		return count;
	}

	public final void saveEvent(JsonEntry jsonEntry) {
		KeyValueStore keyValueStore = this.store;
		String intern = decodeText("", 353789392, "", '\u6600', "").intern();
		if (keyValueStore.count(new StringBuilder().append(this.keyPrefix).append(intern).toString()) <= this.maxEvents) {
			String jSONObject = jsonEntry.getJson().toString();
			LogUtils.LogDebug(logTag(), decodeText("", 1541482070, "", '\udd9e', "").intern() + jSONObject);
			String str = jsonEntry.getLabel();
			String str2 = new StringBuilder().append(this.keyPrefix).append(str).toString();
			if (!TextUtils.isEmpty(str2)) {
				this.store.put(str2, jSONObject);
				if (AppContext.getInstance().isBackupEnabled()) {
					int i = branchCounter + 13;
					branchSeed = i % 128;
					if (i % 2 != 0) {
						this.backupStore.put(str2, jSONObject);
						int fault = 17 / 0;
					} else {
						this.backupStore.put(str2, jSONObject);
					}
				}
				setEmpty(false);
			} else {
				int i5 = branchCounter + 109;
				branchSeed = i5 % 128;
				if (i5 % 2 == 0) {
					LogUtils.LogError(logTag(), decodeText("", 0, "", '\u219a', "").intern());
				} else {
					LogUtils.LogError(logTag(), decodeText("", 1, "", '\u219a', "").intern());
				}
			}
		}
	}

	public final void removeEvent(JsonEntry jsonEntry) {
		KeyValueStore keyValueStore = this.store;
		String str = jsonEntry.getLabel();
		keyValueStore.remove(new StringBuilder().append(this.keyPrefix).append(str).toString());
		int i = branchCounter + 97;
		branchSeed = i % 128;
		if (i % 2 != 0) {
		}
	}

	private synchronized void setEmpty(boolean z) {
		int i = branchSeed + 111;
		branchCounter = i % 128;
		if (i % 2 == 0) {
		}
		this.empty = z;
		int i2 = branchCounter + 39;
		branchSeed = i2 % 128;
		switch (i2 % 2 != 0 ? 17 : 87) {
		case 17:
			int length = ((Object[]) null).length;
			break;
		default:
			break;
		}
	}

	private String logTag() {
		String tag = new StringBuilder().append(decodeText("", -336100342, "", '\u0000', "").intern()).append(this.name).append(decodeText("", -1138862496, "", '\u3f01', "").intern()).toString();
		int i = branchCounter + 75;
		branchSeed = i % 128;
		switch (i % 2 != 0 ? 77 : 68) {
		case 77:
			int fault = 59 / 0;
			break;
		default:
			break;
		}
		return tag;
	}

	// Decodes an obfuscated string constant.
	private static String decodeText(String keySource, int stateShift, String stateSource, char keyMask, String encoded) {
		int counter = branchSeed + 69;
		branchCounter = counter % 128;
		if (counter % 2 == 0) {
		}
		Object encodedObject;
		if (encoded != null) {
			encodedObject = encoded.toCharArray();
		} else {
			encodedObject = encoded;
		}
		char[] data = (char[]) encodedObject;

		Object stateObject;
		if (stateSource != null) {
			int next = branchCounter + 17;
			branchSeed = next % 128;
			if (next % 2 != 0) {
				stateObject = stateSource.toCharArray();
				int fault = 1 / 0;
			} else {
				stateObject = stateSource.toCharArray();
			}
		} else {
			stateObject = stateSource;
		}
		char[] stateChars = (char[]) stateObject;

		Object keyObject = keySource != null ? keySource.toCharArray() : keySource;
		char[] key = ((char[]) keyObject).clone();
		char[] state = stateChars.clone();
		key[0] ^= keyMask;
		state[2] += (char) stateShift;
		int length = data.length;
		char[] result = new char[length];
		int step = branchCounter + 21;
		branchSeed = step % 128;
		if (step % 2 != 0) {
		}
		for (int index = 0; index < length; index++) {
			Mixer.mix(key, state, index);
			result[index] = (char) (data[index] ^ key[(index + 3) % 4] ^ decodeKey);
		}
		return new String(result);
	}

}
