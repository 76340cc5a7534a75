/*
 * Entry point for ordering a request's ad results; sortAdItems returns without touching the list,
 * so results keep the order they were given in.
 */
package shareit.ad.loader;

import java.util.List;

import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;

public class AdItemSorter {
    public static void sortAdItems(AdRequest2 adRequest, List<AdResult> adResultList) {
    }
}
