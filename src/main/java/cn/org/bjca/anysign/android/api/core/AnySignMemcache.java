/*
 * Holds one signing session in a lazily created, process-wide singleton. The getters return the
 * live lists, not copies, so presenters and GenUtil read and append through them directly.
 * setOriginalContents keeps contentDatas and the OriginalContent entries of datas in step.
 * clearAll empties everything except the listener.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;

import java.util.ArrayList;

/**
 * The signing session held in memory (one per process): documents, signatures, comments, data
 * items, cachets, the channel (hint serial) and the caller's listener.
 */
public class AnySignMemcache {
    /**
     * volatile makes getInstance's double-checked locking hand out a fully built object.
     */
    private static volatile AnySignMemcache instance;

    private final ArrayList<SignatureObj> signatureObjs = new ArrayList<>();
    private final ArrayList<CommentObj> commentObjs = new ArrayList<>();
    private final ArrayList<DataObj> datas = new ArrayList<>();
    private final ArrayList<CachetObj> cachets = new ArrayList<>();
    private final ArrayList<byte[]> contentDatas = new ArrayList<>();
    private String hintSerial;
    private OnSignatureResultListener listener;

    public static AnySignMemcache getInstance() {
        if (instance == null) {
            synchronized (AnySignMemcache.class) {
                if (instance == null) {
                    instance = new AnySignMemcache();
                }
            }
        }
        return instance;
    }

    public ArrayList<SignatureObj> getSignatureObjs() {
        return signatureObjs;
    }

    public ArrayList<CommentObj> getCommentObjs() {
        return commentObjs;
    }

    public ArrayList<DataObj> getDatas() {
        return datas;
    }

    public ArrayList<CachetObj> getCachets() {
        return cachets;
    }

    /** The documents' own bytes, in the order they were set. */
    public ArrayList<byte[]> getContentDatas() {
        return contentDatas;
    }

    /**
     * Adds bytes with no data item, so contentDatas can then hold more entries than datas has
     * OriginalContent items.
     */
    public void addContentDatas(byte[] content) {
        contentDatas.add(content);
    }

    /** Replaces the documents: each one's bytes and its data item. */
    public void setOriginalContents(ArrayList<OriginalContent> contents) {
        contentDatas.clear();
        // Walking backwards lets remove(i) run without skipping the element that slides into slot
        // i; data items of other kinds stay.
        for (int i = datas.size() - 1; i >= 0; i--) {
            if (datas.get(i) instanceof OriginalContent) {
                datas.remove(i);
            }
        }
        for (OriginalContent content : contents) {
            contentDatas.add(content.getContents());
            datas.add(content);
        }
    }

    public String getHintSerial() {
        return hintSerial;
    }

    public void setHintSerial(String hintSerial) {
        this.hintSerial = hintSerial;
    }

    public void setListener(OnSignatureResultListener listener) {
        this.listener = listener;
    }

    public OnSignatureResultListener getSignatureResultListener() {
        return listener;
    }

    public void clearAll() {
        signatureObjs.clear();
        commentObjs.clear();
        datas.clear();
        cachets.clear();
        contentDatas.clear();
        // The listener is kept, so a caller registered once still hears results after the session
        // is cleared.
        hintSerial = null;
    }
}
