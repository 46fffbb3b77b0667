/*
 * Holds three Marjin records, created up front so Clear never meets a null field.
 */
package jp.co.talvito.bcp.library;

class HeadAdl {
	public HeadAdl( ){
		this.Mult = new Marjin();
		this.Ribon = new Marjin();
		this.Heat = new Marjin();
	}
    public Marjin Mult;
	public Marjin Heat;
	public Marjin Ribon;
	public void Clear(){
		Heat.Clear(); Mult.Clear();   Ribon.Clear();
	}

	@Override
	protected void finalize( ) {

	}
}
