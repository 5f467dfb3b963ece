/*
 * Adds, cancels and edits device calendar reminders from a JSON schedule. It also keeps the
 * created events in shared preferences under "ReminderKey", so later cancel and edit calls can map
 * a planId to its calendar event ID. Each entry method stores the callback, activity and JSON in
 * fields. It then either requests calendar permission with its own identifier (API 23 and up) or
 * runs the worker at once. onAfterApplyAllPermission uses that identifier to pick the worker. The
 * workers parse the JSON and call CalendarReminderUtils. They change the stored list only in the
 * success callback, so a failed calendar write leaves the list as it was.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.zendatec.a.MainActivity;

import com.brileza.android.bean.ScheduleReminderBean;
import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.CalendarEventInterface;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.CalendarReminderUtils;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.ShareReferenceUtil;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONObject;

public class MACalendarReminder implements MaInterface {
    private static final String TAG = "Test MACalendarReminder" ;

    private MainActivity mainActivity;
    /**
     * Reply channel for the current request. The anonymous success and fail handlers read this
     * field when they fire, so they answer whichever request was stored last.
     */
    public CallbackContext callbackContext;
    private PermissionHelper permissionHelper;
    /**
     * Raw JSON of the pending request. It is kept in a field because on API 23 and up the work
     * runs later from onAfterApplyAllPermission, which gets only an identifier.
     */
    private String jsonText;


    /**
     * Starts creating a reminder. The cast requires the context to be MainActivity, otherwise a
     * ClassCastException is thrown here.
     */
    private void androidSetCalendarReminder(CallbackContext callbackContext, Context context, String params){
        this.callbackContext = callbackContext;
        mainActivity = (MainActivity) context;

        this.jsonText = params;

        // From API 23 the work is deferred: the helper is registered with the activity, and
        // identifier 216 routes the result back to setCalendarReminder. Below 23 the class only
        // registers itself and calls the worker directly.
        if (Build.VERSION.SDK_INT >= 23) {
            this.permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(this.permissionHelper , this);
            this.permissionHelper.requestPermission(mainActivity,  MACalendarReminder.this , Permissions.PERMISSIONS_CALENDAR , 216);
        } else {
            mainActivity.setMaInterface(this);
            setCalendarReminder();
        }
    }

    private void setCalendarReminder() {
        try {
            // Missing JSON keys become empty strings, so only malformed JSON throws and ends in
            // the catch below.
            ScheduleReminderBean scheduleReminderBean = convertJsonToBean(jsonText);
            LOG.d(TAG, scheduleReminderBean.toString());

            CalendarReminderUtils.addCalendarEvent(mainActivity, scheduleReminderBean, new CalendarEventInterface() {
                @Override
                public void success(String calendarID) {
                    // The new event ID is recorded on the bean before it is appended, so cancel
                    // and modify can find it by planId. Nothing checks for an entry with the same
                    // planId, so a second add stores a second entry, and lookups stop at the first
                    // match.
                    scheduleReminderBean.setCalendarID(calendarID);

                    List<ScheduleReminderBean> dataList = ShareReferenceUtil.getReminderDataList(mainActivity , "ReminderKey");
                    dataList.add(scheduleReminderBean);
                    ShareReferenceUtil.setReminderDataList(mainActivity , "ReminderKey" , dataList);

                    callbackContext.success(calendarID);
                }

                @Override
                public void fail(String message) {
                    callbackContext.error(message);
                }
            });
        } catch ( Exception e ) {
            // Errors from parsing or from the calendar call are sent back as the exception
            // message.
            LOG.e(TAG , e.getMessage());
            callbackContext.error(e.getMessage());
        }

    }

    private void androidCancelCalendarReminder(CallbackContext callbackContext, Context context, String params){
        this.callbackContext = callbackContext;
        mainActivity = (MainActivity) context;

        this.jsonText = params;

        // Same permission pattern as creation; identifier 218 leads to cancelCalendarReminder.
        if (Build.VERSION.SDK_INT >= 23) {
            this.permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(this.permissionHelper , this);
            this.permissionHelper.requestPermission(mainActivity,  MACalendarReminder.this , Permissions.PERMISSIONS_CALENDAR , 218);
        } else {
            mainActivity.setMaInterface(this);
            cancelCalendarReminder();
        }
    }

    private void androidModifyCalendarReminder(CallbackContext callbackContext, Context context, String params){
        this.callbackContext = callbackContext;
        mainActivity = (MainActivity) context;

        this.jsonText = params;

        // Identifier 217 routes this request to modifyCalendarReminder.
        if (Build.VERSION.SDK_INT >= 23) {
            this.permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(this.permissionHelper , this);
            this.permissionHelper.requestPermission(mainActivity,  MACalendarReminder.this , Permissions.PERMISSIONS_CALENDAR , 217);
        } else {
            mainActivity.setMaInterface(this);
            modifyCalendarReminder();
        }
    }

    /**
     * Deletes the calendar event stored for the incoming planId. Only the planId is used for
     * matching; the other parsed fields are ignored.
     */
    private void cancelCalendarReminder(){

        try {
            ScheduleReminderBean scheduleReminderBean = convertJsonToBean(jsonText);
            LOG.d(TAG, scheduleReminderBean.toString());

            List<ScheduleReminderBean> dataList = ShareReferenceUtil.getReminderDataList(mainActivity , "ReminderKey");

            int index = 0;
            long calendarID = -1L;
            // Linear search for the first stored entry whose scheduleID equals the request's. On a
            // hit the loop breaks with index at that entry, e.g. a match at position 2 of 5 leaves
            // index at 2.
            for (index = 0 ; index < dataList.size() ; index++) {
                ScheduleReminderBean scheduleReminderBeanOld = dataList.get(index);
                if (TextUtils.equals(scheduleReminderBeanOld.getScheduleID() ,scheduleReminderBean.getScheduleID())) {
                    LOG.d(TAG , "Update Schedule , find it.");
                    // Stored IDs are strings, so a non-numeric value throws NumberFormatException,
                    // which the outer catch reports as an error.
                    calendarID = Long.valueOf(scheduleReminderBeanOld.getCalendarID());
                    break;
                }
            }

            // With no match calendarID stays -1, so the not-found error is sent and the stored
            // list is untouched.
            if (calendarID ==  -1L || index == -1) {
                callbackContext.error("未找到要修改的日程事件");
                return;
            }

            // Copied into an effectively final local because the anonymous callback cannot capture
            // index, which the loop reassigns.
            int finalIndex = index;
            CalendarReminderUtils.deleteCalendarEvent(mainActivity, calendarID , new CalendarEventInterface() {
                @Override
                public void success(String calendarID) {
                    // Removes by position, only after the calendar delete succeeded, and then
                    // writes the whole list back.
                    dataList.remove(finalIndex);
                    ShareReferenceUtil.setReminderDataList(mainActivity , "ReminderKey" , dataList);
                    callbackContext.success(calendarID);
                }

                @Override
                public void fail(String message) {
                    callbackContext.error(message);
                }
            });
        } catch ( Exception e ) {
            LOG.e(TAG , e.getMessage());
            callbackContext.error(e.getMessage());
        }

    }

    /**
     * Maps the request JSON onto a bean. Every key is read with optString, so a missing key yields
     * an empty string rather than an exception. The JSON key planId fills scheduleID, which is the
     * field all lookups match on.
     */
    private ScheduleReminderBean convertJsonToBean(String text) throws Exception {
        ScheduleReminderBean scheduleReminderBean = new ScheduleReminderBean();
        JSONObject jsonObject = new JSONObject(text);

        scheduleReminderBean.setScheduleName(jsonObject.optString("scheduleName"));
        scheduleReminderBean.setScheduleDesc(jsonObject.optString("scheduleDesc"));
        scheduleReminderBean.setScheduleLocation(jsonObject.optString("scheduleLocation"));
        scheduleReminderBean.setScheduleStartTime(jsonObject.optString("scheduleStartTime"));
        scheduleReminderBean.setScheduleEndTime(jsonObject.optString("scheduleEndTime"));
        scheduleReminderBean.setScheduleID(jsonObject.optString("planId"));

        // Recurrence fields stay raw strings; nothing here validates their format.
        scheduleReminderBean.setExDate(jsonObject.optString("exDate"));
        scheduleReminderBean.setInterval(jsonObject.optString("interval"));
        scheduleReminderBean.setRepeatDeadline(jsonObject.optString("repeatDeadline"));
        scheduleReminderBean.setRepeatFrequence(jsonObject.optString("repeatFrequence"));
        scheduleReminderBean.setIsBatch(jsonObject.optString("isBatch"));

        return scheduleReminderBean;
    }

    /**
     * Replaces the stored event that matches the planId with an edited version, merging old and
     * new values according to isBatch.
     */
    private void modifyCalendarReminder(){

        try {
            ScheduleReminderBean scheduleReminderBean = convertJsonToBean(jsonText);
            LOG.d(TAG, scheduleReminderBean.toString());

            List<ScheduleReminderBean> dataList = ShareReferenceUtil.getReminderDataList(mainActivity , "ReminderKey");
            int index = -1;
            long calendarID = -1L;
            for (index = 0; index < dataList.size() ; index++) {
                ScheduleReminderBean scheduleReminderBeanOld = dataList.get(index);
                if (TextUtils.equals(scheduleReminderBeanOld.getScheduleID() ,scheduleReminderBean.getScheduleID())) {
                    LOG.d(TAG , "Update Schedule , find it. scheduleID is " + scheduleReminderBeanOld.getScheduleID() + " , calendarID is " + scheduleReminderBeanOld.getCalendarID());
                    calendarID = Long.valueOf(scheduleReminderBeanOld.getCalendarID());

                    //isBatch 为 0 或 1 时，传入的新开始时间加入排除日期，其余字段沿用旧值
                    //0 沿用旧的终止日
                    //1 以传入的新开始时间为终止日

                    if (TextUtils.equals("0" , scheduleReminderBean.getIsBatch()) || TextUtils.equals("1" , scheduleReminderBean.getIsBatch())) {
                        // Worked example: old exDate "X" and new start time "Y" give "X,Y", and an
                        // empty old exDate gives just "Y".
                        String exDate = scheduleReminderBeanOld.getExDate();

                        String newExdate;
                        if (!TextUtils.isEmpty(exDate)) {
                            newExdate = exDate + "," + scheduleReminderBean.getScheduleStartTime();
                        } else {
                            newExdate = scheduleReminderBean.getScheduleStartTime();
                        }

                        scheduleReminderBean.setExDate(newExdate);

                        // This branch must run before the start time is reset to the old value,
                        // because isBatch 1 reads the new start time as the deadline.
                        if (TextUtils.equals("0" , scheduleReminderBean.getIsBatch())) {
                            scheduleReminderBean.setRepeatDeadline(scheduleReminderBeanOld.getRepeatDeadline());
                        } else {
                            scheduleReminderBean.setRepeatDeadline(scheduleReminderBean.getScheduleStartTime());
                        }

                        //开始结束时间不更新
                        scheduleReminderBean.setScheduleStartTime(scheduleReminderBeanOld.getScheduleStartTime());
                        scheduleReminderBean.setScheduleEndTime(scheduleReminderBeanOld.getScheduleEndTime());

                        //其他的字段同样不更新旧的值,应用原来的值(只针对0或1)
                        scheduleReminderBean.setRepeatFrequence(scheduleReminderBeanOld.getRepeatFrequence());
                        scheduleReminderBean.setInterval(scheduleReminderBeanOld.getInterval());

                        scheduleReminderBean.setScheduleName(scheduleReminderBeanOld.getScheduleName());
                        scheduleReminderBean.setScheduleLocation(scheduleReminderBeanOld.getScheduleLocation());
                        scheduleReminderBean.setScheduleDesc(scheduleReminderBeanOld.getScheduleDesc());

                    }
                    // For every isBatch value the stored calendar ID is carried over, so
                    // modifyCalendarEvent targets the existing event. For values other than 0 or
                    // 1, all other fields come from the request as sent.
                    scheduleReminderBean.setCalendarID(scheduleReminderBeanOld.getCalendarID());
                    break;
                }

            }

            // A miss leaves calendarID at -1 and sends the not-found error before any calendar
            // call.
            if (calendarID ==  -1L || index == -1) {
                callbackContext.error("未找到要修改的日程事件");
                return;
            }

            LOG.d(TAG, scheduleReminderBean.toString());
            int finalIndex = index;
            CalendarReminderUtils.modifyCalendarEvent(mainActivity, scheduleReminderBean, new CalendarEventInterface() {
                @Override
                public void success(String calendarID) {
                    // The merged bean replaces the old entry at the same position, only after the
                    // calendar update succeeds.
                    dataList.set(finalIndex , scheduleReminderBean);
                    ShareReferenceUtil.setReminderDataList(mainActivity , "ReminderKey" , dataList);
                    callbackContext.success(calendarID);
                }

                @Override
                public void fail(String message) {
                    callbackContext.error(message);
                }
            });
        } catch ( Exception e ) {
            LOG.e(TAG , e.getMessage());
            callbackContext.error(e.getMessage());
        }

    }


    /**
     * Dispatches on the identifier given to requestPermission. The chosen worker reads the
     * callback and JSON stored by the entry method, and any other identifier does nothing.
     */
    @Override
    public void onAfterApplyAllPermission(int activeRequestIdentifier) {
        if (activeRequestIdentifier == 216) {
            setCalendarReminder();
        } else if (activeRequestIdentifier == 218) {
            cancelCalendarReminder();
        } else if (activeRequestIdentifier == 217) {
            modifyCalendarReminder();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }
}
