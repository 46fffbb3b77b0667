/*
 * Process-wide registry of named timers, kept in a static map in insertion order and guarded by
 * synchronized methods. put assigns automatic names from a counter and refuses duplicates. cancel
 * stops and removes one timer, and cancelAll stops either every timer or only those marked
 * autoclose.
 */
package jp.co.cylano.ht.script.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class TimerFactory {

    private static LinkedHashMap<String, MyTimer> timerMap = new LinkedHashMap<String, MyTimer>();
    private static int index = 0;
    private static TimerFactory factory = new TimerFactory();

    private TimerFactory() {

    }

    public static TimerFactory getFactory() {
        if (factory == null) {
            factory = new TimerFactory();
        }
        return factory;
    }

    public static MyTimer newTimer() {
        return new MyTimer();
    }

    /**
     * put
     *
     * @param timer
     * @return 名称已存在时返回null，否则返回使用的名称
     */
    public static synchronized String put(String name, MyTimer timer) {
        if (name == null || "".equals(name)) {
            // An empty name gets timer0, timer1 and so on. The counter grows even when that name
            // is then refused, e.g. when a script has already registered timer0.
            name = "timer" + (index++);
        }
        if (timerMap.containsKey(name)) {
            return null;
        }
        timerMap.put(name, timer);
        return name;
    }

    /**
     * 关闭所有线程
     */
    public static synchronized void cancelAll(boolean force) {
        // Entries are removed through the iterator so the map can change while it is being walked.
        Iterator<MyTimer> timers = timerMap.values().iterator();
        while (timers.hasNext()) {
            MyTimer timer = timers.next();
            if (force) {
                timer.cancel();
                timer.purge();
                timers.remove();
            } else if (timer.isAutoclose()) {
                timer.cancel();
                timer.purge();
                timers.remove();
            }
        }
    }

    public static synchronized void cancel(String name) {
        // A name that is unknown or null does nothing.
        if (timerMap.containsKey(name)) {
            timerMap.get(name).cancel();
            timerMap.get(name).purge();
            timerMap.remove(name);
        }
    }
}
