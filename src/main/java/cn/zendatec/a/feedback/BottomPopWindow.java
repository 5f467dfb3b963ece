/*
 * Shows a bottom sheet that lists issue types, with one row for each entry of the list given at
 * construction, plus a cancel row. onCreate inflates a row for each IssueTypeBean in list order
 * and labels it with the issue name. Each row is wired to hand its bean to the listener and then
 * close the sheet. The window is then placed at the bottom edge at full width, the same way as in
 * BottomPopMenuWindow.
 */
package cn.zendatec.a.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendatec.a.R;

import java.util.ArrayList;

public class BottomPopWindow extends Dialog {

	private Activity activity;
	private ArrayList<IssueTypeBean> issueList;
    private LinearLayout llMenu;
    private RelativeLayout btnCancel;
    /**
     * May be null; then tapping a row does nothing and the sheet stays open.
     */
    private onMenuSelectedListener listener;
    
    public interface onMenuSelectedListener{
    	public void onMenuSelected(IssueTypeBean issueBean);
    }
    
    public BottomPopWindow(Activity activity, ArrayList<IssueTypeBean> issueList, onMenuSelectedListener listener) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.issueList = issueList;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_type_pop);
        
        llMenu = (LinearLayout)findViewById(R.id.ll_menu);
        // An empty list leaves just the cancel row. Each row's listener captures its own final
        // bean, so a tap always reports the entry that row was built from.
        for(int index = 0; index < issueList.size(); index++){
        	final IssueTypeBean issueBean = issueList.get(index);
        	// Inflated without a parent, so the row's own layout_ attributes are dropped, and
        	// llMenu gives it default LinearLayout params when it is added.
        	View menuView = LayoutInflater.from(activity).inflate(R.layout.feedback_issue_type_item, null);
        	TextView txtMenu = (TextView)menuView.findViewById(R.id.txt_menu);
        	txtMenu.setText(issueBean.getIssueName());
        	llMenu.addView(menuView);
        	
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                    	listener.onMenuSelected(issueBean);
                    	dismiss();
                    }
                }
            });
        }
        
        btnCancel = (RelativeLayout)findViewById(R.id.btnCancel); 
        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            	dismiss();
            }
        });

        this.setViewLocation();
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Same placement as in BottomPopMenuWindow: x is 0, y is offset by the full display height so
     * the window sits at the bottom, it spans the full width, and its height fits the rows.
     */
    private void setViewLocation() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = screenHeight;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(params);
    }

}
