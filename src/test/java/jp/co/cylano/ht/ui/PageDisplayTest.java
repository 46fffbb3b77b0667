/*
 * Tests how HTActivity draws pages served by a local PageServer. Each page test writes a .page
 * description into the server's root and launches the app, following replies to the start page.
 * From there it requests the named page and inspects the drawn views or the server's request log.
 * Setup resets singletons, points the application at the new server and clears the static Setting
 * fields, and the server is stopped after each test. Pickers such as the menu, combo list and
 * calendar are started from the intents the page fires, and their results are handed back with
 * receiveResult. The last test runs DataOperator elements directly against a master file.
 */
package jp.co.cylano.ht.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import jp.co.cylano.entity.DataOperator;
import jp.co.cylano.entity.OptionEntity;
import jp.co.cylano.entity.SelectEntity;
import jp.co.cylano.ht.PageServerSupport;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.ComboBoxSimpleActivity;
import jp.co.cylano.ht.activity.logicactivity.MenuActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.activity.logicactivity.SelectAdapter;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.calendar.DateWidgetDayCell;
import jp.co.cylano.ht.calendar.HTCalendar;
import jp.co.cylano.utils.DataOperatorLoader;
import jp.co.cylano.utils.Logout;
import jp.co.cylano.utils.ParseXml;
import jp.co.cylano.utils.SearchValue;
import pageserver.PageEncoder;
import pageserver.PageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pages of the page server stand-in drawn by HTActivity, their inputs and the pickers they open. */
@RunWith(RobolectricTestRunner.class)
public class PageDisplayTest {

    private PageServer server;
    private GlobeApplication app;

    @Before
    public void start() throws Exception {
        // Clears shared state from the previous test before this test's server is started and the
        // application is pointed at it.
        PageServerSupport.resetSingletons();
        server = PageServerSupport.startServer();
        app = (GlobeApplication) RuntimeEnvironment.getApplication();
        PageServerSupport.pointAt(app, server);
        // The static Setting fields are cleared, so none still refers to preferences from an
        // earlier test.
        Setting.config = null;
        Setting.editor = null;
        Setting.config2 = null;
        Setting.editor2 = null;
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The start page, or the page that its button of this label jumps to. */
    private Activity open(String button) throws Exception {
        // followReply waits up to 20 s for the activity the reply opens and gives null if none
        // appears. That is why each assertion message carries the server log.
        Activity page = PageServerSupport.followReply(PageServerSupport.launch(app), 20000);
        assertNotNull("no start page; server log " + server.log, page);
        if (button == null) {
            return page;
        }
        // The button is matched by its exact label. The click sends its request, and the next
        // followReply gives the page that answers it.
        find(page.getWindow().getDecorView(), android.widget.Button.class, button).performClick();
        Activity next = PageServerSupport.followReply(page, 20000);
        assertNotNull("no page after " + button + "; server log " + server.log, next);
        return next;
    }

    /**
     * A page of this test, served by the stand-in and opened from the start page. Its controls
     * give visible=0 disable=0: with the default change modes a 1 hides or disables them.
     */
    private Activity openPage(String name, String... elements) throws Exception {
        // The header line gives the page url, colours and bitmap=1, followed by one element per
        // line. A second call with the same name overwrites the file.
        Files.write(server.getRoot().resolve("pages/" + name + ".page"),
                ("Page url=" + name + " fg=000000 bg=FFFFFF bitmap=1\n" + String.join("\n", elements))
                        .getBytes("UTF-8"));
        Activity start = open(null);
        ((ActivityDataMethodImpl) start).getData(name, 1);
        Activity page = PageServerSupport.followReply(start, 20000);
        assertNotNull("no page " + name + "; server log " + server.log, page);
        return page;
    }

    private Activity openForm() throws Exception {
        // The form holds two Settings and a number qty limited to 10 to 99. It also has a date
        // field, a combo fruit with Apple and Banana (default a), a text lot with max=ZZ, a format
        // 11 amount sum of length 8, a Send button that posts to reply, and a one-cell grid.
        return openPage("form",
                "Setting name=COMM_HYS_1 value=127.0.0.1:" + server.getPort() + " extra=backup",
                "Setting name=F2URLSetting value=form",
                "Input mode=0 size=1 x=1 y=1 endy=1 type=0 len1=5 format=1 param=qty min=10 max=99 width=6"
                        + " visible=0 disable=0",
                "Input mode=0 size=1 x=1 y=2 endy=2 type=9 fmt=2 param=day width=12 visible=0 disable=0",
                "Input mode=0 size=1 x=1 y=3 endy=3 type=6 param=fruit text=\"a:Apple;b:Banana\" default=a width=10"
                        + " visible=0 disable=0",
                "Input mode=0 size=1 x=1 y=4 endy=4 type=0 format=4 param=lot max=ZZ width=6 visible=0 disable=0",
                "Input mode=0 size=1 x=8 y=4 endy=4 type=0 len1=8 format=11 param=sum width=10 visible=0 disable=0",
                "Button mode=0 size=1 x=1 y=5 value=\"Send\" type=2 url=reply width=8 visible=0 disable=0",
                "Grid x=1 y=7 cellWidth=4 cellHeight=1 cols=1 rows=1 border=1 width=4 height=1 param=grid size=1");
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Searches depth-first and returns the first view of the given type whose text equals
        // text. A null text skips the text check. A non-null text requires a TextView type, or the
        // cast fails. If nothing matches, the result is null.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TreeSet<String> kinds(View root, TreeSet<String> out) {
        // Strips the package prefix, so jp.co.cylano.ht.ui.Text is stored as ui.Text. Framework
        // views keep their full names.
        out.add(root.getClass().getName().replace("jp.co.cylano.ht.", ""));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                kinds(((ViewGroup) root).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void eachElementIsDrawnByItsControl() throws Exception {
        // Holds one of each element kind. The grid's single Cell has value A1 and background
        // #FF0000, and a Text sits inside a Table cell.
        Activity page = openPage("all",
                "Text mode=0 size=1 x=1 y=1 value=Title visible=0 disable=0",
                "Input mode=0 size=1 x=1 y=2 endy=2 type=0 len1=5 param=code width=6 visible=0 disable=0",
                "Input mode=0 size=1 x=8 y=2 endy=2 type=9 param=when width=6 visible=0 disable=0",
                "Input mode=0 size=1 x=1 y=3 endy=3 type=4 param=color text=r:Red width=6 visible=0 disable=0",
                "Input mode=0 size=1 x=8 y=3 endy=3 type=5 param=agree text=y:Agree width=6 visible=0 disable=0",
                "Input mode=0 size=1 x=1 y=4 endy=4 type=6 param=fruit text=a:Apple width=6 visible=0 disable=0",
                "Input mode=0 size=1 x=1 y=5 endy=5 type=7 param=photo min=photo.jpg width=6 visible=0 disable=0",
                "Button mode=0 size=1 x=1 y=6 value=Go type=1 url=index width=4 visible=0 disable=0",
                "Grid x=1 y=7 cellWidth=4 cellHeight=1 cols=1 rows=1 border=1 width=4 height=1 param=grid size=1",
                "Cell startX=0 startY=0 endX=0 endY=0 cellWidth=4 cellHeight=1 bg=#FF0000 value=A1",
                "CellEnd",
                "Anchor x=14 y=3 width=4 hight=2 alpha=128 alt=anchor url=reply",
                "Table x=1 y=9 border=1 width=10 height=1",
                "Tr height=1",
                "Td width=5",
                "Text mode=0 size=1 x=0 y=0 value=cell visible=0 disable=0",
                "TdEnd",
                "HyperLink x=1 y=11 size=1 url=sample.txt value=sample.txt",
                "Frame x=1 y=12 border=1 width=10 height=2 title=Frame",
                "Line startx=1 starty=15 endx=10 endy=15 border=1",
                "Select mode=0 size=1 starty=17 endy=19 pageSize=2 type=1 url=reply member=1 width=12 height=2 x=1",
                "Option x=1 y=17 key=1 url=reply value=First member=1",
                "Option x=1 y=18 key=2 url=reply value=Second member=1");
        TreeSet<String> kinds = kinds(page.getWindow().getDecorView(), new TreeSet<String>());
        // Only presence is checked, not how many of each class there are or which element produced
        // it.
        for (String kind : new String[] {"ui.Text", "ui.Input", "ui.RadioButton", "ui.Checkbox",
                "ui.Image_Button", "ui.Button", "custom.CustomScrollView", "ui.AnchorUI", "ui.HyperLink",
                "ui.Frame", "ui.Line", "ui.Select"}) {
            assertTrue(kind + " in " + kinds, kinds.contains(kind));
        }
        // The type=6 input is registered as a combo under its param name.
        assertTrue(((ActivityDataMethodImpl) page).comboMap.containsKey("fruit"));
        android.widget.EditText cell = find(page.getWindow().getDecorView(), android.widget.EditText.class, "A1");
        // The cell is the EditText showing A1, and bg=#FF0000 yields the opaque ARGB colour
        // 0xFFFF0000.
        assertEquals(0xFFFF0000, ((android.graphics.drawable.ColorDrawable) cell.getBackground()).getColor());
    }

    @Test
    public void selectOptionWithNoValuesIsDrawn() throws Exception {
        // The first Option has no value attribute; both options must still become groups.
        Activity page = openPage("bare", "Select mode=0 size=1 starty=1 endy=2 numberLow=2 pageSize=2 type=1 url=reply"
                        + " member=0 width=12 height=2 x=1",
                "Option x=1 y=1 key=1 url=reply member=1",
                "Option x=1 y=2 key=2 url=reply value=Second member=1");
        Select select = find(page.getWindow().getDecorView(), Select.class, null);
        assertEquals(2, select.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void tapOnAnotherOptionOfAMemberZeroSelectMovesItsMarkAndHighlight() throws Exception {
        // The start page only serves as the Context for the Select. The pick page is encoded and
        // parsed locally and never requested from the server.
        Activity page = open(null);
        byte[] pick = new PageEncoder(StandardCharsets.UTF_8, new HashMap<String, String>()).encode("Page url=pick bitmap=1\n"
                + "Select mode=0 size=1 starty=1 endy=2 numberLow=2 pageSize=2 type=1 url=reply member=0 height=2 x=1\n"
                + "Option x=1 y=1 key=1 url=reply value=First member=1\nOption x=1 y=2 key=2 url=reply value=Second member=1");
        // Its first component is the Select, since the Select line directly follows the header.
        SelectEntity se = (SelectEntity) new ParseXml(pick, "tcp", "utf-8", app).getPageData().getComponentsList().get(0);
        // the select as built without the page's own click handler
        Select select = new Select(page, se);
        LinkedList<LinkedList<Object>> children = select.getChildList();
        LinkedList<HashMap<String, Object>> groups = select.getGroupList1();
        // Builds the adapter by hand from the entity's own sizes, type, code and member setting,
        // so the select has rows without the page's wiring.
        SelectAdapter adapter = new SelectAdapter(page, groups, children, 480, se.getType(), se.getCode(), app,
                se.getSize(), se.getFontSize(), se.getHeight(), app.getClospan_height(), se.getMember(), select);
        select.setAdapter(adapter);
        select.setM_adapter(adapter);
        // The select gets focus before the tap, as a user's touch would give it.
        select.getOnFocusChangeListener().onFocusChange(select, true);
        // Position 1 is the second option, Second.
        select.performItemClick(null, 1, 1);
        assertEquals(1, select.getCurrentOption());
        // ENTBUTTON marks the chosen group; after the tap only group 1 carries it.
        assertTrue(groups.get(0).get("ENTBUTTON") == null && groups.get(1).get("ENTBUTTON") != null);
        OptionEntity first = (OptionEntity) groups.get(0).get("GROUPTEXT");
        OptionEntity second = (OptionEntity) groups.get(1).get("GROUPTEXT");
        // The highlight moves: the first option takes the select's foreground colour back, and the
        // chosen one uses the select's background colour as its foreground.
        assertEquals(new String(se.getFgcolor()), new String(first.getFgcolor()));
        assertEquals(new String(se.getBgcolor()), new String(second.getFgcolor()));
    }

    @Test
    public void menuRowTapSendsItsUrlAndTheReplyIsDrawn() throws Exception {
        Activity menuPage = openPage("menu", "Menu mode=0 size=1 starty=1 endy=4 pageSize=3 type=2 member=0 height=1",
                "MenuOption x=1 y=1 key=1 url=reply?row=1 value=One member=1",
                "MenuOption x=1 y=2 key=2 url=reply?row=2 value=Two member=1");
        // A Menu element makes the page start MenuActivity instead of drawing the list itself. The
        // intent is replayed into a real MenuActivity.
        Intent menuIntent = shadowOf(menuPage).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        Activity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        Menu list = find(menu.getWindow().getDecorView(), Menu.class, null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Builds the group view for row 1 straight from the adapter and clicks its MenuOption
        // labelled Two.
        find(list.getExpandableListAdapter().getGroupView(1, true, null, list), MenuOption.class, "Two").performClick();
        Activity reply = PageServerSupport.followReply(menu, 20000);
        assertNotNull("no reply; server log " + server.log, reply);
        // The last logged request must be the second row's url followed by further parameters
        // after '&'.
        assertTrue(server.log.toString(), server.log.get(server.log.size() - 1).startsWith("page reply?row=2&"));
        List<String> texts = new ArrayList<>();
        PageServerSupport.collectTexts(reply.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains("row=2"));
    }

    @Test
    public void numberOutsideMinAndMaxIsRefusedWithItsMessageAndAnotherIsSubmitted() throws Exception {
        Activity form = openForm();
        Input qty = find(form.getWindow().getDecorView(), Input.class, null);
        android.widget.Button send = find(form.getWindow().getDecorView(), android.widget.Button.class, "Send");
        // 5 falls below min=10 and 150 above max=99. Each refusal toasts the resource message
        // followed by the limit.
        qty.setText("5");
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.input_min) + " 10", ShadowToast.getTextOfLatestToast());
        qty.setText("150");
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.input_max) + " 99", ShadowToast.getTextOfLatestToast());
        // Neither refused submit reached the server.
        assertFalse(server.log.toString(), server.log.toString().contains("reply"));
        qty.setText("50");
        // find returns only the first Input, so lot and the format 11 field are picked out of
        // inputMap by param and format.
        for (Input in : ((ActivityDataMethodImpl) form).inputMap.values()) {
            if ("lot".equals(new String(in.getIe().getParam(false)))) {
                in.input.setText("AB");
            } else if (in.getIe().getFormat() == 11) {
                in.input.setText("1,234,567"); // a grouped amount of 7 digits in a field of 8
            }
        }
        ((ActivityDataMethodImpl) form).gridMap.get("grid").getGrid_et().get("1,1").setText("a&b");
        send.performClick();
        // awaitLog waits up to 20 s for the submitted request with qty=50 to show up in the server
        // log.
        assertTrue(server.log.toString(), PageServerSupport.awaitLog(server, "reply?qty=50", 20000));
        assertTrue(server.log.toString(), server.log.toString().contains("lot=AB"));
        // The grouping commas are stripped, so 1,234,567 is sent as 1234567.
        assertTrue(server.log.toString(), server.log.toString().contains("sum=1234567"));
        // The grid text's '&' is percent-encoded as %26, so it does not split the query.
        assertTrue(server.log.toString(), server.log.toString().contains("grid=a%26b"));
    }

    @Test
    public void settingElementAppliesItsName() throws Exception {
        // Loading the form is enough for its two Setting elements to be written to the 'setting'
        // preferences.
        openForm();
        assertEquals("form", app.getSharedPreferences("setting", 0).getString("F2URLSetting", null));
        assertEquals("127.0.0.1:" + server.getPort(), app.getSharedPreferences("setting", 0).getString("COMM_HYS_1", null));
        // GPS_INTERTIME is stored under another file and key: gps_update_time in 'setAddress'.
        openPage("gps", "Setting name=GPS_INTERTIME value=30");
        assertEquals("30", app.getSharedPreferences("setAddress", 0).getString("gps_update_time", null));
    }

    @Test
    public void logSettingWritesEachRecordAsOnePaddedLine() throws Exception {
        // Logout with value 2 turns logging on, so the next request is written to a .log file
        // under upload.
        Activity page = openPage("log", "Setting name=Logout value=2");
        try {
            ((ActivityDataMethodImpl) page).getData("index", 1);
            assertNotNull(server.log.toString(), PageServerSupport.followReply(page, 20000));
            // Only the first .log file found is read.
            File[] logs = new File(app.getFilesDir(), "upload").listFiles((dir, name) -> name.endsWith(".log"));
            List<String> lines = Files.readAllLines(logs[0].toPath());
            // The first line must be a send record, followed by at least one more line.
            assertTrue(lines.toString(), lines.size() >= 2 && lines.get(0).contains(",send,"));
            for (String line : lines) {
                // Every line is exactly 128 characters long.
                assertEquals(line, 128, line.length());
            }
        } finally {
            // Logging is turned off in finally, so this happens even when an assertion fails.
            Logout.deInitLog();
        }
    }

    @Test
    public void comboBoxPickerReturnsItsChoiceToThePage() throws Exception {
        Activity page = openForm();
        Combobox fruit = ((ActivityDataMethodImpl) page).comboMap.get("fruit");
        // Tapping the combo starts ComboBoxSimpleActivity for a result. The picker is built from a
        // copy of that intent.
        fruit.combobox.performClick();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ComboBoxSimpleActivity.class.getName(), picker.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(ComboBoxSimpleActivity.class, new Intent(picker)).setup().get();
        ListView rows = find(list.getWindow().getDecorView(), ListView.class, null);
        // A ListView creates its row views only when laid out; without this, getChildAt(1) would
        // be null.
        rows.layout(0, 0, 480, 800);
        // Row 1 is Banana, the second option. Tapping it sets the result and finishes the picker.
        rows.getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Banana", fruit.combobox.getText().toString());
    }

    @Test
    public void calendarPickerReturnsTheDateToThePage() throws Exception {
        Activity page = openForm();
        // The date input's picker is opened by its button labelled Date.
        find(page.getWindow().getDecorView(), android.widget.Button.class, "Date").performClick();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(HTCalendar.class.getName(), picker.getComponent().getClassName());
        Activity calendar = Robolectric.buildActivity(HTCalendar.class, new Intent(picker)).setup().get();
        // Clicks the first day cell found, and the picked date comes back in the selectDate extra.
        find(calendar.getWindow().getDecorView(), DateWidgetDayCell.class, null).performClick();
        Intent result = shadowOf(calendar).getResultIntent();
        String date = result.getStringExtra("selectDate");
        shadowOf(page).receiveResult(picker, shadowOf(calendar).getResultCode(), result);
        // Lets the page finish handling the result before its texts are collected.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        PageServerSupport.collectTexts(page.getWindow().getDecorView(), texts);
        assertTrue(date + " in " + texts, date.length() > 0 && texts.toString().contains(date));
    }

    @Test
    public void dataOperatorInsertIsReadBack() throws Exception {
        File master = new File(app.getFilesDir(), "dataoperator/items");
        // The key data holds one ';'-separated part per column, each listing ':'-separated values,
        // so this describes rows A1/Apple and A2/Apricot.
        run(2, "code;name", "A1:A2;Apple:Apricot", master);
        run(3, "code;name", "B1;Banana", master);
        run(3, "code;name", "C1;\u6817", master);
        // an edit rewrites every row: the others keep their non-ASCII text
        run(4, "code", "A1", master, "name", "Apfel");
        // C1's non-ASCII name survives the rewrite, and A1 holds the edited name.
        assertTrue(Files.readAllLines(master.toPath()).containsAll(List.of("A1,Apfel", "C1,\u6817")));
        // The first line is the header, with the column names joined by the separator.
        assertEquals("code,name", Files.readAllLines(master.toPath()).get(0));
        SearchValue byCode = new SearchValue();
        byCode.setKey("code");
        byCode.setValue("B1");
        List<HashMap<String, String>> rows =
                new DataOperatorLoader(master.getPath(), ",").searchData(false, byCode);
        assertEquals(1, rows.size());
        assertEquals("Banana", rows.get(0).get("name"));
    }

    /** One DataOperator element of the given mode, run as the page runs it, on the master file. */
    private void run(int mode, String columns, String data, File master, String... edit) {
        // Each call builds a fresh entity: mode, ',' separator, master file name, key columns and
        // data. When given, edit supplies the output column and the name value; otherwise both are
        // empty.
        DataOperator entity = new DataOperator();
        entity.setMode((byte) mode);
        entity.setSep(",");
        entity.setMaster(master.getName());
        entity.setKeycolm(columns);
        entity.setKeydata(data);
        entity.setOutputcolm(edit.length > 0 ? edit[0] : "");
        entity.setName(edit.length > 1 ? edit[1] : "");
        IDataOperator operator = new IDataOperator(entity, app);
        // The loader points at the master's full path, while the entity carries only its file
        // name.
        operator.setDol(new DataOperatorLoader(master.getPath(), ","));
        // dispose is the only call made on the operator, so the operation on the master file takes
        // place there.
        operator.dispose();
    }
}
