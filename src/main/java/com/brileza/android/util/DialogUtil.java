package com.brileza.android.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

    /**
     * One dialog per process; it keeps the Context it was created with.
     */
    private static ProgressDialog dialog;


    public static void showDailog(Context context){
        // Only the first call creates and shows the dialog; later calls, even after cancel, do
        // nothing because the field stays set.
        if (dialog == null) {
            dialog = new ProgressDialog(context,  android.R.style.Theme_Material_Light_Dialog_Alert);
            dialog.setTitle("提示");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage("更新中，请稍后");
            dialog.setMax(100);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public static void updateProgresss(int progresss){
        if (dialog != null && dialog.isShowing()) {
            dialog.setProgress(progresss);
        }
    }

    public static void cancel(){
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
