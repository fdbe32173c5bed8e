package com.peltavio.internal.purchase;

public enum  ProductType {
    Product("product"),
    Subscription("subscription");

    public final String value;

    ProductType(String value) {
        this.value = value;
    }

    public static ProductType fromString(String text) {
        if (text != null) {
            for (final ProductType productType : ProductType.values()) {
                if (text.equalsIgnoreCase(productType.value)) {
                    return productType;
                }
            }
        }
        return null;
    }
}
