/*
 * Immutable order record: all seven values, the price included, are strings fixed by the
 * constructor and read back through getters, with the role's VivoUserInfo stored alongside.
 */
package com.draneren.qkds.vivo;

/**
 * vivo订单信息
 */
public class VivoOrderInfo {
    private final String storeOrder;
    private final String extInfo;
    private final String productName;
    private final String productPrice;
    private final String productDesc;
    private final String transNo;
    private final VivoUserInfo userInfo;

    /**
     * Takes the values as given, with no checks; null or empty strings are stored and returned
     * unchanged.
     */
    public VivoOrderInfo(String storeOrder, String extInfo, String productName, String productPrice, String productDesc, String transNo, VivoUserInfo userInfo) {
        this.storeOrder = storeOrder;
        this.extInfo = extInfo;
        this.productName = productName;
        this.productPrice = productPrice;
        this.productDesc = productDesc;
        this.transNo = transNo;
        this.userInfo = userInfo;
    }

    public String getStoreOrder() {
        return storeOrder;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getTransNo() {
        return transNo;
    }
}
