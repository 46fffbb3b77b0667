/*
 * A java.util.Timer carrying a name and an autoclose flag, true by default;
 * TimerFactory.cancelAll(false) stops only timers whose flag is set.
 */
package jp.co.cylano.ht.script.utils;

import java.util.Timer;

public class MyTimer extends Timer {

    private boolean autoclose = true;
    private String name;

    public boolean isAutoclose() {
        return autoclose;
    }

    public void setAutoclose(boolean autoclose) {
        this.autoclose = autoclose;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
