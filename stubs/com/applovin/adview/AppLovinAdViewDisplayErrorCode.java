/* Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls. */
package com.applovin.adview;

/** Why a banner could not be shown; the stand-in banner never fails to show, so no value is used. */
public enum AppLovinAdViewDisplayErrorCode {
}
