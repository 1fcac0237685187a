package com.drarolin.robot.sdk.voice;

/**
 * These are the client version values used by the getVersion of both managers for the check
 * against the service version.
 */
interface VersionInfo {
    String version_channel = "STABLE";
    String version_name = "0.5.10";
    int version_code = 500010;
    int version_min = 500000;
}
