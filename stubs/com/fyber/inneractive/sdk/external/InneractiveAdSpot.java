/*
 * Stand-in for the Fyber (Inneractive) SDK: only the members this project calls, written from its
 * callers. No ad service is contacted: a request answers with an ad, or with an error for an empty
 * spot id; a shown ad fires its impression, then completion (video) and dismissal. Consent,
 * keywords and overlay settings are taken and not kept.
 */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class InneractiveAdSpot {
    private static int sNextId = 1;

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    private final String localUniqueId = "spot-" + (sNextId++);
    private final List<InneractiveUnitController> unitControllers = new ArrayList<>();
    private RequestListener requestListener;
    private InneractiveUnitController selectedController;
    private boolean loaded;
    private boolean destroyed;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void addUnitController(InneractiveUnitController controller) {
        controller.adSpot = this;
        unitControllers.add(controller);
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    /** Answers on the main thread: an ad for any spot id, an error for an empty one. */
    public void requestAd(final InneractiveAdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                RequestListener listener = requestListener;
                if (destroyed) {
                    if (listener != null)
                        listener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, InneractiveErrorCode.SPOT_DESTROYED);
                    return;
                }
                if (request == null || TextUtils.isEmpty(request.spotId) || unitControllers.isEmpty()) {
                    if (listener != null)
                        listener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, InneractiveErrorCode.INVALID_INPUT);
                    return;
                }
                selectedController = unitControllers.get(0);
                loaded = true;
                if (listener != null)
                    listener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
            }
        });
    }

    public InneractiveUnitController getSelectedUnitController() {
        return selectedController;
    }

    /** True from a successful answer until the ad is shown or the spot destroyed. */
    public boolean isReady() {
        return loaded && !destroyed;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void consume() {
        loaded = false;
    }

    public String getLocalUniqueId() {
        return localUniqueId;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
