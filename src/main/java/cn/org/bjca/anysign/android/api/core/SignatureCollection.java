/*
 * Gathers signature and comment objects in two lists kept in the order they were added; the
 * protected getters return the live lists, so later additions are seen by package code.
 */
package cn.org.bjca.anysign.android.api.core;

import java.util.ArrayList;

/**
 * 电子签名的集合
 */
public class SignatureCollection {
    private ArrayList<SignatureObj> signatures = new ArrayList<SignatureObj>();
    private ArrayList<CommentObj> comments = new ArrayList<CommentObj>();


    /**
     * 导出所有电子签名
     */
    protected ArrayList<SignatureObj> getSignatures() {
        return signatures;
    }

    /**
     * 添加签名意见到集合
     */
    public void addComment(CommentObj obj) {
        comments.add(obj);
    }

    /**
     * 添加签名到集合
     */
    public void addSignature(SignatureObj obj) {
        signatures.add(obj);
    }

    /**
     * 导出所有签名意见
     */
    protected ArrayList<CommentObj> getComments() {
        return comments;
    }

}
