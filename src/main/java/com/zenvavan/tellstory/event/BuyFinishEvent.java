/*
 * Holds one string flag, set only in the constructor and read back through getIsFinish.
 */
package com.zenvavan.tellstory.event;

/**
 * 购买完成事件（"1" 表示支付完成）
 */
public class BuyFinishEvent {
    private String isFinish;

    public BuyFinishEvent(String isFinish) {
        this.isFinish = isFinish;
    }

    public String getIsFinish() {
        return isFinish;
    }
}
