package cn.org.bjca.anysign.android.api.core;

import java.util.ArrayList;

/**
 * The seal signatures of a session as saved to the local store.
 */
public class SealDataContainer {
    private ArrayList<SealSignObj> signObjList = new ArrayList<>();

    public void addSignObj(SealSignObj obj) {
        signObjList.add(obj);
    }

    public ArrayList<SealSignObj> getSignObjList() {
        return signObjList;
    }
}
