/*
 * Runs each submitted task on a newly started thread, without pooling or queueing.
 */
package com.welrelia.mauread.promoking.mupdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
    @Override
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
