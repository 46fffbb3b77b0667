/*
 * Maps the registerGrammar XML element through XStream annotations, which take effect once XStream
 * has processed them. The element holds repeated instantGrammar and DBGrammar children directly,
 * with no wrapping element, and these fill the two lists. An InstantGrammar carries its settings
 * as attributes and its word children as an implicit list. A DBGrammar carries grammarLabel,
 * folder, dbName and table attributes plus implicit sub children. Word and Sub have no accessors,
 * so their values come only from their constructors or from XStream setting fields while reading.
 */
package jp.co.cylano.ht.script.vohmiak.tutorial;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("registerGrammar")
public class RegisterGrammar {

    /**
     * Implicit, so each instantGrammar element sits directly under registerGrammar and becomes one
     * InstantGrammar, in document order.
     */
    @XStreamImplicit
    @XStreamAlias("instantGrammar")
    private List<InstantGrammar> instantGrammarList;

    /**
     * The element name DBGrammar matches the nested class alias, so each DBGrammar element read
     * here becomes a RegisterGrammar.DBGrammar object.
     */
    @XStreamImplicit
    @XStreamAlias("DBGrammar")
    private List<DBGrammar> dbGrammarList;

    public List<InstantGrammar> getInstantGrammarList() {
        return instantGrammarList;
    }

    public void setInstantGrammarList(List<InstantGrammar> instantGrammarList) {
        this.instantGrammarList = instantGrammarList;
    }

    public List<DBGrammar> getDbGrammarList() {
        return dbGrammarList;
    }

    public void setDbGrammarList(List<DBGrammar> dbGrammarList) {
        this.dbGrammarList = dbGrammarList;
    }


    @XStreamAlias("instantGrammar")
    public static class InstantGrammar {
        @XStreamAsAttribute
        @XStreamAlias("grammarLabel")
        private String grammarLabel;

        /**
         * The field is named alwagsActive, but XStream reads and writes it as the attribute
         * alwaysActive. Code uses getAlwagsActive and setAlwagsActive, while XML files use the
         * alias.
         */
        @XStreamAsAttribute
        @XStreamAlias("alwaysActive")
        private String alwagsActive;

        /**
         * Here the attribute name is the same as the field name, alwagsGoto.
         */
        @XStreamAsAttribute
        @XStreamAlias("alwagsGoto")
        private String alwagsGoto;

        /**
         * Word children appear directly inside instantGrammar, and each one becomes a Word in list
         * order.
         */
        @XStreamImplicit
        @XStreamAlias("word")
        private List<Word> wordList;

        public String getGrammarLabel() {
            return grammarLabel;
        }

        public void setGrammarLabel(String grammarLabel) {
            this.grammarLabel = grammarLabel;
        }

        public String getAlwagsActive() {
            return alwagsActive;
        }

        public void setAlwagsActive(String alwagsActive) {
            this.alwagsActive = alwagsActive;
        }

        public String getAlwagsGoto() {
            return alwagsGoto;
        }

        public void setAlwagsGoto(String alwagsGoto) {
            this.alwagsGoto = alwagsGoto;
        }

        public List<Word> getWordList() {
            return wordList;
        }

        public void setWordList(List<Word> wordList) {
            this.wordList = wordList;
        }

        /**
         * One word entry, written entirely as five attributes with no child elements.
         */
        @XStreamAlias("word")
        public static class Word {
            @XStreamAsAttribute
            @XStreamAlias("label")
            private String label;

            @XStreamAsAttribute
            @XStreamAlias("spelling")
            private String spelling;

            @XStreamAsAttribute
            @XStreamAlias("pronunciation")
            private String pronunciation;

            @XStreamAsAttribute
            @XStreamAlias("appData")
            private String appData;

            @XStreamAsAttribute
            @XStreamAlias("model")
            private String model;

            /**
             * Code can set a Word's values only here, because the class has no setters. All five
             * values are set at once, in label, spelling, pronunciation, appData, model order.
             */
            public Word(String label, String spelling, String pronunciation, String appData, String model) {
                this.label = label;
                this.spelling = spelling;
                this.pronunciation = pronunciation;
                this.appData = appData;
                this.model = model;
            }
        }
    }

    /**
     * Its attributes are grammarLabel, folder, dbName and table, plus alwaysActive and alwagsGoto.
     * Each sub child repeats the folder, dbName and table triple.
     */
    @XStreamAlias("DBGrammar")
    public static class DBGrammar {
        @XStreamAsAttribute
        @XStreamAlias("grammarLabel")
        private String grammarLabel;

        @XStreamAsAttribute
        @XStreamAlias("folder")
        private String folder;

        @XStreamAsAttribute
        @XStreamAlias("dbName")
        private String dbName;

        @XStreamAsAttribute
        @XStreamAlias("table")
        private String table;

        /**
         * As in InstantGrammar, the field alwagsActive maps to the attribute alwaysActive.
         */
        @XStreamAsAttribute
        @XStreamAlias("alwaysActive")
        private String alwagsActive;

        @XStreamAsAttribute
        @XStreamAlias("alwagsGoto")
        private String alwagsGoto;

        /**
         * Implicit, so sub elements sit directly inside DBGrammar, one Sub each.
         */
        @XStreamImplicit
        @XStreamAlias("sub")
        private List<Sub> subList;


        /**
         * Sets only the four core attributes. alwagsActive, alwagsGoto and subList stay null until
         * their setters are called, so an object built here and written straight away has no sub
         * children.
         */
        public DBGrammar(String grammarLabel, String folder, String dbName, String table) {
            this.grammarLabel = grammarLabel;
            this.folder = folder;
            this.dbName = dbName;
            this.table = table;

        }

        public String getGrammarLabel() {
            return grammarLabel;
        }

        public void setGrammarLabel(String grammarLabel) {
            this.grammarLabel = grammarLabel;
        }

        public String getFolder() {
            return folder;
        }

        public void setFolder(String folder) {
            this.folder = folder;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public String getTable() {
            return table;
        }

        public void setTable(String table) {
            this.table = table;
        }

        public String getAlwagsActive() {
            return alwagsActive;
        }

        public void setAlwagsActive(String alwagsActive) {
            this.alwagsActive = alwagsActive;
        }

        public String getAlwagsGoto() {
            return alwagsGoto;
        }

        public void setAlwagsGoto(String alwagsGoto) {
            this.alwagsGoto = alwagsGoto;
        }

        public List<Sub> getSubList() {
            return subList;
        }

        public void setSubList(List<Sub> subList) {
            this.subList = subList;
        }

        /**
         * Sub has no accessors. Its three attributes are set only by the constructor or by XStream
         * while reading.
         */
        @XStreamAlias("sub")
        public static class Sub {
            @XStreamAsAttribute
            @XStreamAlias("folder")
            private String folder;

            @XStreamAsAttribute
            @XStreamAlias("dbName")
            private String dbName;

            @XStreamAsAttribute
            @XStreamAlias("table")
            private String table;

            /**
             * The third parameter, table1, fills the table field, so arguments go in folder,
             * dbName, table order.
             */
            public Sub(String folder, String dbName, String table1) {
                this.folder = folder;
                this.dbName = dbName;
                this.table = table1;
            }
        }
    }
}
