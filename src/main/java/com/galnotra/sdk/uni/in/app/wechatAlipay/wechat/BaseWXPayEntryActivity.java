/*
 * Takes WeChat's pay answer, passes it to the proxy's waiting pay, and closes at once.
 */
package com.galnotra.sdk.uni.in.app.wechatAlipay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.uni.in.app.wechatAlipay.BaseUniWechatAlipayProxy;
import com.galnotra.sdk.uni.inde.UniIndeSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat opens this with its answer, which goes to the pending pay. */
public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers an answer that arrives while this activity already exists, which onCreate alone
        // would miss.
        handle(intent);
    }

    private void handle(Intent intent) {
        // handleIntent passes the answer on to onResp below, using the app id from the meta-data
        // wx_app_id; finish() then closes this screen straight away.
        WXAPIFactory.createWXAPI(this, UniIndeSDK.getInstance().getProxy().getMetaParameter("wx_app_id", String.class), false)
                .handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            // Only ERR_OK counts as paid; a cancel or any other code ends the pay as unpaid.
            BaseUniWechatAlipayProxy.onWechatPayResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
        }
    }
}
