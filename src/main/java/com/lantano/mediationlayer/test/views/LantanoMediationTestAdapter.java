/*
 * Backs the dashboard ListView with its own copy of the mediations list; setItems replaces that
 * copy and redraws. getView fills a new or recycled row with the name, version, availability and
 * premium flag. It then makes visible only the show button matching the mediation's type and wires
 * a fetch button for that type. A show that displays nothing logs a no-ads message through Logger.
 */
package com.lantano.mediationlayer.test.views;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantano.mediationlayer.LantanoMediation;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.R;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.lantano.mediationlayer.mediation.base.Mediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.StringsConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per mediation of the dashboard: its state, a show button for its type and a fetch button.
 */
class LantanoMediationTestAdapter extends BaseAdapter {

    /**
     * Index i is the button for the MediationType with ordinal i; a type whose ordinal is above 3
     * gets no visible button.
     */
    private static final int[] TYPE_BUTTONS = {R.id.banner, R.id.interstitial, R.id.video, R.id.rewarded};

    private final Activity activity;
    private final List<Mediation> items = new ArrayList<>();

    LantanoMediationTestAdapter(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not alter the rows.
     */
    void setItems(@NonNull List<Mediation> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Mediation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep old values and listeners, so every field and listener below is set
        // again.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_test, parent, false);
        final Mediation mediation = getItem(position);
        final String name = MediationNames.convertMediationIntToStringName(mediation.getName());

        ((TextView) view.findViewById(R.id.name)).setText(name);
        // Only the networks' shared helpers know their SDK version; the mediations themselves do not.
        ((TextView) view.findViewById(R.id.version)).setText(mediation instanceof VersionInterface
                ? ((VersionInterface) mediation).getVersion(activity)
                : mediation.getType() + " " + LantanoMediation.INSTANCE.getVersion());

        TextView available = (TextView) view.findViewById(R.id.available);
        // Availability is shown as true or false and coloured to match.
        available.setText(activity.getString(R.string.text_available, String.valueOf(mediation.hasDependencies())));
        available.setTextColor(activity.getResources().getColor(mediation.hasDependencies() ? R.color.color_yes : R.color.color_no));

        ((TextView) view.findViewById(R.id.premium)).setText(activity.getString(R.string.text_premium, String.valueOf(mediation.isPremium())));

        // TYPE_BUTTONS follows MediationType's order.
        for (int i = 0; i < TYPE_BUTTONS.length; i++) {
            View button = view.findViewById(TYPE_BUTTONS[i]);
            // Example: INTERSTITIAL has ordinal 1, so only R.id.interstitial is shown and the
            // other three are hidden.
            button.setVisibility(mediation.getType().ordinal() == i ? View.VISIBLE : View.GONE);
            // Hidden buttons get a listener too; each one shows this row's mediation.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Called with an empty extra; false means nothing was shown.
                    if (!mediation.show(activity, "")) {
                        Logger.INSTANCE.D(StringsConstants.ERROR.NO_ADS, mediation.getType(), name);
                    }
                }
            });
        }

        view.findViewById(R.id.fetch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LantanoMediation.INSTANCE.fetch(activity, mediation.getType());
            }
        });
        return view;
    }
}
