/*
 * Carries the screen-lock question that PlayPresenter.getQuestion parses from data.question and
 * passes to PlayIView.getQuestionSuccess.
 */
package com.zenvavan.tellstory.model;

/**
 * 锁屏问题：d 题目，e 答案
 */
public class QuestionModel {
    private String d;
    private int e;

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public int getE() {
        return e;
    }

    public void setE(int e) {
        this.e = e;
    }
}
