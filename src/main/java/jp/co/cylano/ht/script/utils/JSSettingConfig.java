/*
 * Exposes the server address, port and deployment group as script properties stored in the
 * "setAddress" shared preferences. Each getter loads lazily: while its field is empty it reads the
 * stored value, falls back to a string resource default, and keeps the result. Setters only change
 * the field. commit writes all three values back, marks the application inactive, and restarts
 * HTActivity with a "changed" extra so the new settings take effect.
 */
package jp.co.cylano.ht.script.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.script.PageUtils;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSSettingConfig extends ScriptableObject {

    private static final long serialVersionUID = 1L;
    ActivityDataMethodImpl activity;
    /**
     * An empty string means "not loaded yet", so setting a property to "" makes the next read load
     * it from preferences again.
     */
    String IP = "", port = "", groupID = "";

    /**
     * 服务器IP
     */
    @JSGetter
    public String getIP() {
        if (IP.equals("")) {
            IP = getParam("address");
        }
        return IP;
    }
    @JSSetter
    public void setIP(String IP) {
        this.IP = IP;
    }

    /**
     * 服务器端口
     */
    @JSGetter
    public String getPort() {
        if (port.equals("")) {
            port = getParam("port");
        }
        return port;
    }
    @JSSetter
    public void setPort(String port) {
        this.port = port;
    }

    /**
     * HT部署组
     */
    @JSGetter
    public String getGroupID() {
        if (groupID.equals("")) {
            groupID = getParam("ht_group");
        }
        return groupID;
    }
    @JSSetter
    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public JSSettingConfig() {

    }

    @JSConstructor
    public JSSettingConfig(PageUtils page) {
        activity = page.activity;
    }

    @JSFunction
    public void commit() {
        // Writes the fields through their getters. A field never read or set is still "" and
        // keeps its stored value.
        SharedPreferences.Editor editor = activity.getSharedPreferences("setAddress", Context.MODE_PRIVATE).edit();
        editor.putString("address", getIP());
        editor.putString("port", getPort());
        editor.putString("ht_group", getGroupID());
        editor.commit();

        // The preferences are committed before the restart so the new activity reads the updated
        // values.
        activity.application.setActive(false);
        Intent intent = new Intent();
        intent.putExtra("changed", true);
        // CLEAR_TOP brings a running HTActivity forward and closes the activities above it,
        // instead of adding another copy to the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, HTActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Writes one key with a synchronous commit, so the value is on disk when this returns.
     */
    private void setParam(String key, String value) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("setAddress", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getParam(String key) {
        SharedPreferences setAddress = activity.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
        String value = null;
        // The resource default is chosen per key; any other key has a null default, so a missing
        // entry returns null.
        if (key.equals("address"))
            value = activity.getResources().getString(R.string.HywayServer_ip);
        else if (key.equals("port")) value = activity.getResources().getString(R.string.HywayServer_port);
        else if (key.equals("ht_group")) value = activity.getResources().getString(R.string.htgroup);
        // A stored value, even an empty one, takes priority over the resource default.
        value = setAddress.getString(key, value);
        return value;
    }

    @Override
    public String getClassName() {
        return "SettingConfig";
    }
}
