/*
 * Names the actions a tense column may use and holds one parsed column: its action, the database
 * tense it reads, an optional verb id and a word slot that the renderer may fill.
 */
package org.melrolin.android.verbs;

/**
 * One column of a tense's pattern, written ACTION[:arg[:verb]] in the data file.
 * The renderer compares action by reference with the constants below.
 */
public class P
{
	public static final String PRON = "PRON";
	public static final String PRONNO = "PRONNO";
	public static final String PRONOPT = "PRONOPT";
	public static final String VERBATIM = "VERBATIM";
	public static final String CONJ = "CONJ";
	public static final String AUXCONJ = "AUXCONJ";
	public static final String OTHERCONJ = "OTHERCONJ";
	public static final String NOCONJ = "NOCONJ";
	public static final String FIRST = "FIRST";
	public static final String AUXFIRST = "AUXFIRST";
	public static final String FR_PARTICIPLE = "FR_PARTICIPLE";
	public static final String IT_PARTICIPLE = "IT_PARTICIPLE";

	/**
	 * Compared with ==, so it must be one of the constants above or their interned equal; any
	 * other action name matches none of them.
	 */
	public final String action;
	// the database tense that the column reads
	public final String tense;
	// a verb's id, -1 when the column names none
	public final int verb;
	// VERBATIM's word; the renderer sets it for FIRST, AUXFIRST and the participles
	public String param;

	public P(String action, String tense, int verb, String param)
	{
		this.action = action;
		this.tense = tense;
		this.verb = verb;
		this.param = param;
	}
}
