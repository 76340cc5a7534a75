package shareit.ad.config;

import android.view.View;

/**
 * A loaded banner: the view to put in the banner container.
 */
public interface AdViewProvider {
    /**
     * BaseAdLoader.findResult compares this view by identity with a banner's event object.
     */
    View getView();
}
