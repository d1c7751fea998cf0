// Stand-in for the Google Play billing helper's Inventory: the owned, unconsumed purchases.
package app.sdk.payment.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases;

    public Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<Purchase>(purchases);
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
