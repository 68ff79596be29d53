/*
 * Carries the outcome of one EventBus request to its listener; the four values are set once in the
 * constructor and only read afterwards.
 */
package com.drasavia.trafficshare.current;

/**
 * 事件结果: the reply bean at index 0, then the params that were pushed.
 */
public class Event {
    private int mEventCode;
    private boolean mSuccess;
    private Exception mFailException;
    private Object[] mReturnParams;

    public Event(int eventCode, boolean success, Exception failException, Object[] returnParams) {
        mEventCode = eventCode;
        mSuccess = success;
        mFailException = failException;
        mReturnParams = returnParams;
    }

    public int getEventCode() {
        return mEventCode;
    }

    /**
     * True when the server answered result 1.
     */
    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * Index 1 is the first pushed param. Slot 0 stays null when the request failed, and an index
     * past the array throws ArrayIndexOutOfBoundsException.
     */
    public Object getReturnParamAtIndex(int index) {
        return mReturnParams[index];
    }

    /**
     * The request's exception, or the server's refusal as MyJsonMessageException; null on success.
     */
    public Exception getFailException() {
        return mFailException;
    }
}
