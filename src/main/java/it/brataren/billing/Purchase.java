package it.brataren.billing;

/**
 * An item the user owns or has just bought.
 */
public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() { return mSku; }
}
