package com.cyroza.engine.wifi2;

/**
 * Timeouts and switches of the Wi-Fi checks, all times in milliseconds.
 */
public interface DetectionConfig {

    /**
     * Every value here except getHttpOptions and getArpBehaviour is a duration in milliseconds.
     */
    int getConnectTimeout();

    /**
     * Option bits handed to the HTTP client of the SSL-strip probe.
     */
    int getHttpOptions();

    int getReadTimeout();

    int getReachabilityTimeout();

    int getArpCheckDuration();

    /**
     * How long a detected ARP attack keeps being reported on the same network.
     */
    int getAttackHoldTime();

    int getPortTimeout();

    /**
     * Bit 1 watches the ARP table passively, bit 2 also probes the subnet.
     */
    int getArpBehaviour();
}
