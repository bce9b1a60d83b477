/*
 * Downloads a URL to a local file in two ways. downToFile blocks, streams the response body of a
 * GET to a file and returns true only for status 200. downloadImage starts an asynchronous request
 * whose handler writes the bytes to the path. On failure the handler calls the three-argument
 * overload again, passing a retry counter that the overload increments until it passes 3.
 */
package com.raldelor.client.common;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Http相关操作
 */
public class HttpUtil {

    /**
     * 使用Http方法下载文件
     *
     * @param url
     * @param fileName
     */
    public static boolean downToFile(String url, String fileName) {
        // Stays false for any non-200 status or any exception, so callers learn of a failure only
        // from the return value.
        boolean isSuccess = false;
        HttpGet get = new HttpGet(url);
        try {
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(get);
            int sta = response.getStatusLine().getStatusCode();
            if (sta == 200) {
                HttpEntity entity = response.getEntity();
                // Try-with-resources closes both streams even when a read fails. Copying in
                // 8192-byte chunks avoids holding the whole file in memory.
                try (InputStream input = entity.getContent();
                        FileOutputStream fos = new FileOutputStream(fileName)) {
                    int len;
                    byte[] buf = new byte[8192];
                    while ((len = input.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                }
                Log.e(">>>>>>>savePath", ">>>>>:" + fileName);
                isSuccess = true;
            }
        } catch (Exception e) {
            // Every failure is logged and swallowed here.
            Log.e(">>>>>>>", ">>>>>:" + url + ":" + e.getMessage());
        }
        return isSuccess;
    }

    public static void downloadImage(String url, String path) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Starts the retry counter at 0.
        httpClient.get(url, new ImageResponseHandler(url, path, 0));
    }


    /**
     * 下载失败时重试，retry_time超过3后不再重试
     * @param url
     * @param path
     * @param retry_time
     */
    public static void downloadImage(String url, String path,int retry_time) {
        // Trace: the first request has counter 0, and each failure adds 1 through counters 1, 2, 3
        // and 4. The call with 4 returns here, so a URL gets at most five requests.
        if(retry_time>3){
            return;
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(url, new ImageResponseHandler(url, path, retry_time+1));
    }


    /**
     * 扩展个一个下载图片的HttpResponseHandler
     */
    public static class ImageResponseHandler extends BinaryHttpResponseHandler {
        private String mSavePath;
        private String mUrl;
        private FileOutputStream fos;
        private int mRetryTime;
        public ImageResponseHandler(String url, String savePath,int retryTime) {
            super();
            mSavePath = savePath;
            mUrl = url;
            mRetryTime = retryTime;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Passes its own counter, which the overload increments before the next attempt.
            HttpUtil.downloadImage(mUrl,mSavePath,mRetryTime);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] imageData) {
            try {

                // Opening the stream replaces any existing file at the path. Write errors are only
                // printed and are not retried.
                fos = new FileOutputStream(mSavePath);
                try {
                    fos.write(imageData);
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
