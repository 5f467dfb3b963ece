/*
 * Holds one seal-signing session in a lazily created, process-wide singleton. The signature list
 * is returned live, so callers add to it in place, and GenUtil's seal request reads it together
 * with the document and serial. clearAll resets everything but the listener.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.Interface.OnSealSignResultListener;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealOriginal;

import java.util.ArrayList;

/**
 * The seal-signing session held in memory: the document, the channel (serial), the seal
 * signatures with their comments, and the caller's listener.
 */
public class AnySignSealMemcache {
    /**
     * volatile makes getInstance's double-checked locking hand out a fully built object.
     */
    private static volatile AnySignSealMemcache instance;

    private final ArrayList<SealSignObj> signObjList = new ArrayList<>();
    private SealOriginal original;
    private String serial;
    private OnSealSignResultListener resultListener;

    public static AnySignSealMemcache getInstance() {
        if (instance == null) {
            synchronized (AnySignSealMemcache.class) {
                if (instance == null) {
                    instance = new AnySignSealMemcache();
                }
            }
        }
        return instance;
    }

    public ArrayList<SealSignObj> getSignObjList() {
        return signObjList;
    }

    public SealOriginal getOriginal() {
        return original;
    }

    public void setOriginal(SealOriginal original) {
        this.original = original;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public OnSealSignResultListener getResultListener() {
        return resultListener;
    }

    public void setResultListener(OnSealSignResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void clearAll() {
        signObjList.clear();
        original = null;
        // resultListener stays, so the caller's registration survives clearing the session.
        serial = null;
    }
}
