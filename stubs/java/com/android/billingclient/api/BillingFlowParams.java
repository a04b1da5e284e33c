// Stand-in for Google Play Billing (a billing service, not served): products come from the catalog shipped with it, and every purchase ends unpaid unless a test's own call has approved one.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams
{
    final List<ProductDetailsParams> mProducts;

    private BillingFlowParams(List<ProductDetailsParams> products)
    {
        mProducts = products;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private List<ProductDetailsParams> mProducts = List.of();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> products)
        {
            mProducts = products;
            return this;
        }

        public BillingFlowParams build()
        {
            return new BillingFlowParams(mProducts);
        }
    }

    public static final class ProductDetailsParams
    {
        final ProductDetails mDetails;

        private ProductDetailsParams(ProductDetails details)
        {
            mDetails = details;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private ProductDetails mDetails;

            public Builder setProductDetails(ProductDetails details)
            {
                mDetails = details;
                return this;
            }

            public ProductDetailsParams build()
            {
                return new ProductDetailsParams(mDetails);
            }
        }
    }
}
