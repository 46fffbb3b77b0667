/*
 * XStream mapping filled by the caller: Dictionary objects are built with the constructor and
 * passed in through setDictionaryList, and each one maps to a dictionary element directly under
 * the root, with its dbName, folder and table written as attributes.
 */
package jp.co.cylano.ht.script.vohmiak.tutorial;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * The scenario's registerTTSDictionary element: dictionary elements with dbName, folder and
 * table attributes.
 */
@XStreamAlias("registerTTSDictionary")
public class RegisterTTSDictionary {

    /**
     * Implicit, so no wrapper element appears between the root and its dictionary elements.
     */
    @XStreamImplicit
    @XStreamAlias("dictionary")
    private List<Dictionary> dictionaryList;

    public void setDictionaryList(List<Dictionary> dictionaryList) {
        this.dictionaryList = dictionaryList;
    }

    @XStreamAlias("dictionary")
    public static class Dictionary {
        @XStreamAsAttribute
        private String dbName;

        @XStreamAsAttribute
        private String folder;

        @XStreamAsAttribute
        private String table;

        /**
         * All three values become attributes of the same dictionary element.
         */
        public Dictionary(String dbName, String folder, String table) {
            this.dbName = dbName;
            this.folder = folder;
            this.table = table;
        }
    }
}
