/*
 * Integer status codes for an app version: two negative build-request codes, then pending,
 * published, building, failed, delete and pending-for-build as 0 to 5.
 */
package com.cybetec.client.helper;

public class StaAppVersion {
    public static final int STA_BUILD_REQUIRED=-1;
    public static final int STA_BUILD_NEW_CLIENT_VERSION=-2;
    public static final int STA_PENDING=0;
    public static final int STA_PUBLISHED=1;
    public static final int STA_BUILDING=2;
    public static final int STA_FAILED=3;
    public static final int STA_DELETE=4;
    public static final int STA_PENDING_FOR_BUILD=5;
}
