/*
 * Holds an integer profile identifier with major, minor and micro version numbers, all assigned
 * once by the constructor and kept private.
 */
package com.syrafen.bluray.application;

public class profile
{
    public profile(int profile_id, int major_version, int minor_version, int micro_version)
    {
        profile = profile_id;
        major = major_version;
        minor = minor_version;
        micro = micro_version;
    }

    private int profile;

    private int major;

    private int minor;

    private int micro;
}
