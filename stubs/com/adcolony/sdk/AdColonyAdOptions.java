/* Stand-in for the AdColony SDK (only the members this project calls; see AdColony.java). */
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
