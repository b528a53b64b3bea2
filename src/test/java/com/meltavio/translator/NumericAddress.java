/*
 * Replaces InetAddresses.isNumericAddress under Robolectric with a purely textual check: digits
 * and dots, or anything containing a colon, count as literal addresses without any lookup.
 */
package com.meltavio.translator;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Named in robolectric.properties for every run under Robolectric: its InetAddresses resolves names, so every host
 * would count as "numeric" (the OSS SDK then refuses https://&lt;ip&gt;); a device parses the address instead.
 */
@Implements(InetAddresses.class)
public class NumericAddress {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("[0-9.]+") || address.contains(":");
    }
}
