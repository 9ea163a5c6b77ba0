/*
 * Turns the database's raw pronoun and tense records into lookups, once in the constructor:
 * pronoun symbols in file order with their words, and per tense key a Tense whose columns are
 * parsed into P objects. Tense keys keep file order through the linked map, and that order is the
 * one getTenseList reports.
 */
package org.melrolin.android.verbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The pronouns and the offered tenses of a language, from the database's pronoun and tense records.
 */
public class VerbRendererNames
{
	private final ArrayList<String> mForms = new ArrayList<String>();
	private final HashMap<String, String> mPronouns = new HashMap<String, String>();
	private final HashMap<String, Tense> mTenses = new HashMap<String, Tense>();
	private final LinkedHashMap<String, String> mTenseLongMap = new LinkedHashMap<String, String>();

	public VerbRendererNames(VerbDatabase database, String language)
	{
		for( String[] record : database.getNameRecords() )
		{
			if( record[0].equals("pronoun") )
			{
				mForms.add(record[1]);
				mPronouns.put(record[1], record[2]);
				continue;
			}
			// tense: key, name, long name, pattern
			String[] columns = record[4].split(" ");
			P[] pattern = new P[columns.length];
			for( int col = 0; col < columns.length; col++ )
			{
				// "FR_PARTICIPLE:part:etre" gives action FR_PARTICIPLE, tense part and etre's id;
				// an unknown verb name gives -1, as does a column with no third part.
				String[] parts = columns[col].split(":");
				// intern() gives the P constant itself for its name, as the renderer compares by
				// reference; any other name stays as written.
				String action = parts[0].intern();
				String arg = parts.length > 1 ? parts[1] : null;
				int verb = parts.length > 2 ? database.makeId(parts[2]) : -1;
				// Only VERBATIM starts with its word in param; every other action starts with
				// null.
				pattern[col] = new P(action, arg, verb, action == P.VERBATIM ? arg : null);
			}
			mTenses.put(record[1], new Tense(record[2], record[3], pattern));
			// A repeated key replaces the Tense and long name but keeps its first position in the
			// order.
			mTenseLongMap.put(record[1], record[3]);
		}
	}

	public ArrayList<String> getTenseList()
	{
		return new ArrayList<String>(mTenseLongMap.keySet());
	}
	/**
	 * The tense of that key, or null.
	 */
	public Tense getTense(int verb, String key)
	{
		// The verb argument is not used; the result depends on the key alone.
		return mTenses.get(key);
	}
	public Map<String, String> nameTenseLongMap()
	{
		return mTenseLongMap;
	}
	public boolean hasTensePronouns(String key)
	{
		// The key must be a defined tense key; PRONNO columns do not count as pronouns.
		for( P p : mTenses.get(key).pattern )
		{
			if( p.action == P.PRON || p.action == P.PRONOPT )
				return true;
		}
		return false;
	}

	/**
	 * The pronoun symbols in order, each first character once ("1'" folds into "1").
	 */
	public ArrayList<String> getFormList()
	{
		ArrayList<String> forms = new ArrayList<String>();
		String firsts = "";
		for( String form : mForms )
		{
			// With symbols 1, 1', 4 the result is 1, 4, because 1' shares 1's first character and
			// is skipped.
			if( firsts.indexOf(form.charAt(0)) == -1 )
			{
				forms.add(form);
				firsts += form.charAt(0);
			}
		}
		return forms;
	}
	/**
	 * Every pronoun symbol, in order, whose first character is that of a symbol in the set.
	 */
	public ArrayList<String> getExpandedFormList(Set<String> formsSet)
	{
		String firsts = "";
		for( String form : formsSet )
			firsts += form.charAt(0);
		ArrayList<String> forms = new ArrayList<String>();
		for( String form : mForms )
		{
			// The set {1} matches both 1 and 1', which are returned in the database's order.
			if( firsts.indexOf(form.charAt(0)) != -1 )
				forms.add(form);
		}
		return forms;
	}
	public String namePronoun(String form)
	{
		return mPronouns.get(form);
	}
}
