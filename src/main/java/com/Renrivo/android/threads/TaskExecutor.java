/*
 * Static helpers run a Runnable or AsyncTask either on the calling thread or on shared thread
 * pools. executeSynchronous blocks the caller until the task returns. executeAsynchronous hands
 * the task to threadPoolExecutor. submitTask hands it to a cached pool and returns a Future that
 * can be waited on or cancelled. Both pools are static, so every caller in the process shares
 * them.
 */
package com.Renrivo.android.threads;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.Renrivo.android.Helpers.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor
{
    public final static int MIN_THREADS = 1;
    public final static int MAX_THREADS = Integer.MAX_VALUE;
    public final static long MAX_THREAD_IDE_TIME_NANOS = Long.MAX_VALUE;
    /**
     * A SynchronousQueue holds no tasks, so each execute either reuses an idle thread or starts a
     * new one, up to Integer.MAX_VALUE threads; with an idle time of Long.MAX_VALUE nanoseconds,
     * threads beyond the single core one in practice never time out.
     */
    public final static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
            MIN_THREADS,
            MAX_THREADS,
            MAX_THREAD_IDE_TIME_NANOS,
            TimeUnit.NANOSECONDS,
            new SynchronousQueue<Runnable>(),
            Executors.defaultThreadFactory());
    
    public final static ExecutorService executorService = Executors.newCachedThreadPool();

    
    /**
     * executes a runnable in a sequential fashion
     * 
     * @param _runnableTask
     */
    public static void executeSynchronous(Runnable _runnableTask){
        Logger.enter();
        SyncExecutor synchronousExecutor = new SyncExecutor();
        synchronousExecutor.execute(_runnableTask);
    }

    /**
     * executes a runnable asynchronous
     * 
     * @param _runnableTask
     */
    public static void executeAsynchronous(Runnable _runnableTask){
        Logger.enter();
        threadPoolExecutor.execute(_runnableTask);
    }
    
    public static Future<?> submitTask(Runnable _runnableTask){
        Logger.enter();
        return executorService.submit(_runnableTask);
    }
    
    /**
     * ensures compatibility to Android API versions < 11 properly execute the
     * given asyncTask for all api versions
     * 
     * @param _task
     * @param _params
     */
    @SuppressWarnings("unchecked")
    @TargetApi(11)
    public static <T, K, M> void executeAsyncTask(AsyncTask<T, K, M> _task,
            T... _params)
    {
        Logger.enter();
        // executeOnExecutor exists only from API 11 on, so newer devices run tasks on the shared
        // pool and older ones fall back to the platform's plain execute.
        if (Build.VERSION.SDK_INT >= 11)
        {
            _task.executeOnExecutor(TaskExecutor.threadPoolExecutor, _params);
        }
        else
        {
            _task.execute(_params);
        }
    }
    
    public static class SyncExecutor implements Executor
    {   
        
        /**
         * constructor for not using this class as singleton
         */
        public SyncExecutor()
        {
        }

        @Override
        public void execute(Runnable _command)
        {
            Logger.enter();
            _command.run();
        }

    }

}
