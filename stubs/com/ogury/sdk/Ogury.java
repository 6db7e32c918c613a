// Stand-in for the ad SDK's entry point (com.ogury.sdk.Ogury). There is no ad network here:
// start only keeps the configuration.
package com.ogury.sdk;

public class Ogury {

    private static OguryConfiguration configuration;

    public static void start(OguryConfiguration oguryConfiguration) {
        configuration = oguryConfiguration;
    }
}
