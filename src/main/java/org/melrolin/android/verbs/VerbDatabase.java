/*
 * Parses the data file once, in the constructor, into in-memory tables and then answers lookups
 * from them. Every string that matters goes through store into an int id, so verbs, pronoun
 * symbols and forms are held as ints and turned back with makeString. Verb records give classes
 * and labels, translation records fill per-language maps, and form records append VerbForms per
 * verb and database tense. Pronoun and tense records are kept raw for VerbRendererNames. A form or
 * translation for an infinitive without a verb record still gets an id but is not counted as a
 * verb.
 */
package org.melrolin.android.verbs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * One conjugated language's verbs, read from a data file: UTF-8 text, one tab-separated record a
 * line (version, pronoun, tense, verb, translation, form); blank lines and lines that start with
 * '#' are skipped. Every stored string has an int id, the empty string id 0; a verb's id is its
 * infinitive's id.
 */
public class VerbDatabase
{
	/**
	 * One form record: ids of the written form, the pronoun symbol and the optional sixth field,
	 * which is id 0 (the empty string) when the record has none.
	 */
	public static class VerbForm
	{
		public final int mForm;
		public final int mPerson;
		public final int mExtra;

		public VerbForm(int form, int person)
		{
			this(form, person, 0);
		}
		public VerbForm(int form, int person, int extra)
		{
			mForm = form;
			mPerson = person;
			mExtra = extra;
		}
	}

	/**
	 * Id-to-string table; an id is the index at which store appended the string, so ids run 0, 1,
	 * 2 without gaps.
	 */
	private final ArrayList<String> mStrings = new ArrayList<String>();
	private final HashMap<String, Integer> mIds = new HashMap<String, Integer>();
	private String mVersion = "";
	// the pronoun and tense records, fields as in the file, in file order
	private final ArrayList<String[]> mNameRecords = new ArrayList<String[]>();
	/**
	 * Keyed by infinitive id; its key set is the set of verbs, so only verb records make a verb
	 * countable or listable.
	 */
	private final HashMap<Integer, String> mConjugations = new HashMap<Integer, String>();
	private final HashMap<Integer, ArrayList<String>> mLabels = new HashMap<Integer, ArrayList<String>>();
	private final HashMap<Integer, HashMap<String, String>> mTranslations = new HashMap<Integer, HashMap<String, String>>();
	private final TreeSet<String> mTranslationLanguages = new TreeSet<String>();
	/**
	 * Verb id to database tense name to that tense's forms in file order.
	 */
	private final HashMap<Integer, HashMap<String, ArrayList<VerbForm>>> mForms = new HashMap<Integer, HashMap<String, ArrayList<VerbForm>>>();

	public VerbDatabase(InputStream in) throws IOException
	{
		// Runs first so the empty string always gets id 0, which VerbForm uses for a missing extra
		// field.
		store("");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while( (line = reader.readLine()) != null )
		{
			// Only lines whose first character is '#' are comments; a '#' after leading spaces
			// starts a record.
			if( line.trim().isEmpty() || line.startsWith("#") )
				continue;
			String[] f = line.split("\t");
			String kind = f[0];
			if( kind.equals("version") )
			{
				mVersion = f[1];
			}
			else if( kind.equals("pronoun") )
			{
				// The symbol gets an id here, ahead of any form record that uses it.
				store(f[1]);
				mNameRecords.add(f);
			}
			else if( kind.equals("tense") )
			{
				mNameRecords.add(f);
			}
			else if( kind.equals("verb") )
			{
				// A repeated verb record replaces the earlier classes and labels.
				int verb = store(f[1]);
				mConjugations.put(verb, f[2]);
				mLabels.put(verb, new ArrayList<String>(Arrays.asList(f).subList(3, f.length)));
			}
			else if( kind.equals("translation") )
			{
				int verb = store(f[1]);
				HashMap<String, String> translations = mTranslations.get(verb);
				if( translations == null )
				{
					translations = new HashMap<String, String>();
					mTranslations.put(verb, translations);
				}
				translations.put(f[2], f[3]);
				mTranslationLanguages.add(f[2]);
			}
			else if( kind.equals("form") )
			{
				int verb = store(f[1]);
				HashMap<String, ArrayList<VerbForm>> tenses = mForms.get(verb);
				if( tenses == null )
				{
					tenses = new HashMap<String, ArrayList<VerbForm>>();
					mForms.put(verb, tenses);
				}
				ArrayList<VerbForm> forms = tenses.get(f[2]);
				if( forms == null )
				{
					forms = new ArrayList<VerbForm>(6);
					tenses.put(f[2], forms);
				}
				// Fields run tense, person, form, extra: "form payer pres 1 paie as" appends form
				// paie, person 1, extra as after any earlier pres forms.
				forms.add(new VerbForm(store(f[4]), store(f[3]), store(f.length > 5 ? f[5] : "")));
			}
			else
			{
				// Any other first field aborts the whole load, e.g. a "verbs" record.
				throw new IOException("unknown record: " + line);
			}
		}
	}

	private int store(String s)
	{
		Integer id = mIds.get(s);
		if( id == null )
		{
			// The current size is the next free index, so the new string's id is where it lands.
			id = mStrings.size();
			mStrings.add(s);
			mIds.put(s, id);
		}
		return id;
	}

	/**
	 * The string's id, or -1 for a string that the file never holds.
	 */
	public int makeId(String s)
	{
		// Unlike store, never adds, so looking up a name leaves the tables as they were.
		Integer id = mIds.get(s);
		return id == null ? -1 : id;
	}
	public String makeString(int id)
	{
		return mStrings.get(id);
	}

	public String version()
	{
		return mVersion;
	}
	public int numVerbs()
	{
		return mConjugations.size();
	}
	public String getInfinitive(int verb)
	{
		return makeString(verb);
	}
	public String getConjugation(int verb)
	{
		return mConjugations.get(verb);
	}
	/**
	 * The translation's text, or "" when there is none.
	 */
	public String getTranslation(int verb, String language)
	{
		HashMap<String, String> translations = mTranslations.get(verb);
		String translation = translations == null ? null : translations.get(language);
		return translation == null ? "" : translation;
	}
	public Set<String> getTranslationLanguages()
	{
		// The live set, kept sorted by natural string order, of every language seen in a
		// translation record.
		return mTranslationLanguages;
	}

	/**
	 * The verb's forms of a database tense in file order, an empty list when there are none.
	 */
	public ArrayList<VerbForm> findTense(int verb, String tense)
	{
		HashMap<String, ArrayList<VerbForm>> tenses = mForms.get(verb);
		ArrayList<VerbForm> forms = tenses == null ? null : tenses.get(tense);
		// Returns the stored list itself when present, so changing it changes the database; the
		// empty list is fresh on each call.
		return forms == null ? new ArrayList<VerbForm>() : forms;
	}
	public String getFirstForTense(int verb, String tense)
	{
		ArrayList<VerbForm> forms = findTense(verb, tense);
		return forms.isEmpty() ? "" : makeString(forms.get(0).mForm);
	}

	public String[] getAllVerbNamesSorted()
	{
		String[] names = new String[mConjugations.size()];
		int ii = 0;
		for( int verb : mConjugations.keySet() )
			names[ii++] = makeString(verb);
		// Natural String order by UTF-16 code units, not locale collation.
		Arrays.sort(names);
		return names;
	}
	public int[] getAllVerbNameIdsSorted()
	{
		String[] names = getAllVerbNamesSorted();
		int[] ids = new int[names.length];
		for( int ii = 0; ii < ids.length; ii++ )
			ids[ii] = makeId(names[ii]);
		return ids;
	}
	public String[] getSearchSuggestions()
	{
		return getAllVerbNamesSorted();
	}

	/**
	 * The sorted infinitives whose labels hold that exact word.
	 */
	public ArrayList<String> getVerbsMatchingLabel(String label)
	{
		ArrayList<String> verbs = new ArrayList<String>();
		for( String name : getAllVerbNamesSorted() )
		{
			// Every listed verb has a labels list, so get never returns null here; matching is
			// whole-field equality.
			if( mLabels.get(makeId(name)).contains(label) )
				verbs.add(name);
		}
		return verbs;
	}
	/**
	 * The sorted infinitives whose ';'-separated conjugation classes hold that exact class.
	 */
	public ArrayList<String> getVerbsMatchingConjugation(String conjugation)
	{
		ArrayList<String> verbs = new ArrayList<String>();
		for( String name : getAllVerbNamesSorted() )
		{
			// Exact match per class: "avere;are" holds avere and are, but not aver.
			if( Arrays.asList(getConjugation(makeId(name)).split(";")).contains(conjugation) )
				verbs.add(name);
		}
		return verbs;
	}

	/**
	 * The pronoun and tense records, their fields as in the file, in file order.
	 */
	public ArrayList<String[]> getNameRecords()
	{
		return mNameRecords;
	}
}
