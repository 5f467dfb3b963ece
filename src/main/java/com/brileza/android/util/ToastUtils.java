/*
 * Shows toasts from any thread, using one app-wide context that init sets; until init runs, every
 * show call does nothing. On the main thread each method builds the toast at once, with its length
 * and position, then posts a task that sends message 0 carrying the text. The handler then sets
 * that text on the shared toast and shows it. Off the main thread, most methods hand the text to
 * showLongFromWorker, which builds and shows a long toast inside a task posted to the handler. The
 * static toast field is shared by callers and handler, so a later call replaces the toast that a
 * pending message will show.
 */
package com.brileza.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 全局吐司工具类
 * 该工具类已处理多线程环境下吐司的弹出及可被连续setText
 */

public class ToastUtils {
    private static final String TAG = "Test ToastUtils";
    /**
     * Set by init; every show method returns without effect while this is null.
     */
    private static Context context;
    /**
     * Shared with ToastHandler, which shows whatever toast is stored here when the message
     * arrives, not necessarily the one built by the call that sent it.
     */
    private static Toast toast;
    /**
     * Made with the no-argument Handler constructor when the class loads, so it binds to the
     * Looper of the thread that first loads this class.
     */
    private static ToastHandler handler = new ToastHandler();

    public static void init(Context context) {
        ToastUtils.context = context;
    }

    public static void showShortToast(final String text) {
        if (context != null) {
            // The main-thread test compares the thread name, so any thread named "main" takes this
            // branch.
            //如果吐司在主线程中进行触发
            if ("main".equals(Thread.currentThread().getName())) {
                // Built with null text; the handler sets the text just before showing it.
                toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
                //使用post，将toastrunnable写入handle的任务队列中
                handler.post(() -> {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = text;// 将提示语传入Handler
                    handler.sendMessage(msg);
                });
            } else {
                // Off the main thread this goes to the shared worker path, which shows a long
                // toast at the default position.
                showLongFromWorker(text);
            }
        }
    }

    public static void showShortToastCenter(final String text) {
        if (context != null){
            if ("main".equals(Thread.currentThread().getName())){
                // The text is given here as well; the handler sets the same text again just before
                // showing.
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                handler.post(() -> {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = text;// 将提示语传入Handler
                    handler.sendMessage(msg);
                });
            } else {
                showLongFromWorker(text);
            }
        }
    }

    public static void showShortToastTop(final String text) {
        if (context != null){
            if ("main".equals(Thread.currentThread().getName())){
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 0);
                handler.post(() -> {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = text;// 将提示语传入Handler
                    handler.sendMessage(msg);
                });
            } else {
                showLongFromWorker(text);
            }
        }
    }

    public static void showLongToast(final String text) {
        if (context != null) {
            //setText需要里吐司实例化在同一个线程中，且instance需要在主线程中获取
            if ("main".equals(Thread.currentThread().getName())) {
                toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                handler.post(() -> {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = text;// 将提示语传入Handler
                    handler.sendMessage(msg);
                });
            } else {
                showLongFromWorker(text);
            }
        }
    }

    public static void showLongToastCenter(final String text) {
        if (context != null) {
            if ("main".equals(Thread.currentThread().getName())) {
                toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                handler.post(() -> {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = text;// 将提示语传入Handler
                    handler.sendMessage(msg);
                });
            } else {
                // The worker path here builds its own toast inside the posted task, so the
                // centered gravity is kept off the main thread too.
                handler.post(() -> {
                    toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                });
            }
        }
    }

    public static void showLongToastTop(final String text) {
        if (context != null) {
            if ("main".equals(Thread.currentThread().getName())) {
                toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                handler.post(() -> {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = text;// 将提示语传入Handler
                    handler.sendMessage(msg);
                });
            } else {
                showLongFromWorker(text);
            }
        }
    }

    /**
     * Off the main thread the toast is built and shown through the main thread's handler, so the
     * calling thread needs no Looper of its own and returns at once.
     */
    private static void showLongFromWorker(final String text) {
        handler.post(() -> {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.show();
        });
    }

    private static class ToastHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 0 shows a toast; it reads the toast field at delivery time and
            // sets the message text on it.
            super.handleMessage(msg);
            //使用接收message的方式来触发吐司弹出
            if (msg.what == 0) {
                toast.setText((String) msg.obj);
                toast.show();
            }
        }
    }
}
