/*
 * Runs a dialogue scenario described by an XML file whose root holds a scenes element with named
 * scene elements, each of which may contain firstProcess, input, output, postInputProcess,
 * lastProcess and transition children. The public methods support a per-scene cycle: load or
 * restore a scenario, run firstProcess, report output and input modalities and track their
 * completion statuses, take recognition and input results as parameters, run postInputProcess and
 * lastProcess, then move to the next scene with executeTransition. Parameters are kept in an
 * in-memory map and, while persistToDb is set, written through to a GrammarDatabase. Attribute
 * values that begin with "$" are read through those parameters. The sceneNode, inputNode,
 * outputNode and recognizerNode fields are cursors shared by nearly every method, and updateNodes
 * must run after a scene change so the last three match the current scene.
 */
package com.bravonor.xdias;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class XDiasEngine {
    /**
     * VERSION is only reported by getVersion. SCENARIO_VERSION must equal the root element's
     * version attribute exactly, or loadScenario, loadReferScenario and fileCheck reject the file.
     */
    private static final String VERSION = "1.2.0";
    private static final String SCENARIO_VERSION = "1.2";
    /**
     * Path prefixes recognised by openLog and registerFolders. DATAFOLDER/ is replaced by
     * dataFolder and STORAGEFOLDER/ by the external storage directory plus "/", so
     * "STORAGEFOLDER/logs/" becomes "<external storage>/logs/".
     */
    private static final String DATA_FOLDER_PREFIX = "DATAFOLDER/";
    private static final String STORAGE_FOLDER_PREFIX = "STORAGEFOLDER/";
    /**
     * The parsed scenario and its root element; isLoaded reports true only while both are
     * non-null, and every load failure path sets them back to null.
     */
    private Document document;
    private Element scenarioRoot;
    /**
     * The scenes element of the scenario in use; resetScene rebuilds it from scenarioRoot when a
     * referred scene is left.
     */
    private Node scenesNode;
    /**
     * The scene being run. previousSceneNode is the target of a "previous" transition, and
     * transitionTo swaps the two, so two "previous" transitions in a row return to where they
     * started.
     */
    private Node sceneNode;
    private Node previousSceneNode;
    /**
     * Children of the current scene found by updateNodes. A null value means the scene has no such
     * element, and most input, output and recognizer queries then return -1, "" or do nothing.
     */
    private Node outputNode;
    private Node inputNode;
    private Node recognizerNode;
    private String scenarioFilePath;
    private String startSceneName;
    private String lastGrammarLabel;      // grammarLabel of last recognition result
    /**
     * A number stored with the scenario status in the parameter database; openParameterDb reads it
     * back and calls updateNodes when it is nonzero.
     */
    private int parameterDbStatus;
    private GrammarDatabase grammarDb;
    /**
     * Scene name to scene element, built by indexScenes. The first scene with a given name wins,
     * and the names "previous" and "sameScene" are never keys because transitions use them as
     * keywords.
     */
    private HashMap sceneMap;
    /**
     * In-memory parameter store written by putParameter; getParameter always returns its value
     * from here, even when existence is checked in the database.
     */
    private HashMap parameterValues;
    /**
     * Folder label to absolute path ending in "/". Any dbName, scenario or refer path whose folder
     * attribute names a registered label is prefixed with this path; an unknown label leaves the
     * path unchanged.
     */
    private HashMap folderPaths;
    private String dataFolder;              // Android application data folder path
    /**
     * Set when the current scene was taken from a referred file. While set, executeFirstProcess
     * does not resolve refer again, and resetScene clears it and rebuilds scenesNode from the main
     * root.
     */
    private boolean referPending;
    /**
     * Two caller-owned booleans exposed through getFlag and setFlag; nothing else in this class
     * reads them.
     */
    private boolean flagOne;
    private boolean flagZero;
    /**
     * Set true by the constructor and not reassigned in this class. While true, putParameter
     * writes through to the database, getParameter checks existence there, and syncParameters has
     * nothing to do.
     */
    private boolean persistToDb;
    /**
     * When set, nodes skipped for missing attributes add a text to messages; otherwise they are
     * skipped silently.
     */
    private boolean verbose;
    private int logLevel;               // debug log level
    private PrintWriter logWriter;           // debug log writer

    /**
     * Warnings gathered while a process or transition runs; each executeFirstProcess,
     * executePostInputProcess, executeLastProcess and executeTransition clears it first, so
     * getMessage only sees the latest run.
     */
    private ArrayList messages;
    /**
     * Number of distinct active modalities found by loadOutputModalities and loadInputModalities.
     * They bound the index of getOutputModalityAt and getInputModalityAt and give the total that
     * an all-finish completion check must reach.
     */
    private int outputCount;
    private int inputCount;
    /**
     * Modality name to completion status, one map per direction. setCompletionStatus fills and
     * advances them, isCompleted counts entries at 3, and updateNodes clears both on a scene
     * change.
     */
    private HashMap outputStatus;
    private HashMap inputStatus;
    /**
     * Input modalities in the order the caller reported them. Duplicates are kept;
     * postInputProcess runs once per entry, and firstInputModality and lastInputModality cases
     * read its first and last entries.
     */
    private ArrayList usedInputModalities;
    private ArrayList alwaysActiveLabels;           // grammarLabel of grammar element with alwaysActive=true
    /**
     * Grammar label to reload flag for the recognizer of the current scene. A LinkedHashMap keeps
     * insertion order, which is the order getRecognizerGrammarAt indexes: always-active grammars
     * first, then the recognizer's own grammar nodes.
     */
    private LinkedHashMap reloadGrammars;

    /**
     * Parallel lists describing the words of one instant grammar; the same index in each list
     * belongs to the same word. loadInstantGrammarWords fills them and getInstantGrammarAt reads
     * them.
     */
    private ArrayList wordLabels;
    private ArrayList wordSpellings;
    private ArrayList wordIds;
    private ArrayList wordPronunciations;
    private ArrayList wordAppData;

    /**
     * Rows returned by the last executeRawSql call, one list per row, read back through
     * getRawSqlResult.
     */
    private ArrayList rawSqlResults;

    /**
     * The GrammarDatabase created here is not opened; loadScenario or openParameterDb open it.
     * Both flags start true and logging is off until openLog and setLogLevel are called.
     */
    public XDiasEngine() {
        document = null;
        scenarioRoot = null;
        scenesNode = null;
        sceneNode = null;
        previousSceneNode = null;
        outputNode = null;
        inputNode = null;
        recognizerNode = null;
        scenarioFilePath = "";
        startSceneName = "";
        lastGrammarLabel = "";
        parameterDbStatus = 0;
        grammarDb = new GrammarDatabase();
        sceneMap = new HashMap();
        parameterValues = new HashMap();
        folderPaths = new HashMap();
        dataFolder = "";
        referPending = false;
        flagOne = true;
        flagZero = true;
        persistToDb = true;
        verbose = false;
        logLevel = 0;
        logWriter = null;

        messages = new ArrayList();
        outputCount = 0;
        inputCount = 0;
        outputStatus = new HashMap();
        inputStatus = new HashMap();
        usedInputModalities = new ArrayList();
        alwaysActiveLabels = new ArrayList();
        reloadGrammars = new LinkedHashMap();

        wordLabels = new ArrayList();
        wordSpellings = new ArrayList();
        wordIds = new ArrayList();
        wordPronunciations = new ArrayList();
        wordAppData = new ArrayList();

        rawSqlResults = new ArrayList();
    }

    /**
     * Get the version of the library.
     *
     * @return the version name (ex. 1.0.0)
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Must be called before loading a scenario whose registered folders start with DATAFOLDER/,
     * because registerFolders fails while dataFolder is empty. A null context leaves dataFolder
     * unchanged.
     */
    public final void setFilesDir(Context context) {
        if (context != null) {
            dataFolder = context.getFilesDir().getPath().concat("/");
        }
    }

    /**
     * Returns the engine to an unloaded state: the old database is closed and replaced by a new,
     * unopened instance, and the log file is closed. parameterDbStatus, referPending,
     * startSceneName, the modality counts, logLevel and dataFolder keep their values.
     */
    public final void resetAll() {
        releaseGrammarDb();
        grammarDb = new GrammarDatabase();
        closeLog();

        outputNode = null;
        inputNode = null;
        recognizerNode = null;
        previousSceneNode = null;
        sceneNode = null;
        scenesNode = null;
        scenarioRoot = null;
        document = null;
        flagOne = true;
        flagZero = true;
        verbose = false;
        scenarioFilePath = "";
        lastGrammarLabel = "";
        sceneMap.clear();
        parameterValues.clear();
        folderPaths.clear();
        outputStatus.clear();
        inputStatus.clear();
        reloadGrammars.clear();
        messages.clear();
        usedInputModalities.clear();
        alwaysActiveLabels.clear();
        wordLabels.clear();
        wordSpellings.clear();
        wordIds.clear();
        wordPronunciations.clear();
        wordAppData.clear();
        rawSqlResults.clear();
    }

    private void clearCollections() {
        sceneMap.clear();
        parameterValues.clear();
        folderPaths.clear();
        outputStatus.clear();
        inputStatus.clear();
        reloadGrammars.clear();
        messages.clear();
        usedInputModalities.clear();
        alwaysActiveLabels.clear();
        wordLabels.clear();
        wordSpellings.clear();
        wordIds.clear();
        wordPronunciations.clear();
        wordAppData.clear();
        rawSqlResults.clear();
    }

    /**
     * Clears the in-memory parameters and the database table_parameters table together, so the two
     * stores agree afterwards.
     */
    public final void clearParameters() {
        parameterValues.clear();
        grammarDb.deleteFromTable("table_parameters");
    }

    /**
     * Restores a saved session from a parameter database, by default "XDias_parameterDB.sqlite" in
     * external storage. Returns the loader's code when it is nonzero, 1 when no scenario path was
     * saved, 2 when no scene name was saved, -1 when the scenario file cannot be parsed, -2
     * without a scenes element, -3 without a named scene, -4 when the saved scene is unknown;
     * otherwise the result of reading parameters back.
     */
    @SuppressWarnings("unchecked")
    public final int openParameterDb(String dbPath) {
        grammarDb.close();

        String pdbPath;
        if (dbPath == null || dbPath.isEmpty()) {
            pdbPath = Environment.getExternalStorageDirectory().getPath() + "/XDias_parameterDB.sqlite";
        } else {
            pdbPath = dbPath;
        }
        // One-element arrays act as out-parameters for the scenario path, scene name and status
        // number filled by loadScenarioStatus.
        String[] scePath = new String[1];
        scePath[0] = "";
        String[] sceName = new String[1];
        sceName[0] = "";
        int[] sceNumber = new int[1];

        int result = grammarDb.loadScenarioStatus(pdbPath, scePath, sceName, sceNumber);
        if (result != 0) return result;
        if (scePath[0] == null || scePath[0].isEmpty()) return 1;
        if (sceName[0] == null || sceName[0].isEmpty()) return 2;
        scenarioFilePath = scePath[0];
        parameterDbStatus = sceNumber[0];

        // Load scenario file
        try {
            // Every parse exception below leaves scenarioRoot null, and the check after the try
            // block turns that into -1.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new BufferedInputStream(new FileInputStream(scePath[0])));
            if (document == null) return -1;
            scenarioRoot = document.getDocumentElement();
        } catch (ParserConfigurationException e) {
            document = null;
            scenarioRoot = null;
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            document = null;
            scenarioRoot = null;
            e.printStackTrace();
        } catch (SAXException e) {
            document = null;
            scenarioRoot = null;
            e.printStackTrace();
        } catch (DOMException e) {
            document = null;
            scenarioRoot = null;
            e.printStackTrace();
        } catch (IOException e) {
            document = null;
            scenarioRoot = null;
            e.printStackTrace();
        }

        if (scenarioRoot == null) {
            document = null;
            return -1;
        }
        Node node = findScenesNode(scenarioRoot);
        if (node == null) {
            document = null;
            scenarioRoot = null;
            return -2;
        }
        scenesNode = node;
        // indexScenes also moves sceneNode to the start scene; selectScene then replaces it with
        // the saved scene.
        if (indexScenes(node) == false) {
            document = null;
            scenarioRoot = null;
            scenesNode = null;
            return -3;
        }
        if (selectScene(sceName[0]) != 0) {
            document = null;
            scenarioRoot = null;
            return -4;
        }

        // A nonzero saved status means the restored scene's input, output and recognizer elements
        // are looked up now; with status 0 those cursors are left as they were.
        if (sceNumber[0] != 0) {
            updateNodes();
        }

        ArrayList targetLabels = new ArrayList();
        ArrayList targetPaths = new ArrayList();
        // Folder labels and paths arrive as two parallel lists read in step. A failure here only
        // skips the copy, because the method returns the parameter read result.
        result = grammarDb.getAllFolders(targetLabels, targetPaths);
        if (result == 0) {
            Iterator labelIterator = targetLabels.iterator();
            Iterator pathIterator = targetPaths.iterator();
            while (labelIterator.hasNext()) {
                String label = (String) labelIterator.next();
                String path = (String) pathIterator.next();
                folderPaths.put(label, path);
            }
        }
        targetLabels = new ArrayList();
        ArrayList targetValues = new ArrayList();
        result = grammarDb.getAllParameters(targetLabels, targetValues);
        if (result == 0) {
            Iterator labelIterator = targetLabels.iterator();
            Iterator valueIterator = targetValues.iterator();
            while (labelIterator.hasNext()) {
                String label = (String) labelIterator.next();
                String value = (String) valueIterator.next();
                parameterValues.put(label, value);
            }
        }

        return result;
    }

    public final int getParameterDbStatus() {
        return parameterDbStatus;
    }

    /**
     * Returns null when no scenario is loaded, and an empty list when the scene has no input or
     * isInputComplete is false. Otherwise it lists every input modality whose status is not 3; for
     * example, with anyInputFinish and statuses {recognizer:3, touch:1} it returns [touch].
     */
    @SuppressWarnings("unchecked")
    public final ArrayList getPendingInputs() {
        if (scenarioRoot == null) return null;

        ArrayList pendingInputs = new ArrayList();
        if (inputNode == null || !isInputComplete()) return pendingInputs;

        Iterator pairs = inputStatus.entrySet().iterator();
        Map.Entry pair;
        while (pairs.hasNext()) {
            pair = (Map.Entry) pairs.next();
            if (((Integer) pair.getValue()).intValue() != 3) {
                pendingInputs.add((String) pair.getKey());
            }
        }
        return pendingInputs;
    }

    /**
     * Same as getPendingInputs for outputs: null without a scenario, empty unless isOutputComplete
     * is true, otherwise every output modality whose status is not 3.
     */
    @SuppressWarnings("unchecked")
    public final ArrayList getPendingOutputs() {
        if (scenarioRoot == null) return null;

        ArrayList pendingOutputs = new ArrayList();
        if (outputNode == null || !isOutputComplete()) return pendingOutputs;

        Iterator pairs = outputStatus.entrySet().iterator();
        Map.Entry pair;
        while (pairs.hasNext()) {
            pair = (Map.Entry) pairs.next();
            if (((Integer) pair.getValue()).intValue() != 3) {
                pendingOutputs.add((String) pair.getKey());
            }
        }
        return pendingOutputs;
    }

    /**
     * Passes through to the database so a caller can group several parameter writes; putParameter
     * also opens and closes its own transaction around each write.
     */
    public final void beginTransaction() {
        grammarDb.beginTransaction();
    }

    public final void endTransaction() {
        grammarDb.endTransaction();
    }

    /**
     * Leaves grammarDb null, so database-backed methods need resetAll, which creates a new
     * instance, before they are used again.
     */
    public final int releaseGrammarDb() {
        if (grammarDb != null) {
            grammarDb.close();
            grammarDb = null;
        }
        return 0;
    }

    /**
     * Returns the name of the index-th distinct, named output modality whose if condition holds,
     * in document order, or "" when out of range. modalityNodeCount counts the children passed
     * over, text nodes included, so n minus that count is the rank among accepted modalities.
     */
    @SuppressWarnings("unchecked")
    public final String getOutputModalityAt(int index) {
        if (index < 0 || index >= outputCount) return "";
        if (outputNode == null) return "";

        NodeList nodes = outputNode.getChildNodes();
        int nodeLength = nodes.getLength();

        ArrayList modalityNames = new ArrayList();
        modalityNames.clear();
        int modalityNodeCount = 0;
        // DOM child lists include whitespace text nodes; with children [text, modality A, text,
        // modality B], A is found at n=1 with a count of 1 skipped child (rank 0) and B at n=3
        // with a count of 2 (rank 1).
        for (int n=0; n<nodeLength; n++) {
            Node node = nodes.item(n);
            if (node.getNodeName().equals("modality")) {
                String modalityName = getAttr(node, "name", 0);
                if (modalityName != null && modalityName.isEmpty() == false && checkIfCondition(node)
                        && modalityNames.indexOf(modalityName) == -1) {
                    modalityNames.add(modalityName);
                    if (n-modalityNodeCount == index) {
                        return modalityName;
                    }
                    if (n-modalityNodeCount <= index) {
                        continue;
                    }
                    return "";
                }
            }
            modalityNodeCount++;
        }
        return "";
    }

    /**
     * Counts the distinct, named output modalities whose if condition holds and registers each
     * with status 0 in outputStatus. It should follow updateNodes, which clears the statuses, and
     * it sets outputCount to 0 when the scene has no output.
     */
    @SuppressWarnings("unchecked")
    public final void loadOutputModalities() {
        outputCount = 0;
        if (outputNode == null) return;

        NodeList nodes = outputNode.getChildNodes();
        int nodeLength = nodes.getLength();

        ArrayList modalityNames = new ArrayList();
        modalityNames.clear();
        int count = 0;
        for (int n=0; n<nodeLength; n++) {
            Node node = nodes.item(n);
            if (node.getNodeName().equals("modality")) {
                String modalityName = getAttr(node, "name", 2);
                if (modalityName != null && modalityName.isEmpty() == false && checkIfCondition(node)
                        && modalityNames.indexOf(modalityName) == -1) {
                    count++;
                    setCompletionStatus(1, modalityName, 0);
                    modalityNames.add(modalityName);
                }
            }
        }

        outputCount = count;
    }

    public final int getOutputModalityCount() {
        return outputCount;
    }

    /**
     * Runs a caller-supplied SQL statement through SqliteDatabaseUtils, replacing any rows kept
     * from the previous call. The SQLite result code is only written to the log at level 2.
     */
    public final int executeRawSql(String dbPath, String sql, int[] count, String[] errMessage) {
        rawSqlResults.clear();
        String[] code = new String[1];
        code[0] = "";
        int result = SqliteDatabaseUtils.executeSql(dbPath, sql, rawSqlResults, count, errMessage, code);
        log("API executeRawSQLite, database name: ", dbPath, 2);
        log("API executeRawSQLite, SQL sentence: ", sql, 2);
        log("API executeRawSQLite, SQLiteResultCode: ", code[0], 2);
        return result;
    }

    /**
     * Returns an empty list for an out-of-range index. Otherwise it returns the row list held by
     * the engine itself, so changes made by the caller are seen by later calls until the next
     * executeRawSql.
     */
    public final ArrayList getRawSqlResult(int index) {
        if (index < 0 || index >= rawSqlResults.size()) return (new ArrayList());
        return (ArrayList)rawSqlResults.get(index);
    }

    /**
     * Maps the output element's condition_quit attribute, compared without case: allInputFinish
     * gives 3, while a missing attribute, anyInputFinish, any other value or a scene without
     * output gives 2.
     */
    public final int getOutputQuitCondition() {
        if (outputNode != null) {
            String qtrs = getAttr(outputNode, "condition_quit", 2);
            if (qtrs == null || qtrs.equalsIgnoreCase("anyInputFinish")) {
                return 2;
            } else if (qtrs.equalsIgnoreCase("allInputFinish")) {
                return 3;
            }
        }
        return 2;
    }

    /**
     * Counts the distinct, non-empty contentName values among the named modality's outputContent
     * children whose if condition holds. Returns -1 when the scene has no output or the modality
     * is not found.
     */
    @SuppressWarnings("unchecked")
    public final int getOutputContentCount(String outputModalityName) {
        if (outputNode == null) return -1;

        Node modalityNode = findChild(outputNode, "modality", "name", outputModalityName);
        if (modalityNode == null) return -1;

        NodeList nodes = modalityNode.getChildNodes();
        int nodesLength = nodes.getLength();

        ArrayList names = new ArrayList();
        int count = 0;
        for (int n=0; n<nodesLength; n++) {
            Node node = nodes.item(n);
            if (node.getNodeName().equals("outputContent") == false || checkIfCondition(node) == false) continue;
            String contentName = getAttr(node, "contentName", 2);
            if (contentName == null || contentName.isEmpty() || names.indexOf(contentName) != -1) continue;
            names.add(contentName);
            count++;
        }

        return count;
    }

    /**
     * Finds the index-th distinct outputContent of a modality, using the same rank as
     * getOutputContentCount. On a match code becomes 0, name gets the contentName and value the
     * contentValue after parameter substitution; otherwise code stays -1 and name and value are
     * untouched.
     */
    @SuppressWarnings("unchecked")
    public final void getOutputContentAt(String outputModalityName, int index, String[] name, String[] value, int[] code) {
        code[0] = -1;
        if (index < 0) {
            return;
        }
        if (outputNode == null) return;

        Node modalityNode = findChild(outputNode, "modality", "name", outputModalityName);
        if (modalityNode == null) return;

        NodeList nodes = modalityNode.getChildNodes();
        int nodesLength = nodes.getLength();

        ArrayList names = new ArrayList();
        int nodeNumber = 0;
        for (int n=0; n<nodesLength; n++) {
            Node node = nodes.item(n);
            // Every child passed over, including whitespace text nodes and repeated names, is
            // counted in nodeNumber, so n minus nodeNumber is the rank among accepted contents.
            if (node.getNodeName().equals("outputContent") == false || checkIfCondition(node) == false) {
                nodeNumber ++;
                continue;
            }
            String contentName = getAttr(node, "contentName", 2);
            if (contentName == null || contentName.isEmpty() || names.indexOf(contentName) != -1) {
                nodeNumber ++;
                continue;
            }

            names.add(contentName);
            if (n-nodeNumber == index) {
                code[0] = 0;
                name[0] = contentName;
                String content = getAttr(node, "contentValue", 2);
                if (content == null) {
                    content = "";
                }
                if (content.isEmpty() == false) {
                    // The "tts" modality uses replaceForTts for its substitutions; every other
                    // modality uses the plain replace.
                    if (outputModalityName.equals("tts")) {
                        content = substitute(node, content, true);
                    } else {
                        content = substitute(node, content, false);
                    }
                }
                value[0] = content;
                return;
            }
        }
    }

    /**
     * Counts distinct contentName values among the input modality's inputContent children that
     * hold and also carry a saveAs attribute. "recognizer" is refused because the recognizer is
     * its own element rather than a modality; -1 also when the scene has no input or the modality
     * is missing.
     */
    @SuppressWarnings("unchecked")
    public final int getInputContentCount(String inputModalityName) {
        if (inputModalityName == null || inputModalityName.isEmpty() || inputModalityName.equals("recognizer")) {
            return -1;
        }
        if (inputNode == null)  return -1;

        Node modalityNode = findChild(inputNode, "modality", "name", inputModalityName);
        if (modalityNode == null) return -1;

        NodeList nodes = modalityNode.getChildNodes();
        int nodesLength = nodes.getLength();

        ArrayList names = new ArrayList();
        int count = 0;
        for (int n=0; n<nodesLength; n++) {
            Node node = nodes.item(n);
            if (node.getNodeName().equals("inputContent") == false || checkIfCondition(node) == false) continue;
            String contentName = getAttr(node, "contentName", 2);
            String saveAs = getAttr(node, "saveAs", 0);
            if (contentName == null || contentName.isEmpty() || saveAs == null || saveAs.isEmpty()
                    || names.indexOf(contentName) != -1) continue;
            names.add(contentName);
            count++;
        }

        return count;
    }

    /**
     * Returns the contentName at rank index among the same inputContent children that
     * getInputContentCount counts, or "" when none matches; an accepted content that is not the
     * wanted rank continues without being counted as skipped.
     */
    @SuppressWarnings("unchecked")
    public final String getInputContentName(String inputModalityName, int index) {
        if (index < 0) {
            return "";
        }
        if (inputModalityName == null || inputModalityName.isEmpty() || inputModalityName.equals("recognizer")) {
            return "";
        }
        if (inputNode == null) return "";

        Node modalityNode = findChild(inputNode, "modality", "name", inputModalityName);
        if (modalityNode == null) return "";

        NodeList nodes = modalityNode.getChildNodes();
        int nodesLength = nodes.getLength();

        ArrayList names = new ArrayList();
        int nodeNumber = 0;
        for (int n=0; n<nodesLength; n++) {
            Node node = nodes.item(n);
            if (node.getNodeName().equals("inputContent") && checkIfCondition(node)) {
                String contentName = getAttr(node, "contentName", 2);
                String saveAs = getAttr(node, "saveAs", 0);
                if (contentName != null && contentName.isEmpty() == false && saveAs != null && saveAs.isEmpty() == false
                        && names.indexOf(contentName) == -1) {
                    names.add(contentName);
                    if (n-nodeNumber == index) {
                        return contentName;
                    }
                    continue;
                }
            }
            nodeNumber++;
        }

        return "";
    }

    /**
     * Stores the given values by position into the saveAs parameters of the modality's distinct
     * inputContent children. The loop stops once the rank passes the last value, so with two
     * values and three valid contents only the first two are saved; a null value is stored as "".
     */
    @SuppressWarnings("unchecked")
    public final void setInputValues(String inputModalityName, ArrayList values) {
        if (inputModalityName == null || inputModalityName.isEmpty() || inputModalityName.equals("recognizer")) {
            return;
        }
        if (values == null || values.size() == 0) return;

        if (inputNode == null) return;

        Node modalityNode = findChild(inputNode, "modality", "name", inputModalityName);
        if (modalityNode == null) return;

        NodeList nodes = modalityNode.getChildNodes();
        int nodesLength = nodes.getLength();

        ArrayList importNames = new ArrayList();
        // All writes of this call share one database transaction, ended after the loop.
        grammarDb.beginTransaction();
        int nodeNumber = 0;
        int impNumber = 0;
        for (int n = 0; n < nodesLength && (n-nodeNumber) <= values.size()-1; n++) {
            Node node = nodes.item(n);
            if (node.getNodeName().equals("inputContent") && checkIfCondition(node)) {
                String contentName = getAttr(node, "contentName", 2);
                String saveAs = getAttr(node, "saveAs", 0);
                if (contentName != null && contentName.isEmpty() == false && saveAs != null && saveAs.isEmpty() == false
                        && importNames.indexOf(contentName) == -1) {
                    importNames.add(contentName);
                    String tmp = (String) values.get(impNumber);
                    if (tmp == null) tmp = "";
                    putParameter(saveAs, tmp);
                    log("received input result. modality: ", inputModalityName, 4);
                    log("inputContent name: ", contentName, 4);
                    log("inputContent result: ", tmp, 4);
                    impNumber++;
                    continue;
                }
            }
            nodeNumber++;
        }
        grammarDb.endTransaction();
    }

    /**
     * Stores one value into the saveAs parameter of the first inputContent of the modality that
     * holds and has both contentName and saveAs; later contents are not touched. A null value or a
     * missing modality does nothing.
     */
    public final void setInputResult(String inputModalityName, String value) {
        if (inputModalityName == null || inputModalityName.isEmpty() || inputModalityName.equals("recognizer")) {
            return;
        }
        if (value == null) {
            return;
        }
        if (inputNode == null) return;

        Node modalityNode = findChild(inputNode, "modality", "name", inputModalityName);
        if (modalityNode == null) return;

        NodeList nodes = modalityNode.getChildNodes();
        int nodesLength = nodes.getLength();

        for (int n = 0; n < nodesLength; n++) {
            Node node = nodes.item(n);
            if (node.getNodeName().equals("inputContent") == false || checkIfCondition(node) == false) {
                continue;
            }
            String contentName = getAttr(node, "contentName", 2);
            String saveAs = getAttr(node, "saveAs", 0);
            if (contentName == null || contentName.isEmpty() || saveAs == null || saveAs.isEmpty()) {
                continue;
            }

            putParameter(saveAs, value);
            log("received input result. modality: ", inputModalityName, 4);
            log("inputContent name: ", contentName, 4);
            log("inputContent result: ", value, 4);
            return;
        }
    }

    /**
     * Stores a parameter given by the caller; an empty name or a null value is ignored, while an
     * empty value is stored.
     */
    public final void setParameterValue(String name, String value) {
        if (name == null || name.isEmpty()) return;
        if (value == null) return;
        putParameter(name, value);
    }

    /**
     * Returns the parameter's value, or "" for an empty name or an absent parameter. exist[0] is
     * only ever set to true, so callers pass false in. While persistToDb is set, existence is
     * decided by the database (hasParameterEntry returns 0 when present), but the value is read
     * from parameterValues.
     */
    public final String getParameter(String name, boolean[] exist) {
        String value = "";
        if (name == null || name.isEmpty()) return value;
        if (persistToDb == false) {
            if (parameterValues.containsKey(name) == false) return value;
            if (exist != null && exist.length > 0) {
                exist[0] = true;
            }
        } else {
            int result = grammarDb.hasParameterEntry(name);
            if (result != 0) return value;
            if (exist != null && exist.length > 0) {
                exist[0] = true;
            }
        }
        value = (String) parameterValues.get(name);
        return value;
    }

    /**
     * Flag number 1 reads flagOne; 0 and every other number read flagZero.
     */
    public final boolean getFlag(int flagNumber) {
        if (flagNumber == 0) {
            return flagZero;
        } else if (flagNumber == 1) {
            return flagOne;
        }
        return flagZero;
    }

    /**
     * Numbers other than 0 and 1 are ignored.
     */
    public final void setFlag(int flagNumber, boolean value) {
        if (flagNumber == 1) {
            flagOne = value;
        } else if (flagNumber == 0) {
            flagZero = value;
        }
    }

    public final int getInputModalityCount() {
        return inputCount;
    }

    /**
     * Returns the modality at rank index among the input element's modality children and its
     * recognizer element, in document order and only where the if condition holds. The recognizer
     * counts once under the name "recognizer", and a modality literally named "recognizer" is
     * skipped; "" when out of range.
     */
    @SuppressWarnings("unchecked")
    public final String getInputModalityAt(int index) {
        if (index < 0 || index >= inputCount) return "";
        if (inputNode == null) return "";

        NodeList nodes = inputNode.getChildNodes();
        int nodeLength = nodes.getLength();

        String modalityName = "";
        ArrayList modalityNames = new ArrayList();
        int modalityNodeCount = 0;
        for (int n=0; n<nodeLength; n++) {
            Node node = nodes.item(n);
            String kind = node.getNodeName();
            if (! (kind.equals("recognizer") || kind.equals("modality")) || checkIfCondition(node) == false) {
                modalityNodeCount ++;
                continue;
            }
            if (kind.equals("modality")) {
                modalityName = getAttr(node, "name", 0);
                if (modalityName == null || modalityName.isEmpty() || modalityName.equals("recognizer") || modalityNames.indexOf(modalityName) != -1) {
                    modalityNodeCount ++;
                    continue;
                }
                modalityNames.add(modalityName);
            } else if (kind.equals("recognizer")) {
                if (modalityNames.indexOf("recognizer") != -1) {
                    modalityNodeCount ++;
                    continue;
                }
                modalityNames.add("recognizer");
            }

            if (n-modalityNodeCount == index) {
                if (kind.equals("recognizer")) {
                    return "recognizer";
                }
                modalityName = getAttr(node, "name", 0);
                return modalityName;
            } else if (n-modalityNodeCount > index) {
                break;
            }
        }

        return "";
    }

    public final int getGrammarCount() {
        return grammarDb.countGrammars();
    }

    /**
     * Reports the grammar at position index of reloadGrammars, in insertion order. The
     * out-parameters are filled only when the database knows the label; an out-of-range index or
     * no recognizer leaves them untouched. loadRecognizerGrammars must run first.
     */
    public final void getRecognizerGrammarAt(int index, short[] grammarIndex, String[] gramType, String[] gramLabel, boolean[] reload) {
        if (inputNode == null) return;
        if (recognizerNode == null) return;

        int counter = 0;
        Iterator pairs = reloadGrammars.entrySet().iterator();
        Map.Entry pair;
        while (pairs.hasNext()) {
            pair = (Map.Entry)pairs.next();
            if (counter != index) {
                counter++;
                continue;
            }
            String[] tmp = new String[1];
            tmp[0] = "";
            int[] code = new int[1];
            code[0] = -1;
            if (grammarDb.getGrammarTypeAndIndex((String)pair.getKey(), tmp, code) == 0) {
                gramType[0] = tmp[0];
                gramLabel[0] = (String)pair.getKey();
                grammarIndex[0] = (short)code[0];
                reload[0] = (Boolean)pair.getValue();
            }
            break;
        }
    }

    // collects the grammars to activate: always-active ones not cancelled, then the recognizer's grammar nodes
    @SuppressWarnings("unchecked")
    public final int loadRecognizerGrammars() {
        // Returns -1 when the scene has no input or recognizer, otherwise 0. For example, with
        // always-active labels A and B, a cancel of B and a grammar C with reload="true", the map
        // ends as {A:false, C:true}.
        if (inputNode == null || recognizerNode == null) return -1;

        reloadGrammars.clear();
        Iterator labels = alwaysActiveLabels.iterator();
        while (labels.hasNext()) {
            reloadGrammars.put((String) labels.next(), false);
        }
        NodeList nodes = recognizerNode.getChildNodes();
        int nodeLength = nodes.getLength();
        for (int n=0; n<nodeLength; n++) {
            Node node = nodes.item(n);
            // At this point the map holds only always-active labels, so a cancel node can only
            // remove those.
            if (checkIfCondition(node) && node.getNodeName().equals("cancel")) {
                String label = getAttr(node, "grammarLabel", 2);
                if (label != null && label.isEmpty() == false && reloadGrammars.containsKey(label)) {
                    reloadGrammars.remove(label);
                }
            }
        }
        for (int n=0; n<nodeLength; n++) {
            Node node = nodes.item(n);
            if (checkIfCondition(node) && node.getNodeName().equals("grammar")) {
                String label = getAttr(node, "grammarLabel", 2);
                // A grammar is added only when the database knows its label (getViterbiIndex is
                // not -1), and always-active labels are not added twice; reload is true only for
                // "true" in any case.
                if (label != null && label.isEmpty() == false && grammarDb.getViterbiIndex(label) != -1
                        && !alwaysActiveLabels.contains(label)) {
                    String reload = getAttr(node, "reload", 2);
                    boolean reloadFlag = reload != null && reload.equalsIgnoreCase("true");
                    reloadGrammars.put(label, reloadFlag);
                }
            }
        }
        return 0;
    }

    /**
     * Returns -1 without an input or recognizer element, otherwise the number of grammars
     * collected by the last loadRecognizerGrammars.
     */
    public final int getReloadGrammarCount() {
        if (inputNode == null) return -1;
        if (recognizerNode == null) return -1;
        return reloadGrammars.size();
    }

    /**
     * Counts distinct, non-empty names among the modality's information children whose if
     * condition holds; -1 for an empty or "recognizer" name, a scene without input, or an unknown
     * modality.
     */
    @SuppressWarnings("unchecked")
    public final int getInformationCount(String inputModalityName) {
        if (inputModalityName == null || inputModalityName.isEmpty() || inputModalityName.equals("recognizer")) {
            return -1;
        }
        if (inputNode == null) return -1;

        Node modalityNode = findChild(inputNode, "modality", "name", inputModalityName);
        if (modalityNode == null) return -1;

        NodeList nodes = modalityNode.getChildNodes();
        int nodesLength = nodes.getLength();

        ArrayList names = new ArrayList();
        int count = 0;
        for (int n=0; n<nodesLength; n++) {
            Node node = nodes.item(n);
            if (node.getNodeName().equals("information") && checkIfCondition(node) == true) {
                String infoName = getAttr(node, "name", 0);
                if (infoName != null && infoName.isEmpty() == false && names.indexOf(infoName) == -1) {
                    names.add(infoName);
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Fills the index-th distinct information name and its value, read with "$" references
     * resolved, and leaves both "" when nothing matches. Every case returns 0, so an empty
     * infoName is how a caller can tell there was no match.
     */
    @SuppressWarnings("unchecked")
    public final int getInformationAt(String inputModalityName, int index, String[] infoName, String[] infoValue) {
        infoName[0] = "";
        infoValue[0] = "";
        if (index < 0) {
            return 0;
        }
        if (inputModalityName == null || inputModalityName.isEmpty() || inputModalityName.equals("recognizer")) {
            return 0;
        }
        if (inputNode == null) return 0;

        Node modalityNode = findChild(inputNode, "modality", "name", inputModalityName);
        if (modalityNode == null) return 0;

        NodeList nodes = modalityNode.getChildNodes();
        int nodesLength = nodes.getLength();

        ArrayList names = new ArrayList();
        int nodeNumber = 0;
        for (int n=0; n<nodesLength; n++) {
            Node node = nodes.item(n);
            if (node.getNodeName().equals("information") == false || checkIfCondition(node) == false) {
                nodeNumber++;
                continue;
            }
            String tmp = getAttr(node, "name", 0);
            if (tmp==null || tmp.isEmpty() || names.indexOf(tmp)!=-1) {
                nodeNumber ++;
                continue;
            }

            names.add(tmp);
            if (n-nodeNumber == index) {
                infoName[0] = tmp;
                tmp = getAttr(node, "value", 2);
                if (tmp == null) {
                    tmp = "";
                }
                infoValue[0] = tmp;
                return 0;
            }
        }

        return 0;
    }

    /**
     * code becomes -1 without an input or recognizer element; otherwise 0, and the autoRestart
     * attribute is returned as written after "$" resolution, or "" when absent.
     */
    public final String getAutoRestart(int[] code) {
        if (inputNode == null) {
            code[0] = -1;
            return "";
        }
        if (recognizerNode == null) {
            code[0] = -1;
            return "";
        }

        code[0] = 0;

        String tmp = getAttr(recognizerNode, "autoRestart", 2);
        if (tmp == null) {
            tmp = "";
        }
        return tmp;
    }

    /**
     * Returns -1 without an input or recognizer element. A missing, empty, non-numeric or
     * non-positive timeout gives the default 10000; otherwise the value is parsed as a double and
     * truncated, so "2500.9" gives 2500.
     */
    public final int getRecognitionTimeout() {
        int timeout = 10000;
        if (inputNode == null) return -1;
        if (recognizerNode == null) return -1;

        String time = getAttr(recognizerNode, "timeout", 2);
        if (time == null || time.isEmpty()) return timeout;

        try {
            int tmp = (int)Double.parseDouble(time);
            if (tmp <= 0) {
                tmp = timeout;
            }
            return tmp;
        } catch (NumberFormatException e) {
            return timeout;
        }
    }

    /**
     * Output completion is waited for unless the input element's waitOutputCompletion is "false"
     * in any case or "0"; a scene without input also gives true.
     */
    public final boolean isWaitOutputCompletion() {
        boolean wait = true;
        if (inputNode != null) {
            String value = getAttr(inputNode, "waitOutputCompletion", 2);
            if (value != null && (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("0"))) {
                wait = false;
            }
        }
        return wait;
    }

    /**
     * Registers the input modalities of the current scene with status 0 and sets inputCount. On an
     * end scene it returns at once and leaves inputCount as before. A recognizer element is always
     * registered first as "recognizer" and counted once, then each distinct named modality whose
     * if condition holds.
     */
    @SuppressWarnings("unchecked")
    public final void loadInputModalities() {
        if (isEndNode() == true)    return;

        inputCount = 0;
        if (inputNode == null) {
            inputCount = 0;
            return;
        }

        int count = 0;
        if (recognizerNode != null) {
            setCompletionStatus(0, "recognizer", 0);
            count++;
        }

        NodeList nodes = inputNode.getChildNodes();
        int nodeLength = nodes.getLength();

        String modalityName = "";
        ArrayList modalityNames = new ArrayList();
        modalityNames.clear();
        for (int n=0; n<nodeLength; n++) {
            Node node = nodes.item(n);
            if (node.getNodeName().equals("modality")==true) {
                modalityName = getAttr(node, "name", 2);
                if (modalityName==null || modalityName.isEmpty()) continue;
                if (checkIfCondition(node)==true && modalityNames.indexOf(modalityName)==-1) {
                    count++;
                    setCompletionStatus(0, modalityName, 0);
                    modalityNames.add(modalityName);
                }
            }
        }

        inputCount = count;
    }

    /**
     * code becomes -1 without an input or recognizer element, otherwise 0. execute is set only
     * when a saveVoiceToFile child exists: 1 for "true", 0 for "false", -1 for anything else.
     * fileName is written only when execute is 1 and a file name is given.
     */
    public final void getVoiceFileInfo(int[] execute, String[] fileName, int[] code) {
        if (inputNode == null) {
            code[0] = -1;
            return;
        }
        if (recognizerNode == null) {
            code[0] = -1;
            return;
        }

        code[0] = 0;

        Node node = findChild(recognizerNode,"saveVoiceToFile", null, null);
        if (node == null) return;
        String tmp = getAttr(node, "execute", 2);
        if (tmp == null || tmp.isEmpty()) {
            execute[0] = -1;
        } else if (tmp.equalsIgnoreCase("true")) {
            execute[0] = 1;
        } else if (tmp.equalsIgnoreCase("false")) {
            execute[0] = 0;
        } else {
            execute[0] = -1;
        }

        if (execute[0] != 1)    return;

        tmp = getAttr(node, "fileName", 2);
        if (tmp == null || tmp.isEmpty()) return;

        // Every "TIMESTAMP" in the file name is replaced by the current time formatted with
        // timeStampFormat, or with "YYYYMMDD_hhmmss" when that attribute is missing or empty.
        if (tmp.indexOf("TIMESTAMP") >= 0) {
            String stmp = getAttr(node,"timeStampFormat", 2);
            String format;
            if (stmp == null || stmp.isEmpty()) {
                format = "YYYYMMDD_hhmmss";
            } else {
                format = stmp;
            }

            stmp = StringHelper.formatCurrentTime(format, true);
            tmp = StringHelper.replace(tmp, "TIMESTAMP", stmp, false);
        }

        fileName[0] = tmp;
    }

    public final int getMessageCount() {
        return messages.size();
    }

    /**
     * index must lie between 0 and getMessageCount() minus one; other values make ArrayList.get
     * throw.
     */
    public final String getMessage(int index) {
        return (String) messages.get(index);
    }

    /**
     * Order matters and repeats are kept: the first and last entries decide firstInputModality and
     * lastInputModality cases, and each entry runs its postInputProcess once.
     */
    @SuppressWarnings("unchecked")
    public final void addUsedInputModality(String name) {
        usedInputModalities.add(name);
    }

    public final void clearUsedInputModalities() {
        usedInputModalities.clear();
    }

    /**
     * Must run after each scene change and before loadInputModalities and loadOutputModalities,
     * since it clears both status maps along with re-reading the elements. findChild takes
     * children of the current scene without checking their if conditions.
     */
    public final void updateNodes() {
        inputStatus.clear();

        inputNode = findChild(sceneNode, "input", null, null);
        if (inputNode != null) {
            recognizerNode = findChild(inputNode, "recognizer", null, null);
        }
        outputStatus.clear();

        outputNode = findChild(sceneNode, "output", null, null);
    }

    private void loadOutputNode() {
        outputNode = findChild(sceneNode, "output", null, null);
    }

    private void loadInputNode() {
        inputNode = findChild(sceneNode, "input", null, null);
    }

    private void loadRecognizerNode() {
        recognizerNode = findChild(inputNode, "recognizer", null, null);
    }

    private int getOutputCompleteCondition() {
        int condition = 1;
        if (outputNode != null) {
            String value = getAttr(outputNode, "condition_complete", 2);
            if (value != null && (value.equalsIgnoreCase("anyOutputFinish") || value.equals("0"))) {
                condition = 0;
            }
        }
        return condition;
    }

    private int getInputCompleteCondition() {
        int condition = 0;
        if (inputNode != null) {
            String value = getAttr(inputNode, "condition_complete", 2);
            if (value != null && !value.equals("anyInputFinish") && !value.equals("0")
                    && (value.equals("allInputFinish") || value.equals("1"))) {
                condition = 1;
            }
        }
        return condition;
    }

    /**
     * Moves to the next scene. Returns 0 on an end scene without doing anything, 0 after a move
     * within the file or when no goto matches, 100 when a goto switched to another scenario file,
     * and 1 for any other failure or when the scene has no transition or no usable goto element.
     */
    public final int executeTransition(String[] errMessage) {
        int code = 0;
        if (isEndNode() == true)    return code;

        messages.clear();

        Node transitionNode = findChild(sceneNode, "transition", null, null);
        if (transitionNode == null) {
            errMessage[0] = stageName(5) + ", transition node doesn't exist.";
        } else {
            // collectGotoNodes also accepts goto elements that only carry sceneID, but the loop
            // below skips any goto without sceneName.
            ArrayList gotoNodes = collectGotoNodes(transitionNode);
            int length = gotoNodes.size();
            if (length > 0) {
                // a recognized grammar with alwaysGoto decides the next scene before any goto node
                if (recognizerNode != null) {
                    Log.i("checkNode_transition_nest", "check alwaysGoto");
                    Log.i("grammarLabelOfLastRecognition", lastGrammarLabel);
                    // The grammar recognized last, recorded by recordRecognition, may name an
                    // alwaysGoto scene; its transitionTo result is not checked, and 0 is returned
                    // either way.
                    String alwaysGoto = grammarDb.getAlwaysGoto(lastGrammarLabel);
                    Log.i("string_alwaysGoto",alwaysGoto);
                    if (alwaysGoto != null && alwaysGoto.isEmpty() == false) {
                        transitionTo(alwaysGoto, "", errMessage);
                        resetScene();
                        usedInputModalities.clear();
                        return code;
                    }
                }

                for(int i=0; i<length; i++) {
                    Node gotoNode = (Node) gotoNodes.get(i);
                    String sceneName = getAttr(gotoNode, "sceneName", 0);
                    String scePath = getAttr(gotoNode, "scenario", 0);
                    if (sceneName == null || sceneName.isEmpty()) continue;
                    // The scenarioFolder prefix is applied only when a scenario attribute names
                    // another file.
                    if (scePath != null && scePath.isEmpty() == false) {
                        String folder = getAttr(gotoNode, "scenarioFolder", 0);
                        if (folder != null && folder.isEmpty() == false && folderPaths.containsKey(folder)) {
                            scePath = ((String)folderPaths.get(folder)).concat(scePath);
                        }
                    }

                    // The first goto whose condition group is true wins; a goto without and or or
                    // children evaluates true, so it acts as a default when placed last.
                    if (evaluateTransitionGroup(gotoNode)) {
                        code = transitionTo(sceneName, scePath, errMessage);
                        // transitionTo returns 0 or 100 on success; every other result is reported
                        // as 1.
                        if (code != 0 && code != 100) {
                            code = 1;
                        }
                        break;
                    }
                }

                resetScene();
                usedInputModalities.clear();
                return code;
            }
            errMessage[0] = stageName(5) + ", valid goto node doesn't exist.";
        }

        code = 1;
        resetScene();

        usedInputModalities.clear();

        return code;
    }

    private int selectNextScene(String[] errMessage) {
        messages.clear();
        Node transitionNode = findChild(sceneNode, "transition", null, null);
        int code = 0;
        if (transitionNode == null) {
            errMessage[0] = stageName(5) + ", transition node doesn't exist.";
            return 1;
        }
        ArrayList gotoNodes = collectGotoNodes(transitionNode);
        int length = gotoNodes.size();
        if (length <= 0) {
            errMessage[0] = stageName(5) + ", valid goto node doesn't exist.";
            return 1;
        }
        if (recognizerNode != null) {
            Log.i("checkNode_transition_nest", "check alwaysGoto");
            Log.i("grammarLabelOfLastRecognition", lastGrammarLabel);
            String alwaysGoto = grammarDb.getAlwaysGoto(lastGrammarLabel);
            Log.i("string_alwaysGoto", alwaysGoto);
            if (alwaysGoto != null && alwaysGoto.isEmpty() == false) {
                transitionTo(alwaysGoto, "", errMessage);
                return 0;
            }
        }
        for (int i=0; i<length; i++) {
            Node gotoNode = (Node) gotoNodes.get(i);
            String sceneName = getAttr(gotoNode, "sceneName", 0);
            String scePath = getAttr(gotoNode, "scenario", 0);
            if (sceneName == null || sceneName.isEmpty()) continue;
            if (scePath != null && scePath.isEmpty() == false) {
                String folder = getAttr(gotoNode, "scenarioFolder", 0);
                if (folder != null && folder.isEmpty() == false && folderPaths.containsKey(folder)) {
                    scePath = ((String)folderPaths.get(folder)).concat(scePath);
                }
            }
            if (evaluateTransitionGroup(gotoNode)) {
                code = transitionTo(sceneName, scePath, errMessage);
                if (code != 0 && code != 100) {
                    return 1;
                }
                return code;
            }
        }
        return code;
    }

    /**
     * After leaving a scene that came from a referred file, the scenes element of the main
     * scenario is restored; sceneMap is not rebuilt because indexScenes never ran for the referred
     * file.
     */
    private void resetScene() {
        if (referPending == true) {
            referPending = false;
            scenesNode = findScenesNode(scenarioRoot);
        }
    }

    /**
     * Moves to the start scene chosen by indexScenes and makes it the previous scene too. Returns
     * 0, -1 when the name is not indexed, or -2 when no start scene is known.
     */
    public final int selectStartScene() {
        int[] code = new int[1];
        code[0] = -1;
        previousSceneNode = sceneNode = findScene(startSceneName, code);
        return code[0];
    }

    /**
     * Returns -2 for an empty name, -1 for an unknown one, and 0 otherwise. An unknown name leaves
     * sceneNode null, and previousSceneNode is never changed; the name must not be null.
     */
    public final int selectScene(String sceneName) {
        if (sceneName.isEmpty()) {
            return -2;
        }
        int[] code = new int[1];
        code[0] = -1;
        sceneNode = findScene(sceneName, code);
        return code[0];
    }

    /**
     * "" when there is no current scene or it has no name attribute.
     */
    public final String getSceneName() {
        String name = getAttr(sceneNode, "name", 0);
        if (name==null) {
            name = "";
        }
        return name;
    }

    /**
     * Loads a scenario file: 1 for an empty path, 2 when parsing cannot start or the file cannot
     * be read, 3 for invalid XML, 4 for a version other than SCENARIO_VERSION, 5 without a scenes
     * element or named scene, 6 when the parameter database fails to open, 7 when registration
     * fails, 0 on success.
     */
    public final int loadScenario(String path, String[] errMessage) {
        if (path == null || path.isEmpty()) return 1;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return 2;
        }
        StringBuilder str = new StringBuilder(path.length() + 50);
        Document loaded;
        try {
            loaded = builder.parse(new BufferedInputStream(new FileInputStream(path)));
            document = loaded;
        } catch (FileNotFoundException e) {
            errMessage[0] = str.append("file is not found: ").append(path).toString();
            e.printStackTrace();
            return 2;
        } catch (IOException e) {
            errMessage[0] = str.append("file open failed: ").append(path).toString();
            e.printStackTrace();
            return 2;
        } catch (SAXException e) {
            errMessage[0] = str.append("file is wrong as XML: ").append(path).toString();
            e.printStackTrace();
            return 3;
        } catch (DOMException e) {
            errMessage[0] = str.append("file is wrong as XML: ").append(path).toString();
            e.printStackTrace();
            return 3;
        }
        if (loaded == null) {
            errMessage[0] = str.append("file is wrong as XML: ").append(path).toString();
            return 3;
        }
        Element root = loaded.getDocumentElement();
        scenarioRoot = root;
        if (root == null) {
            document = null;
            errMessage[0] = str.append("file is wrong as XML: ").append(path).toString();
            return 3;
        }
        if (isVersionValid(root) == false) {
            document = null;
            scenarioRoot = null;
            errMessage[0] = str.append("scenario version is incorrect or isn't defined: ").append(path).toString();
            return 4;
        }
        // indexScenes also makes the start scene current; the input, output and recognizer cursors
        // are not set here, so updateNodes must follow a successful load.
        Node node = findScenesNode(scenarioRoot);
        if (node == null) {
            document = null;
            scenarioRoot = null;
            errMessage[0] = str.append("scenario file has no scenes node: ").append(path).toString();
            return 5;
        }
        scenesNode = node;
        if (indexScenes(node) == false) {
            document = null;
            scenarioRoot = null;
            errMessage[0] = str.append("scenario file has no scene node: ").append(path).toString();
            return 5;
        }
        scenarioFilePath = path;
        folderPaths.clear();
        parameterValues.clear();
        // The database path comes from registerParameterDB, and resetTables runs before
        // initializeScenario registers folders, grammars, dictionaries and application parameters
        // into the fresh tables.
        if (grammarDb.openDatabase(getParameterDbPath()) != 0) {
            document = null;
            scenarioRoot = null;
            return 6;
        }
        grammarDb.resetTables();
        if (initializeScenario(errMessage) == 0) {
            return 0;
        }
        document = null;
        scenarioRoot = null;
        scenesNode = null;
        sceneNode = null;
        return 7;
    }

    /**
     * Runs the current scene's firstProcess children in document order and stops at the first
     * nonzero code. Returns 1 without a scenario or with a bad refer path, a loadReferScenario
     * error code, an action's error code, 100 when the scene is an end scene and everything
     * succeeded, or 0.
     */
    public final int executeFirstProcess(String[] errMessage) {
        int code;
        errMessage[0] = "";
        messages.clear();
        // Recognition results from the last scene must not steer this scene's grammarLabel cases
        // or alwaysGoto lookup.
        lastGrammarLabel = "";

        if (scenarioRoot == null) {
            errMessage[0] = "scenario isn't read";
            return 1;
        }

        // a scene with a refer node is taken from the referred scenario file
        if (referPending == false && findChild(sceneNode, "refer", null, null) != null) {
            String[] path = new String[1];
            path[0] = "";

            // resolveReferPath returns -1 with a message for an empty path or a missing file, and
            // 0 with the path otherwise; loadReferScenario then replaces sceneNode with the scene
            // of the same name in the referred file and sets referPending.
            code = resolveReferPath(path, errMessage);
            if (code == -1) {
                return 1;
            }
            if (code == 0 && path[0].isEmpty() == false) {
                code = loadReferScenario(path[0], errMessage);
                if (code != 0) {
                    return code;
                }
            }
        } else {
            code = 0;
        }

        Node processNode = findChild(sceneNode, "firstProcess", null, null);
        if (processNode != null) {
            NodeList processQueue = processNode.getChildNodes();
            int queueLength = processQueue.getLength();
            for(int j=0; j<queueLength; j++) {
                Node node = processQueue.item(j);
                // Whitespace text nodes and unknown element names match no branch below, so they
                // leave code unchanged and the loop carries on.
                if (node.getNodeType() == Node.COMMENT_NODE) {
                   continue;
                }
                String kind = node.getNodeName();

                if (kind.equals("saveCurrentTime")) {
                    code = executeSaveCurrentTime(0, node);
                } else if (kind.equals("setParameter")) {
                    code = executeSetParameter(0, node);
                } else if (kind.equals("readDB")) {
                    code = executeReadDb(0, node, errMessage);
                } else if (kind.equals("calcInDB")) {
                    code = executeCalcInDb(0, node, errMessage);
                } else if (kind.equals("deleteDataInDB")) {
                    code = executeDeleteDataInDb(0, node, errMessage);
                } else if (kind.equals("insertDataToDB")) {
                    code = executeInsertDataToDb(0, node, errMessage);
                } else if (kind.equals("updateDB")) {
                    code = executeUpdateDb(0, node, errMessage);
                }

                if (code != 0)  break;
            }
        }

        if (code == 0 && isEndNode()) {
            code = 100;
            errMessage[0] = "this scene does last scene.";
        }

        return code;
    }

    /**
     * Runs, for each used input modality in order, the postInputProcess child whose
     * usedInputModality attribute equals it. Returns 1 without a scenario and 0 without an input
     * element, on an end scene or without postInputProcess.
     */
    public final int executePostInputProcess(String[] errMessage) {
        int code = 0;
        errMessage[0] = "";
        messages.clear();

        if (scenarioRoot == null) {
            errMessage[0] = "scenario isn't read";
            return 1;
        }

        if (inputNode == null) {
            code = 0;
            return code;
        }

        if (isEndNode()) {
            code = 0;
            return code;
        }

        Node parentNode = findChild(sceneNode, "postInputProcess", null, null);
        if (parentNode == null) return code;

        Iterator it = usedInputModalities.iterator();
        String usedInputModality = "";
        while (it.hasNext()) {
            usedInputModality = (String) it.next();

            Node processNode = findChild(parentNode, "process", "usedInputModality", usedInputModality);
            if (processNode == null) continue;

            NodeList processQueue = processNode.getChildNodes();
            int queueLength = processQueue.getLength();
            for(int j=0; j<queueLength; j++) {
                Node node = processQueue.item(j);
                if (node.getNodeType() == Node.COMMENT_NODE) {
                   continue;
                }
                String kind = node.getNodeName();

                if (kind.equals("saveCurrentTime")) {
                    code = executeSaveCurrentTime(1, node);
                } else if (kind.equals("setParameter")) {
                    code = executeSetParameter(1, node);
                } else if (kind.equals("readDB")) {
                    code = executeReadDb(1, node, errMessage);
                } else if (kind.equals("calcInDB")) {
                    code = executeCalcInDb(1, node, errMessage);
                } else if (kind.equals("deleteDataInDB")) {
                    code = executeDeleteDataInDb(1, node, errMessage);
                } else if (kind.equals("insertDataToDB")) {
                    code = executeInsertDataToDb(1, node, errMessage);
                } else if (kind.equals("updateDB")) {
                    code = executeUpdateDb(1, node, errMessage);
                }

                // A nonzero code stops the actions of the current process element.
                if (code != 0)  break;
            }
        }

        return code;
    }

    /**
     * Runs the lastProcess children in document order with the same dispatch as firstProcess and
     * stops at the first nonzero code; an end scene skips it and returns 0.
     */
    public final int executeLastProcess(String[] errMessage) {
        int code = 0;
        errMessage[0] = "";
        messages.clear();

        if (scenarioRoot == null) {
            errMessage[0] = "scenario isn't read";
            return 1;
        }

        if (isEndNode()) {
            code = 0;
            return code;
        }

        Node processNode = findChild(sceneNode, "lastProcess", null, null);
        if (processNode != null) {
            NodeList processQueue = processNode.getChildNodes();
            int queueLength = processQueue.getLength();
            for(int j=0; j<queueLength; j++) {
                Node node = processQueue.item(j);
                if (node.getNodeType() == Node.COMMENT_NODE) {
                   continue;
                }
                String kind = node.getNodeName();

                if (kind.equals("saveCurrentTime")) {
                    code = executeSaveCurrentTime(2, node);
                } else if (kind.equals("setParameter")) {
                    code = executeSetParameter(2, node);
                } else if (kind.equals("readDB")) {
                    code = executeReadDb(2, node, errMessage);
                } else if (kind.equals("calcInDB")) {
                    code = executeCalcInDb(2, node, errMessage);
                } else if (kind.equals("deleteDataInDB")) {
                    code = executeDeleteDataInDb(2, node, errMessage);
                } else if (kind.equals("insertDataToDB")) {
                    code = executeInsertDataToDb(2, node, errMessage);
                } else if (kind.equals("updateDB")) {
                    code = executeUpdateDb(2, node, errMessage);
                }

                if (code != 0)  break;
            }
        }

        // On failure resetScene restores the main scenes element if the scene had come from a
        // referred file.
        if (code != 0) {
            resetScene();
        }

        return code;
    }

    // status 0 registers a modality; other statuses must advance the current one by one step
    @SuppressWarnings("unchecked")
    public final int setCompletionStatus(int ioMode, String modalityName, int status) {
        // ioMode 0 selects input, 1 output; any other value returns -1. An empty or null name sets
        // every registered modality to status without the step check and returns -1 only when none
        // is registered. For a named modality, a nonzero status must be 1, 2 or 3, the name must
        // be registered, and the value must be the current one plus 1: from 1, setting 2 and then
        // 3 succeeds, and 3 again returns -1.
        HashMap targetMap;
        if (ioMode == 0) {
            targetMap = inputStatus;
        } else if (ioMode == 1) {
            targetMap = outputStatus;
        } else {
            return -1;
        }

        if (modalityName == null || modalityName.isEmpty()) {
            int retCode = -1;
            Iterator pairs = targetMap.entrySet().iterator();
            Map.Entry pair;
            while (pairs.hasNext()) {
                pair = (Map.Entry)pairs.next();
                pair.setValue(status);
                retCode = 0;
            }
            return retCode;
        }
        if (status != 0) {
            if (status != 1 && status != 2 && status != 3) return -1;
            if (targetMap.containsKey(modalityName) == false) return -1;
            int currentStatus = ((Integer)targetMap.get(modalityName)).intValue();
            if (status != currentStatus + 1) return -1;
        }

        targetMap.put(modalityName, status);
        return 0;
    }

    /**
     * Reports whether the input side is finished by the rule described in isCompleted.
     */
    public final boolean isInputComplete() {
        return isCompleted(0);
    }

    public final boolean isOutputComplete() {
        return isCompleted(1);
    }

    /**
     * A status of 3 counts as finished. Input waits for one finished modality unless
     * condition_complete is exactly "allInputFinish" or "1"; output waits for all unless it is
     * "anyOutputFinish" in any case or "0". With outputCount 2 and statuses {tts:3, screen:2}, the
     * any rule gives true and the all rule false.
     */
    private boolean isCompleted(int ioMode) {
        Iterator pairs;
        int comFlag;
        int totalLength;
        if (ioMode == 0) {
            pairs = inputStatus.entrySet().iterator();
            comFlag = 0;
            if (inputNode != null) {
                String completeCondition = getAttr(inputNode, "condition_complete", 2);
                if (completeCondition != null && !completeCondition.equals("anyInputFinish") && !completeCondition.equals("0")
                        && (completeCondition.equals("allInputFinish") || completeCondition.equals("1"))) {
                    comFlag = 1;
                }
            }
            totalLength = inputCount;
        } else if (ioMode == 1) {
            pairs = outputStatus.entrySet().iterator();
            comFlag = 1;
            if (outputNode != null) {
                String completeCondition = getAttr(outputNode, "condition_complete", 2);
                if (completeCondition != null
                        && (completeCondition.equalsIgnoreCase("anyOutputFinish") || completeCondition.equals("0"))) {
                    comFlag = 0;
                }
            }
            totalLength = outputCount;
        } else {
            pairs = null;
            comFlag = 0;
            totalLength = 0;
        }

        if (pairs == null) {
            return false;
        }
        int counter = 0;
        Map.Entry pair;
        while (pairs.hasNext()) {
            pair = (Map.Entry)pairs.next();
            // Under the any rule the loop stops at the first finished entry; under the all rule it
            // counts every finished entry.
            if (((Integer)pair.getValue()).intValue() != 3) continue;
            counter++;
            if (comFlag == 0) break;
        }
        if (comFlag == 0) {
            return (counter > 0);
        }
        // The all rule compares against inputCount or outputCount rather than the map size.
        return comFlag == 1 && counter == totalLength;
    }

    /**
     * True when every registered modality of the direction has status exactly 1, and also when
     * none is registered or ioMode is neither 0 nor 1.
     */
    public final boolean isCompletedAll(int ioMode) {
        boolean result = true;
        Iterator pairs = null;
        if (ioMode == 0) {
            pairs = inputStatus.entrySet().iterator();
        } else if (ioMode == 1) {
            pairs = outputStatus.entrySet().iterator();
        }

        if (pairs == null) return result;

        Map.Entry pair;
        while (pairs.hasNext()) {
            pair = (Map.Entry)pairs.next();
            if (((Integer)pair.getValue()).intValue() != 1) return false;
        }
        return result;
    }

    public final boolean isLoaded() {
        if (document != null && scenarioRoot != null) return true;
        return false;
    }

    public final void setVerbose(boolean newState) {
        verbose = newState;
    }

    public final boolean isVerbose() {
        return verbose;
    }

    private boolean hasReferNode() {
        return findChild(sceneNode, "refer", null, null) != null;
    }

    /**
     * True for endNode "true" in any case or "1"; false when the attribute is absent or there is
     * no current scene.
     */
    private boolean isEndNode() {
        String value = getAttr(sceneNode, "endNode", 0);

        if (value == null)  return false;
        if (value.equalsIgnoreCase("true") || value.equals("1")) {
            return true;
        }

        return false;
    }

    /**
     * Returns -1 with "" when the root has no scenarioName attribute, otherwise 0 with the
     * attribute as written.
     */
    public final int getScenarioName(String[] scenarioName) {
        String tmp = getAttr(scenarioRoot, "scenarioName", 0);
        int status = 0;
        if (tmp == null) {
            status = -1;
            tmp = "";
        }
        scenarioName[0] = tmp;
        return status;
    }

    public final int getTtsDictionaryCount() {
        return grammarDb.countTTSDictionaries();
    }

    public final int getApplicationParameterCount() {
        return grammarDb.countApplicationParameters();
    }

    /**
     * The value is saved with the next saveScenarioStatus or validateScenario call and read back
     * by openParameterDb.
     */
    public final void setParameterDbStatus(int status) {
        parameterDbStatus = status;
    }

    /**
     * Saves the scenario path, current scene name and parameterDbStatus with the given flag;
     * initializeScenario passes true and validateScenario false.
     */
    public final int saveScenarioStatus(boolean flag) {
        return grammarDb.setScenarioStatus(scenarioFilePath, getSceneName(), parameterDbStatus, flag);
    }

    /**
     * For a DBGrammar, appends its main database entries (kind 1) and then its sub entries (kind
     * 0) to the two parallel lists. Other grammar types and an empty label add nothing, and the
     * result is always 0.
     */
    public final int getDBPathAndTableOfGrammar(String grammarLabel, ArrayList dbPaths, ArrayList tableNames) {
        if (grammarLabel.isEmpty()) return 0;
        String[] gramType = new String[1];
        gramType[0] = "";
        int[] index = new int[1];
        index[0] = -1;
        grammarDb.getGrammarTypeAndIndex(grammarLabel, gramType, index);
        if (gramType[0].equals("DBGrammar")) {
            grammarDb.getDBOfGrammar(grammarLabel, 1, dbPaths, tableNames);
            grammarDb.getDBOfGrammar(grammarLabel, 0, dbPaths, tableNames);
        }
        return 0;
    }

    /**
     * Caches the words of an instant grammar in the five parallel lists for getInstantGrammarAt
     * and returns the database result. An empty label or any other grammar type returns -1 and
     * keeps the previous cache.
     */
    public final int loadInstantGrammarWords(String grammarLabel) {
        if (grammarLabel.isEmpty()) return -1;
        String[] gramType = new String[1];
        gramType[0] = "";
        int[] index = new int[1];
        index[0] = -1;
        grammarDb.getGrammarTypeAndIndex(grammarLabel, gramType, index);
        if (gramType[0].equals("instantGrammar")) {
            wordLabels.clear();
            wordSpellings.clear();
            wordIds.clear();
            wordPronunciations.clear();
            wordAppData.clear();
            return grammarDb.getWordsOfGrammar(grammarLabel, wordLabels, wordSpellings, wordIds, wordPronunciations, wordAppData);
        }
        return -1;
    }

    /**
     * Reads word index from the cache filled by the last loadInstantGrammarWords, whatever label
     * it was loaded for; the label only has to be an instant grammar. Out-of-range indexes and
     * other grammar types leave the out-parameters untouched.
     */
    public final void getInstantGrammarAt(String grammarLabel, int index, String[] label, String[] spelling, String[] id, String[] pronunciation, String[] appData) {
        if (grammarLabel.isEmpty()) return;
        if (index < 0 || index > wordLabels.size()-1)  return;
        String[] gramType = new String[1];
        gramType[0] = "";
        int[] tmpIndex = new int[1];
        tmpIndex[0] = -1;
        grammarDb.getGrammarTypeAndIndex(grammarLabel, gramType, tmpIndex);
        if (gramType[0].equals("instantGrammar")) {
            label[0] = (String)wordLabels.get(index);
            spelling[0] = (String)wordSpellings.get(index);
            id[0] = (String)wordIds.get(index);
            pronunciation[0] = (String)wordPronunciations.get(index);
            appData[0] = (String)wordAppData.get(index);
        }
    }

    /**
     * A negative index is ignored; other indexes are passed to the database unchanged.
     */
    public final void getTtsDictionaryAt(int index, String[] dbName, String[] tableName) {
        if (index < 0) return;
        grammarDb.getTTSDictionaryAt(index, dbName, tableName);
    }

    /**
     * A negative index is ignored; other indexes are passed to the database unchanged.
     */
    public final void getApplicationParameterAt(int index, String[] name, String[] value) {
        if (index < 0) return;
        grammarDb.getApplicationParameterAt(index, name, value);
    }

    /**
     * A negative index returns 0 without asking the database.
     */
    public final int getEntryAt(int index, String[] names, String[] values) {
        if (index < 0) return 0;
        return grammarDb.getGrammarAt(index, names, values);
    }

    /**
     * Opens a new log file, closing any open one first. The path's prefix is replaced and the
     * current time formatted as "YYYYMMDD_hhmmss.txt" is appended, so "STORAGEFOLDER/xdias/log_"
     * gives "<external storage>/xdias/log_<time>.txt". logPath must contain a "/"; the part before
     * the last one is created as a directory. Returns -1 on failure, 0 otherwise.
     */
    public final int openLog(String logPath) {
        if (logPath.isEmpty()) return -1;
        if (logWriter != null) {
            logWriter.close();
            logWriter = null;
        }

        StringBuilder str = new StringBuilder(128);
        str.append(logPath);
        int startLen;
        String insertStr;
        if (str.indexOf(STORAGE_FOLDER_PREFIX) == 0) {
            startLen = STORAGE_FOLDER_PREFIX.length();
            insertStr = Environment.getExternalStorageDirectory().getPath() + "/";
            str.replace(0, startLen, insertStr);
        } else if (str.indexOf(DATA_FOLDER_PREFIX) == 0 && dataFolder.isEmpty() == false) {
            startLen = DATA_FOLDER_PREFIX.length();
            insertStr = dataFolder;
            str.replace(0, startLen, insertStr);
        }

        File dir = new File(str.substring(0, str.lastIndexOf("/", str.length())));
        if (dir.exists() == false && dir.mkdirs() == false) {
            return -1;
        }
        StringBuilder tmp = str.append(StringHelper.formatCurrentTime("YYYYMMDD_hhmmss.txt", true));
        try {
            logWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(tmp.toString())),"utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The header line is written only when the writer opened and logLevel is at least 1.
        logInt("XDias debug log file is created with debug level = ", logLevel, 1);

        if (logWriter == null)    return -1;
        return 0;
    }

    /**
     * Writes a closing line at level 1 before closing, so that line appears only when logLevel is
     * at least 1.
     */
    public final void closeLog() {
        if (logWriter != null) {
            logWithTime("log file closing.", 1);
            logWriter.close();
            logWriter = null;
        }
    }

    /**
     * Messages are written only when their level is at or below this value; with the default of 0,
     * calls at level 1 and above write nothing.
     */
    public final void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * A null message or value writes nothing.
     */
    public final void log(String message, String value, int level) {
        if (level <= logLevel && logWriter != null && message != null && value != null) {
            logWithTime(message + value, level);
        }
    }

    public final void logInt(String message, int value, int level) {
        if (level <= logLevel && logWriter != null && message != null) {
            logWithTime(message + Integer.toString(value), level);
        }
    }

    /**
     * Each entry is one line prefixed with the current time formatted as "hh:mm:ss".
     */
    public final void logWithTime(String message, int level) {
        if (level <= logLevel && logWriter != null && message != null) {
            String time = StringHelper.formatCurrentTime("hh:mm:ss", true);
            logWriter.println(time + " " + message);
        }
    }

    /**
     * Stores the n-th recognition result under the recognizer's saveAs name, or
     * "recognitionResult", followed by "_" and index plus one, so index 0 becomes
     * "recognitionResult_1". code is -1 without an input or recognizer element, otherwise 0.
     */
    public final void setRecognizerResult(String result, int index, int[] code) {
        if (inputNode == null) {
            code[0] = -1;
            return;
        }
        if (recognizerNode == null) {
            code[0] = -1;
            return;
        }

        code[0] = 0;

        String resultName = getAttr(recognizerNode, "saveAs", 0);
        if (resultName == null || resultName.isEmpty()) {
            resultName = "recognitionResult";
        }
        if (result == null) {
            result = "";
        }
        putParameter(resultName + "_" + Integer.toString(index+1), result);
    }

    /**
     * Stores a recognition result as four parameters whose names come from the recognizer's save
     * attributes or their defaults, and records the grammar label for later transitions. result is
     * -1 without an input or recognizer element, otherwise 0.
     */
    public final void recordRecognition(String label, String grammarLabel, int wordID, int appData, int[] result) {
        if (inputNode == null) {
            result[0] = -1;
            return;
        }
        if (recognizerNode == null) {
            result[0] = -1;
            return;
        }

        result[0] = 0;

        String labelName = getAttr(recognizerNode, "saveAs", 0);
        if (labelName == null || labelName.isEmpty()) {
            labelName = "recognitionResult";
        }
        String grammarLabelName = getAttr(recognizerNode, "saveGrammarLabelAs", 0);
        if (grammarLabelName == null || grammarLabelName.isEmpty()) {
            grammarLabelName = "grammarLabel";
        }
        String wordIDName = getAttr(recognizerNode, "saveWordIDAs", 0);
        if (wordIDName == null || wordIDName.isEmpty()) {
            wordIDName = "wordID";
        }
        String appDataName = getAttr(recognizerNode, "saveAppDataAs", 0);
        if (appDataName == null || appDataName.isEmpty()) {
            appDataName = "applicationData";
        }

        if (label == null) {
            label = "";
        }
        grammarDb.beginTransaction();
        putParameter(labelName, label);
        if (grammarLabel == null) {
            grammarLabel = "";
        }
        putParameter(grammarLabelName, grammarLabel);
        // Kept in a field as well, so that grammarLabel cases and alwaysGoto work from the last
        // recognition without reading the parameter back.
        lastGrammarLabel = grammarLabel;
        putParameter(wordIDName, Integer.toString(wordID));
        putParameter(appDataName, Integer.toString(appData));

        logWithTime("received recognition result", 4);
        log("received label: ", label, 4);
        log("received grammarLabel: ", grammarLabel, 4);
        logInt("received wordID: ", wordID, 4);
        logInt("received appData: ", appData, 4);
        grammarDb.endTransaction();
    }

    /**
     * Saves the scenario status with flag false, the registered folders and, when persistToDb is
     * off, the parameters, all in one transaction. All three steps run even if one fails; the
     * result is -1 if any of them failed.
     */
    public final int validateScenario() {
        grammarDb.beginTransaction();

        int saveCode = saveScenarioStatus(false);
        int folderCode = syncFolders();
        int parameterCode = syncParameters();

        grammarDb.endTransaction();

        if (saveCode == 0 && folderCode == 0 && parameterCode == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Evaluates a goto element: the first and or or child decides, with case elements as leaves; a
     * goto with no such child is true. A null node gives false.
     */
    private boolean evaluateTransitionGroup(Node groupNode) {
        if (groupNode == null) return false;
        NodeList logicList = groupNode.getChildNodes();
        int queueLength = logicList.getLength();
        boolean result = true;
        for (int i=0; i<queueLength; i++) {
            Node tmpNode = logicList.item(i);
            String kind = tmpNode.getNodeName();
            if (kind.equals("and") == true) {
                result = evaluateLogicGroup(tmpNode, true, true);
                break;
            } else if (kind.equals("or") == true) {
                result = evaluateLogicGroup(tmpNode, false, true);
                break;
            }
        }
        return result;
    }

    /**
     * Evaluates an if element the same way, but with sentence elements as leaves, so
     * transition-only checks such as grammarLabel do not apply.
     */
    private boolean evaluateGroupDefault(Node groupNode) {
        NodeList logicList = groupNode.getChildNodes();
        int queueLength = logicList.getLength();
        boolean result = true;
        for (int i=0; i<queueLength; i++) {
            Node tmpNode = logicList.item(i);
            String kind = tmpNode.getNodeName();
            if (kind.equals("and") == true) {
                result = evaluateLogicGroup(tmpNode, true, false);
                break;
            } else if (kind.equals("or") == true) {
                result = evaluateLogicGroup(tmpNode, false, false);
                break;
            }
        }
        return result;
    }

    // "and" groups stop at the first false item, "or" groups at the first true one; an empty group is true
    private boolean evaluateLogicGroup(Node logicNode, boolean currentCond, boolean transitionFlag) {
        // Children other than and, or and the leaf kind, including whitespace text, are ignored.
        // For example, an or holding case X (false) and an and of two true cases stops at the and
        // with true; an and with no evaluated child is also true.
        if (logicNode == null)  return false;
        NodeList nodes = logicNode.getChildNodes();
        int nodeLength = nodes.getLength();
        boolean result = currentCond;
        boolean evaluated = false;
        for (int i=0; i<nodeLength; i++) {
            Node node = nodes.item(i);
            String kind = node.getNodeName();
            boolean value;
            if (kind.equals("and")) {
                value = evaluateLogicGroup(node, true, transitionFlag);
            } else if (kind.equals("or")) {
                value = evaluateLogicGroup(node, false, transitionFlag);
            } else if ((transitionFlag == true && kind.equals("case")) || (transitionFlag == false && kind.equals("sentence"))) {
                value = evaluateSentence(node, transitionFlag);
            } else {
                continue;
            }
            evaluated = true;

            if (currentCond == true && value == false) {
                result = false;
                break;
            } else if (currentCond == false && value == true) {
                result = true;
                break;
            }
        }

        return evaluated ? result : true;
    }

    /**
     * In a transition, a non-empty grammarLabel decides alone when the scene has a recognizer,
     * then firstInputModality or lastInputModality when the scene counted input modalities.
     * Otherwise the parameter named by param is compared with referenceValue; a missing param or
     * referenceValue, or an absent parameter, gives false.
     */
    private boolean evaluateSentence(Node caseNode, boolean transitionFlag) {
        if (caseNode == null)   return false;

        if (transitionFlag == true) {
            String grammarLabel = getAttr(caseNode, "grammarLabel", 2);
            if (grammarLabel != null && grammarLabel.isEmpty() == false && recognizerNode != null) {
                return grammarLabel.equals(lastGrammarLabel);
            }

            String section = getAttr(caseNode, "firstInputModality", 2);
            if (section != null && section.isEmpty() == false && inputCount > 0) {
                return usedInputModalities.isEmpty() == false && section.equals(usedInputModalities.get(0));
            }

            section = getAttr(caseNode, "lastInputModality", 2);
            if (section != null && section.isEmpty() == false && inputCount > 0) {
                return usedInputModalities.isEmpty() == false && section.equals(usedInputModalities.get(usedInputModalities.size()-1));
            }
        }

        // param is read in mode 1, so "$x" takes the parameter name from the value of parameter x.
        String param = getAttr(caseNode, "param", 1);
        String refVal = getAttr(caseNode, "referenceValue", 2);
        if (param == null || param.isEmpty() || refVal == null)   return false;

        boolean[] exist = new boolean[1];
        exist[0] = false;
        String value = getParameter(param, exist);
        if (exist[0] == false)  return false;

        String operator = getAttr(caseNode, "operator", 2);
        if (operator == null) {
            operator = "";
        }
        String handleAs = getAttr(caseNode, "handleAs", 2);
        if (handleAs == null) {
            handleAs = "";
        }
        String ignoreCase = getAttr(caseNode, "ignoreCase", 2);
        if (ignoreCase == null) {
            ignoreCase = "";
        }

        // operator, handleAs and ignoreCase are passed as "" when absent, leaving their defaults
        // to StringHelper.compare.
        return StringHelper.compare(value, refVal, operator, handleAs, ignoreCase);
    }

    /**
     * Parses the referred file and, when its version and scenes are valid, makes the scene with
     * the current scene's name in that file current. Returns 1 when the file cannot be read (no
     * message), 2 for bad XML or missing scenes, 6 for a wrong version, 3 when no scene of that
     * name exists, 0 on success.
     */
    private int loadReferScenario(String path, String[] errMessage) {
        StringBuilder str = new StringBuilder(128);
        Element root;
        try {
            Document referDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new BufferedInputStream(new FileInputStream(path)));
            if (referDocument == null) {
                return 1;
            }
            root = referDocument.getDocumentElement();
        } catch (IOException e) {
            return 1;
        } catch (ParserConfigurationException e) {
            errMessage[0] = str.append(stageName(0)).append(" refer, XML File ").append(path).append(" is corrupted XML file.").toString();
            return 2;
        } catch (SAXException e) {
            errMessage[0] = str.append(stageName(0)).append(" refer, XML File ").append(path).append(" is corrupted XML file.").toString();
            return 2;
        } catch (DOMException e) {
            errMessage[0] = str.append(stageName(0)).append(" refer, XML File ").append(path).append(" is corrupted XML file.").toString();
            return 2;
        }
        if (isVersionValid(root) == false) {
            errMessage[0] = str.append(stageName(0)).append(" refer, XML File ").append(path)
                    .append(", scenario version is incorrect or isn't defined.").toString();
            return 6;
        }
        Node node = findScenesNode(root);
        if (node == null) {
            errMessage[0] = str.append(stageName(0)).append(" refer, scenes node doesn't exist in XML file ").append(path).append('.').toString();
            return 2;
        }
        if (hasNamedScene(node) == false) {
            errMessage[0] = str.append(stageName(0)).append(" refer, scene node doesn't exist in XML file ").append(path).append('.').toString();
            return 2;
        }
        int code = -1;
        NodeList nodes = node.getChildNodes();
        int nodeLength = nodes.getLength();
        for (int i=0; i<nodeLength; i++) {
            Node candidate = nodes.item(i);
            // The name compared is the current scene's name, read before sceneNode is replaced;
            // scenarioRoot and sceneMap still belong to the main file.
            if (candidate.getNodeName().equals("scene") && getSceneName().equals(getAttr(candidate, "name", 0))) {
                sceneNode = candidate;
                referPending = true;
                code = 0;
                break;
            }
        }
        if (code != 0) {
            errMessage[0] = str.append(stageName(0)).append(" refer, /root/scenes/scene[@id='").append(getSceneName())
                    .append("'] doesn't exist in XML file ").append(path).toString();
            code = 3;
        }
        return code;
    }

    /**
     * True when at least one scene child has a non-empty name.
     */
    private boolean hasNamedScene(Node scenes) {
        if (scenes == null) return false;
        NodeList nodes = scenes.getChildNodes();
        int nodeLength = nodes.getLength();
        if (nodeLength <= 0) return false;
        for (int i=0; i<nodeLength; i++) {
            Node node = nodes.item(i);
            if (node.getNodeName().equals("scene")) {
                String name = getAttr(node, "name", 0);
                if (name != null && !name.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the referred file path: a registered folder label prefixes it and ".xml" is appended
     * unless it already ends so in any case. Returns 1 without a refer element, -1 with a message
     * for an empty path or a file that does not exist, 0 with the path otherwise.
     */
    private int resolveReferPath(String[] path, String[] errMessage) {
        Node referNode = findChild(sceneNode, "refer", null, null);
        if (referNode == null) return 1;
        String refPath = getAttr(referNode, "path", 2);
        if (refPath == null || refPath.isEmpty()) {
            errMessage[0] = stageName(0);
            errMessage[0] = errMessage[0].concat(" refer, path attribute is empty.");
            return -1;
        }

        String folder = getAttr(referNode, "folder", 2);
        if (folder != null && folder.isEmpty() == false && folderPaths.containsKey(folder)) {
            refPath = ((String)folderPaths.get(folder)).concat(refPath);
        }
        if (refPath.toLowerCase(Locale.ENGLISH).endsWith(".xml") != true) {
            refPath = refPath.concat(".xml");
        }
        File file = new File(refPath);
        if (file.exists() == false) {
            StringBuilder str = new StringBuilder(128);
            str.append(stageName(0)).append(" refer, XML File ").append(refPath).append(" doesn't exist.");
            errMessage[0] = str.toString();
            return -1;
        }

        path[0] = refPath;
        return 0;
    }

    /**
     * Scans a scenes element of a file that is not indexed in sceneMap; errCode ends 0 when a
     * scene with that name is found, otherwise 3.
     */
    private Node findSceneNode(Node scenes, String name, int[] errCode) {
        errCode[0] = 3;
        NodeList nodes = scenes.getChildNodes();
        int nodeLength = nodes.getLength();
        for (int i=0; i<nodeLength; i++) {
            Node tmp = nodes.item(i);
            if (tmp.getNodeName().equals("scene")==false) continue;
            String tmpStr = getAttr(tmp, "name", 0);
            if (tmpStr==null || tmpStr.isEmpty()) continue;
            if (tmpStr.equals(name)) {
                errCode[0] = 0;
                return tmp;
            }
        }

        return null;
    }

    /**
     * Looks a name up in sceneMap only: errCode -2 for an empty name, -1 for an unknown one, 0
     * when found.
     */
    private Node findScene(String name, int[] errCode) {
        if (name.isEmpty()) {
            errCode[0] = -2;
            return null;
        }

        Node selected = null;

        if (sceneMap.containsKey(name) == true) {
            errCode[0] = 0;
            selected = (Node)sceneMap.get(name);
        } else {
            errCode[0] = -1;
        }
        return selected;
    }

    // the first scene with startNode="true" is the start scene, otherwise the first valid scene
    @SuppressWarnings("unchecked")
    private boolean indexScenes(Node scenes) {
        // Rebuilds sceneMap and, as a side effect, makes the start scene current and records its
        // name. For scenes [intro, menu startNode="true"] both are indexed and menu becomes the
        // start scene; without any startNode the first indexed scene is used. Returns false when
        // no scene has a usable name.
        if (scenes == null) return false;

        sceneMap.clear();

        NodeList nodes = scenes.getChildNodes();
        int nodeLength = nodes.getLength();
        if (nodeLength <= 0) return false;
        String firstScene = "";
        Node defaultNode = null;
        int counter = 0;
        boolean startFound = false;
        for (int n=0; n<nodeLength; n++) {
            Node node = nodes.item(n);
            if (node.getNodeName().equals("scene")==false) {
                continue;
            }

            String tmp = getAttr(node, "name", 0);
            if (tmp==null || tmp.isEmpty()==true || tmp.equals("previous") || tmp.equals("sameScene") || sceneMap.containsKey(tmp)==true) {
                continue;
            }
            counter++;
            sceneMap.put(tmp, node);

            String result = getAttr(node, "startNode", 0);
            if (result != null && result.equalsIgnoreCase("true") && startFound == false) {
                defaultNode = node;
                firstScene = tmp;
                startFound = true;
            }
            if (defaultNode == null) {
                defaultNode = node;
                firstScene = tmp;
            }
        }

        if (counter == 0) return false;

        sceneNode = defaultNode;
        startSceneName = firstScene;

        return true;
    }

    /**
     * Stores the current time as a parameter, named by saveAs or "TIME_XDIAS" and formatted by
     * format or "hh:mm:ss"; addTopZero "false" in any case asks formatCurrentTime for no padding.
     * Returns 0 in every case.
     */
    private int executeSaveCurrentTime(int procNumber, Node node) {
        if (node == null)   return 0;
        logWithTime("read saveCurrentTime node.", 5);
        if (checkIfCondition(node) == false)   return 0;

        String saveAs = getAttr(node, "saveAs", 0);
        if (saveAs == null || saveAs.isEmpty()) {
            if (verbose) {
                messages.add(stageName(procNumber) + "saveCurrentTime, saveAs attribute is empty.");
            }
            saveAs = "TIME_XDIAS";
        }
        String format = getAttr(node, "format", 2);
        if (format == null || format.isEmpty()) {
            if (verbose) {
                messages.add(stageName(procNumber) + "saveCurrentTime, format attribute is empty.");
            }
            format = "hh:mm:ss";
        }
        String addTopZero = getAttr(node, "addTopZero", 2);
        putParameter(saveAs, addTopZero != null && addTopZero.equalsIgnoreCase("false")
                ? StringHelper.formatCurrentTime(format, false) : StringHelper.formatCurrentTime(format, true));
        return 0;
    }

    /**
     * Runs one aggregate query per calc child whose if condition holds and stores each result
     * under its saveAs name. Returns 1 with a message when dbName or table is missing or a query
     * does not return 1; calc children lacking column or saveAs are skipped.
     */
    @SuppressWarnings("unchecked")
    private int executeCalcInDb(int procNumber, Node node, String[] errMessage) {
        if (node == null)   return 0;

        logWithTime("read calcInDB node.", 5);

        if (checkIfCondition(node) == false) return 0;

        String dbFile = getAttr(node, "dbName", 2);
        String table = getAttr(node, "table", 2);
        if (dbFile == null || dbFile.isEmpty()) {
            errMessage[0] = stageName(procNumber) + "calcInDB, dbName attribute is empty.";
            return 1;
        }
        if (table == null || table.isEmpty()) {
            errMessage[0] = stageName(procNumber) + "calcInDB, table attribute is empty.";
            return 1;
        }
        String folder = getAttr(node, "folder", 2);
        if (folder != null && folder.isEmpty() == false && folderPaths.containsKey(folder)) {
            dbFile = ((String)folderPaths.get(folder)).concat(dbFile);
        }

        NodeList nodes = node.getChildNodes();
        int nodesLength = nodes.getLength();
        StringBuilder str_error = new StringBuilder(128);
        int counter = 0;
        for (int j=0; j<nodesLength; j++) {
            Node node1 = nodes.item(j);
            if (node1.getNodeName().equals("calc") == false) continue;
            // counter counts every calc element, condition failures included, so warning numbers
            // match the element's position among calc siblings.
            counter ++;
            if (checkIfCondition(node1) == false)  continue;
            String calcType = getAttr(node1, "calcType", 2);
            String columnName = getAttr(node1, "column", 2);
            String saveResultAs = getAttr(node1, "saveAs", 0);
            if (columnName == null || columnName.isEmpty() || saveResultAs == null || saveResultAs.isEmpty()) {
                if (verbose) {
                    str_error.delete(0, str_error.length());
                    str_error.append(stageName(procNumber)).append("calcInDB, calc node ").append(Integer.toString(counter));
                    if (columnName == null || columnName.isEmpty()) {
                        str_error.append(", column attribute is empty");
                    } else {
                        str_error.append(", saveAs attribute is empty");
                    }
                    messages.add(str_error.toString());
                }
                continue;
            }

            String[] resultVal = {""};
            String[] sql = {""};
            int queryCode = SqliteDatabaseUtils.queryAggregate(dbFile, table, calcType, columnName, resultVal, errMessage, sql, new String[]{""});
            log("calcInDB, database name: ", dbFile, 2);
            log("calcInDB, SQL sentence: ", sql[0], 2);
            log("calcInDB, SQLiteResultCode: ", sql[0], 2);
            log("calcInDB, calulation result: ", resultVal[0], 2);

            if (queryCode != 1) {
                errMessage[0] = stageName(procNumber) + "calcInDB, " + errMessage[0];
                return 1;
            }

            putParameter(saveResultAs, resultVal[0]);
        }

        return 0;
    }

    /**
     * Reads rows for the target columns, filtered by the where element, and stores them as
     * parameters. The hit count is saved first in every case. Query code 1 stores the rows and
     * sets the result parameter to "true", 0 sets it to "false", any other code returns 1 with a
     * message.
     */
    @SuppressWarnings("unchecked")
    private int executeReadDb(int procNumber, Node node, String[] errMessage) {
        if (node == null)   return 0;
        logWithTime("read readDB node.", 5);
        if (checkIfCondition(node) == false)   return 0;

        String dbFile = getAttr(node, "dbName", 2);
        String table = getAttr(node, "table", 2);
        if (dbFile == null || dbFile.isEmpty()) {
            errMessage[0] = stageName(procNumber) + "readDB, dbName attribute is empty.";
            return 1;
        }
        if (table == null || table.isEmpty()) {
            errMessage[0] = stageName(procNumber) + "readDB, table attribute is empty.";
            return 1;
        }
        String folder = getAttr(node, "folder", 2);
        if (folder != null && folder.isEmpty() == false && folderPaths.containsKey(folder)) {
            dbFile = ((String)folderPaths.get(folder)).concat(dbFile);
        }

        String saveResultAs = getAttr(node, "saveResultAs", 0);
        if (saveResultAs == null || saveResultAs.isEmpty()) {
            if (verbose) {
                messages.add(stageName(procNumber) + "readDB, saveResultAs attribute is empty.");
            }
            saveResultAs = "validation";
        }
        String saveNumberOfHitsAs = getAttr(node, "saveNumberOfHitsAs", 0);
        if (saveNumberOfHitsAs == null || saveNumberOfHitsAs.isEmpty()) {
            if (verbose) {
                messages.add(stageName(procNumber) + "readDB, saveNumberOfHitsAs attribute is empty.");
            }
            saveNumberOfHitsAs = "numberOfHits";
        }

        ArrayList columns = new ArrayList();
        // the name list which name of each value will be saved
        ArrayList saveNames = new ArrayList();
        NodeList nodes = node.getChildNodes();
        int nodesLength = nodes.getLength();
        StringBuilder str_error = new StringBuilder(128);
        int counter = 0;
        for(int j=0; j<nodesLength; j++) {
            Node node1 = nodes.item(j);
            if (node1.getNodeName().equals("target") == false) continue;
            counter ++;
            if (checkIfCondition(node1) == false) continue;
            String column = getAttr(node1, "column", 2);
            String saveAs = getAttr(node1, "saveAs", 0);
            if (column != null && column.isEmpty() == false && saveAs != null && saveAs.isEmpty() == false) {
                columns.add(column);
                saveNames.add(saveAs);
            } else if (verbose) {
                str_error.delete(0, str_error.length());
                str_error.append(stageName(procNumber)).append("readDB, target node ").append(Integer.toString(counter));
                if (column == null || column.isEmpty()) {
                    str_error.append(", column attribute is empty");
                } else {
                    str_error.append(", saveAs attribute is empty");
                }
                messages.add(str_error.toString());
            }
        }
        // Without a usable target, no query runs and no parameter, not even the hit count, is
        // written.
        if (columns.size() == 0)  return 0;

        HashMap where = new HashMap();
        String[] typeWhere = new String[1];
        typeWhere[0] = "";
        collectWhere(node, where, typeWhere, procNumber);

        ArrayList results = new ArrayList();
        int[] numberOfHits = new int[1];
        String[] sql = new String[1];
        sql[0] = "";
        String[] resultCode = new String[1];
        resultCode[0] = "";
        int queryCode = SqliteDatabaseUtils.selectRows(dbFile, table, typeWhere[0], numberOfHits, columns, results, where, errMessage, sql, resultCode);

        putParameter(saveNumberOfHitsAs, Integer.toString(numberOfHits[0]));

        log("readDB, database name: ", dbFile, 2);
        log("readDB, SQL sentence: ", sql[0], 2);
        log("readDB, SQLiteResultCode: ", resultCode[0], 2);
        logInt("readDB, numberOfHits: ", numberOfHits[0], 2);
        String validation;
        if (queryCode == 1) {
            if (results.size() != 0) {
                // the first row is saved under the plain names, every row under name_rowNumber
                Iterator it_names = saveNames.iterator();
                Iterator it_values = results.iterator();
                while (it_names.hasNext()) {
                    putParameter((String) it_names.next(), (String) it_values.next());
                }
                // results is read as a flat list in row order: with names [a, b] and results [1,
                // 2, 3, 4], a_1=1, b_1=2, a_2=3 and b_2=4.
                Iterator it_results = results.iterator();
                int n = 1;
                while (it_results.hasNext()) {
                    Iterator it_names1 = saveNames.iterator();
                    while (it_names1.hasNext()) {
                        String name = (String) it_names1.next();
                        String value = (String) it_results.next();
                        putParameter(name + "_" + Integer.toString(n), value);
                    }
                    n++;
                }
            }
            validation = "true";
        } else {
            if (queryCode != 0) {
                errMessage[0] = stageName(procNumber) + "readDB, " + errMessage[0];
                return 1;
            }
            validation = "false";
        }
        putParameter(saveResultAs, validation);

        return 0;
    }

    /**
     * Deletes the rows matched by the where element; without a where element the where map is
     * empty and the call is made without conditions. The database is vacuumed after every attempt,
     * and only query code 1 counts as success.
     */
    @SuppressWarnings("unchecked")
    private int executeDeleteDataInDb(int procNumber, Node node, String[] errMessage) {
        if (node == null)   return 0;
        logWithTime("read deleteDataInDB node.", 5);
        if (checkIfCondition(node) == false)   return 0;

        String dbFile = getAttr(node, "dbName", 2);
        String table = getAttr(node, "table", 2);
        if (dbFile == null || dbFile.isEmpty()) {
            errMessage[0] = stageName(procNumber) + "deleteDataInDB, dbName attribute is empty.";
            return 1;
        }
        if (table == null || table.isEmpty()) {
            errMessage[0] = stageName(procNumber) + "deleteDataInDB, table attribute is empty.";
            return 1;
        }
        String folder = getAttr(node, "folder", 2);
        if (folder != null && folder.isEmpty() == false && folderPaths.containsKey(folder)) {
            dbFile = ((String)folderPaths.get(folder)).concat(dbFile);
        }

        HashMap where = new HashMap();
        String[] typeWhere = {""};
        collectWhere(node, where, typeWhere, procNumber);
        String[] sql = {""};
        String[] resultCode = {""};
        int[] countBefore = new int[1];
        int[] countAfter = new int[1];
        int queryCode = SqliteDatabaseUtils.deleteRows(dbFile, table, typeWhere[0], where, errMessage, sql, resultCode, countBefore, countAfter);
        SqliteDatabaseUtils.vacuumDatabase(dbFile);
        log("deleteDataInDB, database name: ", dbFile, 2);
        log("deleteDataInDB, SQL sentence: ", sql[0], 2);
        log("deleteDataInDB, SQLiteResultCode: ", resultCode[0], 2);
        if (queryCode == 1) {
            logInt("deleteDataInDB, number of data before executing SQL sentence: ", countBefore[0], 2);
            logInt("deleteDataInDB, number of data after executing SQL sentence: ", countAfter[0], 2);
            return 0;
        }
        errMessage[0] = stageName(procNumber) + "deleteDataInDB, " + errMessage[0];
        return 1;
    }

    /**
     * Inserts one row built from the target children; with no usable target nothing is written and
     * 0 is returned. Any query code other than 1 returns 1 with a message.
     */
    @SuppressWarnings("unchecked")
    private int executeInsertDataToDb(int procNumber, Node node, String[] errMessage) {
        if (node == null)   return 0;
        logWithTime("read insertDataToDB node.", 5);
        if (checkIfCondition(node) == false)   return 0;

        String dbFile = getAttr(node, "dbName", 2);
        String table = getAttr(node, "table", 2);
        if (dbFile == null || dbFile.isEmpty()) {
            errMessage[0] = stageName(procNumber) + "insertDataToDB, dbName attribute is empty.";
            return 1;
        }
        if (table == null || table.isEmpty()) {
            errMessage[0] = stageName(procNumber) + "insertDataToDB, table attribute is empty.";
            return 1;
        }
        String folder = getAttr(node, "folder", 2);
        if (folder != null && folder.isEmpty() == false && folderPaths.containsKey(folder)) {
            dbFile = ((String)folderPaths.get(folder)).concat(dbFile);
        }

        HashMap values = new HashMap();
        collectTargetValues(node, values, procNumber);
        if (!values.isEmpty()) {
            String[] sql = {""};
            String[] resultCode = {""};
            int[] countBefore = new int[1];
            int[] countAfter = new int[1];
            int queryCode = SqliteDatabaseUtils.insertRow(dbFile, table, values, errMessage, sql, resultCode, countBefore, countAfter);
            log("insertDataToDB, database name: ", dbFile, 2);
            log("insertDataToDB, SQL sentence: ", sql[0], 2);
            log("insertDataToDB, SQLiteResultCode: ", resultCode[0], 2);
            if (queryCode != 1) {
                errMessage[0] = stageName(procNumber) + "insertDataToDB, " + errMessage[0];
                return 1;
            }
            logInt("insertDataToDB, number of data before executing SQL sentence: ", countBefore[0], 2);
            logInt("insertDataToDB, number of data after executing SQL sentence: ", countAfter[0], 2);
        }
        return 0;
    }

    /**
     * Updates rows matched by the where element with the values of the target children; with no
     * usable target it returns 0 without querying. Query codes 0 and 1 are both accepted.
     */
    @SuppressWarnings("unchecked")
    private int executeUpdateDb(int procNumber, Node node, String[] errMessage) {
        if (node == null)   return 0;
        logWithTime("read updateDB node.", 5);
        if (checkIfCondition(node) == false)   return 0;

        String dbFile = getAttr(node, "dbName", 2);
        String table = getAttr(node, "table", 2);
        if (dbFile == null || dbFile.isEmpty()) {
            errMessage[0] = stageName(procNumber) + "updateDB, dbName attribute is empty.";
            return 1;
        }
        if (table == null || table.isEmpty()) {
            errMessage[0] = stageName(procNumber) + "updateDB, table attribute is empty.";
            return 1;
        }
        String folder = getAttr(node, "folder", 2);
        if (folder != null && folder.isEmpty() == false && folderPaths.containsKey(folder)) {
            dbFile = ((String)folderPaths.get(folder)).concat(dbFile);
        }

        HashMap values = new HashMap();
        collectTargetValues(node, values, procNumber);
        if (values.size() == 0) return 0;
        HashMap where = new HashMap();
        String[] typeWhere = {""};
        collectWhere(node, where, typeWhere, procNumber);
        String[] sql = {""};
        String[] resultCode = {""};
        int queryCode = SqliteDatabaseUtils.updateRows(dbFile, table, typeWhere[0], values, where, errMessage, sql, resultCode);
        log("updateDB, database name: ", dbFile, 2);
        log("updateDB, SQL sentence: ", sql[0], 2);
        log("updateDB, SQLiteResultCode: ", resultCode[0], 2);
        if (queryCode != 1 && queryCode != 0) {
            errMessage[0] = stageName(procNumber) + "updateDB, " + errMessage[0];
            return 1;
        }
        return 0;
    }

    /**
     * Assigns each param child whose if condition holds; a missing name or newValue skips the
     * child. The value is substituted first and, when handleAs is "numeric", formatted or stepped
     * before it is stored. Returns 0 in every case.
     */
    private int executeSetParameter(int procNumber, Node node) {
        if (node == null)   return 0;
        logWithTime("read setParameter node.", 5);
        if (checkIfCondition(node) == false)   return 0;

        NodeList nodes = node.getChildNodes();
        int nodeLength = nodes.getLength();
        StringBuilder str_error = new StringBuilder(128);
        str_error.append(stageName(procNumber));
        int counter = 0;
        for (int i=0; i<nodeLength; i++) {
            Node element = nodes.item(i);
            if (element.getNodeName().equals("param") == false) continue;
            counter ++;
            if (checkIfCondition(element) == false)    continue;
            String name = getAttr(element, "name", 0);
            if (name == null || name.isEmpty()) {
                if (verbose) {
                    str_error.delete(0, str_error.length());
                    str_error.append("setParameter, param node ").append(Integer.toString(counter)).append(", name attribute node is empty.");
                    messages.add(str_error.toString());
                }
                continue;
            }
            String newVal = getAttr(element, "newValue", 2);
            if (newVal == null) {
                if (verbose) {
                    str_error.append("setParameter, param node ").append(Integer.toString(counter)).append(", newValue attribute doesn't exist.");
                    messages.add(str_error.toString());
                }
                continue;
            }
            if (newVal.isEmpty() == false)    newVal = substitute(element, newVal, false);
            String handleAs = getAttr(element, "handleAs", 2);
            if (handleAs != null && handleAs.equalsIgnoreCase("numeric") == true) {
                if (newVal.equals("++") || newVal.equals("--")) {
                    // increment or decrement keeping the number of decimals of the current value
                    String oldVal = getParameter(name, null);
                    if (oldVal.isEmpty()) oldVal = "0";
                    // The decimal count is the number of characters after the first dot: "2.50"
                    // with "++" gives 2, and formatNumber receives "2.50+1" and 2; an absent
                    // parameter counts as "0".
                    int dotNumber = oldVal.indexOf('.');

                    dotNumber = (dotNumber < 0) ? 0 : (oldVal.length() - dotNumber - 1);
                    oldVal = oldVal.concat((newVal.equals("++")) ? "+1" : "-1");
                    newVal = StringHelper.formatNumber(oldVal, dotNumber, false, 0);
                } else {
                    int minNumber = 0;
                    String tminNumber = getAttr(element, "minNumberOfDecimals", 2);
                    if (tminNumber != null && tminNumber.isEmpty() == false) {
                        try {
                            minNumber = (int) Double.parseDouble(tminNumber);
                            // minNumberOfDecimals outside 0 to 15 or not numeric falls back to 0.
                            if (minNumber < 0 || minNumber > 15) {
                                minNumber = 0;
                            }
                        } catch (NumberFormatException e) {
                            minNumber = 0;
                        }
                    }
                    boolean rounding = true;
                    int roundNumber = -15;
                    String troundNumber = getAttr(element, "roundTo", 2);
                    if (troundNumber != null && troundNumber.isEmpty() == false) {
                        try {
                            int tmp = (int) Double.parseDouble(troundNumber);
                            // A numeric roundTo outside -15 to 15 keeps -15 with rounding on; a
                            // non-numeric or missing roundTo turns rounding off.
                            if (tmp >= -15 && tmp <= 15) {
                                roundNumber = tmp;
                            }
                        } catch (NumberFormatException e) {
                            rounding = false;
                        }
                    } else {
                        rounding = false;
                    }

                    newVal = StringHelper.formatNumber(newVal, minNumber, rounding, roundNumber);
                }
            }
            putParameter(name, newVal);
        }

        return 0;
    }

    /**
     * Collects column to value pairs from the target children whose if condition holds; a later
     * target for the same column replaces the earlier value. Only targets that pass the condition
     * are counted in warning numbers.
     */
    @SuppressWarnings("unchecked")
    private void collectTargetValues(Node node, HashMap values, int procNumber) {
        NodeList nodes = node.getChildNodes();
        int nodesLength = nodes.getLength();
        StringBuilder str_error = new StringBuilder(128);
        int counter = 0;
        for (int j=0; j<nodesLength; j++) {
            Node target = nodes.item(j);
            if (target.getNodeName().equals("target") == false || checkIfCondition(target) == false) continue;
            counter ++;
            String column = getAttr(target, "column", 2);
            String value = getAttr(target, "value", 2);
            if (column != null && column.isEmpty() == false && value != null) {
                values.put(column, value);
            } else if (verbose) {
                str_error.delete(0, str_error.length());
                str_error.append(stageName(procNumber)).append(node.getNodeName()).append(", target node ").append(Integer.toString(counter));
                if (column == null || column.isEmpty()) {
                    str_error.append(", column attribute is empty");
                } else {
                    str_error.append(", value attribute doesn't exist");
                }
                messages.add(str_error.toString());
            }
        }
    }

    // fills where with column -> " <operator> 'value'" taken from the where node's sentences
    @SuppressWarnings("unchecked")
    private void collectWhere(Node node, HashMap where, String[] typeWhere, int procNumber) {
        // type defaults to "and" unless it is "and" or "or" in any case. Unknown operators keep "
        // = ". Single quotes are doubled, so value "it's" becomes " = 'it''s'", and a second
        // sentence on the same column replaces the first.
        Node parentNode = findChild(node, "where", null, null);
        if (parentNode == null)   return;

        typeWhere[0] = getAttr(parentNode, "type", 2);
        if (typeWhere[0]==null || !typeWhere[0].equalsIgnoreCase("and") && !typeWhere[0].equalsIgnoreCase("or")) {
            typeWhere[0] = "and";
        }

        NodeList nodes = parentNode.getChildNodes();
        int nodesLength = nodes.getLength();
        StringBuilder str_error = new StringBuilder(128);
        int counter = 0;
        for (int j=0; j<nodesLength; j++) {
            Node node2 = nodes.item(j);
            if (node2.getNodeName().equals("sentence") == false)  continue;
            counter ++;
            if (checkIfCondition(node2) == false) continue;
            String column = getAttr(node2, "column", 2);
            String value = getAttr(node2, "value", 2);
            String operator = getAttr(node2, "operator", 2);
            if (column == null || column.isEmpty() || value == null) {
                if (verbose) {
                    str_error.delete(0, str_error.length());
                    str_error.append(stageName(procNumber)).append(node.getNodeName()).append(", sentence node ").append(Integer.toString(counter));
                    if (column == null || column.isEmpty()) {
                        str_error.append(", column attribute is empty");
                    } else {
                        str_error.append(", value attribute doesn't exist");
                    }
                    messages.add(str_error.toString());
                }
                continue;
            }
            String close = " = ";
            if (operator != null && operator.equalsIgnoreCase("equal") == false) {
                if (operator.equalsIgnoreCase("morethan")) {
                    close = " > ";
                } else if (operator.equalsIgnoreCase("andmore")) {
                    close = " >= ";
                } else if (operator.equalsIgnoreCase("lessthan")) {
                    close = " < ";
                } else if (operator.equalsIgnoreCase("andless")) {
                    close = " <= ";
                } else if (operator.equalsIgnoreCase("not")) {
                    close = " != ";
                }
            }

            where.put(column, close + "'" + value.replace("'", "''") + "'");
        }
    }

    /**
     * The memory map is always written; while persistToDb is set, each write also goes to the
     * database in its own transaction.
     */
    @SuppressWarnings("unchecked")
    private void putParameter(String name, String value) {
        if (persistToDb == true) {
            grammarDb.beginTransaction();
            grammarDb.setParameter(name, value);
            grammarDb.endTransaction();
        }
        parameterValues.put(name, value);
    }

    /**
     * Keeps goto elements that have a non-empty sceneID or sceneName, in document order.
     */
    @SuppressWarnings("unchecked")
    private ArrayList collectGotoNodes(Node node) {
        ArrayList nodes = new ArrayList();
        NodeList children = node.getChildNodes();
        int nodesLength = children.getLength();
        for (int j=0; j<nodesLength; j++) {
            Node gotoNode = children.item(j);
            if (gotoNode.getNodeName().equals("goto")==true) {
                String sceneId = getAttr(gotoNode, "sceneID", 0);
                String sceneName = getAttr(gotoNode, "sceneName", 0);
                if ((sceneId!=null && sceneId.isEmpty()!=true) || (sceneName!=null && sceneName.isEmpty()!=true)) {
                    nodes.add(gotoNode);
                }
            }
        }

        return nodes;
    }

    /**
     * Prefix for error and warning texts, for example "on scenario file: a.xml, scene name: menu,
     * transition: ". Numbers 0 to 5 name the stages; any other number gives "other: ".
     */
    private String stageName(int procNumber) {
        StringBuilder value = new StringBuilder(scenarioFilePath.length() + 50);
        value.append("on scenario file: ").append(scenarioFilePath).append(", scene name: ").append(getSceneName()).append(", ");
        String stageName;
        if (procNumber == 0) {
            stageName = "firstProcess: ";
        } else if (procNumber == 1) {
            stageName = "postInputProcess: ";
        } else if (procNumber == 2) {
            stageName = "lastProcess: ";
        } else if (procNumber == 3) {
            stageName = "output: ";
        } else if (procNumber == 4) {
            stageName = "input: ";
        } else if (procNumber == 5) {
            stageName = "transition: ";
        } else {
            stageName = "other: ";
        }
        value.append(stageName);
        return value.toString();
    }

    private Node findScenesNode(Element root) {
        return findChild(root, "scenes", null, null);
    }

    // children of the current scene are taken without checking their if conditions
    private Node findChild(Node parent, String kind, String conditionName, String conditionValue) {
        // Returns the first child of that name whose if condition holds, or the first of that name
        // under the current scene. With conditionName and conditionValue given, the child's
        // attribute, read with "$" references resolved, must be non-empty and equal.
        NodeList nodes = parent.getChildNodes();
        int nodesLength = nodes.getLength();
        for (int j=0; j<nodesLength; j++) {
            Node node = nodes.item(j);
            if (node.getNodeName().equals(kind) && (parent == sceneNode || checkIfCondition(node))) {
                if (conditionName!=null && conditionValue!=null) {
                    String value = getAttr(node, conditionName, 2);
                    if (value==null || value.isEmpty() || value.equals(conditionValue)==false) {
                        continue;
                    }
                }
                return node;
            }
        }

        return null;
    }

    /**
     * Applies each substitution child whose if condition holds in document order, so later ones
     * see the text left by earlier ones. A missing string or param attribute skips the child, and
     * an empty parameter value leaves the text unchanged.
     */
    private String substitute(Node contentNode, String value, boolean ttsFlag) {
        NodeList substitutions = contentNode.getChildNodes();
        int subLength = substitutions.getLength();
        for (int i=0; i<subLength; i++) {
            Node substitution = substitutions.item(i);
            if (substitution.getNodeName().equals("substitution") == false)  continue;
            if (checkIfCondition(substitution) == false) continue;
            String str = getAttr(substitution, "string", 2);
            if (str==null || str.isEmpty()) continue;
            String param = getAttr(substitution, "param", 1);
            if (param==null || param.isEmpty()) continue;
            String newString = getParameter(param, null);

            if (newString.isEmpty() == false) {
                if (ttsFlag == true) {
                    value = StringHelper.replaceForTts(value, str, newString, true);
                } else {
                    value = StringHelper.replace(value, str, newString, true);
                }
            }
        }

        return value;
    }

    /**
     * Only the first if child counts; a node without one is always true.
     */
    private boolean checkIfCondition(Node node) {
        NodeList conditionNodes = node.getChildNodes();
        int condLength = conditionNodes.getLength();
        Node group = null;
        for (int i=0; i<condLength; i++) {
            group = conditionNodes.item(i);
            if (group.getNodeName().equals("if")) {
                break;
            }
            group = null;
        }
        if (group == null) return true;

        return evaluateGroupDefault(group);
    }

    // mode 0 returns the attribute as written; modes 1 and 2 read "$name" as the value of parameter name,
    // mode 2 also reads "$$name" as the value of the parameter whose name is the value of parameter name
    private String getAttr(Node node, String attrName, int mode) {
        // The node must be an element, since it is cast to Element. A "$$" reference whose first
        // parameter is empty or missing gives "". With "$$key", key="city" and city="Oslo", mode 2
        // returns "Oslo"; an attribute without a leading "$" is returned as written in every mode.
        if (node == null) return null;
        Element element = (Element) node;
        if (!element.hasAttribute(attrName)) return null;
        String attribute = element.getAttribute(attrName);
        String paramName;
        if (mode == 2 && attribute.indexOf("$$") == 0) {
            paramName = getParameter(attribute.substring(2), null);
            if (paramName == null || paramName.isEmpty()) {
                return "";
            }
        } else {
            if ((mode != 2 && mode != 1) || attribute.indexOf('$') != 0) {
                return attribute;
            }
            paramName = attribute.substring(1);
        }
        return getParameter(paramName, null);
    }

    /**
     * The version attribute must equal SCENARIO_VERSION character for character; a missing
     * attribute is invalid.
     */
    private boolean isVersionValid(Node root) {
        String value = getAttr(root, "version", 0);
        if (value==null) return false;
        if (value.equals(SCENARIO_VERSION) == false)   return false;

        return true;
    }

    /**
     * Folders are registered and saved first because grammar and dictionary paths use them; then
     * grammars, TTS dictionaries and application parameters, stopping at the first failure. The
     * status is saved only on success, and everything runs in one transaction.
     */
    private int initializeScenario(String[] errMessage) {
        grammarDb.beginTransaction();

        int code = registerFolders(errMessage);
        if (code == 0) {
            syncFolders();
            code = registerGrammars(errMessage);
        }
        if (code == 0) {
            code = registerTtsDictionaries(errMessage);
        }
        if (code == 0) {
            code = registerApplicationParameters(errMessage);
        }
        if (code == 0) {
            saveScenarioStatus(true);
        }

        grammarDb.endTransaction();
        return code;
    }

    private int reloadScenario(String[] errMessage) {
        folderPaths.clear();
        parameterValues.clear();
        grammarDb.close();
        int code = grammarDb.openDatabase(getParameterDbPath());
        if (code != 0)  return -1;
        code = initializeScenario(errMessage);
        if (code != 0)  return -1;
        return 0;
    }

    /**
     * "previous" swaps current and previous scene, or records the current one as previous when
     * none exists; "sameScene" changes nothing; both return 0. The parameter named messages is the
     * one-element error out-array and hides the messages field.
     */
    private int transitionTo(String nextSceneName, String nextScenePath, String[] messages) {
        if (nextSceneName!=null && nextSceneName.equals("previous") == true) {
            if (previousSceneNode != null) {
                Node tmp = sceneNode;
                sceneNode = previousSceneNode;
                previousSceneNode = tmp;
            } else {
                previousSceneNode = sceneNode;
            }

            return 0;
        } else if (nextSceneName!=null && nextSceneName.equals("sameScene") == true) {
            return 0;
        }

        // fileCheck makes the next scene current when it returns 0, whether it lies in this file
        // or another.
        int code = fileCheck(nextScenePath, nextSceneName);
        Log.i("nextSceneExistance","is "+code);

        if (code == 0) {
            // A scenario change reopens the parameter database for the new file and registers its
            // folders, grammars and other resources from scratch; failure returns 1, success
            // returns 100.
            if (nextScenePath != null && nextScenePath.isEmpty() == false) {
                messages[0] = stageName(5);
                messages[0] = messages[0].concat(", on next scenario file: ");
                scenarioFilePath = nextScenePath.toLowerCase(Locale.ENGLISH).endsWith(".xml") ? nextScenePath : nextScenePath.concat(".xml");

                folderPaths.clear();
                parameterValues.clear();
                grammarDb.close();
                if (grammarDb.openDatabase(getParameterDbPath()) != 0 || initializeScenario(messages) != 0) {
                    return 1;
                }

                log("transition, scenario change occured. new scenario file: ", nextScenePath, 1);
                log("transition, selected next scene name: ", nextSceneName, 1);

                return 100;
            }
            log("transition, selected next scene name: ", nextSceneName, 1);
            return 0;
        }

        StringBuilder str = new StringBuilder(128);
        str.append(stageName(5));
        if (code == 1) {
            str.append(" next scenario file: ").append(nextScenePath).append(" doesn't exist.");
        } else if (code == 2) {
            str.append(nextScenePath).append(" is corrupted XML file.");
        } else if (code == 3) {
            str.append(" next scene[@name=\"").append(nextSceneName);
            if (nextScenePath != null && nextScenePath.isEmpty() == false) {
                str.append("\"] doesn't exist in next scenario file: ").append(nextScenePath);
            } else {
                str.append("\"] doesn't exist in the scenario.");
            }
        } else if (code == 6) {
            str.append(" next scenario file: ").append(nextScenePath).append(", scenario version is incorrect or isn't defined.");
        } else if (code == 7) {
            str.append(" next scenario file: ").append(nextScenePath).append(", scenes node doesn't exist.");
        }
        messages[0] = str.toString();
        return 1;
    }

    /**
     * Registers each folder child under its name. Both name and path are required, DATAFOLDER/
     * needs setFilesDir, and the resolved directory must exist; the first definition of a label
     * wins. For example "STORAGEFOLDER/data" becomes "<external storage>/data/". Returns -1 with a
     * message at the first bad folder.
     */
    @SuppressWarnings("unchecked")
    private int registerFolders(String[] messages) {
        Node parentNode = findChild(scenarioRoot, "registerFolder", null, null);
        if (parentNode == null)   return 0;

        NodeList nodes = parentNode.getChildNodes();
        int nodesLength = nodes.getLength();
        StringBuilder str = new StringBuilder(128);
        StringBuilder msg_error = new StringBuilder(128);
        msg_error.append(registerLabel(0));
        int counter = 0;
        for (int i=0; i<nodesLength; i++) {
            Node node = nodes.item(i);
            if (node.getNodeName().equals("folder")==false) continue;
            counter++;
            String key = getAttr(node, "name", 0);
            String tmpPath = getAttr(node, "path", 0);
            if (key==null || key.isEmpty() || tmpPath==null || tmpPath.isEmpty()) {
                msg_error.append(", folder node ").append(Integer.toString(counter));
                if (key==null || key.isEmpty()) {
                    msg_error.append(", name attribute is empty.");
                } else {
                    msg_error.append(", path attribute is empty.");
                }
                messages[0] = msg_error.toString();
                return -1;
            }

            str.delete(0, str.length());
            str.append(tmpPath);
            if (str.indexOf(STORAGE_FOLDER_PREFIX) == 0) {
                int startLen = STORAGE_FOLDER_PREFIX.length();
                String storagePath = Environment.getExternalStorageDirectory().getPath() + "/";
                str.replace(0, startLen, storagePath);
            } else if (str.indexOf(DATA_FOLDER_PREFIX) == 0) {
                if (dataFolder.isEmpty() == true) {
                    messages[0] = msg_error.append(", folder node ").append(Integer.toString(counter)).append(", 'DATAFOLDER/' isn't replaced because context is null.").toString();
                    return -1;
                }
                int startLen = DATA_FOLDER_PREFIX.length();
                str.replace(0, startLen, dataFolder);
            }
            // A trailing "/" is added so file names can be appended directly.
            if (str.lastIndexOf("/") != str.length()-1) {
                str.append('/');
            }
            String tmp = str.toString();
            if (fileExists(tmp) == false) {
                messages[0] = msg_error.append(", folder node ").append(Integer.toString(counter)).append(", path doesn't exist in device: ").append(tmp).toString();
                return -1;
            }
            if (!folderPaths.containsKey(key)) {
                folderPaths.put(key, str.toString());
            }
        }

        return 0;
    }

    /**
     * Registers DBGrammar and instantGrammar children in document order. Each needs a
     * grammarLabel, and an alwaysGoto must be "previous", "sameScene" or an indexed scene. Returns
     * -1 with a message at the first problem, 0 otherwise.
     */
    @SuppressWarnings("unchecked")
    private int registerGrammars(String[] messages) {
        Node registerNode = findChild(scenarioRoot, "registerGrammar", null, null);
        if (registerNode == null)   return 0;

        NodeList nodes = registerNode.getChildNodes();
        int nodesLength = nodes.getLength();
        StringBuilder str = new StringBuilder(128);
        str.append(registerLabel(2));
        int counter = 0;
        for (int i=0; i<nodesLength; i++) {
            Node grammar = nodes.item(i);
            String kind = grammar.getNodeName();
            if (kind.equals("DBGrammar")==false && kind.equals("instantGrammar")==false)    continue;

            counter++;
            String grammarLabel = getAttr(grammar, "grammarLabel", 0);
            if (grammarLabel==null || grammarLabel.isEmpty()==true) {
                messages[0] = str.append(", grammar node ").append(Integer.toString(counter)).append(", grammarLabel attribute is empty.").toString();
                return -1;
            }
            String alwaysActive = getAttr(grammar, "alwaysActive", 0);
            if (alwaysActive == null) {
                alwaysActive = "";
            } else if (alwaysActive.equalsIgnoreCase("true") == true) {
                // Always-active labels are appended here and later read by loadRecognizerGrammars.
                alwaysActiveLabels.add(grammarLabel);
            }
            String alwaysGoto = getAttr(grammar, "alwaysGoto", 0);
            if (alwaysGoto != null && alwaysGoto.isEmpty() == false) {
                if (!alwaysGoto.equals("previous") && !alwaysGoto.equals("sameScene") && findScene(alwaysGoto, new int[1]) == null) {
                    messages[0] = str.append(", grammar node ").append(Integer.toString(counter))
                            .append(", scene indicated by value of alwaysGoto attribute does not exist: ").append(alwaysGoto).toString();
                    return -1;
                }
            } else {
                alwaysGoto = "";
            }

            if (kind.equals("DBGrammar")) {
                String dbName = getAttr(grammar, "dbName", 0);
                String table = getAttr(grammar, "table", 0);
                if (dbName==null || dbName.isEmpty()==true || table==null || table.isEmpty()==true) {
                    str.append(", grammar node ").append(Integer.toString(counter));
                    if (dbName != null && dbName.isEmpty() == false) {
                        str.append(", table attribute is empty.");
                    } else {
                        str.append(", dbName attribute is empty.");
                    }
                    messages[0] = str.toString();
                    return -1;
                }
                // ".sqlite" is appended before the folder prefix, so "words" with folder f becomes
                // "<f path>words.sqlite"; the file must exist.
                if (dbName.endsWith(".sqlite") != true) {
                    dbName = dbName.concat(".sqlite");
                }
                String folder = getAttr(grammar, "folder", 0);
                if (folder != null && folder.isEmpty() == false && folderPaths.containsKey(folder)) {
                    dbName = ((String)folderPaths.get(folder)).concat(dbName);
                }
                if (fileExists(dbName) == false) {
                    messages[0] = str.append(", grammar node ").append(Integer.toString(counter)).append(", database doesn't exist: ").append(dbName).toString();
                    return -1;
                }
                // The new grammar's index is the number registered so far; its main database is
                // stored with kind 1 and each sub database with kind 0.
                int grammarIndex = grammarDb.countGrammars();
                grammarDb.addGrammar(grammarLabel, grammarIndex, "DBGrammar", alwaysActive, alwaysGoto);
                grammarDb.addDBOfGrammar(grammarLabel, grammarIndex, 1, dbName, table);

                // sub nodes
                NodeList subList = grammar.getChildNodes();
                int subLength = subList.getLength();
                for (int i_sub=0; i_sub<subLength; i_sub++) {
                    Node subNode = subList.item(i_sub);
                    if (subNode.getNodeName().equals("sub") != true) {
                        continue;
                    }

                    String subDbName = getAttr(subNode, "dbName", 0);
                    String subTable = getAttr(subNode, "table", 0);
                    if (subDbName==null || subDbName.isEmpty()==true || subTable==null || subTable.isEmpty()==true) {
                        str.append(", sub node of grammar node ").append(Integer.toString(counter));
                        if (subDbName != null && subDbName.isEmpty() == false) {
                            str.append(", table attribute is empty.");
                        } else {
                            str.append(", dbName attribute is empty.");
                        }
                        messages[0] = str.toString();
                        return -1;
                    }
                    if (subDbName.endsWith(".sqlite") != true) {
                        subDbName = subDbName.concat(".sqlite");
                    }
                    String subFolder = getAttr(subNode, "folder", 0);
                    if (subFolder != null && subFolder.isEmpty() == false && folderPaths.containsKey(subFolder)) {
                        subDbName = ((String)folderPaths.get(subFolder)).concat(subDbName);
                    }
                    if (fileExists(subDbName) == false) {
                        messages[0] = str.append(", sub node of grammar node ").append(Integer.toString(counter)).append(", database doesn't exist: ").append(subDbName).toString();
                        return -1;
                    }
                    grammarDb.addDBOfGrammar(grammarLabel, grammarIndex, 0, subDbName, subTable);
                }
                continue;
            }

            if (kind.equals("instantGrammar")) {
                NodeList wordList = grammar.getChildNodes();
                int wordLength = wordList.getLength();
                int grammarIndex = -1;
                for (int i_word=0; i_word<wordLength; i_word++) {
                    Node wordNode = wordList.item(i_word);
                    if (wordNode.getNodeName().equals("word") != true) {
                        continue;
                    }

                    String label = getAttr(wordNode, "label", 0);
                    if (label==null || label.isEmpty()==true) {
                        str.append(", word node ").append(Integer.toString(i_word+1)).append(" of grammar node ").append(Integer.toString(i+1)).append(", label attribute is empty.");
                        messages[0] = str.toString();
                        return -1;
                    }

                    String spelling = getAttr(wordNode, "spelling", 0);
                    if (spelling==null || spelling.isEmpty()==true) {
                        spelling = "";
                    }
                    String pronunciation = getAttr(wordNode, "pronunciation", 0);
                    if (pronunciation==null || pronunciation.isEmpty()==true) {
                        pronunciation = "";
                    }
                    String appData = getAttr(wordNode, "appData", 0);
                    if (appData==null || appData.isEmpty()==true) {
                        appData = "";
                    }
                    String model = getAttr(wordNode, "model", 0);
                    if (model==null || model.isEmpty()==true) {
                        model = "";
                    }

                    // The grammar is registered when its first word is met, so an instantGrammar
                    // without word elements is not registered at all.
                    if (grammarIndex == -1) {
                        grammarIndex = grammarDb.countGrammars();
                        grammarDb.addGrammar(grammarLabel, grammarIndex, "instantGrammar", alwaysActive, alwaysGoto);
                    }
                    grammarDb.addWordOfGrammar(grammarLabel, grammarIndex, label, spelling, pronunciation, appData, model);
                }
            }
        }

        return 0;
    }

    /**
     * Registers each parameter child; a missing value is stored as "", while a missing name
     * returns -1 with a message.
     */
    private int registerApplicationParameters(String[] messages) {
        Node registerNode = findChild(scenarioRoot, "registerApplicationParameter", null, null);
        if (registerNode == null)   return 0;

        NodeList nodes = registerNode.getChildNodes();
        int nodesLength = nodes.getLength();
        StringBuilder str = new StringBuilder(128);
        str.append(registerLabel(4));
        int counter = 0;
        for (int i=0; i<nodesLength; i++) {
            Node parameter = nodes.item(i);
            if (parameter.getNodeName().equals("parameter")==false) continue;
            counter++;
            String pName = getAttr(parameter, "name", 0);
            String pValue = getAttr(parameter, "value", 0);
            if (pName == null || pName.isEmpty() == true) {
                messages[0] = str.append(", parameter node ").append(Integer.toString(counter)).append(", name attribute is empty.").toString();
                return -1;
            }
            if (pValue == null) {
                pValue = "";
            }
            grammarDb.addApplicationParameter(pName, pValue);
        }

        return 0;
    }

    /**
     * Registers each dictionary database and table. Here the folder prefix is applied before
     * ".sqlite" is appended, and the resulting file must exist; returns -1 with a message at the
     * first bad dictionary.
     */
    private int registerTtsDictionaries(String[] messages) {
        Node registerNode = findChild(scenarioRoot, "registerTTSDictionary", null, null);
        if (registerNode == null)   return 0;

        NodeList nodes = registerNode.getChildNodes();
        int nodesLength = nodes.getLength();
        StringBuilder str = new StringBuilder(128);
        str.append(registerLabel(3));
        int counter = 0;
        for (int i=0; i<nodesLength; i++) {
            Node dictionary = nodes.item(i);
            if (dictionary.getNodeName().equals("dictionary") == false)  continue;
            counter++;
            String dbName = getAttr(dictionary, "dbName", 0);
            String table = getAttr(dictionary, "table", 0);
            if (dbName==null || dbName.isEmpty()==true || table==null || table.isEmpty()==true) {
                str.append(", dictionary node ").append(Integer.toString(counter));
                if (dbName != null && dbName.isEmpty() == false) {
                    str.append(", table attribute is empty.");
                } else {
                    str.append(", dbName attribute is empty.");
                }
                messages[0] = str.toString();
                return -1;
            }
            String folder = getAttr(dictionary, "folder", 0);
            if (folder != null && folder.isEmpty() == false && folderPaths.containsKey(folder)) {
                dbName = ((String)folderPaths.get(folder)).concat(dbName);
            }
            if (dbName.endsWith(".sqlite") != true) {
                dbName = dbName.concat(".sqlite");
            }
            if (fileExists(dbName) == false) {
                messages[0] = str.append(", dictionary node ").append(Integer.toString(counter)).append(", ddatabase doesn't exist:").append(dbName).toString();
                return -1;
            }
            grammarDb.addTTSDictionary(dbName, table);
        }

        return 0;
    }

    /**
     * Prefix for registration errors naming the file and the register element; numbers outside 0
     * to 5 give "other: ".
     */
    private String registerLabel(int nodeNumber) {
        StringBuilder result = new StringBuilder(scenarioFilePath.length() + 48);
        result.append("on scenario file: ").append(scenarioFilePath).append(", ");
        String stageName;
        if (nodeNumber == 0) {
            stageName = "registerFolder";
        } else if (nodeNumber == 1) {
            stageName = "registerParameterDB";
        } else if (nodeNumber == 2) {
            stageName = "registerGrammar";
        } else if (nodeNumber == 3) {
            stageName = "registerTTSDictionary";
        } else if (nodeNumber == 4) {
            stageName = "registerApplicationParameter";
        } else if (nodeNumber == 5) {
            stageName = "registerPADS3Dictionary";
        } else {
            stageName = "other: ";
        }
        result.append(stageName);
        return result.toString();
    }

    /**
     * Writes every registered folder to the database, trying all of them; -1 when any write fails.
     */
    private int syncFolders() {
        int code = 0;

        Iterator pairs = folderPaths.entrySet().iterator();
        Map.Entry pair;
        while (pairs.hasNext()) {
            pair = (Map.Entry)pairs.next();
            if (grammarDb.addFolder((String)pair.getKey(), (String)pair.getValue()) != 0) {
                code = -1;
            }
        }

        return code;
    }

    /**
     * While persistToDb is set, putParameter has already written each parameter, so this returns 0
     * at once.
     */
    private int syncParameters() {
        int code = 0;
        if (persistToDb == true)    return code;
        Iterator pairs = parameterValues.entrySet().iterator();
        Map.Entry pair;
        while (pairs.hasNext()) {
            pair = (Map.Entry)pairs.next();
            if (grammarDb.setParameter((String)pair.getKey(), (String)pair.getValue()) != 0) {
                code = -1;
            }
        }
        return code;
    }

    private static boolean fileExists(String filePath) {
        if (new File(filePath).exists()) {
            return true;
        }
        return false;
    }

    /**
     * The parameter database is the registerParameterDB dbName, or "XDias_parameterDB.sqlite" when
     * empty, placed in a registered folder when its label is known and otherwise in external
     * storage; without the element the default name in external storage is used.
     */
    private String getParameterDbPath() {
        Node registerNode = findChild(scenarioRoot, "registerParameterDB", null, null);
        if (registerNode != null) {
            String pdbName = getAttr(registerNode, "dbName", 0);
            String pdbFolder = getAttr(registerNode, "folder", 0);
            if (pdbName == null || pdbName.isEmpty()) {
                pdbName = "XDias_parameterDB.sqlite";
            }
            if (pdbFolder != null && pdbFolder.isEmpty() == false && folderPaths.containsKey(pdbFolder)) {
                return ((String)folderPaths.get(pdbFolder)) + pdbName;
            }
            return Environment.getExternalStorageDirectory().getPath() + "/" + pdbName;
        }
        return Environment.getExternalStorageDirectory().getPath() + "/XDias_parameterDB.sqlite";
    }

    // returns 0 => scene found (a scene of another file becomes current), -1 => no scene name,
    // 1 => file doesn't exist, 2 => file corrupted, 3 => scene doesn't exist,
    // 6 => incorrect scenario version, 7 => no scenes node
    private int fileCheck(String nextScenePath, String nextSceneName) {
        // A scene in the same file is looked up in sceneMap and the current scene becomes
        // previous. For another file, the file is parsed and validated and its scene found by a
        // direct scan; on success the root and scenes are replaced and re-indexed before the found
        // scene is made current.
        if (nextSceneName == null || nextSceneName.isEmpty()) return -1;

        if (nextScenePath == null || nextScenePath.isEmpty()) {
            Node node = findScene(nextSceneName, new int[1]);
            if (node != null) {
                previousSceneNode = sceneNode;
                sceneNode = node;
                return 0;
            }
            return 3;
        }

        // ".xml" is appended unless the path already ends with it in any case, matching how
        // transitionTo records scenarioFilePath.
        if (nextScenePath.toLowerCase(Locale.ENGLISH).endsWith(".xml") != true) {
            nextScenePath = nextScenePath.concat(".xml");
        }
        Log.i("fileName", "is " + nextScenePath);

        Document nextDocument;
        try {
            nextDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new BufferedInputStream(new FileInputStream(nextScenePath)));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return 2;
        } catch (SAXException e) {
            e.printStackTrace();
            return 2;
        } catch (DOMException e) {
            e.printStackTrace();
            return 2;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        }
        if (nextDocument == null) {
            return 2;
        }
        Element root = nextDocument.getDocumentElement();
        if (root == null) {
            return 2;
        }
        if (isVersionValid(root) == false) {
            return 6;
        }
        Node node = findScenesNode(root);
        if (node == null) {
            return 7;
        }

        int[] code = new int[1];
        Node next = findSceneNode(node, nextSceneName, code);
        if (code[0] == 0 && next != null) {
            // A referred scene is being left for another file, so the refer state no longer
            // applies.
            if (referPending) {
                referPending = false;
            }
            scenarioRoot = root;
            scenesNode = node;
            indexScenes(node);
            sceneNode = next;
        }
        return code[0];
    }
}
