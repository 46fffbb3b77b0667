package jp.co.cylano.entity;

/**
 * One radio button of a group: InputEntity type 4, whose strText "value:label" is split by ui.RadioButton.
 * It holds what a check box holds (param, value, screenText, defaultValue, width, adjustX/Y).
 */
public class RadioButtonEntity extends CheckboxEntity {
	private static final long serialVersionUID = 1L;
}
