package com.renvolio.classcourse.teacher;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the host: Robolectric answers isNumericAddress with true for any name the JVM can
 * resolve, "localhost" included, where a device answers true only for IP literals. The OSS SDK
 * asks it to tell an IP endpoint from a named one.
 */
@Implements(InetAddresses.class)
public class NumericAddressShadow {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.matches("\\[?[0-9a-fA-F:.]*:[0-9a-fA-F:.]*]?");
    }
}
