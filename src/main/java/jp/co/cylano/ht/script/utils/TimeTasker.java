/*
 * Script object wrapping one MyTimer, which runs a named global function once after a delay or
 * repeatedly. Before scheduling, the timer is registered in TimerFactory under taskName, or under
 * an automatic name that then becomes taskName. Scheduling fails with 0 when the name is taken, so
 * a second schedule on the same object returns 0 until cancel. cancel removes the registration;
 * when the registration was this object's own, it swaps in a fresh timer, because a cancelled
 * Timer cannot schedule again, and keeps the autoclose setting.
 */
package jp.co.cylano.ht.script.utils;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class TimeTasker extends ScriptableObject {

    private int autoclose = 1;
    private String taskName;
    /**
     * Name under which this object's current timer is registered; cleared when the timer is
     * replaced.
     */
    private String registeredName;
    MyTimer timer = TimerFactory.newTimer();

    @JSConstructor
    public TimeTasker() {
    }

    @Override
    public String getClassName() {
        return "TimeTasker";
    }


    /**
     * @param function 定时器回调函数名称
     * @param delay    经过多少毫秒执行回调函数
     * @return 0：执行失败 1：执行成功
     */
    @JSFunction
    public int schedule(String function, int delay) {
        String name = TimerFactory.put(taskName, timer);
        if (name == null) {
            return 0;
        }
        taskName = name;
        registeredName = name;
        try {
            // Callbacks are looked up in the top-level scope that contains this object.
            Scriptable globe = ScriptableObject.getTopLevelScope(this);

            RunTask task = new RunTask(function, globe);
            timer.schedule(task, delay);
            return 1;
        } catch (Exception e) {
            // Undoes the registration, which also cancels the timer, and replaces the timer so a
            // later call can schedule again.
            TimerFactory.cancel(name);
            renewTimer();
            return 0;
        }
    }

    @JSFunction
    public int schedulePeriod(String function, int delay, int period) {
        String name = TimerFactory.put(taskName, timer);
        if (name == null) {
            return 0;
        }
        taskName = name;
        registeredName = name;
        try {
            Scriptable globe = ScriptableObject.getTopLevelScope(this);

            RunTask task = new RunTask(function, globe);
            timer.schedule(task, delay, period);
            return 1;
        } catch (Exception e) {
            TimerFactory.cancel(name);
            renewTimer();
            return 0;
        }
    }

    @JSFunction
    public void cancel() {
        TimerFactory.cancel(taskName);
        // Renews only when taskName still names this object's own registration; after setTaskName
        // has changed the name, the factory entry under that other name is cancelled and this
        // timer is kept.
        if (taskName != null && taskName.equals(registeredName)) {
            renewTimer();
        }
    }

    private void renewTimer() {
        boolean ac = timer.isAutoclose();
        timer = TimerFactory.newTimer();
        timer.setAutoclose(ac);
        registeredName = null;
    }

    @JSGetter
    public int getAutoclose() {
        // autoclose is read from and written to the timer itself as 1 or 0; any value other than 1
        // turns it off.
        return timer.isAutoclose() ? 1 : 0;
    }

    @JSSetter
    public void setAutoclose(int autoclose) {
        timer.setAutoclose(autoclose == 1 ? true : false);
    }

    @JSGetter
    public String getTaskName() {
        return taskName;
    }

    @JSSetter
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

}
