/*
 * Top-level object mapped to the root XML element. scenarioName and version are written as
 * attributes, and five sections follow as child elements named by their aliases. Reading a
 * scenario document through XStream produces a Root whose section fields lead to the rest of the
 * model, such as RegisterGrammar for grammars and Scenes for scene flow.
 */
package jp.co.cylano.ht.script.vohmiak.tutorial;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("root")
public class Root {

    /**
     * Has no alias, so the attribute name is the field name, scenarioName.
     */
    @XStreamAsAttribute
    private String scenarioName;

    /**
     * A Double, so the attribute text must parse as a decimal such as 1.0. A missing attribute
     * leaves the field null rather than zero, so callers must check before unboxing.
     */
    @XStreamAsAttribute
    private Double version;

    /**
     * Each section is a single child element rather than a list. When reading, an absent section
     * leaves its field null.
     */
    @XStreamAlias("registerFolder")
    private RegisterFolder registerFolder;

    @XStreamAlias("registerGrammar")
    private RegisterGrammar registerGrammar;

    @XStreamAlias("registerApplicationParameter")
    private RegisterApplicationParameter registerApplicationParameter;

    @XStreamAlias("registerTTSDictionary")
    private RegisterTTSDictionary registerTTSDictionary;

    @XStreamAlias("scenes")
    private Scenes scenes;

    public Double getVersion() {
        return version;
    }

    public void setVersion(Double version) {
        this.version = version;
    }

    public String getScenarioName() {
        return scenarioName;
    }

    public void setScenarioName(String scenarioName) {
        this.scenarioName = scenarioName;
    }

    public RegisterFolder getRegisterFolder() {
        return registerFolder;
    }

    public void setRegisterFolder(RegisterFolder registerFolder) {
        this.registerFolder = registerFolder;
    }

    public RegisterGrammar getRegisterGrammar() {
        return registerGrammar;
    }

    public void setRegisterGrammar(RegisterGrammar registerGrammar) {
        this.registerGrammar = registerGrammar;
    }

    public RegisterApplicationParameter getRegisterApplicationParameter() {
        return registerApplicationParameter;
    }

    public void setRegisterApplicationParameter(RegisterApplicationParameter registerApplicationParameter) {
        this.registerApplicationParameter = registerApplicationParameter;
    }

    public RegisterTTSDictionary getRegisterTTSDictionary() {
        return registerTTSDictionary;
    }

    public void setRegisterTTSDictionary(RegisterTTSDictionary registerTTSDictionary) {
        this.registerTTSDictionary = registerTTSDictionary;
    }

    public Scenes getScenes() {
        return scenes;
    }

    public void setScenes(Scenes scenes) {
        this.scenes = scenes;
    }
}
