/*
 * Builds a scenario file and an empty SQLite table in a temporary folder, loads them into an
 * XDiasEngine and steps one scene through its phases in order: grammar lookup, first process, last
 * process, transition, and then the first process of the end scene. One-element arrays act as
 * out-parameters that the engine fills. Each result code is compared with 0, with the engine's
 * error text as the failure message. A second load after resetAll checks that an insert the table
 * rejects returns code 1 and names insertDataToDB.
 */
package com.bravonor.xdias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The scenario interpreter behind the licence check, run on a scenario file made here: an instant
 * grammar, parameters set and counted up, a row written to and read back from a user database, and
 * a transition chosen by a numeric condition.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XDiasEngineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The %s becomes the data folder's path, so the folder registered as "data" is the directory
     * where the test creates orders.sqlite. With count at 2.50 and a reference of 2.5, the andmore
     * case holds, so the first goto to done is taken.
     */
    private static final String SCENARIO = "<root version=\"1.2\" scenarioName=\"order\">"
            + "<registerFolder><folder name=\"data\" path=\"%s\"/></registerFolder>"
            + "<registerGrammar><instantGrammar grammarLabel=\"answer\">"
            + "<word label=\"yes\" spelling=\"yes\" pronunciation=\"jes\" appData=\"1\" model=\"m\"/>"
            + "<word label=\"no\" spelling=\"no\" pronunciation=\"no\" appData=\"2\" model=\"m\"/>"
            + "</instantGrammar></registerGrammar>"
            + "<scenes>"
            + "<scene name=\"ask\" startNode=\"true\">"
            + "<firstProcess>"
            + "<setParameter><param name=\"count\" newValue=\"1.5\" handleAs=\"numeric\" minNumberOfDecimals=\"2\"/></setParameter>"
            + "<insertDataToDB dbName=\"orders\" folder=\"data\" table=\"orders\"><target column=\"item\" value=\"$item\"/></insertDataToDB>"
            + "</firstProcess>"
            + "<lastProcess>"
            + "<setParameter><param name=\"count\" newValue=\"++\" handleAs=\"numeric\"/></setParameter>"
            + "<readDB dbName=\"orders\" folder=\"data\" table=\"orders\" saveResultAs=\"found\">"
            + "<target column=\"item\" saveAs=\"storedItem\"/><where><sentence column=\"item\" value=\"apple\"/></where></readDB>"
            + "</lastProcess>"
            + "<transition>"
            + "<goto sceneName=\"done\"><and><case param=\"count\" referenceValue=\"2.5\" handleAs=\"numeric\" operator=\"andmore\"/></and></goto>"
            + "<goto sceneName=\"ask\"/>"
            + "</transition>"
            + "</scene>"
            + "<scene name=\"done\" endNode=\"true\"/>"
            + "</scenes></root>";

    @Test
    public void runsScenarioThroughGrammarSqlParameterAndSceneChange() throws Exception {
        // Makes sure the external storage directory exists under Robolectric before the engine
        // runs.
        Environment.getExternalStorageDirectory().mkdirs();
        File data = folder.newFolder("data");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(data, "orders.sqlite"), null);
        // One TEXT column with no constraint yet, so the first insert of apple succeeds.
        db.execSQL("CREATE TABLE orders(item TEXT)");
        db.close();
        File scenario = folder.newFile("order.xml");
        FileOutputStream out = new FileOutputStream(scenario);
        // String.format puts the data folder's path into the registerFolder element before the XML
        // is written.
        out.write(String.format(SCENARIO, data.getPath()).getBytes("UTF-8"));
        out.close();

        XDiasEngine engine = new XDiasEngine();
        // err[0] also serves as the assertion message, so a failing call shows the engine's own
        // error text.
        String[] err = {""};
        assertEquals(err[0], 0, engine.loadScenario(scenario.getPath(), err));

        // grammar lookup in the parameter database
        String[] type = {""};
        String[] label = {""};
        // One grammar is registered, the instant grammar labelled answer, and it has two words.
        // Index 1 is the second word, no, whose appData is 2.
        assertEquals(1, engine.getGrammarCount());
        engine.getEntryAt(0, type, label);
        assertEquals("instantGrammar", type[0]);
        assertEquals("answer", label[0]);
        assertEquals(2, engine.loadInstantGrammarWords("answer"));
        String[] word = {""}, spelling = {""}, pronunciation = {""}, appData = {""}, model = {""};
        engine.getInstantGrammarAt("answer", 1, word, spelling, pronunciation, appData, model);
        assertEquals("no", word[0]);
        assertEquals("2", appData[0]);

        // item has to be set before executeFirstProcess, because the insert reads it through
        // $item.
        engine.setParameterValue("item", "apple");
        assertEquals(err[0], 0, engine.executeFirstProcess(err));
        // newValue 1.5 with minNumberOfDecimals 2 is reported as 1.50. ++ then adds one, giving
        // 2.50 with the two decimals kept.
        assertEquals("1.50", engine.getParameter("count", null));
        assertEquals(err[0], 0, engine.executeLastProcess(err));
        assertEquals("2.50", engine.getParameter("count", null));
        // readDB finds the apple row stored by the first process, so found becomes true and the
        // row's item column is copied into storedItem.
        assertEquals("true", engine.getParameter("found", null));
        assertEquals("apple", engine.getParameter("storedItem", null));

        assertEquals(err[0], 0, engine.executeTransition(err));
        assertEquals("done", engine.getSceneName());
        // The done scene is an end node with no processes, and the test expects 100 from it. count
        // still exists after the scene change.
        assertEquals(100, engine.executeFirstProcess(err));
        boolean[] exist = {false};
        engine.getParameter("count", exist);
        assertTrue(exist[0]);

        // the released engine loads the scenario again; an insert the table refuses is an error
        engine.resetAll();
        assertEquals(err[0], 0, engine.loadScenario(scenario.getPath(), err));
        db = SQLiteDatabase.openDatabase(new File(data, "orders.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The unique index makes the second insert of apple fail, because the first run already
        // stored that value.
        db.execSQL("CREATE UNIQUE INDEX orders_item ON orders(item)");
        db.close();
        engine.setParameterValue("item", "apple");
        // The insert is rejected, so executeFirstProcess returns 1 and the message names the
        // failing element.
        assertEquals(1, engine.executeFirstProcess(err));
        assertTrue(err[0], err[0].contains("insertDataToDB"));
    }
}
