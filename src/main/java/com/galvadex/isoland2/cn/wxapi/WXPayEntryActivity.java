/*
 * Exposes BaseWXPayEntryActivity under this package, adding no behavior of its own.
 */
package com.galvadex.isoland2.cn.wxapi;

import com.galnotra.sdk.uni.in.app.wechatAlipay.wechat.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
