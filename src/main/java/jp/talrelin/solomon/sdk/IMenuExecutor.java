package jp.talrelin.solomon.sdk;

/**
 * Executes one menu command addressed by a tag and an optional attribute.
 */
interface IMenuExecutor {
	/**
	 * @param commandTag :Tag.
	 * @param commandAttribute :Attribute.
	 */
	boolean executeCommand(String commandTag, String commandAttribute);
}
