package com.drateno.sns;

/**
 * Switches of the SNS module.
 */
public class SnsConfig {
    /**
     * Set once the community SDK is started, so SNS sign-in serves the community.
     */
    public static boolean communityEnabled = false;
}
