package com.Renrivo.android.threads;

import com.Renrivo.android.Helpers.Logger;

import java.util.concurrent.Executor;

/**
 * this is an executor that will execute a runnable directly on the calling
 * thread
 * 
 */
public class SyncExecutor implements Executor
{
    public SyncExecutor()
    {
    }

    /**
     * Runs the command on the caller's thread and returns only after it completes; exceptions
     * reach the caller.
     */
    public void execute(Runnable _command)
    {
        Logger.enter();
        _command.run();
    }

}
