// Stand-in for the ad SDK's error type (com.ogury.core.OguryError), passed to the consent and
// ad listeners.
package com.ogury.core;

public class OguryError extends Exception {
    public OguryError(String message) {
        super(message);
    }
}
