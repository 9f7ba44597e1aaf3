/*
 * Stand-in for IabResult of the Play billing sample (com.android.vending.billing.util): the outcome
 * of a billing operation, a response code and its message.
 */
package com.android.vending.billing.util;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isFailure() {
        return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
