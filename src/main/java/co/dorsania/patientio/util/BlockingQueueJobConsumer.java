/*
 * Drains a shared BlockingQueue of Job objects on its own thread, calling start on each one in the
 * order they were taken.
 */
package co.dorsania.patientio.util;

import java.util.concurrent.BlockingQueue;

import timber.log.Timber;

class BlockingQueueJobConsumer implements Runnable {
    private BlockingQueue<Job> mQueue;

    public BlockingQueueJobConsumer(BlockingQueue<Job> q) {
        mQueue = q;
    }

    /**
     * This runs inside a separate thread.
     */
    @Override
    public void run() {
        // take blocks until a job arrives. An interrupt is logged, and the loop goes back to
        // waiting rather than exiting.
        while (true) {
            try {
                consume(mQueue.take());
            } catch (InterruptedException e) {
                Timber.d(e, "BlockingQueueJobConsumer interrupted.");
            }
        }

    }

    private void consume(Job job) {
        job.start();
    }
}
