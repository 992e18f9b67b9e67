/*
 * Holds the two integer fields of a login result, user_id and is_perfect, each read and written
 * through its own getter and setter.
 */
package com.zenvavan.tellstory.model;

/**
 * 登录结果
 */
public class LoginModel {
    private int user_id;
    private int is_perfect;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getIs_perfect() {
        return is_perfect;
    }

    public void setIs_perfect(int is_perfect) {
        this.is_perfect = is_perfect;
    }
}
