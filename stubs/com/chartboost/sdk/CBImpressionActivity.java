// Stand-in for the Chartboost SDK, which is not available here: only the members this project calls.
package com.chartboost.sdk;

import android.app.Activity;

/** The activity the SDK shows its ads in. */
public class CBImpressionActivity extends Activity {
}
