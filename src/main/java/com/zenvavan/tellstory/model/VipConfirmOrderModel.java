/*
 * Holds what an order confirmation shows for a membership: its image, name and price, all as
 * Strings. Unlike VipClassModel, it carries no id or description.
 */
package com.zenvavan.tellstory.model;

/**
 * 会员确认订单信息
 */
public class VipConfirmOrderModel {
    private String img;
    private String name;
    private String money;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
