// Stand-in for the in-app billing helper's inventory: with the billing stand-in, nothing is owned.
package com.lorlatro.backgroundremover.util;

public class Inventory {
    public Purchase getPurchase(String sku) {
        // Null for every sku, unlike the real lookup.
        return null;
    }
}
