/*
 * XStream mapping read through getKeyList; the key elements sit directly under the root with no
 * wrapping list element, and each Key takes its name and value from attributes.
 */
package jp.co.cylano.ht.script.vohmiak.keystring;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * The key file (keyRoot element): key elements with name and value attributes.
 */
@XStreamAlias("keyRoot")
public class KeyRoot {

    @XStreamImplicit
    @XStreamAlias("key")
    private List<Key> keyList;

    public List<Key> getKeyList() {
        return keyList;
    }

    @XStreamAlias("key")
    public static class Key {
        @XStreamAsAttribute
        private String name;

        @XStreamAsAttribute
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
