/*
 * Lazily builds one shared ThreadPoolExecutor for background work such as update downloads. Both
 * methods are synchronized, so concurrent first calls create only one executor.
 */
package cn.zendatec.a;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

//自定义的线程池
public class ThreadPool {

    static ThreadPoolExecutor executor;

    public static synchronized void executeThread(Runnable r) {
        getExecutor().execute(r);
    }

    public static synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            //线程池常用的几个参数：
            //corePoolSize：正常情况下，创建的线程数量
            //maxPoolSize：线程池允许的最大线程数
            //keepAliveTime：线程的最大存活时间
            //TimeUnit：keepAliveTime的时间单位
            //workQueue：工作队列，存放执行的任务
            //ThreadFactory：用于产生工作的线程的线程工厂
            executor = new ThreadPoolExecutor(5, 10, 200, TimeUnit.MILLISECONDS,
                    new ArrayBlockingQueue<Runnable>(5), r -> {
                //这个工厂方法中可以对创建的线程对象进行设置
                Log.d("Test", "线程" + r.hashCode() + "创建");
                return new Thread(r, "threadPool " + r.hashCode());
            });
        }
        return executor;
    }

}
