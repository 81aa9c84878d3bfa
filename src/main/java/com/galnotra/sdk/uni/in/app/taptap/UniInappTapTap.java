/*
 * Adds minor-protection rules to the base payment proxy. On main activity create it shows a
 * protocol dialog and, on "agree", asks for identity details if the stored local user has none.
 * For a non-adult it then runs a once-a-minute timer that queries a holiday endpoint and can show
 * a dialog that ends the process. startPay stores the request in the "finals" preferences, checks
 * identity and the age-based spending caps against the user's monthly total, and then hands off to
 * doStartPay. Pause and resume toggle isLock so that timer ticks are skipped while paused.
 * onMainActivityCreate sets localUser, which startPay then uses without a null check.
 */
package com.galnotra.sdk.uni.in.app.taptap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galnotra.sdk.uni.in.app.wechatAlipay.BaseUniWechatAlipayProxy;
import com.galnotra.sdk.uni.in.app.wechatAlipay.comment.PayCallbackListener;
import com.galnotra.sdk.uni.inde.SDKType;
import com.galnotra.sdk.uni.inde.Utils;
import com.galnotra.sdk.uni.inde.base.IdentifyHelp;
import com.galnotra.sdk.uni.inde.base.LocalUser;
import com.galnotra.sdk.uni.inde.base.LocalUserManager;
import com.galnotra.sdk.uni.inde.common.DialogFragmentHelper;
import com.galnotra.sdk.uni.inde.common.IDialogResultListener;
import com.galnotra.sdk.uni.inde.common.IProtocolDialogResultListener;
import com.galnotra.sdk.uni.inde.model.PayRequest;
import com.galnotra.sdk.uni.inde.model.UIConfig;
import com.galnotra.sdk.uni.inde.network.WrapHttpsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniInappTapTap extends BaseUniWechatAlipayProxy {
    private static final String TAG = "UniIndeTAPTAP";
    /**
     * Preferences key under which pending pay requests are saved by saveInfo.
     */
    private String payInfo="payInfo";

    /**
     * True while the activity is resumed; the timer task returns without a request when this is
     * false.
     */
    private boolean isLock=true;

    /**
     * Keyed by each request's JSON text; the value is "readyToPay" while pending and null once a
     * success was reported.
     */
    private Map<String , String > localPayReq =new HashMap<>();

    /**
     * Order id of the last successful pay check; a success with the same id counts as a repeated
     * notice and is not reported again.
     */
    private String orderId="";

    private Activity mActivity;

    private LocalUser localUser;
    private Date date;
    private SimpleDateFormat simpleDateFormat;

    /**
     * Calls to antiAddiction within 2000 ms of the last accepted one are ignored; mLastClick is
     * static, so this window is shared by all instances.
     */
    private static final long mClickUnhandledInterval = 2*1000;
    private static long mLastClick = 0;
    private String wxAppId;


    private TimerTask timerTask;
    private Timer timer=new Timer();
    /**
     * Set once an out dialog is shown and cleared only by its identify button, so at most one such
     * dialog is up at a time.
     */
    private boolean showDialog=false;
    private SharedPreferences.Editor editor;

    @Override
    public void onApplicationCreate(final Application application) {
        super.onApplicationCreate(application);
        // Requested at application start; the later age and month checks read
        // IdentifyHelp.getTime().
        IdentifyHelp.getTimeFromServer();

    }

    /**
     * Shows a non-cancelable message dialog on the UI thread. Type 1 or 3 adds a button that
     * starts identification, type 2 adds a confirm button that finishes the activity and exits the
     * process, and any other type gets no button.
     */
    private void showOutDialog(final Activity activity, final int messageId, final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both the check and the set run on the UI thread, so two posted dialogs cannot
                // both show.
                if (showDialog){
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setMessage(messageId);

                if (type == 1 || type == 3) {
                    builder.setNegativeButton("去实名", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e(TAG, "onClick: ==================");
                            doIdentify(activity);
                            showDialog=false;
                            dialog.dismiss();
                        }
                    });

                }
                if (type == 2) {
                    //确认后结束游戏并退出进程
                    builder.setPositiveButton(R.string.lilith_uni_sdk_text_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                            System.exit(0);
                        }
                    });
                }

                builder.show();
                showDialog=true;

            }

        });

    }

    @Override
    public void onMainActivityCreate(Activity activity, Bundle savedInstanceState) {
        super.onMainActivityCreate(activity, savedInstanceState);

        Log.e(TAG, "timerTask==用户时间到了");
        mActivity = activity;
        // Cached with mActivity for the later resume, pay and timer callbacks.
        localUser = LocalUserManager.getLocalUserInstance(activity);

        wxAppId = getMetaParameter("wx_app_id", String.class);

        showCommonProtocolDialog(activity, new IProtocolDialogResultListener() {
            @Override
            public void onDataResult(Object result) {
                if ("agree".equals(result)) {
                    doIdentify(activity);
                }
            }
        });

        // antiAddiction's month check compares this stored time with the current server-derived
        // time.
        localUser.setLastLoginTime(IdentifyHelp.getTime());

    }

    /**
     * Asks for ID card details only when the user is not yet marked identified; any returned
     * result marks the user identified, and both paths go on to antiAddiction.
     */
    private void doIdentify(final Activity activity) {
        if (!localUser.isIdentify()) {
            //用户没有填写过身份信息弹窗获取用户身份
            DialogFragmentHelper.showUserIDCard(activity.getFragmentManager(), new IDialogResultListener<String>() {
                @Override
                public void onDataResult(String result) {
                    Log.e(TAG, "result==" + result);
                    localUser.setIdentify(true);
                    antiAddiction(activity);
                }
            });
        }else {
            antiAddiction(activity);
        }
    }

    private void antiAddiction(Activity activity){
        // Example: a call 1500 ms after the last accepted one returns here, while a call at 2000
        // ms or later goes on.
        if (System.currentTimeMillis() - mLastClick < mClickUnhandledInterval) {
            // Unhandle the click event.
            Log.w(TAG, "触发过于频繁");
            return;
        }
        mLastClick = System.currentTimeMillis();
        // The date comes from IdentifyHelp.getTime() rather than the device clock.
        date=new Date(IdentifyHelp.getTime());
        // hasReachedAge receives the server-derived time in "yyyyMMdd" form.
        simpleDateFormat=new SimpleDateFormat("yyyyMMdd");

        // The adult flag is only ever set true in this code, never back to false.
        if (IdentifyHelp.hasReachedAge(18, localUser.getBirthday(), simpleDateFormat.format(date))) {
            localUser.setAdult(true);
        }

        if (!localUser.isAdult()) {
            // If user is not an adult, judge whether the month changes or not.
            if (!IdentifyHelp.isSameMonth(localUser.getLastLoginTime(), IdentifyHelp.getTime())) {
                Log.d(TAG, "clear month");
                localUser.setMoney(0);
            }
            // Any earlier task is cancelled so that only one check runs on the timer.
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!isLock) {
                        return;
                    }
                    // online request
                    Log.w(TAG, "request is_holiday");
                    WrapHttpsHelper.getInstance().requestIsHoliday(new IDialogResultListener<String>(){

                        @Override
                        public void onDataResult(String result) {
                            Log.d(TAG, "onDataResult: result = "+result);
                            // For "-1" the exit dialog is shown only when Utils.dateIsValid() is
                            // false; for "0" it is always shown; any other result leaves the
                            // checks running.
                            if ("-1".equals(result)){
                                if (!Utils.dateIsValid()) {
                                    showOutDialog(activity, R.string.lilith_uni_inde_sdk_play_invalid_time, 2);

                                    if (null != timer) {
                                        timer.cancel();
                                    }
                                    // Nulling the timer lets a later antiAddiction build a fresh
                                    // one, since a cancelled Timer cannot schedule again.
                                    timer = null;

                                    if (null != timerTask)
                                        timerTask.cancel(); //停止计时操作

                                    timerTask = null;
                                }

                            }else if ("0".equals(result)) {
                                showOutDialog(activity,R.string.lilith_uni_inde_sdk_play_invalid_time,2);

                                if (null != timer) {
                                    timer.cancel();
                                }
                                timer = null;

                                if (null != timerTask)
                                    timerTask.cancel(); //停止计时操作

                                timerTask = null;
                            }
                        }
                    });

                }
            };
            if (timer == null) {
                timer = new Timer();
            }
            // The first run is immediate, then one runs every 60000 ms.
            timer.schedule(timerTask, 0, 1000 * 60 * 1);
        }
    }

    @Override
    public void showAbuseDialog() {
        Log.e(TAG, "showAbuseDialog: " );
        // Does nothing before onMainActivityCreate has set the activity and user, and runs the
        // check only for an identified minor.
        if (mActivity != null && localUser != null) {
            if (localUser.isIdentify() && !localUser.isAdult()) {
                antiAddiction(mActivity);
            }
        }
    }

    @Override
    public void startPay(Activity activity, final PayRequest request, UIConfig uiConfig) {
        // Built here if antiAddiction has not run yet; the cached date is not refreshed on later
        // calls.
        if (date==null || simpleDateFormat==null) {
            date=new Date(IdentifyHelp.getTime());
            simpleDateFormat=new SimpleDateFormat("yyyyMMdd");
        }
        // The request is stored as "readyToPay" before any check, and only a confirmed success
        // drops it.
        localPayReq.put(request.toJSON().toString(),"readyToPay");
        saveInfo(activity,payInfo,localPayReq);
        // An unidentified user gets the identification flow instead, and no pay result is sent to
        // observers.
        if (!localUser.isIdentify()) {
            Log.d(TAG, "startPay: not real name");
            doIdentify(activity);
            return;
        }
        if (!localUser.isAdult()) {

            // The month's spent total plus this price. Under 8 every pay is refused; under 16 a
            // price over 5000 or a total over 20000 is refused; under 18 the limits are 10000 and
            // 40000. Example: a 17-year-old with 35000 spent paying 6000 gives 41000, which is
            // over 40000, so the pay is refused.
            int money = localUser.getMoney() + request.getPrice();
            if (!IdentifyHelp.hasReachedAge(8, localUser.getBirthday(), simpleDateFormat.format(date))) {
                Toast.makeText(activity, R.string.lilith_uni_inde_sdk_pay_limit_under8, Toast.LENGTH_SHORT).show();
                mObservable.notifyObservers(new Object[]{1, false, -1, ""});
                return;
            }
            if (!IdentifyHelp.hasReachedAge(16, localUser.getBirthday(), simpleDateFormat.format(date)) && (request.getPrice()>5000 || 20000 < money)) {
                    Toast.makeText(activity, R.string.lilith_uni_inde_sdk_pay_limit, Toast.LENGTH_SHORT).show();
                    mObservable.notifyObservers(new Object[]{1, false, -1, ""});
                   return;

            }
            if (!IdentifyHelp.hasReachedAge(18, localUser.getBirthday(), simpleDateFormat.format(date)) && (request.getPrice()>10000 || 40000 < money)) {
                    Toast.makeText(activity, R.string.lilith_uni_inde_sdk_pay_limit_under18, Toast.LENGTH_SHORT).show();
                    mObservable.notifyObservers(new Object[]{1, false, -1, ""});
                    return;

            }

        }

        doStartPay(activity, request, wxAppId, true, true , new PayCallbackListener() {
            @Override
            public void payCheckCallBack(boolean isAppPaySucc, PayRequest checkedRequest, String toastString) {
                if (isAppPaySucc) {
                    //判断是否重复通知
                    if (orderId!=null && !orderId.equals(checkedRequest.getOrderId())) {
                        mObservable.notifyObservers(new Object[]{1, true, request});
                        localUser.setMoney(localUser.getMoney() + request.getPrice());
                        localPayReq.put(request.toJSON().toString(), null);
                        saveInfo(activity, payInfo, localPayReq);
                        reportPaySuccToServer(activity, request.getInternalItemId(), request.getOrderId(), request.getExtension());
                    }
                    orderId=checkedRequest.getOrderId();
                } else {
                    // A failure passes the check's toast text on to observers.
                    mObservable.notifyObservers(new Object[]{1, false, -1, toastString});
                }
            }
        });
    }

    @Override
    public SDKType getType() {
        return SDKType.TYPE_TAPTAP_INAPP;
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        // While paused, pending timer ticks skip their holiday request.
        isLock = false;

    }

    @Override
    public void onMainActivityResume(Activity activity) {
        isLock=true;
        // Resume re-enables ticks and re-runs the check, which also replaces the timer task.
        showAbuseDialog();
    }

    @Override
    public boolean isGiftCodeValid() {
        return true;
    }

    @Override
    public void onMainActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onMainActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        super.onMainActivityDestroy(activity);
        // Cancelling drops all scheduled ticks; a later antiAddiction creates a new timer.
        if (null != timer) timer.cancel();
        timer = null;
    }

    @Override
    public boolean shouldUnlockInApp() {
        return true;
    }

    /**
     * The given map is merged into the entries already stored under preKey; a null value drops
     * its key. The result is written as a one-element JSON array holding a single object, in the
     * "finals" preferences file.
     */
    public void saveInfo(Context context, String preKey, Map<String, String> listMap) {
        Map<String, String> info = getInfo(context, preKey);
        info.putAll(listMap);

        JSONArray mJsonArray = new JSONArray();
        Iterator<Map.Entry<String, String>> iterator = info.entrySet().iterator();
        JSONObject mJsonObject = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            try {
                mJsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mJsonArray.put(mJsonObject);

        SharedPreferences sp = context.getSharedPreferences("finals", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(preKey, mJsonArray.toString());
        editor.apply();
    }

    /**
     * Reads back what saveInfo wrote by flattening every object in the stored array into one map,
     * with later keys overwriting earlier ones. A missing key gives the default, which does not
     * parse as an array, so the exception is printed and an empty map is returned.
     */
    public Map<String,String> getInfo(Context context, String preKey) {
        Map<String, String> map = new HashMap<>();
        SharedPreferences sp = context.getSharedPreferences("finals", Context.MODE_PRIVATE);
        String string = sp.getString(preKey, "");
        try {
            JSONArray mJsonArray = new JSONArray(string);
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                JSONArray mNames = mJsonObject.names();
                if (mNames != null) {
                    for (int j = 0; j < mNames.length(); j++) {
                        String name = mNames.getString(j);
                        // getString turns non-string values into their text form.
                        String value = mJsonObject.getString(name);
                        map.put(name,value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }
}
