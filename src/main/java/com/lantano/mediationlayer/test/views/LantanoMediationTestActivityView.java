/*
 * Drives the mediation test dashboard. start stashes the four adapters in a static field and
 * launches the activity with the key and the auto-start and auto-refresh flags. onCreate wires the
 * buttons, sends Logger output to an on-screen console and subscribes to LantanoMediation;
 * onDestroy removes both. Rows are rebuilt from the adapters' items on create and after init,
 * while load events only redraw the rows already there. Each callback switches to the UI thread
 * before touching any view.
 */
package com.lantano.mediationlayer.test.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantano.mediationlayer.LantanoMediation;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.R;
import com.lantano.mediationlayer.adapters.BannerMediationAdapter;
import com.lantano.mediationlayer.adapters.InterstitialMediationAdapter;
import com.lantano.mediationlayer.adapters.RewardedMediationAdapter;
import com.lantano.mediationlayer.adapters.VideoMediationAdapter;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.models.Info;
import com.lantano.mediationlayer.adapters.models.Mediations;
import com.lantano.mediationlayer.delegates.LantanoMediationListener;
import com.lantano.mediationlayer.mediation.base.Mediation;
import com.lantano.mediationlayer.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The mediation test dashboard.
 */
public class LantanoMediationTestActivityView extends Activity {

    /**
     * Intent extra names shared by start and onCreate.
     */
    private static final String EXTRA_KEY = "key";
    private static final String EXTRA_AUTO_START = "autoStart";
    private static final String EXTRA_AUTO_REFRESH = "autoRefresh";

    /**
     * The adapters cannot travel in the Intent; LantanoMediation hands over its only set.
     */
    private static MediationAdapter[] mediationAdapters = new MediationAdapter[0];

    /**
     * Buffer behind the console TextView, kept so the oldest lines can be trimmed; the clear
     * button empties it.
     */
    private final List<String> consoleLines = new ArrayList<>();
    /**
     * Taken from the intent and passed to LantanoMediation.init; null if the activity was opened
     * without start.
     */
    private String key;
    private ProgressBar progressBar;
    private ScrollView scrollConsole;
    private TextView textConsole;
    private LantanoMediationTestAdapter adapter;

    /**
     * Rows appear in adapter order: banner, interstitial, then rewarded items before video items.
     */
    public static void start(@NonNull Activity activity, @NonNull String key, boolean autoStart, boolean autoRefresh,
                             @NonNull Mediations mediations, @NonNull BannerMediationAdapter bannerMediationAdapter,
                             @NonNull InterstitialMediationAdapter interstitialMediationAdapter,
                             @NonNull VideoMediationAdapter videoMediationAdapter,
                             @NonNull RewardedMediationAdapter rewardedMediationAdapter) {
        // Overwritten on each start, so a second start replaces the adapters a running dashboard
        // lists on its next refresh.
        mediationAdapters = new MediationAdapter[] {bannerMediationAdapter, interstitialMediationAdapter,
                rewardedMediationAdapter, videoMediationAdapter};
        activity.startActivity(new Intent(activity, LantanoMediationTestActivityView.class)
                .putExtra(EXTRA_KEY, key)
                .putExtra(EXTRA_AUTO_START, autoStart)
                .putExtra(EXTRA_AUTO_REFRESH, autoRefresh));
    }

    private final Logger.LoggerDelegate loggerDelegate = new Logger.LoggerDelegate() {
        @Override
        public void d(@Nullable final String log) {
            // Log lines come from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addConsoleLine(log);
                }
            });
        }
    };

    private final LantanoMediationListener lantanoMediationListener = new LantanoMediationListener() {
        @Override
        public void onInit(boolean state) {
            // Told on the init worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Init has finished, whatever its state: hide the spinner and rebuild the rows
                    // from the adapters.
                    progressBar.setVisibility(View.GONE);
                    refresh();
                }
            });
        }

        @Override
        public void onMediationTypeLoad(@NonNull MediationType type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    // Only redraws; the set of rows stays as refresh last built it.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onError(@NonNull String description, @NonNull MediationType type, @NonNull String extra) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An error only hides the spinner; nothing else is shown for it here.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        // Close, click, show and reward events leave the dashboard unchanged.
        @Override
        public void onClose(@NonNull MediationType type, @NonNull String adapterId, @Nullable String name) {
        }

        @Override
        public void onClick(@NonNull MediationType type, @NonNull String adapterId, @Nullable String name) {
        }

        @Override
        public void onShow(@NonNull MediationType type, @NonNull String adapterId, @NonNull String extra, @NonNull Info info) {
        }

        @Override
        public void onReward(@NonNull MediationType type, @NonNull String adapterId, @NonNull String extra) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_test);

        key = getIntent().getStringExtra(EXTRA_KEY);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_fetch);
        scrollConsole = (ScrollView) findViewById(R.id.scroll_console);
        textConsole = (TextView) findViewById(R.id.text_console);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.text_dashboard);

        adapter = new LantanoMediationTestAdapter(this);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);

        findViewById(R.id.button_init).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        });
        findViewById(R.id.button_fetch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fetch is called either way, but the spinner appears only once the SDK is
                // initialized, where a load or error callback can hide it.
                if (LantanoMediation.INSTANCE.isInitialized()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                LantanoMediation.INSTANCE.fetch(LantanoMediationTestActivityView.this);
            }
        });
        findViewById(R.id.button_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollConsole.fullScroll(View.FOCUS_UP);
            }
        });
        findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the buffer and the view are emptied, so trimming starts from zero lines
                // again.
                consoleLines.clear();
                textConsole.setText("");
            }
        });

        // Logger output is routed to this console until onDestroy clears it.
        Logger.INSTANCE.setListener(loggerDelegate);
        LantanoMediation.INSTANCE.addListener(lantanoMediationListener);
        // Auto-refresh becomes LantanoMediation's auto-fetch and is false when the extra is
        // absent.
        LantanoMediation.INSTANCE.setAutoFetch(getIntent().getBooleanExtra(EXTRA_AUTO_REFRESH, false));

        // Rows appear before init, built from whatever items the adapters already hold.
        refresh();
        if (getIntent().getBooleanExtra(EXTRA_AUTO_START, false)) {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching both stops callbacks from reaching a destroyed activity.
        LantanoMediation.INSTANCE.removeListener(lantanoMediationListener);
        Logger.INSTANCE.clearListener();
        super.onDestroy();
    }

    private void init() {
        // The spinner stays visible until onInit or onError hides it.
        progressBar.setVisibility(View.VISIBLE);
        LantanoMediation.INSTANCE.init(this, key);
    }

    private void refresh() {
        List<Mediation> items = new ArrayList<>();
        // Each call rebuilds the full list from every adapter's current items.
        for (MediationAdapter mediationAdapter : mediationAdapters) {
            items.addAll(mediationAdapter.getItems());
        }
        adapter.setItems(items);
    }

    /**
     * Keeps the last console_maxLines lines.
     */
    private void addConsoleLine(@Nullable String log) {
        // Each entry is formatted through the text_log string resource.
        consoleLines.add(getString(R.string.text_log, log));
        int maxLines = getResources().getInteger(R.integer.console_maxLines);
        while (consoleLines.size() > maxLines) {
            consoleLines.remove(0);
        }
        // The whole buffer is joined and set again on every new line.
        textConsole.setText(TextUtils.join("\n", consoleLines));
        // Posted so that the scroll runs after the TextView has laid out its new text.
        scrollConsole.post(new Runnable() {
            @Override
            public void run() {
                scrollConsole.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
