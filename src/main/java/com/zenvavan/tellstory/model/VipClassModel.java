/*
 * Describes one membership type that can be bought: its id, display name, price, image and
 * description. The price is a String, so any total or comparison has to parse it first.
 */
package com.zenvavan.tellstory.model;

/**
 * 会员类别
 */
public class VipClassModel {
    /**
     * Numeric id of the membership type.
     */
    private int id;
    private String name;
    /**
     * The price is kept as the server's text.
     */
    private String money;
    private String img;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
