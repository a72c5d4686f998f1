/*
 * Empty subclass of AbsWXPayCallbackActivity; everything it does comes from that base class.
 */
package com.belvivia.minialotuser.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity{
}
