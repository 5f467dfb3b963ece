/*
 * Checks how MainActivity's plugin manager routes a page's cordova.exec calls: a known action
 * answers OK with native device info. An unknown action answers ERROR naming the service and
 * action. An action that throws answers ERROR with its own exception text.
 */
package cn.zendatec.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pageGetsNativeInfoThroughPluginManager() throws Exception {
        MainActivity activity = TestSupport.startMain();
        String id = TestSupport.exec(activity, "SystemPlugin", "getNativeInfo", "[]");
        PluginResult result = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject info = new JSONObject(result.getMessage());
        // The terminal field must mention Android, and the mac key must be present, whatever its
        // value.
        assertTrue(info.getString("terminal").contains("Android"));
        assertTrue(info.has("mac"));
    }

    @Test
    public void unknownActionAnswersMissingAndAFailingActionItsOwnError() throws Exception {
        MainActivity activity = TestSupport.startMain();
        PluginResult result = TestSupport.awaitResult(activity, TestSupport.exec(activity, "SystemPlugin", "noSuchAction", "[]"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        // The error names the call as service.action.
        assertTrue(result.getMessage().contains("SystemPlugin.noSuchAction"));
        // Empty arguments make this action fail inside its own code, and that failure comes back
        // as an ERROR result instead of escaping exec.
        result = TestSupport.awaitResult(activity, TestSupport.exec(activity, "MARequestedOrientation", "setRequestedOrientation", "[]"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertTrue(result.getMessage(), result.getMessage().contains("Map.get")); // the action's own NullPointerException
    }
}
