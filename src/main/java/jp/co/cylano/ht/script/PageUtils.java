/*
 * Exposes a page helper object to Rhino JavaScript. Scripts call its annotated functions to look
 * up screen controls, show toasts, dialogs and notifications, keep session values, move focus, and
 * stop or restart the app. In the other direction, the hosting activity calls onScan, onCamera,
 * onKeyDown and onReConnectServer, and each forwards the event to a global script function. Every
 * lookup reads collections held by the activity passed to setActivity, so setActivity must run
 * before any script uses this object. Most lookups reuse a wrapper cached on the control;
 * otherwise they build one and give it the prototype registered under its class name in the
 * top-level scope. UI work is handed to the activity's UI thread or handler, since callers may be
 * on another thread.
 */
package jp.co.cylano.ht.script;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.cylano.entity.FileEntity;
import jp.co.cylano.entity.SettingEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.utils.TimerFactory;
import jp.co.cylano.ht.ui.Button;
import jp.co.cylano.ht.ui.Checkbox;
import jp.co.cylano.ht.ui.Combobox;
import jp.co.cylano.ht.ui.DownLoadProcessDialog;
import jp.co.cylano.ht.ui.FileUI;
import jp.co.cylano.ht.ui.Grid;
import jp.co.cylano.ht.ui.Hint;
import jp.co.cylano.ht.ui.HtView;
import jp.co.cylano.ht.ui.Image;
import jp.co.cylano.ht.ui.Image_Button;
import jp.co.cylano.ht.ui.Input;
import jp.co.cylano.ht.ui.Print;
import jp.co.cylano.ht.ui.RadioButton;
import jp.co.cylano.ht.ui.Setting;
import jp.co.cylano.ht.ui.Text;
import jp.co.cylano.utils.broadcast.NotificationReceiver;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

/** 
 * This class provide some util method for jsActivity
 * it declared as a javascript object PageUtils in js.
 */
public class PageUtils extends ScriptableObject {
    private static final long serialVersionUID = 1L;
    /**
     * Host activity whose lists, maps, handler and layout every lookup and UI call reads. It stays
     * null until setActivity runs, and only getSession, putSession, shutDown, reboot and hint
     * check for null before using it.
     */
    public ActivityDataMethodImpl activity;
    /**
     * The color of the control background .
     */
    String bgColor;
    /**
     * Table read by ElementById. Nothing in this class adds entries, so ids resolve only after
     * other code has put them here.
     */
    public HashMap<String, JSEntity> entityMap = new HashMap<String, JSEntity>();


    /**
     * Returns the entity stored under id, or null when the key is absent. A key stored with a null
     * value looks the same to the script as a missing key.
     */
    @JSFunction
    public JSEntity ElementById(String id) {
        if (entityMap.containsKey(id))
            return entityMap.get(id);
        return null;
    }


    /**
     * @param map special for print.
     */
    public HashMap<String, Boolean> autoPrintMap = new HashMap<String, Boolean>();


    /**
     * @param printMap save all print control to a map.
     * @param key for findPrintByID function
     * @param value for PageUtils findPrintByID result.
     */
    public HashMap<String, Print> printMap = new HashMap<String, Print>();

    /**
     * Set to true by setFocus before the focus change is posted. Nothing in this class sets it
     * back to false.
     */
    public boolean isSetFocus = false;
    /**
     * Passed unchanged as the first argument of disptachHint by hint. This class never changes it.
     */
    public boolean isEditFinish = false;

    /**
     * find text control by ID
     *
     * @param id The specified control ID.
     */
    @JSFunction
    public JSText findTextByID(String id) {
        // The top-level scope holds the classes Rhino registered. getClassPrototype finds the
        // prototype for the wrapper's class name there, and a new wrapper needs that prototype
        // before scripts can call its methods.
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        // Linear scan of the screen controls in list order. The first Text whose entity id matches
        // wins, so duplicate ids resolve to the earliest control.
        for (HtView htView : activity.mScreenUIList) {
            if (htView instanceof Text) {
                Text text = ((Text) htView);
                // The argument is the receiver of equals, so a control with a null id is just
                // skipped. A null id passed from the script throws NullPointerException instead.
                if (id.equals(text.getTe().getId())) {
                    // Reuse the wrapper already attached to the control when there is one, so
                    // scripts see a single object for it.
                    if (text.getJsText() != null) {
                        return text.getJsText();
                    } else {
                        JSText jsTextObj = new JSText();
                        jsTextObj.setUIText(text);

                        Scriptable classobj = ScriptableObject.getClassPrototype(
                                thisObj, jsTextObj.getClassName());
                        jsTextObj.setPrototype(classobj);
                        return jsTextObj;
                    }
                }
            }

        }
        // No Text on the screen has this id, so the script receives null.
        return null;
    }

    /**
     * find button control by ID
     *
     * @param id The specified control ID.
     */
    @JSFunction
    public JSButton findButtonByID(String id) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);

        // Same scan as findTextByID, restricted to Button controls and matched on the button
        // entity's id.
        for (HtView htView : activity.mScreenUIList) {
            if (htView instanceof Button) {
                Button button = (Button) htView;
                if (id.equals(button.getBe().getId())) {
                    // An existing button wrapper is returned as is. Otherwise a wrapper is built
                    // around the button and given the JSButton prototype.
                    if (button.getJs_button() != null) {
                        return button.getJs_button();
                    } else {
                        JSButton jsButtonObj = new JSButton();
                        jsButtonObj.setButton(button);

                        Scriptable classobj = ScriptableObject.getClassPrototype(
                                thisObj, jsButtonObj.getClassName());
                        jsButtonObj.setPrototype(classobj);
                        return jsButtonObj;
                    }
                }

            }
        }

        return null;
    }

    /**
     * confirm
     *
     * @param message  the message to display in confirm dialog
     * @param confirm  the function to call when user select confirm action
     * @param cancel   the function to call when user select cancel action
     */
    @JSFunction
    public void confirm(final String message, final String confirm, final String cancel) {
        // The dialog is built inside a posted runnable because the caller may not be on the UI
        // thread. The script call returns at once, before the user answers, so the choice reaches
        // the script only through the two callback names.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog d = new Dialog(activity, R.style.dialog);
                d.setContentView(R.layout.button_confirm);
                android.widget.Button confirmButton = (android.widget.Button) d.findViewById(R.id.confirm);
                android.widget.Button cancelButton = (android.widget.Button) d.findViewById(R.id.cancel);
                // Each button carries its dialog as a tag, so a click listener can dismiss the
                // dialog using only the clicked view.
                cancelButton.setTag(d);
                confirmButton.setTag(d);
                ((TextView) d.findViewById(R.id.dialog_msg)).setText(message);
                d.show();
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();
                        // Dismiss first, then run the global script function named by confirm. A
                        // name that is not a function does nothing (see clickCallBack).
                        clickCallBack(confirm);
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();
                        // Same as the confirm path, but runs the function named by cancel.
                        clickCallBack(cancel);
                    }
                });
            }
        });
    }

    /**
     * call the function finish confirm or cancel action.
     *
     * @param method The  function name .
     */
    public void clickCallBack(String method) {
        //通过Javascript进入上下文
        Context ctx = Context.getCurrentContext();
        // Records whether this call entered a Rhino context itself. Only in that case is
        // Context.exit called, so a context owned by an enclosing script call is left open.
        boolean entered = false;
        if (ctx == null) {
            // When the current thread has no active context, as can happen in a click listener,
            // one is entered for the length of this call.
            ctx = Context.enter();
            entered = true;
        }
        // Callbacks are looked up by name on the script's global object.
        Scriptable globeObj = activity.jsExecution.getGlobe();
        try {
            // Rhino returns Scriptable.NOT_FOUND for a missing property rather than null. The
            // instanceof Function check is what filters out unknown or non-function names.
            Object jsFunc = globeObj.get(method, globeObj);
            //处理自定义的回调函数
            if (jsFunc != null && jsFunc instanceof Function) {
                // The callback receives this PageUtils and an empty string as its two arguments.
                // The global object serves as both scope and this.
                Object[] params = new Object[] {this, ""};
                ((Function) jsFunc).call(ctx, globeObj, globeObj, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A script error is printed and shown through the script engine's error display
            // instead of escaping into the click handler.
            activity.jsExecution.showJSError(e.getMessage());
        } finally {
            if (entered) {
                Context.exit();
            }
        }
    }

    /**
     * find input contrl by ID
     *
     * @param id The specified control ID.
     */
    @JSFunction
    public JSInput findInputByID(String id) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);

        // Matches both Input and Image_Button controls in list order. Both are exposed through a
        // JSInput wrapper, with either its input or its imageButton field set.
        for (Object o : activity.mScreenUIList) {
            if (o instanceof Input) {
                Input temp = (Input) o;

                // Here the control's id is the receiver of equals, so every Input and Image_Button
                // visited before a match must have a non-null id.
                if (temp.getIe().getId().equals(id)) {
                    if (temp.jsInput != null) {
                        return temp.jsInput;
                    } else {

                        JSInput jsi = new JSInput();
                        jsi.input = temp;

                        Scriptable classobj = ScriptableObject.getClassPrototype(
                                thisObj, jsi.getClassName());

                        jsi.setPrototype(classobj);
                        // Caching the wrapper on the control makes findInputByID and
                        // findInputByParam return this same object on later calls.
                        temp.jsInput = jsi;
                        return jsi;
                    }
                }
            } else if (o instanceof Image_Button) {
                Image_Button temp = (Image_Button) o;

                if (temp.getIe().getId().equals(id)) {
                    if (temp.jsInput != null) {
                        return temp.jsInput;
                    } else {
                        JSInput jsi = new JSInput();
                        jsi.imageButton = temp;
                        Scriptable classobj = ScriptableObject.getClassPrototype(
                                thisObj, jsi.getClassName());

                        jsi.setPrototype(classobj);
                        // Image_Button keeps its own jsInput cache, just like Input, so both
                        // lookup methods share it.
                        temp.jsInput = jsi;
                        return jsi;
                    }
                }
            }

        }
        return null;
    }

    /**
     * find grid contrl by ID
     *
     * @param id The specified control ID.
     */
    @JSFunction
    public JSGrid findGridByID(String id) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);

        // Same pattern for Grid controls, matched on the grid entity's id.
        for (Object o : activity.mScreenUIList) {
            if (o instanceof Grid) {
                Grid temp = (Grid) o;
                if (temp.getGe().getId().equals(id)) {
                    if (temp.getJsGrid() != null) {
                        return temp.getJsGrid();
                    } else {

                        JSGrid jsi = new JSGrid();
                        jsi.grid = temp;
                        Scriptable classobj = ScriptableObject.getClassPrototype(
                                thisObj, jsi.getClassName());

                        jsi.setPrototype(classobj);
                        // The wrapper is stored on the grid, so repeated lookups give the script
                        // the same JSGrid.
                        temp.setJsGrid(jsi);
                        return jsi;
                    }
                }

            }
        }
        return null;
    }

    /**
     * find print contrl by ID
     *
     * @param id The specified control ID.
     */
    @JSFunction
    public JSPrint findPrintByID(String id) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);

        // Only the entry whose key equals id can match, so the result is the Print stored in
        // printMap under that id.
        for (Map.Entry<String, Print> entry : printMap.entrySet()) {
            String key = entry.getKey();
            Print p = entry.getValue();
            if (id.equals(key)) {
                if (p.getJsPrint() != null) {
                    return p.getJsPrint();
                } else {
                    JSPrint jsp = new JSPrint();
                    jsp.print = p;
                    Scriptable classobj = ScriptableObject.getClassPrototype(
                            thisObj, jsp.getClassName());
                    jsp.setPrototype(classobj);

                    // The new wrapper is cached on the Print, so the next lookup returns it.
                    p.setJsPrint(jsp);

                    return jsp;
                }
            }
        }
        return null;
    }

    /**
     * find text contrl by name
     *
     * @param name The control name.
     */
    @JSFunction
    public JSText findTextByName(String name) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);

        // Same scan as findTextByID, but compares each Text's name read with getName(true). The
        // first match in screen order wins.
        for (HtView htView : activity.mScreenUIList) {
            if (htView instanceof Text) {
                Text text = ((Text) htView);
                if (name.equals(text.getTe().getName(true))) {
                    if (text.getJsText() != null) {
                        return text.getJsText();
                    } else {
                        JSText jsTextObj = new JSText();
                        jsTextObj.setUIText(text);

                        Scriptable classobj = ScriptableObject.getClassPrototype(
                                thisObj, jsTextObj.getClassName());
                        jsTextObj.setPrototype(classobj);

                        return jsTextObj;
                    }
                }
            }

        }
        return null;
    }


    /**
     * find all buttons in screen
     */
    @JSFunction
    public NativeArray findAllButtons() {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        // Collects one wrapper for each Button, in screen order. A screen without buttons yields
        // an empty script array.
        JSArray arr = new JSArray();

        for (HtView htView : activity.mScreenUIList) {
            if (htView instanceof Button) {
                Button button = (Button) htView;
                if (button.getJs_button() != null) {
                    arr.add(button.getJs_button());
                } else {
                    JSButton jsButtonObj = new JSButton();
                    jsButtonObj.setButton(button);

                    Scriptable classobj = ScriptableObject.getClassPrototype(
                            thisObj, jsButtonObj.getClassName());
                    jsButtonObj.setPrototype(classobj);
                    arr.add(jsButtonObj);
                }
            }
        }

        // The array wrapper gets its registered prototype, like every other wrapper here, before
        // it is converted to a native script array.
        Scriptable clzobj = ScriptableObject.getClassPrototype(
                thisObj, arr.getClassName());
        arr.setPrototype(clzobj);
        return arr.toNativeArray();

    }

    /**
     * find button by key
     *
     * @param keyVal The key.
     */
    @JSFunction
    public JSButton findButtonByKey(String keyVal) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);

        // keyMap links a key value to the Button bound to it. An unknown key returns null.
        if (activity.keyMap.containsKey(keyVal)) {
            Button button = activity.keyMap.get(keyVal);
            if (button.getJs_button() != null) {
                return button.getJs_button();
            } else {
                JSButton jsButtonObj = new JSButton();
                jsButtonObj.setButton(button);

                Scriptable classobj = ScriptableObject.getClassPrototype(
                        thisObj, jsButtonObj.getClassName());
                jsButtonObj.setPrototype(classobj);
                return jsButtonObj;
            }
        }
        return null;

    }

    /**
     * find input contrl by the parameter of the control
     *
     * @param param The specified the parameter.
     */
    @JSFunction
    public JSInput findInputByParam(String param) {
        // Same matching as findInputByID, except that each control's param, read with
        // getParam(false), is compared with the script value. The first match in screen order
        // wins.
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);

        for (Object o : activity.mScreenUIList) {
            if (o instanceof Input) {
                Input temp = (Input) o;
                String comboParam = new String(temp.getIe().getParam(false));
                if (comboParam.equals(param)) {
                    if (temp.jsInput != null) {
                        return temp.jsInput;
                    } else {

                        JSInput jsi = new JSInput();
                        jsi.input = temp;
                        Scriptable classobj = ScriptableObject.getClassPrototype(
                                thisObj, jsi.getClassName());

                        jsi.setPrototype(classobj);
                        // Stored on the control, so findInputByID and findInputByParam share one
                        // wrapper per control.
                        temp.jsInput = jsi;
                        return jsi;
                    }
                }
            } else if (o instanceof Image_Button) {
                Image_Button temp = (Image_Button) o;
                String comboParam = new String(temp.getIe().getParam(false));
                if (comboParam.equals(param)) {
                    if (temp.jsInput != null) {
                        return temp.jsInput;
                    } else {
                        JSInput jsi = new JSInput();
                        jsi.imageButton = temp;
                        Scriptable classobj = ScriptableObject.getClassPrototype(
                                thisObj, jsi.getClassName());
                        jsi.setPrototype(classobj);
                        temp.jsInput = jsi;
                        return jsi;
                    }
                }
            }

        }
        return null;
    }


    /**
     * find combobox contrl by the parameter of the control
     *
     * @param param The specified the parameter.
     */
    @JSFunction
    public JSCombobox findComboboxByParam(String param) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        // comboMap is keyed by param, so a match on the key finds the combobox for that param
        // directly.
        Set<Map.Entry<String, Combobox>> entries = activity.comboMap.entrySet();
        for (Map.Entry<String, Combobox> pair : entries) {
            if (param.equals(pair.getKey())) {
                if (pair.getValue().js_combobox != null) {
                    return pair.getValue().js_combobox;
                } else {
                    JSCombobox temp = new JSCombobox();
                    Scriptable classobj = ScriptableObject.getClassPrototype(
                            thisObj, temp.getClassName());
                    temp.setPrototype(classobj);
                    JSCombobox jscb = temp;
                    jscb.combobox = pair.getValue();
                    // Cached on the combobox and shared with findComboboxByID.
                    pair.getValue().js_combobox = jscb;
                    return jscb;
                }
            }
        }
        return null;
    }

    /**
     * find combobox contrl by ID
     *
     * @param id The specified control ID.
     */
    @JSFunction
    public JSCombobox findComboboxByID(String id) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        Set<Map.Entry<String, Combobox>> entries = activity.comboMap.entrySet();
        // Ids are not the map keys, so each entry's entity id is compared. If ids repeat, the
        // map's iteration order decides which entry wins.
        for (Map.Entry<String, Combobox> pair : entries) {
            if (id.equals(pair.getValue().getIe().getId())) {
                if (pair.getValue().js_combobox != null) {
                    return pair.getValue().js_combobox;
                } else {
                    JSCombobox temp = new JSCombobox();
                    Scriptable classobj = ScriptableObject.getClassPrototype(
                            thisObj, temp.getClassName());
                    temp.setPrototype(classobj);
                    JSCombobox jscb = temp;
                    jscb.combobox = pair.getValue();
                    pair.getValue().js_combobox = temp;
                    return jscb;
                }
            }
        }
        return null;
    }

    /**
     * find all image contrl in screen
     */
    @JSFunction
    public NativeArray findAllImage() {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        JSArray arr = new JSArray();
        // Same collecting loop as findAllButtons, but for Image controls.
        for (HtView imageView : activity.mScreenUIList) {
            if (imageView instanceof Image) {
                Image image = (Image) imageView;
                if (image.getJs_image() != null) {
                    arr.add(image.getJs_image());
                } else {
                    JSImage jsImageObj = new JSImage();
                    jsImageObj.setImage(image);

                    Scriptable classImageObj = ScriptableObject.getClassPrototype(
                            thisObj, jsImageObj.getClassName());
                    jsImageObj.setPrototype(classImageObj);

                    // Each new image wrapper is stored on its Image, so findImageByID and later
                    // calls return the same object.
                    image.setJs_image(jsImageObj);
                    arr.add(jsImageObj);
                }
            }
        }
        Scriptable clzobj = ScriptableObject.getClassPrototype(
                thisObj, arr.getClassName());
        arr.setPrototype(clzobj);
        return arr.toNativeArray();
    }



    /**
     * find all checkbox by group name
     *
     * @param param The group name
     */
    @JSFunction
    public JSCheckbox findCheckboxByParam(String param) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        // checkboxMap groups checkboxes under a param, and a single JSCheckbox stands for the
        // whole group.
        Set<Map.Entry<String, ArrayList<Checkbox>>> entries = activity.checkboxMap.entrySet();
        for (Map.Entry<String, ArrayList<Checkbox>> pair : entries) {
            if (pair.getKey().equals(param)) {
                ArrayList<Checkbox> list = pair.getValue();
                // The first member's wrapper represents the group, because every member gets the
                // same wrapper below. A group without a cached wrapper falls through to building a
                // new one.
                if (list != null && list.size() > 0 && list.get(0).js_checkbox != null) {
                    return list.get(0).js_checkbox;
                } else {
                    JSCheckbox temp = new JSCheckbox(this);
                    temp.checkList = pair.getValue();
                    Scriptable classobj = ScriptableObject.getClassPrototype(
                            thisObj, temp.getClassName());
                    temp.setPrototype(classobj);
                    JSCheckbox jscb = temp;
                    // The one wrapper is stored on every member, so the group check above finds it
                    // on the next call.
                    for (Checkbox checkbox : list) {
                        checkbox.js_checkbox = jscb;
                    }
                    return jscb;
                }
            }
        }
        return null;
    }

    /**
     * find all radiobutton by group name
     *
     * @param param The group name
     */
    @JSFunction
    public JSRadioButton findRadioButtonByParam(String param) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        // Same grouping as findCheckboxByParam: radioButtonMap maps a param to its buttons, and
        // one JSRadioButton wraps the group.
        Set<Map.Entry<String, ArrayList<RadioButton>>> entries = activity.radioButtonMap.entrySet();
        for (Map.Entry<String, ArrayList<RadioButton>> pair : entries) {
            if (pair.getKey().equals(param)) {
                ArrayList<RadioButton> list = pair.getValue();
                if (list != null && list.size() > 0 && list.get(0).js_radiobutton != null) {
                    return list.get(0).js_radiobutton;
                } else {
                    JSRadioButton temp = new JSRadioButton(this);
                    temp.radioList = pair.getValue();
                    Scriptable classobj = ScriptableObject.getClassPrototype(
                            thisObj, temp.getClassName());
                    temp.setPrototype(classobj);
                    JSRadioButton jscb = temp;
                    // Every radio button in the group points at the shared wrapper, so later
                    // lookups reuse it.
                    for (RadioButton radiobutton : list) {
                        radiobutton.js_radiobutton = jscb;
                    }
                    return jscb;
                }
            }
        }
        return null;
    }

    /**
     * find all hint by name
     *
     * @param name The hint button name
     */
    @JSFunction
    public JSHint findHintByName(String name) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        // Hints are searched in activity.hintList, not in the screen control list.
        for (Hint hint : activity.hintList) {
            if (name.equals(hint.getHe().getName())) {
                if (hint.getJsHint() != null) {
                    return hint.getJsHint();
                } else {
                    JSHint jsHint = new JSHint();
                    jsHint.hint = hint;
                    // The hint gets the activity as its context before its wrapper is first handed
                    // to a script.
                    hint.context = activity;
                    Scriptable classobj = ScriptableObject.getClassPrototype(
                            thisObj, jsHint.getClassName());
                    jsHint.setPrototype(classobj);
                    hint.setJsHint(jsHint);
                    return jsHint;
                }
            }
        }
        return null;
    }

    /**
     * find all file by name
     *
     * @param name the name of the file
     */
    @JSFunction
    public JSFile findFileByName(String name) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        // File lookups go through the activity's single FileUI. Without one, no file can be found
        // and null is returned.
        FileUI fileUI = activity.fUI;
        if (fileUI == null) return null;
        for (FileEntity file : activity.fUI.getFileEntities()) {
            if (name.equals(file.getFileName())) {
                // A new JSFile is built on every successful call, with no cache. Each one is
                // appended to fileUI.jsFileList, so that list grows by one entry per call.
                JSFile jsFile = new JSFile();
                jsFile.fileUI = fileUI;
                jsFile.entity = file;

                Scriptable classobj = ScriptableObject.getClassPrototype(
                        thisObj, jsFile.getClassName());
                jsFile.setPrototype(classobj);

                fileUI.jsFileList.add(jsFile);
                return jsFile;
            }
        }
        return null;
    }

    /**
     * find all file by Id
     *
     * @param id the Id of the file
     */
    @JSFunction
    public JSFile findFileByID(String id) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        FileUI fileUI = activity.fUI;
        if (fileUI == null) return null;
        for (FileEntity file : activity.fUI.getFileEntities()) {
            // Same as findFileByName, but matched on the file entity's id.
            if (id.equals(file.getId())) {
                JSFile jsFile = new JSFile();
                jsFile.fileUI = fileUI;
                jsFile.entity = file;

                Scriptable classobj = ScriptableObject.getClassPrototype(
                        thisObj, jsFile.getClassName());
                jsFile.setPrototype(classobj);
                fileUI.jsFileList.add(jsFile);
                return jsFile;
            }
        }
        return null;
    }

    /**
     * SET autoprint
     * @param key the control name
     * @param value the autoprint value:  true or false
     */
    @JSFunction
    public void setAutoPrint(String key, Boolean value) {
        // Records the flag per control name. A later call with the same name replaces the earlier
        // value.
        autoPrintMap.put(key, value);
    }

    /**
     * Must run before any script touches this object, because most methods read activity without
     * checking it.
     */
    public void setActivity(ActivityDataMethodImpl activity) {
        this.activity = activity;
    }


    /**
     * Displays a string in the form of Toast
     *
     * @param msg The text displayed
     * @param time show time
     */
    @JSFunction
    public void showTextMessage(final String msg, final int time) {
        // Posted to the activity's handler so that the Toast is created and updated on that
        // handler's thread.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // One Toast is reused. The first call creates it, and later calls change its text
                // and duration, so a new message replaces one still on screen.
                if (toast == null) {
                    // The script's time is multiplied by 100; for example, time 30 passes a
                    // duration of 3000.
                    toast = Toast.makeText(activity, msg, time * 100);
                } else {
                    toast.setText(msg);
                    toast.setDuration(time * 100);
                }
                toast.show();

            }
        });
    }

    /**
     * Displays a string in the form of Dialog
     *
     * @param title  The title displayed
     * @param msg    The message displayed
     * @param color  The message text color displayed
     */
    @JSFunction
    public void showDialog(final String title, final String msg, final String color) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // One Dialog is created lazily and reused. A second call while it is open rewrites
                // its title and message instead of opening another dialog.
                if (dialog == null) {
                    dialog = new Dialog(activity, R.style.dialog);
                    dialog.setContentView(R.layout.js_dialog);
                }
                TextView mTitle = (TextView) dialog.findViewById(R.id.dialog_title);
                TextView mMsg = (TextView) dialog.findViewById(R.id.dialog_msg);
                mTitle.setText(title);
                mMsg.setText(msg);
                // A script's undefined can arrive as the string "undefined". In that case, or with
                // null, the message color is left as it was. Because the dialog is reused, a color
                // set by an earlier call stays in place.
                if (color != null && !color.equals("undefined")) {
                    try {
                        // Color.parseColor throws on an unknown name or format. The exception is
                        // printed and the color is left unchanged.
                        mMsg.setTextColor(Color.parseColor(color));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                android.widget.Button mClose = (android.widget.Button) dialog.findViewById(R.id.close);
                // The listener is replaced on each call. Closing only dismisses the dialog, and
                // the Dialog object is kept for the next showDialog.
                mClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The dialog is shown only when it is not already visible, so an open dialog
                // simply updates in place.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Shared Toast reused by showTextMessage, and touched only inside the runnable posted to the
     * handler.
     */
    Toast toast;

    /**
     * Shared dialog built lazily by showDialog and closed by dismissDialog.
     */
    Dialog dialog;

    /**
     * Closes the showDialog dialog if it is open. Unlike showDialog, it acts on the caller's
     * thread without posting, so callers need to be on the UI thread.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Setup the color of the screen background.
     *
     * @param value The color of the background
     *              color:rgb(red,green,blue),red,green,blue:0~255 ,
     *              or the color name ,red,green,blue,black,etc.
     */
    @JSSetter
    public void setBgColor(final String value) {
        // The string is stored before it is parsed, so getBgColor returns it even when parseColor
        // rejects it.
        bgColor = value;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // parseColor accepts #RRGGBB, #AARRGGBB or a color name. Any other form
                    // throws, the exception is printed, and the scroll view keeps its current
                    // background.
                    activity.mainScroll.setBackgroundColor(Color.parseColor(bgColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Get the color of the screen background.
     */
    @JSGetter
    public String getBgColor() {
        return bgColor;
    }

    /**
     * Get the data by the specified key
     *
     * @param key The key name
     */
    @JSFunction
    public String getSession(String key) {
        // Session values live in the application object's cacheData. They therefore outlast this
        // page and are shared by every page running in the same application.
        if (activity == null)
            return null;
        GlobeApplication ga = (GlobeApplication) activity.getApplication();
        if (ga.cacheData.containsKey(key)) {
            return ga.cacheData.get(key);
        }
        return null;
    }

    /**
     * To seve some data to the store
     * @param key The key name
     * @param value The data
     */
    @JSFunction
    public void putSession(String key, String value) {
        if (activity == null)
            return;
        GlobeApplication ga = (GlobeApplication) activity.getApplication();
        // Overwrites any value already stored under the key.
        ga.cacheData.put(key, value);
    }

    /**
     * Add some custom controls   in Layout.
     * @param temp_view The JS view
     */
    @JSFunction
    public void addView(final JSEntity temp_view) {
        // Only JSText entities are added to the layout. Any other entity type is ignored without
        // error.
        if (temp_view instanceof JSText) {
            final Text text = ((JSText) temp_view).getUIText();
            if (text == null)
                return;
            // Uses the Text's own layout params, so its position comes from the control itself.
            activity.layout.addView(text, text.getHTLayoutParams());
        }
    }

    /**
     * Called by the host with a scanned code. It forwards the code to the global script function
     * onScan and returns that function's answer. When no such function exists, or the script
     * throws, the result is true. A true result presumably lets the host continue its default
     * handling.
     */
    public boolean onScan(String code) {
        //通过Javascript进入上下文
        Context ctx = Context.getCurrentContext();
        boolean entered = false;
        if (ctx == null) {
            ctx = Context.enter();
            entered = true;
        }
        Scriptable globeObj = activity.jsExecution.getGlobe();
        // A missing global comes back as NOT_FOUND, which fails the instanceof Function check
        // below and so ends in the final return true.
        Object jsFunc = globeObj.get("onScan", globeObj);
        if (jsFunc != null) {
            try {
                if (jsFunc instanceof Function) {
                    Object[] params = new Object[] {code};
                    Object result = ((Function) jsFunc).call(ctx, globeObj, globeObj, params);
                    // A script that returns nothing counts as true. A Boolean result is unboxed,
                    // while any other type fails the cast, is reported as a script error, and also
                    // ends as true.
                    if (result instanceof Undefined) {
                        return true;
                    } else {
                        return (boolean) result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.jsExecution.showJSError(e.getMessage());
            } finally {
                // The context is exited only when this call entered it, keeping a caller's context
                // intact.
                if (entered) {
                    Context.exit();
                }
            }
        }
        return true;
    }


    /**
     * Same pattern as onScan, but calls the global script function onCamera with the camera result
     * string and returns its boolean answer, or true.
     */
    public boolean onCamera(String code) {
        //通过Javascript进入上下文
        Context ctx = Context.getCurrentContext();
        boolean entered = false;
        if (ctx == null) {
            ctx = Context.enter();
            entered = true;
        }
        Scriptable globeObj = activity.jsExecution.getGlobe();
        Object jsFunc = globeObj.get("onCamera", globeObj);
        if (jsFunc != null) {
            try {
                if (jsFunc instanceof Function) {
                    Object[] params = new Object[] {code};
                    Object result = ((Function) jsFunc).call(ctx, globeObj, globeObj, params);
                    if (result instanceof Undefined) {
                        return true;
                    } else {
                        return (boolean) result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.jsExecution.showJSError(e.getMessage());
            } finally {
                if (entered) {
                    Context.exit();
                }
            }
        }
        return true;
    }

    /**
     * Same pattern again, calling the global onKeyDown with the key code as a string. A missing
     * handler, an undefined result or a script error all give true.
     */
    public boolean onKeyDown(String keyCode) {
        //通过Javascript进入上下文
        Context ctx = Context.getCurrentContext();
        boolean entered = false;
        if (ctx == null) {
            ctx = Context.enter();
            entered = true;
        }
        Scriptable globeObj = activity.jsExecution.getGlobe();
        Object jsFunc = globeObj.get("onKeyDown", globeObj);
        if (jsFunc != null) {
            try {
                if (jsFunc instanceof Function) {
                    Object[] params = new Object[] {keyCode};
                    Object result = ((Function) jsFunc).call(ctx, globeObj, globeObj, params);
                    if (result instanceof Undefined) {
                        return true;
                    } else {
                        return (boolean) result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.jsExecution.showJSError(e.getMessage());
            } finally {
                if (entered) {
                    Context.exit();
                }
            }
        }
        return true;
    }


    @JSFunction
    public String requestData(String url) {
        return "";
    }

    /**
     * Calls the global script function named onConnectServer with no arguments. Its result is
     * ignored, and a script error is shown rather than thrown.
     */
    public void onReConnectServer() {
        //通过Javascript进入上下文
        Context ctx = Context.getCurrentContext();
        boolean entered = false;
        if (ctx == null) {
            ctx = Context.enter();
            entered = true;
        }
        Scriptable globeObj = activity.jsExecution.getGlobe();
        Object jsFunc = globeObj.get("onConnectServer", globeObj);
        if (jsFunc != null) {
            try {
                if (jsFunc instanceof Function) {
                    Object[] params = new Object[] {};
                    ((Function) jsFunc).call(ctx, globeObj, globeObj, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.jsExecution.showJSError(e.getMessage());
            } finally {
                if (entered) {
                    Context.exit();
                }
            }
        }
    }

    /**
     * shutDown
     */
    @JSFunction
    public void shutDown() {
        if (activity == null)
            return;
        // Brings the home screen to the front before the process is ended.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
        // The application is marked inactive and dsc is closed while the process is still alive.
        // killProcess then ends the process.
        GlobeApplication ga = (GlobeApplication) activity.getApplication();
        ga.setActive(false);
        activity.dsc.close();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    /**
     * reboot
     */
    @JSFunction
    public void reboot() {
        if (activity == null) {
            return;
        }
        // Marks the application inactive, starts a fresh HTActivity and finishes the current
        // activity. Unlike shutDown, the process keeps running.
        GlobeApplication g = (GlobeApplication) activity.getApplication();
        g.setActive(false);
        Intent intent = new Intent();
        intent.setClass(activity, HTActivity.class);
        activity.startActivity(intent);
        activity.finish();

    }

    /**
     * open the specify url
     *
     * @param mapping The specify packName
     * @param type The callback type
     */
    @JSFunction
    public void requestUrl(String mapping, int type) {
        // Starts loading the mapped page through the activity. The thrown RuntimeException then
        // unwinds out of the script call, so statements after requestUrl in the script do not run.
        activity.getData(mapping, type);
        throw new RuntimeException("------exit------");//js该线程处理终止
    }

    /**
     * find dataset by ID
     *
     * @param id The specify dataset Id
     */
    @JSFunction
    public JSDataSet findDatasetByID(String id) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        // Datasets are ready-made objects held in activity.datasetLst. The prototype is set again
        // on each successful lookup instead of being cached.
        for (JSDataSet jde : activity.datasetLst) {

            // Every dataset visited is logged under the tag msg.
            Log.i("msg", "jde的id>>>>" + jde.getId());
            // Both ids are trimmed before comparison, so " a " matches "a".
            if (jde.getId().trim().equals(id.trim())) {
                Scriptable classeobj = ScriptableObject.getClassPrototype(thisObj,
                        jde.getClassName());
                jde.setPrototype(classeobj);
                return jde;
            }
        }
        return null;
    }

    /**
     * find Image contrl  by ID
     *
     * @param id The control ID.
     */

    @JSFunction
    public JSImage findImageByID(String id) {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        for (HtView imageView : activity.mScreenUIList) {
            if (imageView instanceof Image) {
                Image image = (Image) imageView;
                // A JSImage is created for each Image visited, but it is used only when the id
                // matches and no wrapper exists yet.
                JSImage jsImageObj = new JSImage();
                if (id.equals(image.getEntity().getId())) {
                    if (image.getJs_image() != null) {
                        return image.getJs_image();
                    } else {
                        jsImageObj.setImage(image);

                        Scriptable classImageObj = ScriptableObject.getClassPrototype(
                                thisObj, jsImageObj.getClassName());
                        jsImageObj.setPrototype(classImageObj);

                        // Caching the wrapper makes findAllImage and later findImageByID calls
                        // return this object.
                        image.setJs_image(jsImageObj);
                        return jsImageObj;
                    }
                }
            }

        }
        return null;
    }

    /**
     * 返回JSGps对象
     */
    @JSFunction
    public JSGps getGpsManager() {
        Scriptable thisObj = ScriptableObject.getTopLevelScope(this);
        // A new JSGps is created on every call, so two calls give two separate objects, each built
        // with this PageUtils.
        JSGps gps = new JSGps(this);
        Scriptable classeobj = ScriptableObject.getClassPrototype(thisObj,
                gps.getClassName());
        gps.setPrototype(classeobj);
        return gps;
    }
    /**
     * 获取焦点控件的ID
     */
    @JSFunction
    public String getFocus() {
        // Asks the layout for its focused descendant and maps it back to a control id by checking
        // its type. Returns null when nothing has focus or the focused view is none of the listed
        // types.
        View view = activity.layout.findFocus();
        if (view instanceof Button) {
            Button b = (Button) view;
            return b.getBe().getId();
        } else if (view instanceof Checkbox) {
            Checkbox cb = (Checkbox) view;
            return cb.getIe().getId();
        } else if (view instanceof Combobox) {
            Combobox c = (Combobox) view;
            return c.getIe().getId();
        } else if (view instanceof Input) {
            Input ii = (Input) view;
            return ii.getIe().getId();
        } else if (view instanceof Text) {
            Text tv = (Text) view;
            return tv.getTe().getId();
        } else if (view instanceof Image_Button) {
            Image_Button ib = (Image_Button) view;
            return ib.getEntity().getId();
        } else if (view instanceof RadioButton) {
            RadioButton rb = (RadioButton) view;
            return rb.getIe().getId();
        } else if (view instanceof EditText) {
            EditText et = (EditText) view;
            for (Input input : activity.inputList) {
                if (input.input == et) {
                    return input.getIe().getId();
                }
            }
        }
        return null;
    }

    /**
     * 设置焦点
     *
     * @param id
     */
    @JSFunction
    public void setFocus(final String id) {
        // The flag is set at once on the calling thread, before the focus change happens later on
        // the UI thread.
        isSetFocus = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // First pass: focus the inner edit field of each Input with this id. The
                // screen-list pass below can still focus another control with the same id, so a
                // later match can take the focus.
                for (Input input : activity.inputList) {
                    if (input.getIe().getId().equals(id)) {
                        input.input.setFocusable(true);
                        input.input.setFocusableInTouchMode(true);
                        input.input.requestFocus();
                        input.input.requestFocusFromTouch();
                    }
                }
                // Each control type exposes its focusable view differently. Combobox and
                // RadioButton use an inner view, while the others are focused as the view itself.
                for (HtView view : activity.mScreenUIList) {
                    if (view instanceof Button) {
                        Button b = (Button) view;
                        if (id.equals(b.getBe().getId())) {
                            b.setFocusable(true);
                            b.requestFocusFromTouch();
                        }
                    } else if (view instanceof Text) {
                        Text t = (Text) view;
                        if (id.equals(t.getTe().getId())) {
                            t.setFocusable(true);
                            t.requestFocusFromTouch();
                        }
                    } else if (view instanceof Input) {
                        Input i = (Input) view;
                        if (id.equals(i.getIe().getId())) {
                            i.setFocusable(true);
                            i.setFocusableInTouchMode(true);
                            i.requestFocus();
                        }
                    } else if (view instanceof Combobox) {
                        Combobox cb = (Combobox) view;
                        if (id.equals(cb.getIe().getId())) {
                            cb.combobox.setFocusable(true);
                            cb.combobox.requestFocusFromTouch();
                        }
                    } else if (view instanceof RadioButton) {
                        RadioButton rb = (RadioButton) view;
                        if (id.equals(rb.getIe().getId())) {
                            rb.getView().setFocusable(true);
                            rb.getView().requestFocusFromTouch();
                        }
                    } else if (view instanceof Checkbox) {
                        Checkbox cb = (Checkbox) view;
                        if (id.equals(cb.getIe().getId())) {
                            cb.setFocusable(true);
                            cb.requestFocusFromTouch();
                        }

                    } else if (view instanceof Image_Button) {
                        Image_Button ib = (Image_Button) view;
                        if (id.equals(ib.getEntity().getId())) {
                            ib.setFocusable(true);
                            ib.requestFocusFromTouch();
                        }
                    }
                }
            }
        });
    }


    /**
     * 设置config
     *
     * @param name
     * @param value
     */
    @JSFunction
    public void setConfig(String name, String value) {
        // Each call adds a new Setting to the activity's list, so setting the same name twice
        // gives two entries.
        SettingEntity se = new SettingEntity();
        se.setName(name);
        se.setValue(value);
        Setting setting = new Setting(activity, se);
        activity.settingList.add(setting);
        // AutoPowerOff is matched ignoring case and surrounding spaces. The name must not be null,
        // because trim is called on it.
        if ("AutoPowerOff".equalsIgnoreCase(name.trim())) {
            if (name != null && !"".equals(name)) {
                activity.setAutoPowerOffTime();
            }
            activity.hasAutoPowerOff = true;
            // The current screen-off time is stored in the application as its initial value before
            // the screen-off time is replaced.
            int initScreenOffTime = activity.getScreenOffTime();
            GlobeApplication app = activity.application;
            app.setInitScreenOffTime(initScreenOffTime);
            // The delay is in minutes and is converted to milliseconds. For example, a delay of 5
            // gives 5 × 60 × 1000 = 300000 ms, and the long product is cast to int.
            activity.setScreenOffTime((int) (
                    (activity.application.getAutoPowerOffDelayTime() * 60L * 1000L)));
            activity.application.setAutoPowerOffRun(true);
        }
    }

    /**
     * hint
     *
     * @param fromx
     * @param fromy
     * @param tox
     * @param toy
     */
    @JSFunction
    public int hint(int fromx, int fromy, int tox, int toy) {
        // Returns 0 after passing the coordinates, isEditFinish and an empty string to the
        // activity. Returns -1 when no activity is set.
        if (activity != null) {
            activity.disptachHint(isEditFinish, fromx, fromy, toy, tox, "");
            return 0;
        }
        return -1;
    }

    /**
     * Progress dialog shared by showProgressDialog and closeProgressDialog. It is created once and
     * then reused.
     */
    DownLoadProcessDialog proDialog;

    /**
     * showProgressDialog
     * @param title
     * @param message
     */
    @JSFunction
    public void showProgressDialog(final String title, final String message) {
        // The dialog is made non-cancelable, so only closeProgressDialog removes it. Any exception
        // while showing it is silently discarded.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (proDialog == null) {
                        proDialog = new DownLoadProcessDialog(activity);
                    }
                    proDialog.setTitle(title);
                    proDialog.setMessage(message);
                    proDialog.setCancelable(false);
                    proDialog.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * closeProgressDialog
     */
    @JSFunction
    public void closeProgressDialog() {
        // Posted the same way as the show call. When both are called from the same non-UI thread,
        // they run in call order on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (proDialog != null && proDialog.isShowing()) {
                    try {
                        proDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Every UI change here goes through the activity's UI thread. If the caller is already on that
     * thread, Android runs the runnable immediately.
     */
    public void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    @JSFunction
    public void notification(int id, String title, String msg, String url) {//弹窗
        NotificationManager manager =
                (NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O on, a channel is required. Its id is the notification id as text, so each
        // id gets its own channel. The channel is created again on every call, which for an
        // existing id only updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel("" + id, "hyway", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Importance is raised to high after the channel is constructed with the default, and
            // before it is registered.
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(activity, id + "");
        } else {
            builder = new Notification.Builder(activity);
        }
        builder.setSmallIcon(R.drawable.notify_hyway)
               .setDefaults(Notification.DEFAULT_ALL)
               .setContentTitle(title)
               .setWhen(System.currentTimeMillis())
               .setContentText(msg);
        // Tapping the notification sends a broadcast to NotificationReceiver with the url as an
        // extra.
        Intent intent = new Intent(activity, NotificationReceiver.class);
        intent.putExtra("url", url);
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent. The newest url therefore replaces the extra seen by earlier notifications
        // too.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Assigning flags replaces any flags set by the builder and leaves only auto-cancel, so
        // the notification is removed once tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Posting again with the same id replaces the earlier notification.
        manager.notify(id, notification);
    }

    /**
     * Passes the script's key straight to TimerFactory.cancel.
     */
    @JSFunction
    public void cancel(String key) {
        TimerFactory.cancel(key);
    }

    /**
     * Rhino uses this name when registering the class, and the lookups above use getClassName to
     * find registered prototypes.
     */
    @Override
    public String getClassName() {
        return "PageUtils";
    }
}
