package unnamed;

import java.util.concurrent.Executor;

public class ArchTaskExecutor extends TaskExecutorBase {
    /**
     * volatile so that the unlocked read in getInstance sees a fully built instance.
     */
    public static volatile ArchTaskExecutor sInstance;
    /**
     * These executors look up the singleton on every call, so they always use the current
     * delegate.
     */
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

    public TaskExecutorBase mDefaultTaskExecutor;
    /**
     * Every operation forwards to this delegate. It starts as the default executor.
     */
    public TaskExecutorBase mDelegate;

    public ArchTaskExecutor() {
        mDefaultTaskExecutor = new DefaultTaskExecutorImpl();
        mDelegate = mDefaultTaskExecutor;
    }

    /**
     * Returns an instance of the task executor.
     *
     * @return The singleton ArchTaskExecutor.
     */
    public static ArchTaskExecutor getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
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
