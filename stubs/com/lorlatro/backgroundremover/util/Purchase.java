// Stand-in for the in-app billing helper's purchase: the billing stand-in makes none.
package com.lorlatro.backgroundremover.util;

public class Purchase {
    public String getSku() {
        // Null; the real class returns the bought sku.
        return null;
    }

    public String getDeveloperPayload() {
        return null;
    }
}
