/*
 * The band servers the SDK is set up for (sdk-config.properties' api.mode); HostAddress keeps a
 * host of each group for each mode.
 */
package com.peldatia.android.bandsdk.env;

public enum ApiMode {
    REAL, STAGE, TEST, DEV
}
