package com.drasavia.trafficshare.current.bean;

/**
 * Element of SaleBillMsgBean; nothing reads its fields.
 */
public class SaleBill {
}
