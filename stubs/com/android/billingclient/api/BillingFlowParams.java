/*
 * Stand-in for Google Play Billing's BillingFlowParams (the library is not served): the products
 * offered in a purchase flow.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    private final List<String> productIds;

    private BillingFlowParams(List<String> productIds) {
        this.productIds = productIds;
    }

    List<String> getProductIds() {
        return productIds;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> productIds = new ArrayList<>();

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            productIds.clear();
            for (ProductDetailsParams params : list) {
                productIds.add(params.productDetails.getProductId());
            }
            return this;
        }

        /**
         * An empty product list builds here; the library's build() throws for one.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(productIds);
        }
    }

    public static final class ProductDetailsParams {
        private final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
