/*
 * The builders store the given product list as is, with no checks. BillingClient reads only the
 * first entry's product through the package-private getter.
 */
package com.android.billingclient.api;

import java.util.List;

/*
 * Stand-in for Google Play Billing (not served by the registries here): only what BillingHelper
 * calls, in the real names.
 */
public class BillingFlowParams {
    private List<ProductDetailsParams> _productDetailsParamsList;

    ProductDetails getProductDetails() {
        return _productDetailsParamsList.get(0)._productDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams _params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            _params._productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public BillingFlowParams build() {
            return _params;
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetails _productDetails;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams _params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                _params._productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return _params;
            }
        }
    }
}
