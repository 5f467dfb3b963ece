package cn.zendatec.a;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.Path;
import com.brileza.android.util.PermissionHelper;

import org.apache.cordova.CordovaActivity;

import java.io.File;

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
        // A web-resource update unpacks the pages into <root>/www; until then the bundled ones show.
        File updated = new File(Path.getRootPath() + "www/index.html");
        loadUrl(updated.exists() ? Uri.fromFile(updated).toString() : launchUrl);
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
        if (maInterface != null) {
            maInterface.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
