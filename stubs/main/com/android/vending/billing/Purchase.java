// Stand-in for the Play billing helper's purchase: the store's JSON and its signature.
package com.android.vending.billing;

public class Purchase {
    private final String m_sku;
    private final String m_original_json;
    private final String m_signature;

    public Purchase(String sku, String original_json, String signature) {
        m_sku = sku;
        m_original_json = original_json;
        m_signature = signature;
    }

    public String getSku() { return m_sku; }
    public String getOriginalJson() { return m_original_json; }
    public String getSignature() { return m_signature; }
}
