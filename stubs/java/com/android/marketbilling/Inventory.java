// Stand-in for the Google Play billing library's inventory (the owned products behind
// OpenGLView.inpay.getInventory()): only the member the game calls.
package com.android.marketbilling;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

    private final Set<String> owned;

    Inventory(Set<String> owned) {
        this.owned = new HashSet<String>(owned);
    }

    public boolean hasPurchase(String sku) {
        return owned.contains(sku);
    }
}
