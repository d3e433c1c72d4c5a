// Stand-in for the vivo union SDK (com.vivo.unionsdk.a0), a sign-in and billing service that is not served here;
// written from its callers in this project only.
package com.vivo.unionsdk.a0;

/** Payment result, built from the order. */
public class p {
    private final String cpOrderNumber;
    private final String orderNumber;
    private final String amount;

    p(String cpOrderNumber, String orderNumber, String amount) {
        this.cpOrderNumber = cpOrderNumber;
        this.orderNumber = orderNumber;
        this.amount = amount;
    }

    public String b() {
        return cpOrderNumber;
    }

    public String c() {
        return amount;
    }

    public String e() {
        return orderNumber;
    }
}
