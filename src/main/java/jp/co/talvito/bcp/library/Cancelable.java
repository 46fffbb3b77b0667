package jp.co.talvito.bcp.library;

import java.util.concurrent.Callable;

/**
 * A task for an executor that another thread can stop while call() is blocked.
 */
interface Cancelable<T> extends Callable<T> {
    void cancel();
}
