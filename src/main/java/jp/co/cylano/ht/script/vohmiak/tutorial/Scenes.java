/*
 * Mirrors the scenes section of the scenario XML: a scenes element holds scene children, each with
 * name, startNode and endNode attributes and optional output, input and transition children.
 * Output lists modalities, each carrying outputContent entries with an optional substitution.
 * Input lists modalities of inputContent, Enroll elements, and recognizers that name grammars by
 * grammarLabel. Transition lists goto targets, each with an optional and/case pair. Every nested
 * type is a non-static inner class, so code creating one needs an enclosing instance, as in
 * scenes.new Scene().
 */
package jp.co.cylano.ht.script.vohmiak.tutorial;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("scenes")
public class Scenes {

    /**
     * Implicit, so scene elements sit directly under scenes and become one Scene each, in document
     * order.
     */
    @XStreamImplicit
    @XStreamAlias("scene")
    private List<Scene> sceneList;

    public List<Scene> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<Scene> sceneList) {
        this.sceneList = sceneList;
    }

    /**
     * Output, Input and Transition are declared beside Scene inside Scenes, not inside Scene. An
     * Output is therefore created as scenes.new Output(), even though it is stored on a Scene.
     */
    @XStreamAlias("scene")
    public class Scene {
        @XStreamAlias("name")
        @XStreamAsAttribute
        private String name;

        @XStreamAlias("startNode")
        @XStreamAsAttribute
        private String startNode;

        @XStreamAlias("endNode")
        @XStreamAsAttribute
        private String endNode;

        /**
         * output, input and transition are each a single child element, not a list. When reading,
         * an absent element leaves its field null.
         */
        @XStreamAlias("output")
        private Output output;

        @XStreamAlias("input")
        private Input input;

        @XStreamAlias("transition")
        private Transition transition;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStartNode() {
            return startNode;
        }

        public void setStartNode(String startNode) {
            this.startNode = startNode;
        }

        public String getEndNode() {
            return endNode;
        }

        public void setEndNode(String endNode) {
            this.endNode = endNode;
        }

        public Output getOutput() {
            return output;
        }

        public void setOutput(Output output) {
            this.output = output;
        }

        public Input getInput() {
            return input;
        }

        public void setInput(Input input) {
            this.input = input;
        }

        public Transition getTransition() {
            return transition;
        }

        public void setTransition(Transition transition) {
            this.transition = transition;
        }
    }

    @XStreamAlias("output")
    public class Output {
        /**
         * itemFieldName makes each item a modality element placed directly under output, matching
         * the Modality class alias.
         */
        @XStreamAlias("modality")
        @XStreamImplicit(itemFieldName = "modality")
        private List<Modality> modalityList;

        public List<Modality> getModalityList() {
            return modalityList;
        }

        public void setModalityList(List<Modality> modalityList) {
            this.modalityList = modalityList;
        }

        /**
         * This Modality is a different class from Input.Modality. Both map to modality elements
         * and are told apart only by which list holds them.
         */
        @XStreamAlias("modality")
        public class Modality {
            @XStreamAlias("name")
            @XStreamAsAttribute
            private String name;

            /**
             * Implicit, so outputContent elements sit directly inside modality.
             */
            @XStreamAlias("outputContent")
            @XStreamImplicit
            private List<OutputContent> outputContentList;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<OutputContent> getOutputContentList() {
                return outputContentList;
            }

            public void setOutputContentList(List<OutputContent> outputContentList) {
                this.outputContentList = outputContentList;
            }
        }

        /**
         * contentName and contentValue are attributes, while substitution is an optional child
         * element.
         */
        @XStreamAlias("outputContent")
        public class OutputContent {
            @XStreamAlias("contentName")
            @XStreamAsAttribute
            private String contentName;

            @XStreamAlias("contentValue")
            @XStreamAsAttribute
            private String contentValue;

            @XStreamAlias("substitution")
            private Substitution substitution;

            /**
             * The only constructor, so code must supply both name and value. Because OutputContent
             * is an inner class of Output, it is called as output.new OutputContent(name, value).
             */
            public OutputContent(String contentName, String contentValue) {
                this.contentName = contentName;
                this.contentValue = contentValue;
            }

            public String getContentName() {
                return contentName;
            }

            public void setContentName(String contentName) {
                this.contentName = contentName;
            }

            public String getContentValue() {
                return contentValue;
            }

            public void setContentValue(String contentValue) {
                this.contentValue = contentValue;
            }

            public Substitution getSubstitution() {
                return substitution;
            }

            public void setSubstitution(Substitution substitution) {
                this.substitution = substitution;
            }
        }

        @XStreamAlias("substitution")
        public class Substitution {
            @XStreamAlias("param")
            @XStreamAsAttribute
            private String param;

            /**
             * Aliased to the attribute name string, so a substitution element carries param and
             * string attributes and no body.
             */
            @XStreamAlias("string")
            @XStreamAsAttribute
            private String string;

            public String getString() {
                return string;
            }

            public void setString(String string) {
                this.string = string;
            }

            public String getParam() {
                return param;
            }

            public void setParam(String param) {
                this.param = param;
            }
        }
    }

    @XStreamAlias("input")
    public class Input {
        /**
         * Same implicit modality mapping as in Output, but the items here are Input.Modality
         * objects, which hold inputContent rather than outputContent.
         */
        @XStreamAlias("modality")
        @XStreamImplicit(itemFieldName = "modality")
        private List<Modality> modalityList;

        /**
         * The element name is Enroll with a capital E, matching the class alias. XML names are
         * case-sensitive, so enroll would not map here.
         */
        @XStreamAlias("Enroll")
        @XStreamImplicit
        private List<Enroll> enrollList;

        /**
         * Holds a list despite the singular field name: each recognizer element under input adds
         * one item.
         */
        @XStreamAlias("recognizer")
        @XStreamImplicit
        private List<Recognizer> recognizer;

        public List<Enroll> getEnrollList() {
            return enrollList;
        }

        public void setEnrollList(List<Enroll> enrollList) {
            this.enrollList = enrollList;
        }

        public List<Modality> getModalityList() {
            return modalityList;
        }

        public void setModalityList(List<Modality> modalityList) {
            this.modalityList = modalityList;
        }

        public List<Recognizer> getRecognizer() {
            return recognizer;
        }

        public void setRecognizer(List<Recognizer> recognizer) {
            this.recognizer = recognizer;
        }

        @XStreamAlias("modality")
        public class Modality {
            @XStreamAlias("name")
            @XStreamAsAttribute
            private String name;

            /**
             * Without XStreamImplicit, this list is written as one wrapping inputContent element
             * that contains the items. This differs from the implicit lists elsewhere in this
             * file.
             */
            @XStreamAlias("inputContent")
            private List<InputContent> inputContentList;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<InputContent> getInputContentList() {
                return inputContentList;
            }

            public void setInputContentList(List<InputContent> inputContentList) {
                this.inputContentList = inputContentList;
            }
        }

        @XStreamAlias("inputContent")
        public class InputContent {
            @XStreamAlias("contentName")
            @XStreamAsAttribute
            private String contentName;

            @XStreamAlias("saveAs")
            @XStreamAsAttribute
            private String saveAs;

            public String getContentName() {
                return contentName;
            }

            public void setContentName(String contentName) {
                this.contentName = contentName;
            }

            public String getSaveAs() {
                return saveAs;
            }

            public void setSaveAs(String saveAs) {
                this.saveAs = saveAs;
            }
        }

        @XStreamAlias("Enroll")
        public class Enroll {
        }

        //Recocgnizer以下

        @XStreamAlias("recognizer")
        public class Recognizer {
            /**
             * Kept as raw attribute text; nothing in this class turns it into a boolean.
             */
            @XStreamAlias("autoRestart")
            @XStreamAsAttribute
            private String autoRestart;

            /**
             * Implicit, so grammar elements sit directly under recognizer, one Grammar each.
             */
            @XStreamAlias("grammar")
            @XStreamImplicit
            private List<Grammar> grammarList;

            @XStreamAlias("saveAs")
            @XStreamAsAttribute
            private String saveAs;

            @XStreamAlias("saveAppDataAs")
            @XStreamAsAttribute
            private String saveAppDataAs;

            public String getSaveAs() {
                return saveAs;
            }

            public void setSaveAs(String saveAs) {
                this.saveAs = saveAs;
            }

            public String getSaveAppDataAs() {
                return saveAppDataAs;
            }

            public void setSaveAppDataAs(String saveAppDataAs) {
                this.saveAppDataAs = saveAppDataAs;
            }

            public String getAutoRestart() {
                return autoRestart;
            }

            public void setAutoRestart(String autoRestart) {
                this.autoRestart = autoRestart;
            }

            public List<Grammar> getGrammarList() {
                return grammarList;
            }

            public void setGrammarList(List<Grammar> grammarList) {
                this.grammarList = grammarList;
            }
        }

        @XStreamAlias("grammar")
        public class Grammar {
            /**
             * Its only attribute, grammarLabel, uses the same attribute name as InstantGrammar and
             * DBGrammar in RegisterGrammar.
             */
            @XStreamAlias("grammarLabel")
            @XStreamAsAttribute
            private String grammarLabel;

            public String getGrammarLabel() {
                return grammarLabel;
            }

            public void setGrammarLabel(String grammarLabel) {
                this.grammarLabel = grammarLabel;
            }
        }

    }

    @XStreamAlias("transition")
    public class Transition {

        /**
         * Implicit, so goto elements sit directly under transition. Each one gives a target
         * sceneName and an optional and child.
         */
        @XStreamAlias("goto")
        @XStreamImplicit
        private List<Goto> gotoList;

        public List<Goto> getGotoList() {
            return gotoList;
        }

        public void setGotoList(List<Goto> gotoList) {
            this.gotoList = gotoList;
        }

        @XStreamAlias("goto")
        public class Goto {

            @XStreamAlias("sceneName")
            @XStreamAsAttribute
            private String sceneName;

            /**
             * A single optional child. When it is absent, getAnd returns null.
             */
            @XStreamAlias("and")
            private And and;

            public String getSceneName() {
                return sceneName;
            }

            public void setSceneName(String sceneName) {
                this.sceneName = sceneName;
            }

            public And getAnd() {
                return and;
            }

            public void setAnd(And and) {
                this.and = and;
            }
        }

        /**
         * Neither Transition nor Goto holds a Case directly; it is reached only as the case child
         * of an And.
         */
        @XStreamAlias("case")
        public class Case {
            /**
             * grammarLabel, param and referenceValue are all attributes of the case element.
             */
            @XStreamAlias("grammarLabel")
            @XStreamAsAttribute
            private String grammarLabel;

            @XStreamAlias("param")
            @XStreamAsAttribute
            private String param;

            @XStreamAlias("referenceValue")
            @XStreamAsAttribute
            private String referenceValue;

            public String getParam() {
                return param;
            }

            public void setParam(String param) {
                this.param = param;
            }

            public String getReferenceValue() {
                return referenceValue;
            }

            public void setReferenceValue(String referenceValue) {
                this.referenceValue = referenceValue;
            }

            public String getGrammarLabel() {
                return grammarLabel;
            }

            public void setGrammarLabel(String grammarLabel) {
                this.grammarLabel = grammarLabel;
            }
        }

        @XStreamAlias("and")
        public class And {

            /**
             * Named _case because case is a Java keyword; the alias restores the element name
             * case.
             */
            @XStreamAlias("case")
            private Case _case;

            public Case get_case() {
                return _case;
            }

            public void set_case(Case _case) {
                this._case = _case;
            }

        }

    }
}
