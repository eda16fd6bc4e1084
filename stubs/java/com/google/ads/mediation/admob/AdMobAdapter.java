// Stand-in for the ad network's mediation adapter: the app only names its class.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
