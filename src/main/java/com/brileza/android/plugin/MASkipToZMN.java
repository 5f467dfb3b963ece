package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.MarketUtils;
import com.brileza.android.util.RomUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONObject;

public class MASkipToZMN {

    private static final String TAG = "Test MASkipToZMN";
    // 已安装 cn.zendatec.zmn 时带登录参数跳转，否则打开应用市场
    private void androidSkipToZMN(CallbackContext callbackContext, Context context, String data) {
        try {
            JSONObject jsonParam = new JSONObject(data);
            // userName and userPassword are required, because a missing key throws JSONException,
            // which is caught below and sent as the error. publicClassID is optional; optString
            // gives an empty string when it is absent, so the link then carries publicClassID=
            // with no value.
            String userName = jsonParam.getString("userName");
            String userPassword = jsonParam.getString("userPassword");
            String publicClassId = jsonParam.optString("publicClassID");
            if (CommonUtil.checkAPKInstalled(context, "cn.zendatec.zmn")) {
                Intent launchIntent = new Intent();
                // Each value is percent-encoded so that & or = cannot split the query; a password
                // a&b is sent as a%26b.
                launchIntent.setData(Uri.parse(String.format("zmn://umeng.com/login?userName=%s&userPassword=%s&publicClassID=%s",
                        Uri.encode(userName), Uri.encode(userPassword), Uri.encode(publicClassId))));
                // setPackage limits resolution to that app, and FLAG_ACTIVITY_NEW_TASK lets a
                // context that is not an Activity start it.
                launchIntent.setPackage("cn.zendatec.zmn");
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } else {
                // EMUI, MIUI and OPPO ROMs use their vendor markets. Other devices use the Xiaomi
                // market if it is installed, and otherwise pass an empty market package.
                if (RomUtil.isEmui()) {
                    //华为application market
                    MarketUtils.launchAppDetail(context, "cn.zendatec.zmn", "com.huawei.appmarket");
                } else if (RomUtil.isMiui()) {
                    //小米application market
                    MarketUtils.launchAppDetail(context, "cn.zendatec.zmn", "com.xiaomi.market");
                } else if (RomUtil.isOppo()) {
                    //欧珀application market
                    MarketUtils.launchAppDetail(context, "cn.zendatec.zmn", "com.oppo.market");
                } else {
                    if (CommonUtil.checkAPKInstalled(context, "com.xiaomi.market")) {
                        //小米application market
                        MarketUtils.launchAppDetail(context, "cn.zendatec.zmn", "com.xiaomi.market");
                    } else {
                        //未指定应用市场
                        MarketUtils.launchAppDetail(context, "cn.zendatec.zmn", "");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed activity launch, is logged and reported; the
            // return keeps success from also being sent.
            LOG.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
            return;
        }
        // Reached only when no exception occurred, in either the deep-link branch or the market
        // branch.
        callbackContext.success();
    }
}
