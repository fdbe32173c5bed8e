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
            for (final ProductType point : ProductType.values()) {
                if (text.equalsIgnoreCase(point.value)) {
                    return point;
                }
            }
        }
        return null;
    }
}
