/*
 * Uploads local files or byte arrays to a COS bucket and downloads objects from it, reporting
 * progress, success and failure through the caller's callback. Each method builds its own service
 * config, credential provider and CosXmlService from the bucket name and region that CommonUtil
 * supplies, so no state is shared between calls. The async methods return at once and report later
 * from SDK listeners; the sync methods block the calling thread until the transfer ends. A client
 * exception whose text mentions an unresolved hostname is reported with a fixed
 * network-interruption message, and other failures carry the SDK's own error text.
 */
package com.brileza.android.util;

import android.content.Context;
import android.text.TextUtils;

import cn.zendatec.a.utils.FileUtils;

import com.brileza.android.listener.CosDownloadInterface;
import com.brileza.android.listener.CosUploadInterface;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.UploadService;

import org.apache.cordova.LOG;

public class QCloudCOSUtils {
    /**
     * Log tag used by every method in this class.
     */
    private static final String TAG = "Test " + QCloudCOSUtils.class.getSimpleName();

    // 异步上传
    public static void asyncUploadFile(Context context, String srcPath, String cosPath, boolean needDelete, CosUploadInterface callBack) {
        // Starts a single PUT of the file at srcPath to cosPath and returns without waiting;
        // progress, success and failure arrive on callBack later, or at once through the catch
        // block if building the request throws.
        try {
            CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                    .setAppidAndRegion("YOUR_COS_APP_ID", CommonUtil.getCosBucketAppRegion())
                    .setDebuggable(true)
                    .builder();

            BrilezaCredentialProvider provider = new BrilezaCredentialProvider();

            CosXmlService cosXmlService = new CosXmlService(context, serviceConfig, provider);

            String bucket = CommonUtil.getCosBucketName();

            PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, cosPath, srcPath);

            // Forwards the SDK's bytes-sent and total-bytes counts to the callback unchanged.
            putObjectRequest.setProgressListener((complete, target) -> callBack.uploadProgress(complete, target));
            cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                    PutObjectResult result = (PutObjectResult) cosXmlResult;
                    String accessUrl = result.accessUrl;
                    // A null access URL becomes an empty string, so uploadSuccess never receives
                    // null.
                    if (TextUtils.isEmpty(accessUrl)) {
                        accessUrl = "";
                    }

                    // The source file is removed only after a successful upload; on failure it
                    // stays in place so the caller can retry.
                    if (needDelete) {
                        FileUtils.deleteFile(srcPath);
                    }

                    callBack.uploadSuccess(accessUrl);
                }

                @Override
                public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                    // Only one of the two exceptions is expected; a client exception naming an
                    // unresolved host is treated as a lost network and gets a fixed retry message
                    // instead of the raw error.
                    if(clientException != null && clientException.toString().contains("No address associated with hostname")) {
                        callBack.uploadFail("网络中断，请检查网络连接并重新上传");
                    } else {
                        // With no client exception present, the service exception supplies the
                        // message.
                        LOG.d(TAG, "Failed: " + (clientException == null ? serviceException.getMessage() : clientException.toString()));
                        callBack.uploadFail("上传文件出错，" + (clientException == null ? serviceException.getMessage() : clientException.toString()));
                    }

                }
            });
        } catch (Exception e) {
            // Errors thrown while building the config, service or request go to the same failure
            // callback with the exception's message, which may be null.
            e.printStackTrace();

            callBack.uploadFail(e.getMessage());
        }
    }

    // 通过 TransferManager 上传字节数据
    public static void asyncUploadStream(Context context, byte[] streamData, String cosPath, CosUploadInterface callBack) {
        // Uploads an in-memory byte array through TransferManager; unlike asyncUploadFile there is
        // no source file to delete, and the access URL is passed on as returned, without mapping
        // null to an empty string.
        try {
            CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                    .setAppidAndRegion("YOUR_COS_APP_ID", CommonUtil.getCosBucketAppRegion())
                    .setDebuggable(true)
                    .builder();

            BrilezaCredentialProvider provider = new BrilezaCredentialProvider();

            CosXmlService cosXmlService = new CosXmlService(context, serviceConfig, provider);

            String bucket = CommonUtil.getCosBucketName();

            // Default transfer settings, so slice size and multipart threshold are the SDK's own.
            TransferConfig transferConfig = new TransferConfig.Builder().build();

            COSXMLUploadTask cosxmlTask = new TransferManager(cosXmlService, transferConfig).upload(bucket, cosPath, streamData);

            cosxmlTask.setCosXmlProgressListener((complete, target) -> callBack.uploadProgress(complete, target));
            cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    // The cast relies on the upload task reporting a COSXMLUploadTaskResult on
                    // success.
                    COSXMLUploadTask.COSXMLUploadTaskResult taskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;

                    callBack.uploadSuccess(taskResult.accessUrl);
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                    if(exception != null && exception.toString().contains("No address associated with hostname")) {
                        callBack.uploadFail("网络中断，请检查网络连接并重新上传");
                    } else {
                        LOG.d(TAG, "Failed: " + (exception == null ? serviceException.getMessage() : exception.toString()));
                        callBack.uploadFail("上传文件出错，" + (exception == null ? serviceException.getMessage() : exception.toString()));
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            callBack.uploadFail(e.getMessage());
        }
    }

    // 同步分片上传
    public static void syncUploadFile(Context context, String srcPath, String cosPath, boolean needDelete, CosUploadInterface callBack) {
        // Runs a multipart upload on the calling thread and returns only after the callback has
        // been told of success or failure.
        try {
            CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                    .setAppidAndRegion("YOUR_COS_APP_ID", CommonUtil.getCosBucketAppRegion())
                    .setDebuggable(true)
                    .builder();

            BrilezaCredentialProvider provider = new BrilezaCredentialProvider();

            CosXmlService cosXmlService = new CosXmlService(context, serviceConfig, provider);

            UploadService.ResumeData resumeData = new UploadService.ResumeData();
            resumeData.bucket = CommonUtil.getCosBucketName();
            resumeData.cosPath = cosPath;
            resumeData.srcPath = srcPath;
            // Each part is 1024 * 1024 = 1,048,576 bytes.
            resumeData.sliceSize = 1024 * 1024;
            resumeData.uploadId = null;

            UploadService uploadService = new UploadService(cosXmlService, resumeData);

            uploadService.setProgressListener((complete, target) -> callBack.uploadProgress(complete, target));

            UploadService.UploadServiceResult result = null;
            try {
                // Blocks until the upload finishes or throws one of the two COS exceptions handled
                // below.
                result = uploadService.upload();

            } catch(CosXmlClientException e) {
                if(e.toString().contains("No address associated with hostname")) {
                    callBack.uploadFail("网络中断，请检查网络连接并重新上传");
                } else {
                    callBack.uploadFail("文件上传出错，" + e.toString());
                }

                LOG.e(TAG, "文件上传出错，错误信息:" + e.toString());

                // Returning here skips the success path below, so the source file is kept when the
                // upload fails.
                return;
            } catch(CosXmlServiceException e) {
                callBack.uploadFail("文件上传出错，" + e.getMessage());

                LOG.e(TAG, "文件上传出错，错误信息:" + e.getMessage());

                return;
            }

            // Starts empty and stays empty if upload() returned null or a null URL, so
            // uploadSuccess always receives a non-null string.
            String accessURL = "";
            if(result != null) {
                accessURL = result.accessUrl;
            }

            if(TextUtils.isEmpty(accessURL)) {
                accessURL = "";
            }

            if (needDelete) {
                FileUtils.deleteFile(srcPath);
            }

            callBack.uploadSuccess(accessURL);
        } catch (Exception e) {
            // Any other exception, such as one raised while building the service, is reported with
            // its message.
            e.printStackTrace();

            callBack.uploadFail(e.getMessage());
        }
    }

    //异步下载
    public static void asyncDownloadFile(Context context, String cosPath, String localDir, CosDownloadInterface callBack) {
        // Downloads cosPath into dir without waiting and reports the expected local path on
        // success.
        String bucket = CommonUtil.getCosBucketName();
        // An empty localDir stands for the cache folder, for the request as for the reported path.
        String dir = TextUtils.isEmpty(localDir) ? Path.getCachePath() : localDir;

        GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, cosPath, dir);

        getObjectRequest.setProgressListener((complete, target) -> callBack.downloadProgress(complete, target));

        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion("YOUR_COS_APP_ID", CommonUtil.getCosBucketAppRegion())
                .setDebuggable(true)
                .builder();

        String fileName = FileUtils.getFileName(cosPath);
        // Plain concatenation adds no separator, so dir must end with one: with dir "/data/x" and
        // file name "b.jpg" the path becomes "/data/xb.jpg".
        String localPath = dir + fileName;

        // Any existing file at the target path is deleted before the request, so a leftover copy
        // is not mistaken for the new download.
        if(FileUtils.isFileExist(localPath)) {
            FileUtils.deleteFile(localPath);
        }

        BrilezaCredentialProvider provider = new BrilezaCredentialProvider();

        CosXmlService cosXmlService = new CosXmlService(context, serviceConfig, provider);

        cosXmlService.getObjectAsync(getObjectRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                GetObjectResult result = (GetObjectResult) cosXmlResult;

                LOG.d(TAG, "code =" + result.httpCode + " , msg =" + result.httpMessage + " , downloadUrl:" + cosPath + " , localPath:" + localPath);

                // Reports the path computed before the request, not one read from the result.
                callBack.downloadSuccess(localPath);
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                if(clientException != null && clientException.toString().contains("No address associated with hostname")) {
                    callBack.downloadFail("网络中断，请检查网络连接并重新下载");
                } else {
                    LOG.e(TAG, "Failed: " + (clientException == null ? serviceException.getMessage() : clientException.toString()));
                    callBack.downloadFail("下载文件出错，" + (clientException == null ? serviceException.getMessage() : clientException.toString()));
                }

            }
        });

    }

    //同步下载
    public static void syncDownloadFile(Context context, String cosPath, String localDir, CosDownloadInterface callBack) {
        // Same steps as asyncDownloadFile, but getObject blocks the calling thread and success is
        // reported right after it returns.
        String bucket = CommonUtil.getCosBucketName();
        String dir = TextUtils.isEmpty(localDir) ? Path.getCachePath() : localDir;
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, cosPath, dir);
        getObjectRequest.setProgressListener((complete, target) -> callBack.downloadProgress(complete, target));
        try {
            CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                    .setAppidAndRegion("YOUR_COS_APP_ID", CommonUtil.getCosBucketAppRegion())
                    .setDebuggable(true)
                    .builder();

            String fileName = FileUtils.getFileName(cosPath);
            String localPath = dir + fileName;
            if(FileUtils.isFileExist(localPath)) {
                FileUtils.deleteFile(localPath);
            }

            BrilezaCredentialProvider provider = new BrilezaCredentialProvider();

            CosXmlService cosXmlService = new CosXmlService(context, serviceConfig, provider);

            // The printResult text is only logged; the caller still receives the localPath built
            // above.
            LOG.d(TAG, cosXmlService.getObject(getObjectRequest).printResult());
            callBack.downloadSuccess(localPath);

        } catch (CosXmlClientException e) {
            if(e.toString().contains("No address associated with hostname")) {
                callBack.downloadFail("网络中断，请检查网络连接并重新下载");
            } else {
                callBack.downloadFail("下载文件出错，" + e.toString());
            }

        } catch(CosXmlServiceException e) {
            // Service errors use toString here, while the async download uses getMessage.
            callBack.downloadFail("下载文件出错，" + e.toString());
        }
    }

}
