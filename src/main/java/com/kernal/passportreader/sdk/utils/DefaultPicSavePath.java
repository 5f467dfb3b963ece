/*
 * Supplies the camera code, through SavePath, with file paths for full, cropped, head and thaicode
 * pictures inside one parent folder. Each constructor picks that folder, either a given path or
 * the app files directory plus /brileza/cache/, and creates it if absent. In one-picture mode each
 * getter returns a fixed name, so a new picture replaces the last; otherwise names carry a
 * timestamp.
 */
package com.kernal.passportreader.sdk.utils;

import android.content.Context;

import cn.zendatec.a.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import kernal.idcard.camera.SavePath;

/**
 * DefaultPicSavePath 返回图片保存路径.
 */
public class DefaultPicSavePath implements SavePath {
    private String parentPath = "/data/user/0/com.example.app/files/brileza/cache/";
    /**
     * Set only when the folder comes from the app files directory; stays null when a non-empty
     * path is passed.
     */
    public String PATH;
    private boolean saveOnce = false;// 只保存一次图片

    /**
     * Constructor with single arguments to define the save path of result image
     */
    public DefaultPicSavePath(String path) {

        // Null and empty both fall back to the app folder.
        if (path != null && !path.equals("")) {
            parentPath = path;
        } else {
            // Without a path, the app's own picture folder, as the Context constructors use.
            PATH = MyApplication.getApplication().getFilesDir().getPath() + "/brileza/cache/";
            parentPath = PATH;
        }
        File file = new File(parentPath);
        if(!file.exists()){
            file.mkdirs();
        }
    }

    public DefaultPicSavePath(Context context){
        PATH = context.getFilesDir().getPath() + "/brileza/cache/";
        File fl = new File(PATH);
        if (!fl.exists()){
            fl.mkdirs();
        }
        parentPath = PATH;
    }

    public DefaultPicSavePath(Context context,boolean onepic){
        PATH = context.getFilesDir().getPath() + "/brileza/cache/";
        File fl = new File(PATH);
        if (!fl.exists()){
            fl.mkdirs();
        }
        parentPath = PATH;
        // Only this constructor can enable one-picture mode; the others leave it false.
        saveOnce = onepic;
    }

    @Override
    public String getFullPicPath() {
        if(saveOnce)
            return parentPath + "android_ocr_0000001_full.jpg";
        // Each call stamps a fresh time, so paths fetched by separate calls can differ in name.
        return parentPath + "android_ocr_" + pictureName() + "_full.jpg";
    }

    @Override
    public String getCropPicPath() {
        if(saveOnce)
            return parentPath + "android_ocr_0000002_cut.jpg";
        return parentPath + "android_ocr_" + pictureName() + "_cut.jpg";
    }

    @Override
    public String getHeadPicPath() {
        if(saveOnce)
            return parentPath + "android_ocr_0000003_head.jpg";
        return parentPath + "android_ocr_" + pictureName() + "_head.jpg";
    }

    @Override
    public String getThaiCodePath() {
        if(saveOnce)
            return parentPath + "android_ocr_0000004_thaicode.jpg";
        return parentPath + "android_ocr_" + pictureName() + "_thaicode.jpg";
    }

    public String pictureName() {
        // Gives a 17-digit millisecond stamp; two calls within one millisecond return the same
        // name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return simpleDateFormat.format(new Date());
    }
}
