/*
 * Loads MoPub rewarded videos, which the SDK addresses by placement id through static
 * MoPubRewardedVideos calls rather than per-ad objects. doStartLoad filters recent no-fills,
 * stamps "st" and queues RewardedInitTask. That task always runs
 * MopubHelper.initializeRewardedVideo, and only its listener calls loadRewardedAd. The load
 * registers a RewardedListener for the request. On success the listener confirms the SDK holds a
 * video, fails the other waiting requests of the same layer, and reports one AdResult wrapping a
 * RewardedAdapter around the listener's RewardedVideoShow handle. Playback events become click and
 * extra-event notifications.
 */
package shareit.ad.mopub;

import android.os.Build;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.MopubHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.utils.apk.PackageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdInstance;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.init.ActivityHolder;

public class MopubRewardedLoader extends MopubBaseLoader {
    private static final String TAG = "AD.Loader.MopubRwd";

    /**
     * The constructor replaces this default with getExpireDuration("mopubrwd", 13500000L), and
     * each AdResult built on success takes it as its second argument.
     */
    public long expireMillis = 13500000L;

    public MopubRewardedLoader(AdContext context) {
        super(context);

        this.idPrefix = "mopubrwd";
        expireMillis = getExpireDuration("mopubrwd", 13500000L);
        PackageUtils.isInstallFromGP(ObjectStore.getContext(), ObjectStore.getContext().getPackageName());

        // Only this loader sets loadMode; the banner and interstitial loaders leave the inherited
        // value.
        loadMode = 1;
    }

    @Override
    public void doStartLoad(AdRequest2 request) {
        // A recent no-fill fails the request at once with 1001, the same type the no-fill branch
        // of onRewardedVideoLoadFailure uses.
        if (hasRecentNoFill(request)) {
            notifyAdError(request, new AdException(1001));
            return;
        }

        request.putExtra("st", System.currentTimeMillis());
        Logger.d(TAG, "doStartLoad() " + request.placementId);

        TaskHelper.exec(new RewardedInitTask(this, request));
    }

    @Override
    public int validate(AdRequest2 request) {
        // Request shape is checked first, so a null request or an adId lacking the "mopubrwd"
        // prefix returns 9003 before the platform and no-fill checks.
        if (request == null || TextUtils.isEmpty(request.adId) || !request.adId.startsWith("mopubrwd")) {
            return 9003;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        }

        if (hasRecentNoFill(request)) {
            return 1001;
        }

        return super.validate(request);
    }

    // Fails the other waiting requests of the same layer once one of them has loaded
    public final void manualErrorCallbackBySuccess() {
        // With no running request there is no layer to match, so nothing is failed. Otherwise the
        // layerSid of the first running request decides which waiting requests fail.
        if (runningRequests.isEmpty()) {
            return;
        }
        String layerSid = runningRequests.get(0).layerSid;
        Logger.d(TAG, "#manualErrorCallbackBySuccess layerSId=%s", layerSid);
        // An empty layer id fails no waiting request, since there is no layer to compare against.
        if (TextUtils.isEmpty(layerSid)) {
            return;
        }
        // One AdException with type 9010 is shared by every request failed in this pass.
        AdException adException = new AdException(9010);
        // Matching and removal happen under waitingLock, and iterator.remove lets the list shrink
        // while being walked. For example, waiting requests in layers A, B, A with layerSid A
        // leave only the B request.
        synchronized (waitingLock) {
            Iterator<AdRequest2> iterator = waitingRequests.iterator();
            while (iterator.hasNext()) {
                AdRequest2 waitingRequest = iterator.next();
                if (waitingRequest.layerSid.equals(layerSid)) {
                    notifyAdError(waitingRequest, adException);
                    iterator.remove();
                }
            }
        }
    }

    //region Init

    private static class RewardedInitTask extends TaskHelper.UITask {

        private final AdRequest2 request;
        private final MopubRewardedLoader loader;

        public RewardedInitTask(MopubRewardedLoader loader, AdRequest2 request) {
            this.loader = loader;
            this.request = request;
        }

        @Override
        public void callback(Exception e) {
            // No isSdkInitialized check is made here: rewarded initialization always goes through
            // MopubHelper with the current top activity, and loading starts only from the
            // listener.
            MopubHelper.initializeRewardedVideo(ActivityHolder.getTopActivity(), new RewardedInitListener(this));
        }

        private static class RewardedInitListener implements SdkInitializationListener {

            private final RewardedInitTask task;

            public RewardedInitListener(RewardedInitTask task) {
                this.task = task;
            }

            @Override
            public void onInitializationFinished() {
                // Resumes with the loader and request held by the task that started
                // initialization.
                startRewardedLoad(task.loader, task.request);
            }
        }
    }

    /**
     * Static bridge that lets the static nested init classes call the instance method
     * loadRewardedAd.
     */
    private static void startRewardedLoad(MopubRewardedLoader loader, AdRequest2 request) {
        loader.loadRewardedAd(request);
    }

    public final void loadRewardedAd(AdRequest2 request) {
        // The listener is registered through a static call before each load, and it carries the
        // request whose callbacks it reports.
        MoPubRewardedVideos.setRewardedVideoListener(new RewardedListener(request));
        MoPubRewardedVideos.loadRewardedVideo(request.placementId);

        Logger.d(TAG, "doStartLoad ...");
    }

    public class RewardedListener implements MoPubRewardedVideoListener {


        public AdRequest2 request;
        /**
         * Shared by the AdResult, the adapter and every notify call, so impressions, clicks and
         * extra events all refer to the same object.
         */
        public RewardedVideoShow showHandle;

        public RewardedListener(AdRequest2 request) {
            this.request = request;

            this.showHandle = new RewardedVideoShow() {
                @Override
                public boolean isReady() {
                    // Readiness asks the SDK by placement id, so it reflects whether a video is
                    // still available rather than any local state.
                    return MoPubRewardedVideos.hasRewardedVideo(request.placementId);
                }

                @Override
                public void show() {
                    MoPubRewardedVideos.showRewardedVideo(request.placementId);

                    // The impression is reported right after asking the SDK to show, not from
                    // onRewardedVideoStarted, which only logs.
                    notifyAdImpression(showHandle);
                }
            };
        }

        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            Logger.d(TAG, "onRewardedVideoLoadSuccess: [%s] isLoaded = %s", request.placementId, showHandle.isReady());
            // A success callback without an available video is routed to the failure path with
            // VIDEO_NOT_AVAILABLE. That code matches no case below, so it yields error type 1.
            if (!showHandle.isReady()) {
                onRewardedVideoLoadFailure(request.placementId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                return;
            }

            // Runs before notifyAdLoaded, so same-layer waiting requests are failed with 9010
            // before this success is reported.
            manualErrorCallbackBySuccess();

            List<AdResult> adResults = new ArrayList<>();
            adResults.add(new AdResult(request, expireMillis, new RewardedAdapter(showHandle), getAdKey(showHandle)));
            notifyAdLoaded(request, adResults);
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            Logger.d(TAG, "onRewardedVideoLoadFailure: [%s] " + errorCode, request.placementId);
            // errorType starts at 1 and the switch has no default, so any unmatched code keeps
            // type 1.
            int errorType = 1;
            switch (errorCode) {
                case NO_CONNECTION:
                case INTERNAL_ERROR:
                    errorType = 1000;
                    break;
                case NO_FILL:
                case NETWORK_NO_FILL:
                    errorType = 1001;
                    // Only the no-fill cases call finishLoad before the error is reported.
                    finishLoad(request);
                    break;
                case WARMUP:
                case SERVER_ERROR:
                    errorType = 2000;
                    break;
            }
            // Unlike the banner and interstitial loaders, only the numeric type is kept; the SDK
            // error code is not passed as the message.
            AdException adException = new AdException(errorType);
            long loadTime = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d(TAG, "onError() " + request.placementId + " error: " + adException.getMessage() + ", duration: " + loadTime);

            notifyAdError(request, adException);
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            Logger.d(TAG, "onRewardedVideoStarted: ");
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            Logger.d(TAG, "onRewardedVideoPlaybackError: ");
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            Logger.d(TAG, "onRewardedVideoClicked: ");
            // Clicks are reported against showHandle, the same object used as the result's ad key.
            notifyAdClicked(showHandle);
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            Logger.d(TAG, "onRewardedVideoClosed: ");

            // Closing the video is forwarded as extra event 3 with no extra data.
            notifyAdExtraEvent(3, showHandle, null);
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            Logger.d(TAG, "onRewardedVideoCompleted: reward.isSuccessful = " + reward.isSuccessful());
            // Only a successful reward reports event 4; an unsuccessful completion is only logged.
            if (reward.isSuccessful()) {
                notifyAdExtraEvent(4, showHandle, null);
            }
        }
    }

    /**
     * Abstract handle that lets the adapter check and show a video by placement without an SDK ad
     * object.
     */
    public static abstract class RewardedVideoShow {

        public abstract boolean isReady();

        public abstract void show();
    }

    public class RewardedAdapter implements AdInstance {

        public RewardedVideoShow rewardedVideo;
        /**
         * Set after a show call, so isReady returns false for this adapter from then on.
         */
        public boolean shown;

        public RewardedAdapter(RewardedVideoShow rewardedVideo) {
            this.rewardedVideo = rewardedVideo;
        }

        @Override
        public Object getAd() {
            return rewardedVideo;
        }

        @Override
        public boolean isReady() {
            // Ready means not yet shown and the SDK still holds a video for this placement.
            if (!shown && rewardedVideo != null && rewardedVideo.isReady()) {
                return true;
            }
            return false;
        }

        @Override
        public void show() {
            // Showing when not ready only logs a warning, so repeated show calls cannot trigger a
            // second playback or impression.
            if (!isReady()) {
                Logger.w(TAG, "#show isCalled but it's not valid");
                return;
            }

            rewardedVideo.show();
            shown = true;
        }
    }
    //endregion Init
}
