/*
 * Parses the JSON parameter string of a Cordova call and opens FeedBackListActivity with its
 * fields as intent extras, then reports success or the parse error through the CallbackContext.
 * Both entry methods cast the given Context to MainActivity and keep it and the callback in
 * fields. The plain variant also forwards issueTypeArray and sets isTrackPage false. The track
 * variant omits the array and sets isTrackPage true.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.feedback.FeedBackListActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打开反馈列表界面
 */
public class MAFeedBackViewLoad {
    private static final String TAG = "Test MAFeedBackViewLoad";
    private MainActivity mainActivity;
    private CallbackContext callbackContext;
    /**
     * 反馈列表界面打开
     */
    private void androidFeedBackViewLoad(CallbackContext callbackContext,Context context,String params) {
        this.callbackContext = callbackContext;
        // The cast runs before the try, so a Context that is not a MainActivity throws
        // ClassCastException here instead of producing an error callback.
        mainActivity = (MainActivity) context;
        LOG.d(TAG,params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String memberId = jsonObject.getString("memberId");
            String infoId = jsonObject.getString("infoId");
            String agentCode = jsonObject.getString("agentCode");
            // getString and getJSONArray throw JSONException when a key is absent, so all four
            // keys are required; a missing one jumps to the catch before any activity is started.
            JSONArray issueTypeArray = jsonObject.getJSONArray("issueTypeArray");
            Intent intent = new Intent(mainActivity, FeedBackListActivity.class);
            intent.putExtra("memberId",memberId);
            intent.putExtra("infoId",infoId);
            intent.putExtra("agentCode",agentCode);
            // The array travels as its JSON text, e.g. ["a","b"], because Intent extras do not
            // accept a JSONArray.
            intent.putExtra("issueTypeArray",issueTypeArray.toString());
            intent.putExtra("isTrackPage",false);
            mainActivity.startActivity(intent);
            // Success is reported as soon as startActivity returns, not when the feedback screen
            // closes.
            callbackContext.success();
        }catch (Exception e){
            e.printStackTrace();
            // The message is the fixed prefix plus the exception text; for example, a missing
            // infoId gives the prefix followed by "No value for infoId".
            callbackContext.error("传参有误，"+e.getMessage());
        }
    }

    /**
     * 反馈列表界面打开(跟踪页)
     */
    private void androidFeedBackTrackViewLoad(CallbackContext callbackContext,Context context,String params) {
        // Same flow as the plain variant, except that issueTypeArray is neither read nor sent and
        // isTrackPage is true.
        this.callbackContext = callbackContext;
        mainActivity = (MainActivity) context;
        LOG.d(TAG,params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String memberId = jsonObject.getString("memberId");
            String infoId = jsonObject.getString("infoId");
            String agentCode = jsonObject.getString("agentCode");
            Intent intent = new Intent(mainActivity, FeedBackListActivity.class);
            intent.putExtra("memberId",memberId);
            intent.putExtra("infoId",infoId);
            intent.putExtra("agentCode",agentCode);
            intent.putExtra("isTrackPage",true);
            mainActivity.startActivity(intent);
            callbackContext.success();
        }catch (Exception e){
            e.printStackTrace();
            callbackContext.error("传参有误，"+e.getMessage());
        }
    }
}
