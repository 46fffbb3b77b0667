/*
 * Holds default, maximum and minimum integers, zero at creation and again after Clear.
 */
package jp.co.talvito.bcp.library;

class Marjin  {

    public int DefData = 0;
    public int Maximum = 0;
    public int Minimum = 0;

    public Marjin( ){

    }

	public void Clear( ){
    	DefData = 0; Maximum = 0; Minimum = 0;
    }
	@Override
	protected void finalize(  ) {

    }
}
