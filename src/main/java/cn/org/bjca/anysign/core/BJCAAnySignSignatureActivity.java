/*
 * Full-screen, title-less activity that shows the content built by the shared
 * SignatureDialogController. The controller receives this activity and is prepared before its
 * content view is requested, and it is released in onDestroy. The back key is consumed, so it does
 * not close the screen.
 */
package cn.org.bjca.anysign.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class BJCAAnySignSignatureActivity extends Activity {
	
    private SignatureDialogController controller = null;


	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Android requires requestWindowFeature to run before setContentView, or it throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE  );
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	controller = SignatureDialogController.getInstance();
    	controller.setActivity(this);
    	controller.prepare();

    	setContentView(controller.getContentView());
    }

    @Override
    protected void onDestroy() {
    	controller.release();
        super.onDestroy();

    }
    


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // swallow the back key
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
    
	
}
