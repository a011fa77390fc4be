/*
 * Carries the details of one payment request as a mutable bean that Android can flatten into a
 * Parcel and rebuild. Public constructors and setters fill it, and getters read it. writeToParcel
 * and the private Parcel constructor, reached through CREATOR, must keep the same field order:
 * seven strings, then the payChannel int.
 */
package com.taltevel.helper.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class PayParams implements Parcelable {

    /**
     * 支付的渠道id
     */
    public interface PayChannel {

        /**
         * Plain int constants with values 1 to 3; setPayChannel accepts any int, and the field
         * defaults to 0, which matches none of them.
         */
        int GOOLE_PAY = 1;
        int SEA_MOL = 2;
        int SEA_ALL = 3;
    }

    /**
     * Strings default to empty and payChannel to 0 until a constructor or setter replaces them;
     * amount and goodsNum are kept as text with no numeric parsing here.
     */
    private String amount = "";
    private String attach = "";
    private String productName = "";
    private String productId = "";
    private String productDesc = "";
    private String goodsNum = "";
    private String notifyUrl = "";
    private int payChannel = 0;

    /**
     * Reads in the order writeToParcel writes; changing one side alone misaligns every later
     * value.
     */
    private PayParams(Parcel in) {
        amount = in.readString();
        attach = in.readString();
        productName = in.readString();
        productId = in.readString();
        productDesc = in.readString();
        goodsNum = in.readString();
        notifyUrl = in.readString();
        payChannel = in.readInt();
    }

    /**
     * The Android runtime finds this public static field by name when rebuilding a PayParams from
     * a Parcel, so its name must stay.
     */
    public static final Creator<PayParams> CREATOR = new Creator<PayParams>() {
        @Override
        public PayParams createFromParcel(Parcel in) {
            return new PayParams(in);
        }

        @Override
        public PayParams[] newArray(int size) {
            return new PayParams[size];
        }
    };

    /**
     * Leaves notifyUrl empty and payChannel at 0; the setters can fill them afterwards.
     */
    public PayParams(String amount, String attach, String productName, String productId, String productDesc, String goodsNum) {
        this.amount = amount;
        this.attach = attach;
        this.productName = productName;
        this.productId = productId;
        this.productDesc = productDesc;
        this.goodsNum = goodsNum;
    }

    /**
     * Same as the six-argument form, but it also stores notifyUrl.
     */
    @Deprecated
    public PayParams(String amount, String attach, String productName, String productId, String productDesc, String goodsNum, int roleLevel, String notifyUrl) {
        this.amount = amount;
        this.attach = attach;
        this.productName = productName;
        this.productId = productId;
        this.productDesc = productDesc;
        this.goodsNum = goodsNum;
        this.notifyUrl = notifyUrl;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Stores the amount as given, for example "9.99" or null; nothing here checks its format.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public int getPayChannel() {
        return payChannel;
    }

    /**
     * No check against the PayChannel constants, so any int, including 0 or a negative value, is
     * stored and parceled.
     */
    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * Zero declares that the parceled form contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must mirror the Parcel constructor; a null string is restored as null, not as the
     * empty default.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(attach);
        dest.writeString(productName);
        dest.writeString(productId);
        dest.writeString(productDesc);
        dest.writeString(goodsNum);
        dest.writeString(notifyUrl);
        dest.writeInt(payChannel);
    }

    /**
     * Prints every field, including attach and notifyUrl, exactly as stored.
     */
    @Override
    public String toString() {
        return "PayParams [amount=" + amount + ", attach=" + attach + ", productName=" + productName
                + ", productId=" + productId + ", productDesc=" + productDesc + ", goodsNum=" + goodsNum
                + ", notifyUrl=" + notifyUrl + ", payChannel=" + payChannel + "]";
    }

}
