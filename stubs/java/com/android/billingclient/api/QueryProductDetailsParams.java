// Stand-in for Google Play Billing (a billing service, not served): products come from the catalog shipped with it, and every purchase ends unpaid unless a test's own call has approved one.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams
{
    final List<Product> mProducts;

    private QueryProductDetailsParams(List<Product> products)
    {
        mProducts = products;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private List<Product> mProducts = List.of();

        public Builder setProductList(List<Product> products)
        {
            mProducts = products;
            return this;
        }

        public QueryProductDetailsParams build()
        {
            return new QueryProductDetailsParams(mProducts);
        }
    }

    public static final class Product
    {
        final String mProductId;

        private Product(String productId)
        {
            mProductId = productId;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private String mProductId;

            public Builder setProductId(String productId)
            {
                mProductId = productId;
                return this;
            }

            /**
             * The type is dropped and may be left unset here; Play Billing's build() rejects a
             * product without one.
             */
            public Builder setProductType(String productType)
            {
                return this;
            }

            public Product build()
            {
                return new Product(mProductId);
            }
        }
    }
}
