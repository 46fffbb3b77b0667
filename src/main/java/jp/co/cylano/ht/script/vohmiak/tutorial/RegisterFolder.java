/*
 * XStream mapping filled by the caller: Folder objects are built with the constructor and passed
 * in through setFolderList, and each one maps to a folder element directly under the root, with
 * name and path as attributes.
 */
package jp.co.cylano.ht.script.vohmiak.tutorial;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * The scenario's registerFolder element: folder elements with name and path attributes.
 */
@XStreamAlias("registerFolder")
public class RegisterFolder {

    /**
     * Implicit, so no wrapper element sits between the root and its folder elements.
     */
    @XStreamImplicit
    @XStreamAlias("folder")
    private List<Folder> folderList;

    public void setFolderList(List<Folder> folderList) {
        this.folderList = folderList;
    }

    @XStreamAlias("folder")
    public static class Folder {
        @XStreamAsAttribute
        private String name;

        @XStreamAsAttribute
        private String path;

        public Folder(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }
}
