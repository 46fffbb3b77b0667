/*
 * Plain holder for three string lists: folders, nested lists of grammar strings, and output
 * content. Each list is read and replaced only through its getter and setter.
 */
package jp.co.cylano.ht.script.vohmiak.tutorial;

import java.util.List;

public class JsonParams {
    private List<String> folder;
    private List<List<String>> DBGrammar;
    private List<String> outputContent;

    public List<String> getFolder() {
        return folder;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getFolder; the other two setters behave the same way.
     */
    public void setFolder(List<String> folder) {
        this.folder = folder;
    }

    public List<List<String>> getDBGrammar() {
        return DBGrammar;
    }

    public void setDBGrammar(List<List<String>> DBGrammar) {
        this.DBGrammar = DBGrammar;
    }

    public List<String> getOutputContent() {
        return outputContent;
    }

    public void setOutputContent(List<String> outputContent) {
        this.outputContent = outputContent;
    }


}
