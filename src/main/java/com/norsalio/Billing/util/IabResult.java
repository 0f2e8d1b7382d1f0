package com.norsalio.Billing.util;

// The outcome of a billing call: Play's response code (0 is OK; the helper's own errors are negative).
public class IabResult {
    final int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
