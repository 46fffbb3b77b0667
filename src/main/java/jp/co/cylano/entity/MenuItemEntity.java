/*
 * Adds no fields to UIComponents; only fixes its serialization version id.
 */
package jp.co.cylano.entity;

public class MenuItemEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
}
