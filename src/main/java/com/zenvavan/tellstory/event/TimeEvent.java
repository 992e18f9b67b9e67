/*
 * Carries one string naming a timer step, fixed at construction and read through getTimeEvent.
 */
package com.zenvavan.tellstory.event;

/**
 * 定时关闭事件（"start"、"close"、"finish"）
 */
public class TimeEvent {
    private String timeEvent;

    public TimeEvent(String timeEvent) {
        this.timeEvent = timeEvent;
    }

    public String getTimeEvent() {
        return timeEvent;
    }
}
