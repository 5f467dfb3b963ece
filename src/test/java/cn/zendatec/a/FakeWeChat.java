package cn.zendatec.a;

import com.brileza.android.util.WeChatShareUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WeChat for the tests. The app starts it as its SDK start does; install() then puts a test-only
 * IWXAPI in WeChatShareUtil's own field that answers as an installed WeChat and keeps each request.
 */
public final class FakeWeChat {
    private FakeWeChat() {
    }

    /** The real OpenSDK, started as the app's SDK start does it. */
    public static void start() throws Exception {
        apiField().set(WeChatShareUtil.getWxShareInstance(), null);
        WeChatShareUtil.getWxShareInstance().setApplicationContext(RuntimeEnvironment.getApplication());
    }

    /** The requests the app sends to WeChat from now on. */
    public static List<BaseReq> install() throws Exception {
        start();
        List<BaseReq> sent = new CopyOnWriteArrayList<>();
        Object api = Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add((BaseReq) args[0]);
            }
            return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0x27000D00 : null;
        });
        apiField().set(WeChatShareUtil.getWxShareInstance(), api);
        return sent;
    }

    private static Field apiField() throws Exception {
        Field field = WeChatShareUtil.class.getDeclaredField("api");
        field.setAccessible(true);
        return field;
    }

    /** Waits for the one share request the app sends. */
    public static SendMessageToWX.Req awaitShare(List<BaseReq> sent) {
        TestSupport.waitFor(() -> sent.size() == 1);
        return (SendMessageToWX.Req) sent.get(0);
    }
}
