package tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs jobs that may wait but should run side by side, on a fixed number of threads. */
public final class JobQueue {

    public final ExecutorService executor;

    public JobQueue(int threads) {
        this.executor = Executors.newFixedThreadPool(threads);
    }
}
