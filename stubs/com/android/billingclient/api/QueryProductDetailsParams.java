/*
 * Holds the product list for a product query, filled through builders.
 */
package com.android.billingclient.api;

import java.util.List;

/*
 * Stand-in for Google Play Billing (not served by the registries here): only what BillingHelper
 * calls, in the real names.
 */
public final class QueryProductDetailsParams {
    private List<Product> _productList;

    List<Product> getProductList() {
        return _productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryProductDetailsParams _params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> productList) {
            _params._productList = productList;
            return this;
        }

        public QueryProductDetailsParams build() {
            return _params;
        }
    }

    public static class Product {
        private String _productId;

        String getProductId() {
            return _productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Product _product = new Product();

            public Builder setProductId(String productId) {
                _product._productId = productId;
                return this;
            }

            /**
             * Ignores the type, unlike Google Play Billing, which keeps it.
             */
            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return _product;
            }
        }
    }
}
