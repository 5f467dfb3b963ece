/*
 * Downloads a document named in the caller's JSON into one shared folder and reports the local
 * path through a Cordova callback. downloadFileWithInfo parses pdfPath, builds the URL from
 * urlHead and calls createFile. createFile checks that the name stays inside root_path, clears the
 * folder's plain files and creates an empty target. downloadPDFFile then runs FileDownLoader on
 * the thread pool and answers with success or error. The activity and callbackContext are kept in
 * fields set by downloadFileWithInfo and read later by the background task.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.SafeThread;
import cn.zendatec.a.ThreadPool;

import com.brileza.android.config.Configuration;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.FileDownLoader;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONObject;

public class AXQCloudPlugin implements MaInterface {
    private static final String TAG = "Test FileManagerPlugin";

    private MainActivity activity;
    /**
     * Only one downloaded document is kept here at a time, because createFile deletes every plain
     * file in this directory before creating a new one.
     */
    private String root_path = Configuration.DCIM_PATH + "/brileza/pdf";

    private CallbackContext callbackContext;

    // The storage host; the system property "cos.download.url" points it elsewhere (tests).
    private final String urlHead = System.getProperty("cos.download.url", "https://cos-bucket.example/");


    @Override
    public void onAfterApplyAllPermission(int requestCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * params.getString throws when either key is missing. That JSONException, bad JSON, or an
     * IOException from createFile is caught below and reported through callbackContext.error with
     * the exception message.
     */
    private void downloadFileWithInfo(CallbackContext callbackContext, Context context, String data){

        activity = (MainActivity) context;
        this.callbackContext = callbackContext;

        try
        {
            JSONObject params = new JSONObject(data);
            String pdfPath = params.getString("pdfPath");
            String loginPwd = params.getString("loginPwd");
            // This is plain concatenation. With urlHead ending in a slash and a pdfPath of
            // "docs/a.pdf", the URL ends in "/docs/a.pdf" while the file is saved as "a.pdf".
            String url = urlHead + pdfPath;
            // The folder is shared storage, so the file keeps the document's own name, never the password.
            String filename = new File(pdfPath).getName();


            File file = createFile(filename);
            // A null file means the name failed the root check or could not be created, and no
            // download is started.
            if (file != null){
                downloadPDFFile(url, filename, file.getAbsolutePath());
            }

        }
        catch (Exception except)
        {
            except.printStackTrace();
            callbackContext.error(except.getMessage());
        }
    }

    private void downloadPDFFile(String url, String filename, String savedFilePath) {

        // The task reads callbackContext from the field when it finishes, so a second
        // downloadFileWithInfo call made before then sends this result to the newer context.
        ThreadPool.executeThread(new SafeThread(url) {
            @Override
            public void deal() {
                FileDownLoader downLoader = new FileDownLoader();
                downLoader.setContext(activity);
                try {
                    // Only a return value of "end" counts as success; any other string is reported
                    // as a failure. The target is root_path plus a slash plus the same name that
                    // createFile created.
                    if (downLoader.downloadFile(url, root_path + "/", filename).equals("end")){
                        AXQCloudPlugin.this.callbackContext.success("下载成功，本地地址为：" + savedFilePath);
                    } else {
                        AXQCloudPlugin.this.callbackContext.error("下载失败");
                    }
                } catch (Exception except) {
                    LOG.d(TAG, "Exception", except);
                    AXQCloudPlugin.this.callbackContext.error("下载失败");
                }

            }
        });

    }


    private File createFile(String filename) throws IOException {
        if(root_path==null) {
            return null;
        }
        // Example: a pdfPath of "" gives an empty name. Its canonical path equals the root itself,
        // so the check fails and null is returned.
        if (!isInsideRoot(new File(root_path, filename))) {
            return null;
        }
        File file = new File(root_path);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // Only plain files are deleted; subdirectories and their contents are left in
                // place.
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f.isFile())
                        f.delete();
                }
            }
        } else {
            file.mkdirs();
        }
        File savefile = new File(root_path, filename);
        // createNewFile returns false when the file already exists, and null is returned in that
        // case.
        if (savefile.createNewFile()) {
            return savefile;
        } else {
            return null;
        }
    }

    private boolean isInsideRoot(File target) throws IOException {
        String base = new File(root_path).getCanonicalPath();
        // Appending the separator stops a sibling folder such as "pdf2" from matching the root
        // "pdf" by prefix.
        return target.getCanonicalPath().startsWith(base + File.separator);
    }

}
