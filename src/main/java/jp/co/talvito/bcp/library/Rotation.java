/*
 * Holds a RotateCode and RotateName string pair, both null until assigned.
 */
package jp.co.talvito.bcp.library;

class Rotation {

	public String RotateCode;
	public String RotateName;

	public Rotation()
	{
		RotateCode = null;
		RotateName = null;
	}

	protected void finalize()
	{
		RotateCode = null;
		RotateName = null;
	}

}
