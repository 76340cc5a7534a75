/*
 * Stand-in for the IronSource mediation SDK: only the members this project calls, written from its
 * callers. No ad service is contacted: a load answers with an ad, or with an error for an empty
 * placement; a shown ad fires opened, then rewarded (rewarded video) and closed.
 */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    final int width;
    final int height;

    ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
