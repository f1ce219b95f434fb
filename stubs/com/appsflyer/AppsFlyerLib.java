// Stand-in for the AppsFlyer SDK, which is not available here: only the members this project calls.
package com.appsflyer;

public final class AppsFlyerLib {
}
