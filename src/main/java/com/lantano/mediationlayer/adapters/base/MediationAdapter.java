/*
 * Base for an adapter that keeps an ordered list of mediations and works through it as a
 * waterfall. setUp must run first: it builds the list through the subclass's internalGetMediation,
 * copies the placements and may shuffle the order. init then loads position 0, and each failed
 * load callback moves on to the next position. This goes on until one load succeeds or the list
 * runs out; at the end a REQUEST_AN_FAIL event is sent if nothing is loaded. In direct mode each
 * step first tries the mediation whose getName() is 1001, using the ecpm of the current position
 * as its floor. internalShow finds the named placement and then shows either a campaign mediation
 * or the first mediation that agrees to show.
 */
package com.lantano.mediationlayer.adapters.base;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.adapters.models.Placement;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.base.Mediation;
import com.lantano.mediationlayer.mediation.extras.InterstitialMediationNoOp;
import com.lantano.mediationlayer.mediation.extras.VideoMediationNoOp;
import com.lantano.mediationlayer.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public abstract class MediationAdapter<MEDIATION extends Mediation> implements GeneralInterface {

	/**
	 * Config key read in loadSSP; its value is cast to String and parsed as a float.
	 */
	private final String KEY_ECPM = "ecpm";
	private Boolean directMode = false;
	/**
	 * Callback passed to each mediation's init or retry; the boolean decides whether the waterfall
	 * moves to the next position.
	 */
	public interface MediationAdapterListener{
		void onLoad(boolean successful);
	}
	/**
	 * Number of passes internalShow makes; a pass does work only while no show has succeeded yet.
	 */
	protected static final int DEFAULT_SHOW_LAPS = 2;
	public static final int RND_MIN = 0;
	/**
	 * shuffle draws from 0 to RND_MAX inclusive, so rnd acts as a percentage.
	 */
	private static final int RND_MAX = 100;
	protected final List<MEDIATION> mediations = new ArrayList<>();
	protected List<Placement> placements;
	/**
	 * Seeded from nanoTime at construction and used both for the shuffle draw and for the shuffle
	 * itself.
	 */
	private final Random random;

	public MediationAdapter() {
		this.placements = new ArrayList<>();
		random = new Random(System.nanoTime());
	}

	/**
	 * Appends rather than replaces, so calling it twice duplicates mediations and placements.
	 */
	public void setUp(@NonNull String[] localMediationClazz, @NonNull List<Config> adapterConfig, int rnd,
					  List<Placement> placements, boolean directMode) {
		this.directMode = directMode;
		mediations.addAll(internalGetMediation(localMediationClazz, adapterConfig));
		this.placements.addAll(placements);
		shuffle(rnd);
	}

	// Shuffles the mediation order with a probability of rnd percent
	private void shuffle(int rnd) {
		// The draw covers 101 values from 0 to 100; with rnd 30, draws 0 to 30 shuffle, a chance
		// of 31 in 101. rnd 0 never shuffles and rnd 100 or more always does.
		if (rnd != 0) {
			final int numberDrawn = random.nextInt(RND_MAX + 1);
			if (numberDrawn <= rnd) {
				Collections.shuffle(mediations, random);
			}
		}
	}

	/**
	 * Helper that subclasses can call from the abstract internalGetMediation to build their list
	 * through ReflectionMediationAdapter.
	 */
	protected List<MEDIATION> internalGetMediation(@NonNull ReflectionMediationAdapter reflectionMediationAdapter, @NonNull String[] localMediationClazz, @NonNull List<Config> adapterConfig) {
		return reflectionMediationAdapter.getLocalMediations(localMediationClazz, adapterConfig);
	}

	public void init(@NonNull final Activity activity) {
		internalInit(activity, 0,  mediations.size());
	}

	/**
	 * One waterfall step: loads the mediation at loadPosition or, once positions run out, reports
	 * failure. Load callbacks call back in with loadPosition + 1, so the chain continues
	 * asynchronously.
	 */
	protected void internalInit(@NonNull final Activity activity, final int loadPosition, int finishPosition) {
		if(activity != null) {
			if (mediations.size() > 0 && loadPosition < finishPosition) {
				if(directMode) {
					loadSSP(activity, loadPosition);
				}else{
					loadAdapter(mediations.get(loadPosition), activity, loadPosition);
				}
			} else {

				if(mediations.size() > 0 && !isLoaded()){
					// When the first mediation is interstitial or video, failure is sent at most
					// once for each of those two types found in the list, using new
					// InterstitialMediationNoOp or VideoMediationNoOp objects instead of a list
					// entry.
					if (mediations.get(0).getType() == MediationType.INTERSTITIAL |
							mediations.get(0).getType() == MediationType.VIDEO) {

						for (MEDIATION adapter : mediations) {
							if (adapter.getType() == MediationType.INTERSTITIAL) {
								Analytics.INSTANCE.send(new InterstitialMediationNoOp(), AnalyticsEvent.REQUEST_AN_FAIL);
								break;
							}
						}

						for (MEDIATION adapter : mediations ) {
							if (adapter.getType() == MediationType.VIDEO) {
								Analytics.INSTANCE.send(new VideoMediationNoOp(), AnalyticsEvent.REQUEST_AN_FAIL);
								break;
							}
						}
					}else{
						Analytics.INSTANCE.send(mediations.get(0), AnalyticsEvent.REQUEST_AN_FAIL);
					}
				}
			}
		}
	}

	/**
	 * Retry starts at position 0; if the mediation at the current position is already loaded,
	 * nothing more happens and later ones are not tried.
	 */
	public void retry(@NonNull final Activity activity) {
		internalRetry(activity, 0);
	}

	private void internalRetry(@NonNull final Activity activity, final int retryPosition) {
		if(activity != null) {
			if (mediations.size() > 0 && retryPosition < mediations.size()) {
				final MEDIATION adapter = mediations.get(retryPosition);
				if (!adapter.isLoaded()) {
					adapter.retry(activity, new MediationAdapterListener() {
						@Override
						public void onLoad(boolean successful) {
							if (!successful) {
								// After a failed retry, the rest of the list goes through the
								// normal init path (loadAdapter or loadSSP), not through retry.
								internalInit(activity, retryPosition + 1, mediations.size());
							}
						}
					});
				}
			} else {
				Logger.INSTANCE.d("Unsuccessful");

				if(mediations.size() > 0 && !isLoaded()){
					Analytics.INSTANCE.send(mediations.get(0), AnalyticsEvent.REQUEST_AN_FAIL);
				}
			}
		}
	}

	protected boolean internalShow(@NonNull final Activity activity, @NonNull final String placementName, @NonNull final MediationType mediationType){
		boolean result = false;
		if(activity != null) {
			// An unknown name yields a newly built Placement rather than null.
			Placement placement = getPlacementWithName(placementName);
			for (int i = 0; i < DEFAULT_SHOW_LAPS; i++) {
				if (!result) {
					if (placement.getName().equals("") || placement.isActive()) {
						// A campaign list whose first entry is the text "null" counts as having no
						// campaign and goes to showMediation.
						if (!placement.getCampaigns().isEmpty() &&
								!placement.getCampaigns().get(0).equals("null")) {
							result = showCustomCampaign(placement, activity, placementName);
						} else {
							result = showMediation(activity, placementName);
						}
					}
				}
			}
		}

		if (!result) {
			// Fires once, after every pass has failed, reporting the given type and placement
			// name.
			DelegateManager.INSTANCE.notifyOnError("No ads available", mediationType, placementName);
		}

		return result;
	}

	private boolean showCustomCampaign(@NonNull final Placement placement, @NonNull final Activity activity,
									   @NonNull final String placementName) {
		boolean result = false;
		for (final MEDIATION mediation : mediations) {
			// Only the mediation with getName() 1011 whose config matches the placement's
			// campaigns is used.
			if (mediation.getName() == 1011 && mediation.getConfig().hasCampaign(placement.getCampaigns())) {
				if (!mediation.isLoaded()) {
					// When it is not loaded, show is put off until the load callback, which calls
					// show without checking the flag; result is set true at once.
					mediation.init(activity, new MediationAdapterListener() {
						@Override
						public void onLoad(boolean successful) {
							mediation.show(activity, placementName);
						}
					});
					result = true;
				} else {
					result = mediation.show(activity, placementName);
				}

				if (result) {
					break;
				}
			}
		}

		return result;
	}

	private boolean showMediation(@NonNull final Activity activity, @NonNull final String placementName){
		boolean result = false;
		// Tries mediations in list order, which setUp may have shuffled, and stops at the first
		// show that returns true.
		for (final Mediation mediation : mediations) {
			if(mediation.show(activity, placementName)){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the first mediation whose getName() is 1001, or null if there is none.
	 */
	private MEDIATION getLantanoAdapter(){
		MEDIATION adapter = null;
		for (Mediation mediation : mediations) {
			if(mediation.getName() == 1001){
				adapter = (MEDIATION) mediation;
				break;
			}
		}
		return adapter;
	}

	// Loads the SSP adapter using the ecpm of the mediation at loadPosition as floor
	private void loadSSP(@NonNull final Activity activity, final int loadPosition){
		final MEDIATION adapter = getLantanoAdapter();
		if(adapter != null){
			final Mediation mediation = mediations.get(loadPosition);
			// The floor comes from the config at the current position, not from the 1001
			// mediation's own config.
			adapter.setFloor(Float.valueOf((String)mediations.get(loadPosition).getConfig().get(KEY_ECPM)));
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If it is already loaded, no callback fires and the waterfall stops here.
					if (!adapter.isLoaded()) {
						adapter.init(activity, new MediationAdapterListener() {
							@Override
							public void onLoad(boolean successful) {
								if (successful) {
									DelegateManager.INSTANCE.notifyOnMediationTypeLoad(adapter.getType());
								} else {
									// If the current position is itself the 1001 mediation, it is
									// skipped so it is not loaded a second time. For example, with
									// [A, 1001, B], a failure at position 1 loads B at position 2;
									// at position 0, A is loaded directly.
									int nextPosition = loadPosition;
									if (mediations.get(loadPosition).
											getConfig().getName() == 1001) {
										nextPosition++;
									}
									if (nextPosition < mediations.size()) {
										loadAdapter(mediations.get(nextPosition), activity, nextPosition);
									} else {
										// Past the end, this reaches the failure-report branch of
										// internalInit.
										internalInit(activity, nextPosition, mediations.size());
									}
								}
							}
						});
					}
				}
			});
		}else {
			// With no 1001 mediation, direct mode loads the position just as normal mode does.
			loadAdapter(mediations.get(loadPosition), activity, loadPosition);
		}
	}

	private void loadAdapter(@NonNull final MEDIATION adapter, @NonNull final Activity activity, final int loadPosition){
		// init runs on the UI thread; its callback then calls back into internalInit.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!adapter.isLoaded()) {
					adapter.init(activity, new MediationAdapterListener() {
						@Override
						public void onLoad(boolean successful) {
							if (successful) {
								DelegateManager.INSTANCE.notifyOnMediationTypeLoad(adapter.getType());
							} else {
								// The next step checks directMode again, so in direct mode every
								// step tries the 1001 mediation first.
								internalInit(activity, loadPosition + 1, mediations.size());
							}
						}
					});
				}
			}
		});
	}

	protected Placement getPlacementWithName(String placementName){
		Placement placement = new Placement();
		for (Placement localPlacement : placements) {
			if(localPlacement.getName().equals(placementName)){
				placement = localPlacement;
				break;
			}
		}
		return placement;
	}

	@Override
	public void pause() {
		for (final Mediation adapter : mediations) {
			if(adapter.isLoaded()){
				adapter.pause();
			}
		}
	}

	@Override
	public void resume() {
		for (final Mediation adapter : mediations) {
			if(adapter.isLoaded()){
				adapter.resume();
			}
		}
	}

	@Override
	public boolean isLoaded() {
		boolean result = false;
		for (final Mediation mediation : mediations) {
			if (mediation.isLoaded()) {
				result = true;
				break;
			}
		}
		return result;
	}

	protected boolean contains(@NonNull MediationType mediationType){
		boolean result = false;
		for (MEDIATION adapter : mediations) {
			if (adapter.getType() == mediationType) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Subclasses supply the list for setUp; its order sets the load and show priority.
	 */
	protected abstract List<MEDIATION> internalGetMediation(@NonNull String[] localMediationClazz, @NonNull List<Config> adapterConfig);

	public List<MEDIATION> getItems() {
		// Returns the live list, so changes made by a caller affect the waterfall.
		return mediations;
	}

}
