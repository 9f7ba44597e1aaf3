/*
 * The errors the band API answers with, each by its result code. A code the SDK does not know,
 * and a failure with no result code (network, HTTP status), is UNKNOWN.
 */
package com.peldatia.android.bandsdk.constant;

public enum ApiSpecificError {
    INVALID_REQUEST(1000),
    INVALID_PARAMETER(1001),
    TEXT_PARAMETER_MAX_LENGTH_EXCEEDED(1002),

    UNREGISTERED_USER(1100),
    NOT_CONNECTED_USER(1101),
    ALREADY_CONNECTED_USER(1102),
    NOT_FRIEND(1103),
    MESSAGE_SENT_TO_SELF(1104),

    INVALID_BAND(1200),
    NOT_GUILD_BAND(1201),
    NOT_JOINED_BAND(1202),
    ALREADY_JOINED_BAND(1203),
    BAND_LEADER_CANNOT_LEAVE(1204),
    BAND_MAX_COUNT_EXCEEDED(1205),
    NOT_CONNECTED_BAND(1206),
    NOT_TEST_BAND(1207),
    OFFICIAL_BAND_INFORMATION_NOT_FOUND(1208),

    MESSAGE_NOT_ALLOWED(1300),
    INVALID_MESSAGE(1301),
    MESSAGE_SERVICE_INOPERABLE(1302),
    POST_NOT_PERMITTED(1303),
    INVALID_IMAGE_URL(1304),

    GAME_QUOTA_EXCEEDED(1400),
    USER_QUOTA_EXCEEDED(1401),
    COOL_TIME_EXCEEDED(1402),

    UNKNOWN(-1);

    private final int errorCode;

    ApiSpecificError(int errorCode) {
        this.errorCode = errorCode;
    }

    public static ApiSpecificError of(int errorCode) {
        for (ApiSpecificError error : values()) {
            if (error.errorCode == errorCode) {
                return error;
            }
        }
        return UNKNOWN;
    }

    public ApiSpecificError getErrorType() {
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
