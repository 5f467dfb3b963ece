package cn.zendatec.a;

import android.content.Intent;
import android.os.Bundle;

import cn.zendatec.a.screenshot.ScreenShotManager;

import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.PermissionHelper;
import com.umeng.socialize.UMShareAPI;

import org.apache.cordova.CordovaActivity;

/**
 * The main screen: the web app in Cordova. Its pages call the native plugins through NativePlugin;
 * a plugin that asks for permissions or starts a screen registers here for the results.
 */
public class MainActivity extends CordovaActivity {
    private PermissionHelper permissionHelper;
    private MaInterface maInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }

    public void setPermissionHelper(PermissionHelper permissionHelper, MaInterface maInterface) {
        this.permissionHelper = permissionHelper;
        this.maInterface = maInterface;
    }

    public void setMaInterface(MaInterface maInterface) {
        this.maInterface = maInterface;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null && maInterface != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, maInterface, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        if (maInterface != null) {
            maInterface.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /** The screenshot watcher listens while this screen is in front. */
    @Override
    protected void onResume() {
        super.onResume();
        ScreenShotManager.getInstance().setAttachActivity(this);
        ScreenShotManager.getInstance().startSnapShotListen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenShotManager.getInstance().stopSnapShotListen();
    }
}
