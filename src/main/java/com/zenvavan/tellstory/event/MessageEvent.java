/*
 * Carries one message string, fixed at construction and read back through getMessage.
 */
package com.zenvavan.tellstory.event;

/**
 * 消息事件（"read" 已读，"getMessageNum" 刷新未读数）
 */
public class MessageEvent {
    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
