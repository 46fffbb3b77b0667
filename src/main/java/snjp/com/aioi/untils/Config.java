/*
 * Shared constants: unit codes, single- and multi-character command strings, a read-buffer size
 * and integer event codes.
 */
package snjp.com.aioi.untils;

public class Config {
	/**
	 * DomAIOIParser compares a sensor's upper-cased unit attribute with MODEL_COMMAND_AD; any
	 * other unit, IO included, gets a plain AIOI.
	 */
	public static final String MODEL_COMMAND_AD = "AD";
	public static final String MODEL_COMMAND_IO = "IO";
	public static final String STR_Z_UPPER = "Z";
	public static final String STR_Ac_UPPER = "Ac";
	public static final String STR_G_UPPER = "G";
	public static final String STR_A1_UPPER = "A1";
	public static final String STR_Az_UPPER = "Az";
	public static final String STR_JJ1_UPPER = "JJ1";
	public static final String STR_EE1_UPPER = "EE1";
	public static final String STR_U1_UPPER = "U1";
	public static final String STR_O_UPPER = "O";

	public static final String STR_a_LOWER = "a";
	public static final String STR_o_LOWER = "o";
	public static final String STR_t_LOWER = "t";
	public static final String STR_e_LOWER = "e";
	public static final String STR_c_LOWER = "c";
	

	public final static int READBUFFER = 1024;

	/**
	 * The codes run consecutively from 1000 to 1006, so each one is distinct; a new code must
	 * avoid these values to stay distinguishable.
	 */
	public final static int WHAT_AIOI_FLAG = 1000;
	public final static int WHAT_AIOI_DISCONNECT = 1001;
	public final static int WHAT_AIOI_DATA = 1002;
	public final static int WHAT_AIOI_XML_PARSE_ERROR = 1003;
	public final static int WHAT_AIOI_XML_PARSE_NOTEXISTS = 1004;
	public final static int WHAT_AIOI_XML_PARSE_OK = 1005;
	public final static int WHAT_AIOI_CONNECT_OK = 1006;
}
