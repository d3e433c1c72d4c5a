// Stand-in for the vivo union SDK (com.vivo.unionsdk.a0), a sign-in and billing service that is not served here;
// written from its callers in this project only.
package com.vivo.unionsdk.a0;

/** An order, made by its builder n.a_2. */
public class n {
    final String cpOrderNumber;
    final String storeOrder;
    final String extInfo;
    final String uid;
    final String productName;
    final String price;
    final String productDesc;
    final String orderNumber;
    final String notifyUrl;

    n(a_2 b) {
        cpOrderNumber = b.cpOrderNumber;
        storeOrder = b.storeOrder;
        extInfo = b.extInfo;
        uid = b.uid;
        productName = b.productName;
        price = b.price;
        productDesc = b.productDesc;
        orderNumber = b.orderNumber;
        notifyUrl = b.notifyUrl;
    }

    public static class a_2 {
        String cpOrderNumber, storeOrder, extInfo, uid, productName, price, productDesc, orderNumber, notifyUrl;

        public a_2 b(String v) { cpOrderNumber = v; return this; }

        public a_2 c(String v) { storeOrder = v; return this; }

        public a_2 d(String v) { extInfo = v; return this; }

        public a_2 e(String v) { uid = v; return this; }

        public a_2 f(String v) { productName = v; return this; }

        public a_2 g(String v) { price = v; return this; }

        public a_2 h(String v) { productDesc = v; return this; }

        public a_2 i(String v) { orderNumber = v; return this; }

        public a_2 j(String v) { notifyUrl = v; return this; }

        public n a() {
            return new n(this);
        }
    }
}
