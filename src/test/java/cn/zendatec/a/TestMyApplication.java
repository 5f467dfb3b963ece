package cn.zendatec.a;

import androidx.core.content.FileProvider;

import com.brileza.android.util.Path;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The application under test (Robolectric picks Test + the app's class): each test starts with a
 * fresh files root (also in FileProvider's cached roots) and ends with its main screens destroyed.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        Path.setRootPath(null);
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        TestSupport.destroyMainActivities();
    }
}
