/*
 * Wraps an app's WebViewClient to track ad activity in a WebView for its owning WebViewAdTracker.
 * The page start and finish callbacks inject the owner's script. URL loads are first checked as
 * bridge calls from that script, which route impressions, clicks, custom events and log messages
 * to the owner. Other URLs may be reported as clicks and, when the owner allows leaving the app,
 * launched as intents. Flags shared across the callbacks record bridge use, load state, whether
 * the wrapped client let a load proceed, and a baseline original URL used to flag clicks as
 * redirects.
 */
package com.dralatec.traceback.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class TrackingWebViewClient extends ProxyWebViewClient {

	private static long s_decodeKey = -3183038197387719648L;

	private static char[] s_encodedChars = {};
	
	private WebViewAdTracker m_owner;
	
	/**
	 * Cleared on each page start and set by any bridge URL; onPageFinished injects the script
	 * again only while it stays false.
	 */
	private boolean m_didRequestBridge = false;
	
	/**
	 * Holds the inverse of the wrapped client's last override answer and is reset on page finish;
	 * while true, any click counts as a redirect.
	 */
	private boolean m_urlHandled = false;

	private boolean m_pageStarted = false;

	private boolean m_pageCommitted = false;
	
	/**
	 * Baseline for isOriginalUrlChanged, kept from the first capture until the impression bridge
	 * command replaces it.
	 */
	private String m_originalUrl = null;

	TrackingWebViewClient(WebViewAdTracker owner, WebViewClient wrapped, String id) {
		super(wrapped, id);
		m_owner = owner;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		try {
			m_didRequestBridge = false;
			m_pageStarted = true;

			m_owner.injectScript(view);
		} catch (Throwable t) {
			LogHelper.logThrowable(decode(22, 0, '\0').intern(), decode(22, 22, '\0').intern(), t, false);
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		try {
			if (!m_didRequestBridge) {
				// The page never requested the bridge, so inject the script now
				m_owner.injectScript(view);
			}

			// Finishing a page ends the load, so a later start together with this commit signals a
			// redirect.
			m_pageStarted = false;
			m_urlHandled = false;
			m_pageCommitted = true;

			if (m_originalUrl == null) {
				m_originalUrl = view.getOriginalUrl();
			}
		} catch (Throwable t) {
			LogHelper.logThrowable(decode(22, 0, '\0').intern(), decode(23, 44, '\0').intern(), t, false);
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			// Bridge URLs are blocked unless the wrapped client is itself a proxy, which then
			// decides.
			if (handleBridgeUrl(view, url)) {
				if (getWrappedWebViewClient() instanceof ProxyWebViewClient) {
					return getWrappedWebViewClient().shouldOverrideUrlLoading(view, url);
				} else {
					return true;
				}
			} else {
				handleUrl(view, url);
			}
		} catch (Throwable t) {
			LogHelper.logThrowable(decode(22, 0, '\0').intern(), decode(36, 67, '\u1adc').intern(), t, false);
		}

		// Also reached after a caught exception. When the intent path runs, the wrapped client is
		// never asked; otherwise the stored flag is the inverse of the wrapped client's answer, so
		// the returned value equals that answer.
		if (!isUrlHandled() && m_owner.isAllowedAppLeaving()) {
			return handleIntentUrl(view, url);
		} else {
			m_urlHandled = !super.shouldOverrideUrlLoading(view, url);
		}

		return !m_urlHandled;
	}

	@RequiresApi(api = Build.VERSION_CODES.N)
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// Same flow as the String overload, keyed on the request's URL text.
		String url = request.getUrl().toString();
		try {
			if (handleBridgeUrl(view, url)) {
				if (getWrappedWebViewClient() instanceof ProxyWebViewClient) {
					return getWrappedWebViewClient().shouldOverrideUrlLoading(view, request);
				} else {
					return true;
				}
			} else {
				handleUrl(view, url);
			}
		} catch (Throwable t) {
			LogHelper.logThrowable(decode(22, 0, '\0').intern(), decode(36, 103, '\uc376').intern(), t, false);
		}

		if (!isUrlHandled() && m_owner.isAllowedAppLeaving()) {
			return handleIntentUrl(view, url);
		} else {
			m_urlHandled = !super.shouldOverrideUrlLoading(view, request);
			return !m_urlHandled;
		}
	}

	/**
	 * Returns false when the URL does not parse as an intent URI or no activity matches, and true
	 * once an activity starts.
	 */
	private boolean handleIntentUrl(WebView view, String url) {
		try {
			Context ctx = view.getContext();
			Intent intent = null;
			m_urlHandled = false;

			try {
				// Try with URI_INTENT_SCHEME
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			} catch (Exception ex) {
				return false;
			}

			intent.addCategory(decode(33, 139, '\0').intern());
			// Dropping any explicit component on the intent and its selector leaves the target to
			// be resolved by action and category.
			intent.setComponent(null);

			Intent selector = intent.getSelector();
			if (selector != null) {
				selector.addCategory(decode(33, 139, '\0').intern());
				selector.setComponent(null);
			}

			intent.putExtra(decode(34, 172, '\ua8fd').intern(), ctx.getPackageName());

			// Try to start the intent
			try {
				ctx.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				// No activity can handle the intent
				return false;
			}

			// If we got to this point, we handled the url
			return true;

		} catch (Throwable t) {
			LogHelper.logThrowable(decode(22, 0, '\0').intern(), decode(33, 206, '\0').intern(), t, false);
		}

		return false;
	}
	
	/**
	 * When the owner reports any clicks, a URL counts if it starts with one of m_orgUrls, or
	 * always when that list is null or empty; for example with prefixes {"ab"}, "abc" is reported
	 * and "cab" is not.
	 */
	private void handleUrl(WebView view, String url) {
		if (m_owner.isAllowedReportAnyClicks()) {
			if (!m_owner.hasAdUrl()) {
				if (m_originalUrl == null) {
					m_originalUrl = view.getOriginalUrl();
				}
			}
			
			if (m_owner.m_orgUrls != null && !m_owner.m_orgUrls.isEmpty()) {
				boolean found = false;
				for (String orgUrl : m_owner.m_orgUrls) {
					if (url.startsWith(orgUrl)) {
						found = true;
						break;
					}
				}
				
				if (found) {
					sendClickEvent(view, url, isOriginalUrlChanged(view));
				}
			} else {
				sendClickEvent(view, url, isOriginalUrlChanged(view));
			}
		}

		// Set even when no click was sent, so the next page start makes isOriginalUrlChanged true.
		m_pageCommitted = true;
		m_pageStarted = false;
	}

	/**
	 * True when the wrapped client let the previous load proceed, when a page started after a
	 * commit, or when both original URLs are known and differ.
	 */
	private boolean isOriginalUrlChanged(WebView view) {
		if (m_urlHandled
				|| (m_pageStarted && m_pageCommitted)
				|| (view.getOriginalUrl() != null
				&& m_originalUrl != null
				&& !view.getOriginalUrl().equals(m_originalUrl))) {
			return true;
		}

		return false;
	}
	
	/**
	 * Splits the text after the bridge prefix at the first '?': the part before is the command and
	 * the part after is the encoded JSON. Any prefixed URL returns true, even with an unknown
	 * command. Without a '?' the substring call throws, and the callers catch it.
	 */
	private boolean handleBridgeUrl(WebView view, String url) {
		boolean handled = false;
		String jsonParam = null;
		if (url.startsWith(decode(9, 239, '\0').intern())) {
			m_didRequestBridge = true;
			handled = true;
			String pathAfterHost = url.substring(url.indexOf(decode(9, 239, '\0').intern()) + decode(9, 239, '\0').intern().length());
			String bridgeVersion = pathAfterHost.substring(0, pathAfterHost.indexOf('?'));
			jsonParam = pathAfterHost.substring(pathAfterHost.indexOf('?') + 1);
			if (bridgeVersion.equals(decode(6, 248, '\uc19b').intern())) {
				// An impression resets the redirect baseline to the current original URL.
				m_originalUrl = view.getOriginalUrl();
				JSONObject jsonObject = WebViewAdTracker.encodedParameterValueToJSONObject(jsonParam);
				if (m_owner.shouldTrackImpression()) {
					m_owner.impressionAdded(jsonObject, view, WebViewAdTracker.extractPlacementName(view));
				} else {
					m_owner.postAdDisplayed(jsonObject, view, WebViewAdTracker.extractPlacementName(view));
				}
			} else if (bridgeVersion.equals(decode(6, 254, '\0').intern())) {
				JSONObject jsonObject = WebViewAdTracker.encodedParameterValueToJSONObject(jsonParam);
				m_owner.adClicked(jsonObject, view, this, WebViewAdTracker.extractPlacementName(view));
			} else if (bridgeVersion.equals(decode(6, 260, '\u8431').intern())) {
				JSONObject jsonObject = WebViewAdTracker.encodedParameterValueToJSONObject(jsonParam);
				// The event name joins EVENT_CUSTOM, a one-character separator and the owner's
				// provider.
				LocalEventManager.post(LocalEventConsts.EVENT_CUSTOM + decode(1, 266, '\u5218').intern() + m_owner.getProvider(), m_owner.extractCustomParams(jsonObject), view, WebViewAdTracker.extractPlacementName(view));
			} else if (bridgeVersion.equals(decode(6, 267, '\ud4ea').intern())) {
				JSONObject jsonObject = WebViewAdTracker.encodedParameterValueToJSONObject(jsonParam);
				// optString yields empty strings for missing fields, so partial log messages still
				// go through.
				LogHelper.logMessage(
						jsonObject.optString(decode(6, 273, '\0').intern()),
						jsonObject.optString(decode(6, 279, '\0').intern()),
						jsonObject.optString(decode(6, 285, '\0').intern()),
						jsonObject.optString(decode(6, 291, '\0').intern())
				);
			}
		}

		return handled;
	}
    
	private void sendClickEvent(WebView view, String clickUrl, boolean isOriginalUrlChanged) {
		// The redirect key is added only when true, and a JSON failure is logged while the click
		// is still sent with whatever fields were put.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(LocalEventConsts.EVENT_KEY_CLICK_URL, clickUrl);
			jsonObject.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, decode(3, 297, '\u2766').intern());
			jsonObject.put(LocalEventConsts.EVENT_KEY_ORIGINAL_URL, view.getOriginalUrl());
			if (isOriginalUrlChanged) {
				jsonObject.put(LocalEventConsts.EVENT_KEY_IS_REDIRECT, true);
			}
		} catch (JSONException e) {
			LogUtils.LogError(decode(22, 0, '\0').intern(), decode(27, 300, '\u0382').intern() + e.getLocalizedMessage());
		}
		m_owner.adClicked(jsonObject, view, this, WebViewAdTracker.extractPlacementName(view));
	}

	// Decodes a string from the encoded character table
	private static String decode(int length, int offset, char key) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			// Each character is the table entry at offset + i XORed with i times s_decodeKey and
			// with key, truncated to 16 bits; at i = 0 only key applies.
			chars[i] = (char) (int) (s_encodedChars[offset + i] ^ i * s_decodeKey ^ key);
		}
		return new String(chars);
	}
}
