/*
 * Searches device storage for documents of one requested kind (doc, xls, pdf or ppt) and returns
 * them to a Cordova callback as a JSON array. queryFiles resets the shared jsonArray field and
 * fills it first from the media store files table via queryMediaFile and invokeQuery, then from a
 * fixed download folder via queryWechatFile; both routes append objects with id, dataUrl, size and
 * filename. The merged array gets a modifiedTime per entry and is ordered newest first before
 * success is sent, while an empty result shows a toast and reports an error. The static helpers
 * walk a directory tree and sort files by modification time on their own, outside that flow.
 */
package com.brileza.android.plugin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zendatec.a.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MAQueryFile {
    private static final String TAG = "Test MAQueryFile";
    /**
     * Set by queryFiles and read by queryMediaFile for its content resolver, so the query methods
     * only work after queryFiles has assigned them.
     */
    private CallbackContext callbackContext;
    private Context context;
    /**
     * Accumulator shared by both query routes; recreated on each queryFiles call so results from
     * an earlier call do not carry over.
     */
    private JSONArray jsonArray;

    /**
     * 查询Android设备中存储的doc类文件，包括doc,docx
     * 查询Android设备中的存储的xls类文件，包括xls,xlsx
     * 查询Android设备中存储的pdf文件
     */
    private void queryFiles(CallbackContext callbackContext, Context context, String args) {
        try {
            this.callbackContext = callbackContext;
            this.context = context;
            jsonArray = new JSONArray();

            // Media store results are appended first, then folder results; no step removes an
            // entry that both routes find.
            queryMediaFile(args);
            queryWechatFile(args);

            if (jsonArray.length() == 0) {
                Toast.makeText(context, "未查找到相关文件", Toast.LENGTH_LONG).show();
                callbackContext.error("没有搜索到相关文件");
            } else {
                JSONArray jsonArrayAddModifiedTime = addModifiedTimeJSonArray();
                // A null array means adding times failed for some entry; sorting is then skipped
                // and the null is passed on to success as is.
                if(jsonArrayAddModifiedTime != null) bubbleSort(jsonArrayAddModifiedTime);
                callbackContext.success(jsonArrayAddModifiedTime);
            }
        } catch (Exception e) {
            // Also catches failures from bubbleSort and the queries, reporting the exception
            // message through the callback.
            LOG.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }

    /**获取添加了最后修改时间的 JsonArray*/
    private JSONArray addModifiedTimeJSonArray(){
        // Adds modifiedTime, the file's lastModified in milliseconds, to each entry;
        // File.lastModified gives 0 for a missing file. The objects are the same instances held in
        // jsonArray, so they gain the field there too.
        JSONArray jSONArray = new JSONArray();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jSONObject = jsonArray.getJSONObject(i);
                String dataUrl = jSONObject.getString("dataUrl");
                File file = new File(dataUrl);
                jSONObject.put("modifiedTime", file.lastModified());
                jSONArray.put(jSONObject);
            }
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
            // One failing entry, such as one without dataUrl, discards the whole result.
            return null;
        }
        return jSONArray;
    }

    /**冒泡排序*/
    private void bubbleSort(JSONArray jsonArray) throws Exception{
        // Descending bubble sort reading File.lastModified from disk on each comparison; after
        // pass i the i+1 oldest entries sit at the end. Example with times [5,9,7]: j=0 swaps to
        // [9,5,7], j=1 swaps to [9,7,5]. Equal times are not swapped, so ties keep their order.
        for(int i = 0; i < jsonArray.length() - 1; i++){
            for(int j = 0; j < jsonArray.length() - 1 - i; j++ ){
                JSONObject aObject = jsonArray.getJSONObject(j);
                String aDataUrl = aObject.getString("dataUrl");
                File fileA = new File(aDataUrl);
                JSONObject bObject = jsonArray.getJSONObject(j + 1);
                String bDataUrl = bObject.getString("dataUrl");
                File fileB = new File(bDataUrl);
                if(fileA.lastModified() < fileB.lastModified()){
                    // put at an existing index replaces that slot, so the two writes exchange
                    // neighbours without changing the length.
                    jsonArray.put(j, bObject);
                    jsonArray.put(j + 1, aObject);
                }
            }
        }
    }

    /**选择排序*/
    private void selectSort(JSONArray jsonArray) throws Exception{
        // For each position i, scans the later entries and records in min the last index j whose
        // file is newer than the entry at i, then swaps that entry into position i.
        for(int i = 0; i < jsonArray.length()-1; i++){
            JSONObject aObject = jsonArray.getJSONObject(i);
            String aDataUrl = aObject.getString("dataUrl");
            File fileA = new File(aDataUrl);
            int min = i;
            for(int j = i+1; j < jsonArray.length(); j++){
                JSONObject bObject = jsonArray.getJSONObject(j);
                String bDataUrl = bObject.getString("dataUrl");
                File fileB = new File(bDataUrl);
                if(fileB.lastModified() > fileA.lastModified())
                    min = j;
            }
            if(min!=i){
                swap(jsonArray, i, min);
            }
        }
    }

    private void swap(JSONArray jsonArray, int a, int b) throws Exception {
        // Holds the object at a before it is overwritten, so both slots end up exchanged.
        JSONObject temp = jsonArray.getJSONObject(a);
        jsonArray.put(a, jsonArray.getJSONObject(b));
        jsonArray.put(b, temp);
    }

    /**根据文件修改时间，对文件进行排序*/
    public static List<File> listFileSortByModifyTime(String path) {
        // Collects every regular file below path and sorts them ascending, oldest first; getFiles
        // returns the list it was given, so the check only guards the empty case.
        List<File> fileLists = getFiles(path, new ArrayList<File>());
        if(fileLists != null && fileLists.size() > 0){
            Collections.sort(fileLists, new Comparator<File>()
            {

                @Override
                public int compare(File file, File newFile) {
                    // Compares the long values directly instead of casting their difference to
                    // int, which could overflow for far-apart times.
                    if (file.lastModified() < newFile.lastModified()) {
                        return -1;
                    } else if (file.lastModified() == newFile.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        return fileLists;
    }

    /**获取文件的创建时间*/
    private static Date getCreateTime(String path){
        Path targetPath = Paths.get(path);
        // NOFOLLOW_LINKS reads the attributes of a symbolic link itself rather than of its target.
        BasicFileAttributeView basicview = Files.getFileAttributeView(targetPath, BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
        BasicFileAttributes attr;
        try {
            attr = basicview.readAttributes();
            return new Date(attr.creationTime().toMillis());
        } catch (Exception e) {
            // Any failure reading attributes, such as a missing file, falls through to the 1970
            // fallback.
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        // set does not clear the milliseconds field, so the fallback is midnight 1 January 1970 in
        // local time plus the current millisecond part, up to 999 ms.
        cal.set(1970, 0, 1, 0, 0, 0);
        return cal.getTime();
    }

    /** 递归收集目录下的所有文件 */
    public static List<File> getFiles(String filePath, List<File> fileList){
        // Depth-first walk that appends files into the caller's list and returns that same list; a
        // path that is a plain file or does not exist adds nothing.
        File root = new File(filePath);
        if(root.isDirectory()){
            File[] files = root.listFiles();
            // null for a folder that cannot be read: it is skipped.
            if(files == null) return fileList;
            for(File file : files){
                if(file.isDirectory()){
                    // The return value is ignored because the recursion fills the same list.
                    getFiles(file.getAbsolutePath(), fileList);
                }else {
                    fileList.add(file);
                }
            }
        }
        return fileList;
    }

    private void queryWechatFile(String type) {
        // Scans only the top level of the download folder, no subfolders; unmounted storage gives
        // an empty path and the scan is skipped.
        String sdPath = getSDPath();
        if(TextUtils.isEmpty(sdPath)) return;
        String wechatFileHomePath = sdPath + File.separator + "tencent/MicroMsg/Download";
        File file = new File(wechatFileHomePath);
        if(FileUtils.isFolderExist(wechatFileHomePath)){
            File[] files = file.listFiles();
            // null when the folder cannot be read: the media results stand alone.
            if(files == null) return;
            for(int i = 0; i < files.length; i++){
                String path = files[i].getAbsolutePath();
                String extension = FileUtils.getFileExtension(path);
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                long len = FileUtils.getFileSize(path);
                // Empty files are skipped, as zero-size rows are in invokeQuery.
                if(len == 0 || TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) continue;
                // For a type outside the four known ones this filter lets every file through, but
                // the filename check below matches none of them, so such types yield no folder
                // results.
                if("doc".equalsIgnoreCase(type)){
                    if(!extension.equalsIgnoreCase("doc") && !extension.equalsIgnoreCase("docx")) continue;
                }else if("xls".equalsIgnoreCase(type)){
                    if(!extension.equalsIgnoreCase("xls") && !extension.equalsIgnoreCase("xlsx")) continue;
                }else if("pdf".equalsIgnoreCase(type)){
                    if(!extension.equalsIgnoreCase("pdf")) continue;
                }else if("ppt".equalsIgnoreCase(type)){
                    if(!extension.equalsIgnoreCase("ppt") && !extension.equalsIgnoreCase("pptx")) continue;
                }
                String size = byteUnitConversion(len);
                JSONObject jSON = new JSONObject();
                try {
                    // Folder entries do not come from the media store, so they carry no real id.
                    jSON.put("id", "");
                    jSON.put("dataUrl", path);
                    jSON.put("size", size);
                    jSON.put("filename", fileName);
                    if ("doc".equalsIgnoreCase(type)) {
                        if (fileName.toLowerCase().endsWith(".doc") || fileName.toLowerCase().endsWith(".docx"))
                            jsonArray.put(jSON);
                    } else if ("xls".equalsIgnoreCase(type)) {
                        if (fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".xlsx"))
                            jsonArray.put(jSON);
                    } else if ("pdf".equalsIgnoreCase(type)) {
                        if (fileName.toLowerCase().endsWith(".pdf"))
                            jsonArray.put(jSON);
                    } else if ("ppt".equalsIgnoreCase(type)) {
                        if (fileName.toLowerCase().endsWith(".ppt") || fileName.toLowerCase().endsWith(".pptx"))
                            jsonArray.put(jSON);
                    }
                } catch (JSONException e) {
                    LOG.e(TAG, e.getMessage());
                }
            }
        }
    }

    private void queryMediaFile(String type) {
        Uri uri;
        // Asks the external files table for id, path and size of rows whose DATA path matches a
        // LIKE pattern built from type.
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};
        String sortOrder = null;
        String selection = MediaStore.Files.FileColumns.DATA + " like ?";
        // Example: type ppt gives %.ppt, matching paths ending in .ppt but not .pptx; doc, xls and
        // pdf switch to %.doc% and the like, so .docx paths match too and invokeQuery narrows by
        // suffix.
        String[] selectionArgs = new String[]{"%." + type};
        if ("doc".equalsIgnoreCase(type) || "xls".equalsIgnoreCase(type) || "pdf".equalsIgnoreCase(type)) {
            selectionArgs = new String[]{"%." + type + "%"};
        }

        // 设置要查询的文件位置
        uri = MediaStore.Files.getContentUri("external");
        ContentResolver resolver = context.getContentResolver();
        // A null sortOrder leaves row order to the provider; ordering happens later in bubbleSort.
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        // A null cursor adds nothing.
        invokeQuery(cursor, type);
    }

    private void invokeQuery(Cursor cursor, String type) {
        if (cursor != null) {
            // moveToFirst returns false when there are no rows; the cursor is still closed below.
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                do {
                    double len = cursor.getDouble(sizeIndex);
                    // continue inside a do-while jumps to the moveToNext test, so zero-size rows
                    // are skipped without ending the loop.
                    if (len == 0) continue;
                    String id = cursor.getString(idIndex);
                    String path = cursor.getString(dataIndex);
                    String size = byteUnitConversion(len);
                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    LOG.d(TAG, "query result = " + fileName);
                    JSONObject jSON = new JSONObject();
                    try {
                        jSON.put("id", id);
                        jSON.put("dataUrl", path);
                        jSON.put("size", size);
                        jSON.put("filename", fileName);
                        // Second, case-insensitive filter on the name suffix; a %.doc% match such
                        // as notes.doc.bak is dropped here.
                        if("doc".equalsIgnoreCase(type)){
                            if(fileName.toLowerCase().endsWith(".doc") || fileName.toLowerCase().endsWith(".docx"))
                                jsonArray.put(jSON);
                        }else if("xls".equalsIgnoreCase(type)){
                            if(fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".xlsx"))
                                jsonArray.put(jSON);
                        }else if("pdf".equalsIgnoreCase(type)){
                            if(fileName.toLowerCase().endsWith(".pdf"))
                                jsonArray.put(jSON);
                        }else if("ppt".equalsIgnoreCase(type)){
                            if(fileName.toLowerCase().endsWith(".ppt") || fileName.toLowerCase().endsWith(".pptx"))
                                jsonArray.put(jSON);
                        }
                    } catch (JSONException e) {
                        LOG.e(TAG, e.getMessage());
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * 单位换算
     *
     * @param size     文件大小
     * @return 带单位的文件长度
     */
    private String byteUnitConversion(double size) {
        // Picks the unit by comparing against powers of 1024 and prints two decimals. Example:
        // 1536 is at least 1024 and below 1048576, so 1536/1024 gives 1.50KB; anything from 1024^3
        // up stays in GB.
        String size1 = "";
        double kbsize = 1024;
        if (size < kbsize) {
            size1 = String.format(Locale.CHINA, "%.2fB", size);
        } else if (size < kbsize * kbsize) {
            size1 = String.format(Locale.CHINA, "%.2fKB", size / kbsize);
        } else if (size < kbsize * kbsize * kbsize) {
            size1 = String.format(Locale.CHINA, "%.2fMB", size / (kbsize * kbsize));
        } else {
            size1 = String.format(Locale.CHINA, "%.2fGB", size / (kbsize * kbsize * kbsize));
        }
        return size1;
    }

    /**
     * 获取sd卡路径
     */
    private String getSDPath() {
        // Stays empty when external storage is not mounted, which queryWechatFile treats as
        // nothing to scan.
        String sdDir = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().toString();//获取根目录
        }
        return sdDir;
    }
}
