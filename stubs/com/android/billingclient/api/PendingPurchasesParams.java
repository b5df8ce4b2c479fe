/*
 * Stand-in for Google Play Billing's PendingPurchasesParams (billing 7.x; the library is not
 * served). The stand-in store never leaves a purchase pending, so it holds nothing.
 */
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
