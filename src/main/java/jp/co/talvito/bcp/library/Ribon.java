/*
 * Holds a RibonCode and RibonName string pair, both null until assigned.
 */
package jp.co.talvito.bcp.library;

class Ribon {

	public String RibonCode;
	public String RibonName;

	public Ribon()
	{
		RibonCode = null;
		RibonName = null;
	}

	protected void finalize()
	{
		RibonCode = null;
		RibonName = null;
	}

}
