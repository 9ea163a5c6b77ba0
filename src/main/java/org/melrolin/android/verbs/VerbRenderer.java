/*
 * Turns verb data from a VerbDatabase into plain-text and HTML conjugation tables. A tense's
 * pattern (an array of P) drives renderVerbTenseGeneric, which picks one set of person forms,
 * writes fixed strings into the pattern's own param fields, and returns one string row per form
 * plus a trailing CSS marker. renderVerbTenseHtml and Conjugate then format those rows as HTML
 * divs or as space-joined lines. renderVerbHtml builds a whole page: a title, a script that
 * forwards clicks to window.Activity, and a table with numcols tenses per row. Tense and pronoun
 * names come from a VerbRendererNames built for the same language, and the language also picks the
 * perfect-tense auxiliary.
 */
package org.melrolin.android.verbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import junit.framework.Assert;

public class VerbRenderer
{
	private static Logger logger = Logger.getLogger("verbs"); 
	private final VerbDatabase mDb;
	private final VerbRendererNames mNames;
	private final String mLanguage;
	private final HashMap<Integer, String> mPronounOrTenseNameCache = new HashMap<Integer, String>(100);

	
	public VerbRenderer(VerbDatabase database, String language)
	{
		mDb = database;
		mLanguage = language;
		// Built from the same database and language, so tense and pronoun lookups match the verb
		// data used here.
		mNames = new VerbRendererNames(database, language);
	}
	public String Language()
	{
		return mLanguage;
	}

	public void renderConjugation(StringBuilder sb, int verbId)
	{
		sb.append(mDb.getConjugation(verbId));
	}

	public String renderTranslation(int verbId, String language)
	{
		return mDb.getTranslation(verbId, language);
	}
	
	/**
	 * Appends up to four parts, each enabled by a flag. prefix stays empty until something has
	 * been written, so parts are separated by single spaces with no leading space; for example,
	 * infinitive plus translation gives "infinitive translation". The phonetic part is fetched as
	 * translation language "ph" and is skipped when empty.
	 */
	public void renderTitle(StringBuilder sb, 
							int verbId, 
							String language,
							boolean infinitive, boolean conjugation, boolean translation, boolean phonetic)
	{
		String prefix = "";
		if( infinitive )
		{
			sb.append(mDb.getInfinitive(verbId));
			prefix = " ";
		}
		
		if( phonetic )
		{
			String trans = renderTranslation(verbId, "ph");
			if( ! trans.equals("") )
			{
				sb.append(prefix);
				prefix = " ";
				sb.append("[");
				sb.append(trans);
				sb.append("]");
			}
		}
		if( conjugation )
		{
			sb.append(prefix);
			prefix = " ";
			sb.append("(");
			renderConjugation(sb, verbId);
			sb.append(")");
		}
		
		if( translation )
		{
			sb.append(prefix);
			sb.append(renderTranslation(verbId, language));
		}
	}
	
	/**
	 * Writes nothing for an empty translation, so callers can call it without checking first.
	 */
	public void renderHtmlTranslation(StringBuilder sb, int verbId, String language)
	{
		String translation = renderTranslation(verbId, language);
		if( translation.equals("") )
			return;
		sb.append("<translation>");
		sb.append("<h3>(");
		sb.append(translation);
		sb.append(")</h3>");
		sb.append("</translation>");
	}
	
	/**
	 * Writes an h2 with the infinitive, optionally followed by the conjugation in parentheses
	 * inside a conjugation element; the translation block comes after the heading.
	 */
	public void renderHtmlTitle(StringBuilder sb, int verbId, String language, boolean conjugation, boolean translation)
	{
		// title
		sb.append("<h2>");
		sb.append(mDb.getInfinitive(verbId));
		if( conjugation )
		{
			sb.append("&nbsp;");
			sb.append("<conjugation>");
			sb.append("(");
			renderConjugation(sb, verbId);
			sb.append(")");
			sb.append("</conjugation>");
		}
		sb.append("</h2>");
		
		if( translation )
		{
			renderHtmlTranslation(sb, verbId, language);
		}
	}
	
	public int GetVerbId(String verb)
	{
		return mDb.makeId(verb);
	}
	/**
	 * Items appear in the set's iteration order with delim only between them; an empty set gives
	 * "".
	 */
	public static String join(Set<String> set, String delim)
	{
	      StringBuffer buffer = new StringBuffer();
	      String sep = "";
	      for (String s : set)
	      {
	          buffer.append(sep).append(s);
	          sep = delim;
	      }
	      return buffer.toString();
	}

	/**
	 * Produces one line of the form "DB version: v verbs:tenses [lang,lang]".
	 */
	public String Info()
	{
		StringBuilder sb = new StringBuilder(4096);
		sb.append("DB version: " +  mDb.version() + " ");
		sb.append(mDb.numVerbs() + ":" + mNames.getTenseList().size());
		sb.append(" [");
		sb.append(join(mDb.getTranslationLanguages(), ","));
		sb.append("]\n");
		return sb.toString();
	}
	
	/**
	 * Builds the text passed to Words() inside a single-quoted onclick attribute, so apostrophes
	 * become &#39; to keep them from ending the attribute. PRON and PRONOPT parts are included
	 * only when show_pronouns is set. Every other column, including a PRONNO column that holds "",
	 * is followed by a space. The trailing CSS slot in parts is never read.
	 */
	private void renderHtmlPlaybackString(StringBuilder sb, String[] parts, P[] pattern, boolean show_pronouns)
	{
		for( int col = 0; col < pattern.length; col++ )
		{
			final P p = pattern[col];
			String part = parts[col];
			String action = p.action;
			
			if( action == P.PRONOPT || action == P.PRON )
			{
				if( show_pronouns )
				{
					sb.append(part.replaceAll("'", "&#39;"));
					// elided pronouns are joined to the following word
					if( !part.endsWith("'") )
						sb.append(" ");
				}				
			}
			else
			{
				sb.append(part.replaceAll("'", "&#39;"));
				sb.append(" ");
			}
			
		}
		
	}
	/**
	 * Renders one row and returns the pronoun of its last pronoun column, or "" if it has none.
	 * The caller feeds that value back as prev_pronoun for the next row, and a row whose pronoun
	 * repeats the previous one gets a bullet (&#x02022;), even when pronouns are hidden.
	 * Non-pronoun spaces become &nbsp; so a form stays on one line.
	 */
	private String renderOneFromHtml(StringBuilder sb, String[] parts, P[] pattern, String prev_pronoun, boolean show_pronouns, boolean add_playback)
	{
		if( add_playback )
		{
			sb.append("<div class=playback onclick='javascript:Words(\"");
			renderHtmlPlaybackString(sb, parts, pattern, show_pronouns);		
			sb.append("\")'>");
			sb.append("<span class=audio></span>");
			sb.append("<span>&nbsp;</span>");
		}
		
		int ii;
		String pronoun = "";
		for( ii = 0; ii < pattern.length; ii++ )
		{
			final P p = pattern[ii];
			String action = p.action;
			if( action == P.PRONOPT || action == P.PRON || action == P.PRONNO )
				pronoun = parts[ii];
					
			if( action == P.PRONOPT || action == P.PRON || action == P.PRONNO )
			{
				if(prev_pronoun.equals(pronoun))
					sb.append("&#x02022;");
				if( show_pronouns )
					sb.append( pronoun );
			}
			else
			{
				sb.append(parts[ii].replaceAll(" ", "&nbsp;"));
			}
			sb.append("&nbsp;");
		}
		
		if( add_playback )
		{
			sb.append("</div>");
		}

		
		return pronoun;
	}

	/**
	 * Six forms whose form id is made from "" and whose persons are "1" to "6". NOCONJ uses them
	 * so a pattern with no conjugated column still produces six rows.
	 */
	ArrayList<VerbDatabase.VerbForm> getUnusedFormDummy()
	{
		final int empty = mDb.makeId("");
		ArrayList<VerbDatabase.VerbForm> unused = new ArrayList<VerbDatabase.VerbForm>(6);
		unused.add(new VerbDatabase.VerbForm(empty, mDb.makeId("1")));
		unused.add(new VerbDatabase.VerbForm(empty, mDb.makeId("2")));
		unused.add(new VerbDatabase.VerbForm(empty, mDb.makeId("3")));
		unused.add(new VerbDatabase.VerbForm(empty, mDb.makeId("4")));
		unused.add(new VerbDatabase.VerbForm(empty, mDb.makeId("5")));
		unused.add(new VerbDatabase.VerbForm(empty, mDb.makeId("6")));
		return unused;
	}
	/**
	 * Works in two passes. The first pass lets exactly one of CONJ, AUXCONJ, OTHERCONJ or NOCONJ
	 * supply the list of forms; the assertions reject a second one. FIRST, AUXFIRST and the
	 * participle actions store a fixed string in p.param, which changes the caller's pattern
	 * objects in place. The second pass builds, for each form, a row of pattern.length + 1
	 * strings, where the last slot holds the CSS marker.
	 */
	ArrayList<String[]> renderVerbTenseGeneric(int verb, P[] pattern, String filterForm)
	{
		ArrayList<VerbDatabase.VerbForm> forms = null;
		int verbForPattern = 0;
		
		// Find the conjugated forms and fill in the fixed parameters of the pattern
		for( int col = 0; col < pattern.length; col++ )
		{
			final P p = pattern[col];
			String action = p.action;
			
			
			if( action == P.PRON || action == P.PRONNO || action == P.PRONOPT )
			{
				// Nothing
			}
			else if( action == P.VERBATIM )
			{
				// Nothing
			}
			else if( action == P.AUXCONJ )
			{
				Assert.assertEquals(null, forms);
				verbForPattern = getPerfectTenseAuxiliary(verb);
				forms = mDb.findTense(verbForPattern, p.tense);
			}
			else if( action == P.NOCONJ )
			{
				Assert.assertEquals(null, forms);
				forms = getUnusedFormDummy();
			}
			else if( action == P.OTHERCONJ )
			{
				Assert.assertEquals(null, forms);
				verbForPattern = p.verb;
				forms = mDb.findTense(verbForPattern, p.tense);
			}
			else if( action == P.CONJ )
			{
				Assert.assertEquals(null, forms);
				forms = mDb.findTense(verb, p.tense);
				verbForPattern = verb;
			}
			else if( action == P.AUXFIRST )
			{
				int auxverb = getPerfectTenseAuxiliary(verb);
				p.param = mDb.getFirstForTense(auxverb, p.tense);
			}
			else if( action == P.FIRST )
			{
				p.param = mDb.getFirstForTense(verb, p.tense);
			}
			else if( action == P.FR_PARTICIPLE || action == P.IT_PARTICIPLE )
			{
				p.param = mDb.getFirstForTense(verb, p.tense);
			}
			else
			{
				// Assert.fail throws, so rendering stops on an action it does not know.
				logger.severe("unknown meta prefix " + action );
				Assert.fail("unknown meta prefix " + action );
			}
		}
									
		// Remove any forms that are being filtered. 
		// Hack: all the filtered forms (1-6) start with a different character.
		if( filterForm != null )
		{
			ArrayList<VerbDatabase.VerbForm> filtered = new ArrayList<VerbDatabase.VerbForm>(6);		
			for( VerbDatabase.VerbForm form : forms)
			{
				String form_pronoun = mDb.makeString(form.mPerson);
				if( formsMatch(form_pronoun, filterForm) )
				{
					filtered.add(form);
				}										
			}
			forms = filtered;
		}
		
		Assert.assertNotNull(forms);		
		
		ArrayList<String[]> rows = new ArrayList<String[]>();
		
		// Now render the rows
		for( final VerbDatabase.VerbForm form : forms )
		{
			String[] row = new String[pattern.length + 1];
			String css = "";
			String form_pronoun = "";
			for( int col = 0; col < pattern.length; col++ )
			{
				final P p = pattern[col];
				String action = p.action;
				String param = p.param;
				
				
				if( action == P.CONJ || action == P.AUXCONJ || action == P.OTHERCONJ || action == P.NOCONJ )
				{
					row[col] = mDb.makeString(form.mForm);
					
					// CONJ rows take their marker from the form's extra string, auxiliary and
					// other-verb rows get none, and NOCONJ rows get "u".
					if( action == P.CONJ )
						css = mDb.makeString(form.mExtra);
					else if( action == P.AUXCONJ || action == P.OTHERCONJ )
						css = "";
					else if( action == P.NOCONJ )
						css = "u";
				}
				else if( action == P.PRON )
				{
					form_pronoun = mDb.makeString(form.mPerson);
					row[col] = mNames.namePronoun(form_pronoun);
				}
				else if( action == P.PRONNO )
				{
					row[col] = "";
				}
				else if( action == P.PRONOPT )
				{
					form_pronoun = mDb.makeString(form.mPerson);
					row[col] = "(" + mNames.namePronoun(form_pronoun) + ")";
				}
				else if( action == P.IT_PARTICIPLE )
				{
					// Applies only when the participle belongs to the verb that supplies the rows
					// and the person symbol starts above '3' (persons 4 to 6); for example,
					// "andato" becomes "andati". form_pronoun comes from an earlier PRON or
					// PRONOPT column in the same row, so such a column must come first or
					// charAt(0) fails on "".
					if( p.verb == verbForPattern && form_pronoun.charAt(0) > '3' )
					{	
						// replace the last letter with an i
						row[col] = param.substring(0, param.length() - 1) + "i";
					}else
					{
						row[col] = param;
					}
				}
				else if ( action == P.FR_PARTICIPLE )
				{
					if( p.verb == verbForPattern && form_pronoun.charAt(0) > '3' )
					{	
						// For example, "allé" becomes "allés" under the same person and verb
						// condition as the Italian case.
						row[col] = param + "s";
					}else
					{
						row[col] = param;
					}					
				}
				
				// inserted verb or constant verb
				else 
				{
					// VERBATIM, FIRST and AUXFIRST all read a param that must already be set,
					// either in the pattern itself or by the first pass.
					Assert.assertFalse( param == null );
					row[col] = param;
				}

			}
			// Mark used for the css class of the row
			row[row.length-1] = css;
			rows.add(row);
		}
		
		return rows;
	}

	/**
	 * Writes a clickable tense heading that calls Tense(tense_number), then one div per row with
	 * class "form <marker>". The starting value "@@@@@@@" makes sure the first row is never marked
	 * as a repeated pronoun.
	 */
	private void renderVerbTenseHtml(StringBuilder sb, int verb, String tense_number, boolean long_names, boolean show_pronouns, boolean add_playback_buttons )
	{
		Tense primary_tense = mNames.getTense(verb, tense_number);
		Assert.assertNotNull(primary_tense);

		final P used_pattern[] = primary_tense.pattern;
		final String tense_name = long_names ? primary_tense.longName : primary_tense.name;
		final ArrayList<String[]> rows = renderVerbTenseGeneric(verb, used_pattern, null);
		
		// Add the tense name
		sb.append("<div style='white-space:nowrap;' class=tense onclick='javascript:Tense(\"");
		sb.append(tense_number);
		sb.append("\")'>");
		sb.append(tense_name);
		sb.append("</div>\n");

		String prev_pronoun = "@@@@@@@";
		
		for( int row = 0; row < rows.size(); row++ )
		{
			String[] parts = rows.get( row );
					
			String css = parts[parts.length - 1];
			// A one-character marker is kept as it is. Any other marker is reduced to the first of
			// u, i, s, a that it contains, in that priority order, or else to "reg". For example,
			// "as" becomes "s" and "" becomes "reg".
			if( css.length() != 1 )
			{
				if( css.indexOf("u") != -1 )
					css = "u";
				else if( css.indexOf("i") != -1)
					css = "i";
				else if( css.indexOf("s") != -1)
					css = "s";
				else if( css.indexOf("a") != -1)
					css = "a";
				else
					css = "reg";
			}
			
			sb.append("<div style='white-space:nowrap;' class='form " + css + "'>\n");
			prev_pronoun = renderOneFromHtml(sb, parts, used_pattern, prev_pronoun, show_pronouns, add_playback_buttons);

			sb.append("</div>\n");				
		}
	}

	/**
	 * numcols 0 means 3, and an unknown verb (negative id) returns null. Selected tenses follow
	 * the order of getTenseList, and names not in that list are ignored. Long tense names are used
	 * only for a single-column layout.
	 */
	public String renderVerbHtml(String verb, String stylesheet_url, String language, Set<String> tensesIn, int numcols, boolean show_title, boolean show_english, boolean show_pronouns, boolean add_playback_buttons)
	{
		logger.info("render verb html " + verb);
		if( numcols == 0 )
			numcols = 3; // default
		
		int verbid = mDb.makeId(verb);
		if(verbid < 0)
			return null;
				
		// Get tenses selected, in the same order as defined
		ArrayList<String> tenses = new ArrayList<String>(20);
		for( String tense_name : getTenseList() )
		{
			if( tensesIn.contains(tense_name) )
				tenses.add(tense_name);
		}
		
		StringBuilder sb = new StringBuilder( 4096);
		
		sb.append( "<html>\n<head>\n" );
		sb.append( "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>\n" );
		
		sb.append( "<link rel='stylesheet' type='text/css' href='" + stylesheet_url + "'>" );
		
		
		// Words and Tense forward to window.Activity.ReadWords and ShowTense, which the page
		// expects its host to provide.
		sb.append( "<script type='text/javascript'>\n" +
				   "function Words(s) { window.Activity.ReadWords(s); }\n" +
				   "function Tense(s) { window.Activity.ShowTense(s); }\n" +
				   "</script>\n" );

		
		
		sb.append( "</head>\n<body>\n" );
		
		if( show_title )
		{
			sb.append("<h3 class=title style='white-space:nowrap;'>");
			renderTitle(sb, verbid, language, true, true, show_english, true);
			sb.append("</h3>");
		}
			

		sb.append( "<table>\n");

		int currentCol = 0;
		for( String tense_name : tenses )
		{		
			// A row opens before every numcols-th cell and closes after it. For example, 4 tenses
			// with numcols 3 give one full row, then a row with one cell that is padded below with
			// two empty cells.
			if( currentCol % numcols == 0 )
				sb.append("<tr>");
			sb.append("<td valign=top>");
						
			renderVerbTenseHtml(sb, verbid, tense_name, numcols == 1, show_pronouns, add_playback_buttons );
			
			sb.append("</td>");
			currentCol++;			
			
			if(currentCol % numcols == 0)
			{
				sb.append("</tr>\n");
			}
		}
		if( currentCol % numcols != 0)
		{
			while( currentCol % numcols != 0 )
			{
				sb.append("<td>&nbsp;</td>");
				currentCol++;
			}
			sb.append("</tr>\n");
		}
		
		sb.append( "</table>\n" );
		sb.append( "<h3>&nbsp;</h3>" );
		sb.append( "</body>\n</html>\n" );
		
		logger.info("render verb html size " + sb.length());
		
		return sb.toString();
	}

	
	public ArrayList<String> getImportantVerbs()
	{
		return mDb.getVerbsMatchingLabel("top10");
	}

	
    public ArrayList<String> getTenseList()
	{
		return mNames.getTenseList();
	}
    public ArrayList<String> getFormList()
	{
		return mNames.getFormList();
	}
    public ArrayList<String> getExpandedFormList(Set<String> formsSet )
	{
		return mNames.getExpandedFormList(formsSet);
	}

    /**
     * Passes -1 as the verb id so the tense is looked up without a specific verb; an unknown tense
     * fails the assertion.
     */
    public String nameTenseLong( String tense )
    {
		Tense tenseInfo = mNames.getTense(-1, tense);
		Assert.assertNotNull(tenseInfo);
		return tenseInfo.longName; 
    }
    
    public Map<String,String> nameTenseLongMap()
    {
    	return mNames.nameTenseLongMap();
    }

    public String namePronoun(String formSymbol)
    {
    	return mNames.namePronoun(formSymbol);
    }
    		
    public String[] getAllInfinitiveNamesSorted()
    {
    	return mDb.getAllVerbNamesSorted();
    }
    public String[] getSearchSuggestions()
    {
    	return mDb.getSearchSuggestions();
    }
    public int[] getAllInfinitiveIdsSorted()
    {
    	return mDb.getAllVerbNameIdsSorted();
    }
    
    public ArrayList<String> getVerbsMatchingConjugation(String conjugation)
    {
    	return mDb.getVerbsMatchingConjugation(conjugation);
    }
    public ArrayList<String> getVerbsMatchingLabel(String labelIn)
    {
    	return mDb.getVerbsMatchingLabel(labelIn);
    }
    
    
	public boolean hasTensePronouns( String tense )
	{
		return mNames.hasTensePronouns(tense);
	}

	/**
	 * Two strings match when they are equal, or when both are non-empty and share a first
	 * character; for example, "3" and "3p" match.
	 */
	private static boolean formsMatch( String a, String b )
	{
		if( a.equals(b) )
			return true;
		if( a.length() >= 1 && b.length() >= 1 && a.charAt(0) == b.charAt(0) )
			return true;
		return false;
	}

	/**
	 * Puts separator only between elements; an empty array gives "".
	 */
	public static String join(String[] strings, String separator) 
	{
	    StringBuffer sb = new StringBuffer();
	    for(int i=0;i<strings.length;i++)
	    {
	        if(i!=0)
	            sb.append(separator);
	        sb.append(strings[i]);
	    }
	    return sb.toString();
	}
	
	/**
	 * Returns plain-text lines, or null with a log entry for an unknown verb. The CSS slot and the
	 * first PRONOPT column are blanked rather than removed, so the spaces around them remain; for
	 * example, ["(je)", "parle", "reg"] becomes " parle ".
	 */
	public ArrayList<String> Conjugate(String verbIn, String tenseIn, String filterForm)
	{
		int verbid = mDb.makeId(verbIn);
		if( verbid < 0 )
		{
			logger.severe("unknown verb: " + verbIn );
			return null;
		}
		
		Tense primary_tense = mNames.getTense(verbid, tenseIn);
		Assert.assertNotNull(primary_tense);

		final P used_pattern[] = primary_tense.pattern;
		int pronounCol = -1;
		for( int ii = 0; ii < used_pattern.length; ii++ )
		{
			if( used_pattern[ii].action == P.PRONOPT )
			{
				pronounCol = ii;
				break;
			}
		}
		
		final ArrayList<String[]> rows = renderVerbTenseGeneric(verbid, used_pattern, filterForm);
		final ArrayList<String> lines = new ArrayList<String>(5);
		for( String[] row : rows )
		{
			row[row.length - 1] = "";
			if( pronounCol != -1 )
				row[pronounCol] = "";
			
			lines.add(join(row, " "));
		}
		
		return lines;
	}

	
	/**
	 * Wraps the conjugation string in ';' so that ";x;" matches whole tokens, including the first
	 * and last; for example, "etre" becomes ";etre;" and selects "etre". Unlisted languages return
	 * -1, and assert(false) fires only when Java assertions are enabled.
	 */
	public int getPerfectTenseAuxiliary(int verbid) 
	{
		String s = mDb.getConjugation(verbid);
		s = ";" + s + ";";
		String perfectVerb;
		if( mLanguage.equals("de") )
			perfectVerb = s.contains(";sein;") || s.contains(";seinhaben;") ? "sein" : "haben"; 
		else if( mLanguage.equals("es") )
			perfectVerb = "haber";
		else if( mLanguage.equals("fr") )
			perfectVerb = s.contains(";etre;") || s.contains(";etre2;") ? "etre" : "avoir";
		else if( mLanguage.equals("it") )
			perfectVerb = s.contains(";essere;") || s.contains(";essere2;") ? "essere" : "avere";
		else if( mLanguage.equals("pt") )
			perfectVerb = "ter";
		else if( mLanguage.equals("en") )
			perfectVerb = "have";
		else
		{
			assert(false);
			return -1;
		}
		return mDb.makeId(perfectVerb);
	}


}
