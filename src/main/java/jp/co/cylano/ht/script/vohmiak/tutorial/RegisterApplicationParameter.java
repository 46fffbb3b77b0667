/*
 * XStream mapping filled by the caller: Parameter objects are built with the constructor and
 * passed in through setParameterList, and each one maps to a parameter element directly under the
 * root, with name and value as attributes.
 */
package jp.co.cylano.ht.script.vohmiak.tutorial;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * The scenario's registerApplicationParameter element: parameter elements with name and value
 * attributes.
 */
@XStreamAlias("registerApplicationParameter")
public class RegisterApplicationParameter {

    /**
     * Implicit, so no wrapper element appears between the root and its parameter elements.
     */
    @XStreamImplicit
    @XStreamAlias("parameter")
    private List<Parameter> parameterList;

    public void setParameterList(List<Parameter> parameterList) {
        this.parameterList = parameterList;
    }

    @XStreamAlias("parameter")
    public static class Parameter {
        @XStreamAsAttribute
        private String name;

        @XStreamAsAttribute
        private String value;

        public Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
