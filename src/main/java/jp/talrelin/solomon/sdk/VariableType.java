package jp.talrelin.solomon.sdk;

/**
 * Holder for shared enums; it has no members of its own.
 */
final class VariableType 
{
	public enum StatusType 
	{
		FFT_SUCCESS, // Execution of function is successful. 
		FFT_ERROR    // Execution of function may include error.
	}
}
