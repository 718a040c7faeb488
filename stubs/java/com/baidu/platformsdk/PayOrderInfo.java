/*
 * Stand-in for the Baidu platform SDK's order (the SDK is a sign-in and billing service that is
 * not rebuilt here; see stubs/ in the README).
 */
package com.baidu.platformsdk;

public class PayOrderInfo {
    private String extInfo;
    private String cooperatorOrderSerial;
    private String productName;
    private long totalPriceCent;
    private int ratio;
    private String cpUid;

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    @Override
    public String toString() {
        return "PayOrderInfo{order=" + cooperatorOrderSerial + ", product=" + productName + ", cents="
                + totalPriceCent + ", ratio=" + ratio + ", cpUid=" + cpUid + ", ext=" + extInfo + "}";
    }
}
