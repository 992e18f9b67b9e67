/*
 * Holds the user profile that MyPresenter.getUserInfo parses from data.my_info and hands to
 * MyIView. Every field is a String, so age, birthday and the membership level remain the server's
 * text. Any arithmetic or date comparison must parse them first.
 */
package com.zenvavan.tellstory.model;

/**
 * 用户信息；is_vip："0" 非会员，"1".."3" 会员等级
 */
public class UserInfoModel {
    private String nickname;
    private String headimg;
    /**
     * Compare this as a String (for example with equals) rather than numerically, since no int
     * form is kept.
     */
    private String is_vip;
    private String age;
    private String birthday;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
