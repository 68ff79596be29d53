package com.drasavia.trafficshare.current;

/**
 * 事件监听
 */
public interface EventListener {

    /**
     * 事件结束时调用
     * 
     * @param event
     */
    public void onEventRunEnd(Event event);
}
