package cn.zendatec.a;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brileza.android.bean.MessageWrap;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.plugin.MAHandlerMessagePlugin;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.ShareReferenceUtil;

import org.apache.cordova.CordovaActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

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
        // 通知栏推送打开时保存推送内容，待页面获取路由
        String umengPushParams = getIntent().getStringExtra("UmengPushParams");
        if (!TextUtils.isEmpty(umengPushParams)) {
            ShareReferenceUtil.save(this, "messageInfo", umengPushParams);
        }
        EventBus.getDefault().register(this);
        loadUrl(launchUrl);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** A page asked for the pushed route (MAHandlerMessagePlugin.getMessageRoute): send the saved one. */
    @Subscribe
    public void onMessageEvent(MessageWrap messageWrap) {
        Object messageInfo = ShareReferenceUtil.get(this, "messageInfo");
        if ("event_message_bind".equals(messageWrap.message) && messageInfo != null && !TextUtils.isEmpty(messageInfo.toString())) {
            MAHandlerMessagePlugin.handlerMessageRoute(messageInfo.toString());
        }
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
