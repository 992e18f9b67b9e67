/*
 * Data holder for one order row: id, order number, name, picture URL, amount, status code and
 * creation time, each with a getter and setter.
 */
package com.zenvavan.tellstory.model;

/**
 * 我的订单；status：1 待付款，2 已付款
 */
public class OrderModel {
    private int id;
    private String order_sn;
    private String name;
    private String img;
    /**
     * The amount is a String, so it is shown as received and must be parsed before any arithmetic.
     */
    private String money;
    /**
     * Nothing here keeps status to the two codes listed above.
     */
    private int status;
    private String create_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
