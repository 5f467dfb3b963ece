package com.brileza.android.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

    /**
     * One dialog at a time; it keeps the Context it was created with until cancel().
     */
    private static ProgressDialog dialog;


    public static void showDialog(Context context){
        // While a dialog is up, later calls do nothing; after cancel a call shows a new one.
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

    public static void updateProgress(int progress){
        if (dialog != null && dialog.isShowing()) {
            dialog.setProgress(progress);
        }
    }

    public static void cancel(){
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        dialog = null;
    }
}
