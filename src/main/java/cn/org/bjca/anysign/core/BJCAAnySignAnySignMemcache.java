/*
 * Keeps one process-wide holder with lists of signatures and signature objects, plus a static
 * result listener. getInstance uses double-checked locking on the class together with the volatile
 * field, so concurrent callers get the same instance. getSignatureObjs returns the live list, so
 * callers' changes show up here and clearAll empties it in place.
 */
package cn.org.bjca.anysign.core;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;

import java.util.ArrayList;

public class BJCAAnySignAnySignMemcache {


	private volatile static BJCAAnySignAnySignMemcache instance;

	private ArrayList<BJCAAnySignSignature> signatures = new ArrayList<BJCAAnySignSignature>();

	/**
	 * 放手写数据对象的对象集合
	 */
	private ArrayList<BJCAAnySignSignatureObj> SignatureObjs= new ArrayList<BJCAAnySignSignatureObj>();
	


    /**
     * Static, so the value set through any reference is the one getResultListener returns.
     */
    private static OnSignatureResultListener resultListener;

	

	/**
	 * Private constructor
	 */
	private BJCAAnySignAnySignMemcache() {
	}

    protected static OnSignatureResultListener getResultListener() {
        return resultListener;
    }

	/**
	 * Get singleton of {@link BJCAAnySignAnySignMemcache}
	 * 
	 * @return singleton of {@link BJCAAnySignAnySignMemcache}
	 */
	public static BJCAAnySignAnySignMemcache getInstance() {
		if (instance == null) {
			synchronized (BJCAAnySignAnySignMemcache.class) {
				if (instance == null) {
					instance = new BJCAAnySignAnySignMemcache();
				}
			}
		}

		return instance;
	}

    protected final void setResultListener(final OnSignatureResultListener resultListener) {
        BJCAAnySignAnySignMemcache.resultListener = resultListener;
    }

	/**
	 * 清除缓存
	 */
	public void clearAll() {
		signatures.clear();
		SignatureObjs.clear();
	}

	public ArrayList<BJCAAnySignSignatureObj> getSignatureObjs() {
		return SignatureObjs;
	}


}
