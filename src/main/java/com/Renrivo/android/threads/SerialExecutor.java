package com.Renrivo.android.threads;

import com.Renrivo.android.Helpers.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * will execute the runnables sequentially on the parent executor
 * 
 */
public class SerialExecutor implements Executor
{
    // the tasks that need to be scheduled sequentially
    private final Queue<Runnable> m_taskQueue = new LinkedList<Runnable>();
    // the executor that will execute the runnables sequentially
    private final Executor m_executor;
    // the task that is currently active, if there is any
    private Runnable m_activeRunnable = null;

    /**
     * Creates a new SerialExecutor that will execute the runnables
     * sequentially on the given parent executor
     * 
     * @param _executor
     *            the parent executor, on which the runnables will be
     *            executed sequentially
     */
    public SerialExecutor(Executor _executor)
    {
        m_executor = _executor;
    }

    /**
     * Execute the runnable sequentially on the parent executor
     */
    public synchronized void execute(final Runnable _r)
    {
        // Wraps each task so that finishing it, even by exception, triggers the next one.
        m_taskQueue.offer(new Runnable() {
            public void run()
            {
                try
                {
                    _r.run();
                }
                finally
                {
                    // This sits in finally so a throwing task does not stall the queue forever.
                    scheduleNext();
                }
            }
        });
        // Only start directly when idle; otherwise the running wrapper picks this task up when it
        // ends.
        if (m_activeRunnable == null)
        {
            scheduleNext();
        }
    }

    /**
     * schedules the next runnable for execution
     */
    protected synchronized void scheduleNext()
    {
        Logger.i("QueueSize: "+m_taskQueue.size());
        // A null poll clears m_activeRunnable, marking the executor idle for the next execute
        // call.
        if ((m_activeRunnable = m_taskQueue.poll()) != null)
        {

            m_executor.execute(m_activeRunnable);
        }
    }

    /**
     * empties the task queue so that no further task will be executed
     */
    public synchronized void emptyQueue()
    {
        Logger.enter();
        // Does not stop the running task; it still finishes and then finds the queue empty.
        m_taskQueue.clear();
    }
}
