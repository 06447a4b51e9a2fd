// Stand-in for the Play billing helper's result: a response code.
package com.android.vending.billing;

public class IabResult {
    private final int m_response;

    public IabResult(int response) { m_response = response; }

    public int getResponse() { return m_response; }
    public boolean isFailure() { return m_response != IabHelper.BILLING_RESPONSE_RESULT_OK; }
}
