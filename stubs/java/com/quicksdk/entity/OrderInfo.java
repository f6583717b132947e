/*
 * Stand-in for QuickSDK's OrderInfo (QuickSDK is absent here): what the game asks the player to pay.
 */
package com.quicksdk.entity;

public class OrderInfo {
    private String goodsName;
    private String goodsID;
    private String goodsDesc;
    private String quantifier;
    private String extrasParams;
    private String cpOrderID;
    private double price;
    private double amount;
    private int count;

    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }

    public void setGoodsID(String goodsID) { this.goodsID = goodsID; }

    public void setGoodsDesc(String goodsDesc) { this.goodsDesc = goodsDesc; }

    public void setQuantifier(String quantifier) { this.quantifier = quantifier; }

    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }

    public void setCpOrderID(String cpOrderID) { this.cpOrderID = cpOrderID; }

    public void setPrice(double price) { this.price = price; }

    public void setAmount(double amount) { this.amount = amount; }

    public void setCount(int count) { this.count = count; }

    public String getExtrasParams() { return extrasParams; }

    public String getCpOrderID() { return cpOrderID; }
}
