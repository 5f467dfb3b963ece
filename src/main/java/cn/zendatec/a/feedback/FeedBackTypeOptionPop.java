/*
 * Bottom-anchored action sheet with five menu rows and a cancel row; subclasses supply what each
 * row does through clickMenu1 to clickMenu5. onCreate inflates the layout, routes every row to the
 * single onClick, and places the window at the screen bottom. A menu row runs its callback and
 * then cancels the dialog, while the cancel row only cancels.
 */
package cn.zendatec.a.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.zendatec.a.R;

public abstract class FeedBackTypeOptionPop extends Dialog implements View.OnClickListener{
    private RelativeLayout btnMenu1,btnMenu2,btnMenu3,btnMenu4,btnMenu5, btnCancel;
    /**
     * Kept only to read the screen height for placing the window.
     */
    private Activity activity;

    public FeedBackTypeOptionPop(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_type_option);
        btnMenu1 = (RelativeLayout) findViewById(R.id.rl_menuitem1);
        btnMenu2 = (RelativeLayout) findViewById(R.id.rl_menuitem2);
        btnMenu3 = (RelativeLayout) findViewById(R.id.rl_menuitem3);
        btnMenu4 = (RelativeLayout) findViewById(R.id.rl_menuitem4);
        btnMenu5 = (RelativeLayout) findViewById(R.id.rl_menuitem5);
        btnCancel = (RelativeLayout) findViewById(R.id.btnCancel);
        btnMenu1.setOnClickListener(this);
        btnMenu2.setOnClickListener(this);
        btnMenu3.setOnClickListener(this);
        btnMenu4.setOnClickListener(this);
        btnMenu5.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // 设置显示在底部
        setViewLocation();
        // 设置可以触摸弹窗外关闭弹窗
        setCanceledOnTouchOutside(true);
    }

    // 设置窗口显示
    private void setViewLocation() {
        // Setting y to the full screen height pushes the window to the bottom edge, and
        // MATCH_PARENT width makes it span the screen.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int windowsHeight = dm.heightPixels;

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.x = 0;
        wl.y = windowsHeight;

        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        this.onWindowAttributesChanged(wl);
    }


    @Override
    public void onClick(View view) {
        // Ids not listed fall through the switch and do nothing.
        switch (view.getId()){

            case R.id.rl_menuitem1:
                clickMenu1();
                cancel();
                break;
            case R.id.rl_menuitem2:
                clickMenu2();
                cancel();
                break;
            case R.id.rl_menuitem3:
                clickMenu3();
                cancel();
                break;
            case R.id.rl_menuitem4:
                clickMenu4();
                cancel();
                break;
            case R.id.rl_menuitem5:
                clickMenu5();
                cancel();
                break;
            case R.id.btnCancel:
                cancel();
                break;
        }
    }
    /**
     * Each callback runs while the dialog is still showing; cancel follows right after it returns.
     */
    public abstract void clickMenu1();
    public abstract void clickMenu2();
    public abstract void clickMenu3();
    public abstract void clickMenu4();
    public abstract void clickMenu5();

}
