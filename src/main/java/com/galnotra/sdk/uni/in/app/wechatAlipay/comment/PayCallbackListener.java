/*
 * Receives a pay's outcome; deliver passes a null message on success.
 */
package com.galnotra.sdk.uni.in.app.wechatAlipay.comment;

import com.galnotra.sdk.uni.inde.model.PayRequest;

public interface PayCallbackListener {
    void payCheckCallBack(boolean isAppPaySucc, PayRequest checkedRequest, String toastString);
}
