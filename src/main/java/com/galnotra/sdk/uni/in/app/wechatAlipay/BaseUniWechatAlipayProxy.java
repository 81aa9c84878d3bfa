/*
 * Base for the store proxy that UniIndeSDK holds: it takes the app's lifecycle callbacks, reads
 * manifest meta-data, shows the agreement prompt and runs WeChat or Alipay pays. A pay first
 * fetches signed parameters from the game server on a worker thread. It then either runs Alipay's
 * blocking PayTask on that thread or hands a PayReq to WeChat on the UI thread. WeChat answers
 * later through BaseWXPayEntryActivity calling onWechatPayResult, and the static wxPayPending
 * links the two, so only one WeChat pay waits at a time. Every outcome reaches the caller's
 * PayCallbackListener on the UI thread through deliver.
 */
package com.galnotra.sdk.uni.in.app.wechatAlipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.galnotra.sdk.uni.in.app.taptap.R;
import com.galnotra.sdk.uni.in.app.wechatAlipay.comment.PayCallbackListener;
import com.galnotra.sdk.uni.inde.SDKType;
import com.galnotra.sdk.uni.inde.UniIndeSDK;
import com.galnotra.sdk.uni.inde.common.IProtocolDialogResultListener;
import com.galnotra.sdk.uni.inde.model.PayRequest;
import com.galnotra.sdk.uni.inde.model.UIConfig;
import com.galnotra.sdk.uni.inde.network.WrapHttpsHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Observable;
import java.util.function.Consumer;

import org.json.JSONObject;

public abstract class BaseUniWechatAlipayProxy {
    /** Every notice reaches the observers. */
    public final Observable mObservable = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            // java.util.Observable only notifies while its changed flag is set, and it clears the
            // flag afterwards, so the flag is set on every call; without this no observer would
            // ever hear a notice.
            setChanged();
            super.notifyObservers(arg);
        }
    };

    /** The WeChat pay that waits for WeChat's answer. */
    private static Consumer<Boolean> wxPayPending;

    public void onApplicationCreate(Application application) {}
    public void onMainActivityCreate(Activity activity, Bundle savedInstanceState) {}
    public void onMainActivityNewIntent(Activity activity, Intent intent) {}
    public void onMainActivityResume(Activity activity) {}
    public void onMainActivityRestart(Activity activity) {}
    public void onMainActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
    public void onMainActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {}
    public void onMainActivityStop(Activity activity) {}
    public void onMainActivityPause(Activity activity) {}
    public void onMainActivityDestroy(Activity activity) {}

    public abstract void showAbuseDialog();
    public abstract void startPay(Activity activity, PayRequest request, UIConfig uiConfig);
    public abstract SDKType getType();
    public abstract boolean isGiftCodeValid();
    public abstract boolean shouldUnlockInApp();

    /**
     * Reads one meta-data value of this app from the manifest. A missing key gives null, and a
     * value of another type makes type.cast throw ClassCastException. The app must declare some
     * meta-data, since metaData is null otherwise, and UniIndeSDK.onApplicationCreate must have
     * run, because the application comes from there.
     */
    public <T> T getMetaParameter(String key, Class<T> type) {
        Application application = UniIndeSDK.getInstance().getApplication();
        try {
            return type.cast(application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reports "agree" or "disagree"; an agreement is remembered and later reported at once. */
    public void showCommonProtocolDialog(Activity activity, IProtocolDialogResultListener listener) {
        // Only agreement is stored, under file "protocol" and key "agreed"; a "disagree" is not
        // kept, so the prompt shows again next time.
        SharedPreferences sp = activity.getSharedPreferences("protocol", Activity.MODE_PRIVATE);
        if (sp.getBoolean("agreed", false)) {
            listener.onDataResult("agree");
            return;
        }
        new AlertDialog.Builder(activity).setCancelable(false).setMessage(R.string.protocol_message)
                .setPositiveButton(R.string.protocol_agree, (dialog, which) -> {
                    sp.edit().putBoolean("agreed", true).apply();
                    listener.onDataResult("agree");
                })
                .setNegativeButton(R.string.protocol_disagree, (dialog, which) -> listener.onDataResult("disagree"))
                .show();
    }

    /** Pays by WeChat or Alipay (with both, the user picks); the outcome reaches listener once. */
    public void doStartPay(Activity activity, PayRequest request, String wxAppId, boolean wechat, boolean alipay,
                           PayCallbackListener listener) {
        // With both ways, the R.array.pay_ways list decides: item 0 is WeChat and any other item
        // is Alipay. With neither way enabled, the else branch passes wechat as false, so Alipay
        // is used.
        if (wechat && alipay) {
            new AlertDialog.Builder(activity).setCancelable(false).setItems(R.array.pay_ways,
                    (dialog, which) -> pay(activity, request, wxAppId, which == 0, listener)).show();
        } else {
            pay(activity, request, wxAppId, wechat, listener);
        }
    }

    /**
     * Runs off the UI thread because both the server request and Alipay's payV2 block. Any
     * exception on this worker thread, such as a missing JSON field or an unreachable server, ends
     * in one failed delivery.
     */
    private void pay(Activity activity, PayRequest request, String wxAppId, boolean wechat, PayCallbackListener listener) {
        new Thread(() -> {
            try {
                JSONObject params = new JSONObject(WrapHttpsHelper.getInstance().requestText(
                        "/pay_params", request.toJSON().toString()));
                if (!wechat) {
                    String status = new PayTask(activity).payV2(params.getString("orderInfo"), true).get("resultStatus");
                    // Only a resultStatus of exactly "9000" counts as paid; any other status, or
                    // none, is reported as a failure.
                    deliver(activity, listener, request, "9000".equals(status));
                    return;
                }
                PayReq req = new PayReq();
                req.appId = wxAppId;
                req.partnerId = params.getString("partnerid");
                req.prepayId = params.getString("prepayid");
                req.nonceStr = params.getString("noncestr");
                req.timeStamp = params.getString("timestamp");
                req.packageValue = params.getString("package");
                req.sign = params.getString("sign");
                activity.runOnUiThread(() -> {
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, wxAppId, false);
                    // The pending callback is set before sendReq so that the answer, or the
                    // immediate failure below, finds it; a newer WeChat pay replaces any one still
                    // waiting.
                    wxPayPending = paid -> deliver(activity, listener, request, paid);
                    // If registering or sending fails, as it does with no WeChat installed, the
                    // pay ends at once as unpaid, by the same path a real answer takes.
                    if (!api.registerApp(wxAppId) || !api.sendReq(req)) {
                        onWechatPayResult(false);
                    }
                });
            } catch (Exception e) {
                Log.w("UniWechatAlipay", "pay: " + e);
                deliver(activity, listener, request, false);
            }
        }).start();
    }

    /** WeChat's answer to the pending pay; with none pending it is dropped. */
    public static void onWechatPayResult(boolean paid) {
        if (wxPayPending != null) {
            wxPayPending.accept(paid);
        }
        // Cleared after use, so the callback runs at most once and a repeated answer for the same
        // pay is dropped.
        wxPayPending = null;
    }

    private static void deliver(Activity activity, PayCallbackListener listener, PayRequest request, boolean paid) {
        // Posted to the UI thread because the callers run on worker threads; the message is null
        // on success and the pay_failed text otherwise.
        activity.runOnUiThread(() -> listener.payCheckCallBack(paid, request, paid ? null : activity.getString(R.string.pay_failed)));
    }

    /**
     * Sends a form-encoded body such as internalItemId=gem&orderId=o1&extension=ext to /pay_report
     * on a new thread, with each value percent-encoded by Uri.Builder. A failure is only logged:
     * there is no retry and the caller is not told.
     */
    public void reportPaySuccToServer(Activity activity, String internalItemId, String orderId, String extension) {
        String body = new Uri.Builder().appendQueryParameter("internalItemId", internalItemId)
                .appendQueryParameter("orderId", orderId).appendQueryParameter("extension", extension).build().getEncodedQuery();
        new Thread(() -> {
            try {
                WrapHttpsHelper.getInstance().requestText("/pay_report", body);
            } catch (Exception e) {
                Log.w("UniWechatAlipay", "reportPaySuccToServer: " + e);
            }
        }).start();
    }
}
