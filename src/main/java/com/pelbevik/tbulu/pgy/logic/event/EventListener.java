package com.pelbevik.tbulu.pgy.logic.event;

import com.pelbevik.tbulu.pgy.logic.event.item.Event;

/**
 * <p/>
 * 事件变化的回调监听
 */
public interface EventListener {

    /**
     * 事件变化通知
     *
     * @param event 通知的通信数据
     */
    public void onNotifyChange(Event event);
}
