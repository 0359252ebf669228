/*
 * Routes disk-IO and main-thread work through a lazily created, process-wide singleton that
 * forwards each call to a replaceable delegate TaskExecutor, which starts as a
 * DefaultTaskExecutor. The two static Executor adapters fetch the singleton on every execute call,
 * so they reach whichever delegate is set at that moment rather than one captured earlier.
 */
package unnamed;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

public class ArchTaskExecutor extends TaskExecutor {
    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully constructed
     * instance published by another thread.
     */
    public static volatile ArchTaskExecutor sInstance;
    public static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().postToMainThread(command);
        }
    };
    public static final Executor diskIOExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().executeOnDiskIO(command);
        }
    };

    public TaskExecutor mDefaultTaskExecutor;
    public TaskExecutor mDelegate;

    public ArchTaskExecutor() {
        mDefaultTaskExecutor = new DefaultTaskExecutor();
        mDelegate = mDefaultTaskExecutor;
    }

    /**
     * Returns an instance of the task executor.
     *
     * @return The singleton ArchTaskExecutor.
     */
    public static ArchTaskExecutor getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (ArchTaskExecutor.class) {
            if (sInstance == null) {
                sInstance = new ArchTaskExecutor();
            }
        }
        return sInstance;
    }


    @Override
    public void executeOnDiskIO(Runnable runnable) {
        mDelegate.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return mDelegate.isMainThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        mDelegate.postToMainThread(runnable);
    }
}
