/*
 * A placeholder activity with no layout. onCreate tells Umeng push that the app started, and
 * onStop checks whether the whole app has left the foreground, logging and toasting when it has.
 * The flag written in onStop is read by the next onStart to log the return to the front.
 */
package cn.zendatec.a;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brileza.android.util.CommonUtil;
import com.umeng.message.PushAgent;

public class ScreenShotActivity extends AppCompatActivity {
    private static final String TAG = "Test ScreenShotActivity";
    /**
     * Starts true, so the very first onStart logs nothing. onStop updates it.
     */
    private boolean isCurrentRunningForeground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isCurrentRunningForeground) {
            Log.d(TAG, "切换到前端");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checks the whole app, not this activity. Stopping while another activity of the app is
        // in front leaves the flag true.
        isCurrentRunningForeground = CommonUtil.isRunningForeground(this.getApplication());
        if (!isCurrentRunningForeground) {
            Log.d(TAG, "切换到后台");
            Toast.makeText(this,"Demo App进入后台运行",Toast.LENGTH_SHORT).show();
        }
    }
}
