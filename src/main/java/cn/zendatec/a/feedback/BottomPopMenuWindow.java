/*
 * Shows a bottom action sheet with two labelled choices and a cancel row. The constructor only
 * stores the host activity and the two labels. onCreate inflates the layout, writes the labels,
 * sends all three rows' clicks to onClick, and pins the window to the bottom at full width. A
 * subclass supplies clickMenu1 and clickMenu2, which onClick runs before it closes the dialog.
 */
package cn.zendatec.a.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendatec.a.R;

public abstract class BottomPopMenuWindow extends Dialog implements View.OnClickListener {

	private Activity activity;
    private RelativeLayout btnMenu1;
    private RelativeLayout btnMenu2;
    private RelativeLayout btnCancel;
    private String menu1;
    private String menu2;
    
    public BottomPopMenuWindow(Activity activity, String menu1, String menu2) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.menu1 = menu1;
        this.menu2 = menu2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_photo_popwindow);
        
        btnMenu1 = (RelativeLayout)findViewById(R.id.rl_menuitem1);
        btnMenu2 = (RelativeLayout)findViewById(R.id.rl_menuitem2);
        btnCancel = (RelativeLayout)findViewById(R.id.btnCancel); 
        
        TextView txtMenu1 = (TextView)findViewById(R.id.txt_menu1);
        txtMenu1.setText(menu1);
        
        TextView txtMenu2 = (TextView)findViewById(R.id.txt_menu2);
        txtMenu2.setText(menu2);
        
        btnMenu1.setOnClickListener(this);
        btnMenu2.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Placement reads the host activity's display size, so it relies on the activity passed to
        // the constructor.
        this.setViewLocation();
        this.setCanceledOnTouchOutside(true);
    }

    private void setViewLocation() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        // An offset of the full display height (for example 1920 on a screen 1920 pixels tall)
        // pushes the window as far down as the display allows, so it rests on the bottom edge.
        params.y = screenHeight;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(params);
    }

    @Override
    public void onClick(View v) {
        // A menu row runs its subclass hook first and then cancels the dialog. Cancel only closes
        // it, and clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.btnCancel:
            	this.cancel();
                break;
            case R.id.rl_menuitem1:
                this.clickMenu1();
                this.cancel();
                break;
            case R.id.rl_menuitem2:
            	this.clickMenu2();
                this.cancel();
                break;
        }
    }
    
    public abstract void clickMenu1();
    
    public abstract void clickMenu2();

}
