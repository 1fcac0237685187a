/*
 * Tests Version.check in both directions. The channels must match, and each side's code must be at
 * least the other side's min.
 */
package com.drarolin.robot.sdk.base.version;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {
    /**
     * The client side: code 500010, accepting service codes from 500000 upward.
     */
    private final Version mClient = new Version("STABLE", "0.5.10", 500010, 500000);

    @Test
    public void checkAcceptsSidesWithinEachOthersMin() {
        // A boundary case that passes. The service code 500000 equals the client's min 500000, and
        // the client code 500010 equals the service's min 500010.
        mClient.check("VersionInfo", new Version("STABLE", "0.5.0", 500000, 500010));
    }

    @Test
    public void checkRefusesOtherChannelAndCodesBelowMin() {
        // Only the channel differs (STABLE vs BETA), and that alone makes check throw.
        VersionMismatchException e = assertThrows(VersionMismatchException.class,
                () -> mClient.check("VersionInfo", new Version("BETA", "0.5.10", 500010, 500000)));
        // The message starts with the checked name and includes both versions' toString, so it
        // contains the client's "0.5.10" and the other side's "BETA".
        assertTrue(e.getMessage(), e.getMessage().startsWith("VersionInfo: ")
                && e.getMessage().contains("0.5.10") && e.getMessage().contains("BETA"));
        // the service is older than the client's min
        assertThrows(VersionMismatchException.class,
                () -> mClient.check("VersionInfo", new Version("STABLE", "0.4.9", 499999, 400000)));
        // the client is older than the service's min
        assertThrows(VersionMismatchException.class,
                () -> mClient.check("VersionInfo", new Version("STABLE", "0.6.0", 600000, 500011)));
    }
}
