// Stand-in for the Play billing helper's product details.
package com.android.vending.billing;

public class SkuDetails {
    private final String m_json;

    public SkuDetails(String json) { m_json = json; }

    public String getJson() { return m_json; }
}
