/* Stand-in for the IronSource mediation SDK (only the members this project calls; see IronSource.java). */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    /** 320x50; the stand-in banner layout fills the container it is put in. */
    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize() {
    }
}
