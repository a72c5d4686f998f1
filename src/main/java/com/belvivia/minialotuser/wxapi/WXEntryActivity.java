/*
 * Empty subclass of AbsWXCallbackActivity; everything it does comes from that base class.
 */
package com.belvivia.minialotuser.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity{
}
