package com.lanmebex.pingan.telecom.bean;

/**
 * 服务器返回的状态，同 {@link com.lanmebex.util.StateBean}
 */
public class StateBean extends com.lanmebex.util.StateBean {

}
