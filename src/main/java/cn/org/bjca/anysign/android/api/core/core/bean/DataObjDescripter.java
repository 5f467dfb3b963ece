package cn.org.bjca.anysign.android.api.core.core.bean;

import cn.org.bjca.anysign.android.api.core.SealDataContainer;
import cn.org.bjca.anysign.android.api.core.SignatureCollection;

/**
 * Numbers the classes kept in the local store, so a stored record says what its JSON holds.
 */
public class DataObjDescripter {
    private static final Class<?>[] CLASSES = {SignatureCollection.class, SealDataContainer.class};

    /** 1 for a signature collection, 2 for seal data, 0 for anything else. */
    public static int getDescriptionFromClass(Class<?> cls) {
        for (int i = 0; i < CLASSES.length; i++) {
            if (CLASSES[i] == cls) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The class numbered so, or null. */
    public static Class<?> getClassFromDescription(int description) {
        return description > 0 && description <= CLASSES.length ? CLASSES[description - 1] : null;
    }
}
