/*
 * Forwards ad load events and ad show events to listener callbacks, always on the main looper
 * thread or through a TaskHelper UI task. Each method returns at once for a null listener. When
 * already on the main looper, it calls the listener directly. Otherwise it wraps the same call in
 * a TaskHelper.UITask and hands it to TaskHelper.exec. Load outcomes (loaded, load error) go to
 * IAdLoadListener, while impression, reward, click, show failure and close go to IAdShowListener.
 */
package shareit.ad.loader;

import android.os.Looper;

import com.talnero.ads.ad.AdWrapper;
import com.talnero.ads.ad.IAdLoadListener;
import com.talnero.ads.ad.IAdShowListener;
import com.talnero.ads.base.AdException;
import com.talnero.common.utils.TaskHelper;

public class AdListenerDispatcher {

    public static void notifyAdLoaded(final IAdLoadListener listener, final String adId, final AdWrapper adWrapper) {
        if (listener == null) {
            return;
        }
        // Comparing the current looper with the main looper detects the main thread; a thread with
        // no looper gets null and takes the task path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdLoaded(adId, adWrapper);
        } else {
            // The parameters are final so the anonymous task can capture them, and the exception
            // argument of callback is ignored. On this path the listener may run after this method
            // has returned, so callers must not rely on the callback having happened yet.
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    listener.onAdLoaded(adId, adWrapper);
                }
            });
        }
    }

    public static void notifyAdImpression(final IAdShowListener listener, final String adId, final String network) {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdImpression(adId, network);
        } else {
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    listener.onAdImpression(adId, network);
                }
            });
        }
    }

    public static void notifyAdRewarded(final IAdShowListener listener, final String adId, final String network) {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdRewarded(adId, network);
        } else {
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    listener.onAdRewarded(adId, network);
                }
            });
        }
    }

    /**
     * Follows the same two paths as notifyAdLoaded, so a load failure raised on a background
     * thread is not delivered synchronously.
     */
    public static void notifyAdLoadError(final IAdLoadListener listener, final String adId, final AdException error) {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdError(adId, error);
        } else {
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    listener.onAdError(adId, error);
                }
            });
        }
    }

    public static void notifyAdShowFailed(final IAdShowListener listener, final String adId, final AdException adException) {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdShowFailed(adId, adException);
        } else {
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    listener.onAdShowFailed(adId, adException);
                }
            });
        }
    }

    public static void notifyAdClicked(final IAdShowListener listener, final String adId, final String network) {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdClicked(adId, network);
        } else {
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    listener.onAdClicked(adId, network);
                }
            });
        }
    }

    /**
     * completed is captured alongside the other arguments and passed to onAdClosed unchanged on
     * either path.
     */
    public static void notifyAdClosed(final IAdShowListener listener, final String adId, final String network, final boolean completed) {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onAdClosed(adId, network, completed);
        } else {
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    listener.onAdClosed(adId, network, completed);
                }
            });
        }
    }
}
