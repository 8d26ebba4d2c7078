package com.Renrivo.android.threads;

import com.Renrivo.android.Helpers.Logger;

import java.util.concurrent.Executor;

/**
 * this is an executor that will run the runnable in an individual thread
 * 
 */
public class AsyncExecutor implements Executor
{

    public AsyncExecutor()
    {
    }

    /**
     * Starts a fresh, unpooled thread per command, so commands run concurrently and without limit.
     */
    public void execute(Runnable _command)
    {
        Logger.enter();
        (new Thread(_command, "AsyncExecutorTask")).start();
    }
}
