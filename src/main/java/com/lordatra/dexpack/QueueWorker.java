package com.lordatra.dexpack;

import android.util.Log;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One selector thread of TaskPool: takes new callbacks from the shared queue, lets them register
 * their channels with its selector, and hands each ready key to the callback attached to it.
 */
final class QueueWorker extends Thread {

    private final ConcurrentLinkedQueue<SelectorCallback> queue;

    QueueWorker(ConcurrentLinkedQueue<SelectorCallback> queue) {
        this.queue = queue;
        setDaemon(true);
    }

    @Override
    public void run() {
        try (Selector selector = Selector.open()) {
            while (!isInterrupted()) {
                SelectorCallback callback;
                while ((callback = queue.poll()) != null) {
                    callback.onSelectorReady(selector);
                }
                if (selector.select(250L) == 0) {
                    continue;
                }
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    if (key.isValid()) {
                        ((SelectorCallback) key.attachment()).onKeySelected(key);
                    }
                }
            }
        } catch (IOException e) {
            Log.w(TaskPool.logTag, e);
        }
    }
}
