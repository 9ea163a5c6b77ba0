/*
 * JUnit checks of the renderer against two databases: the Italian one loaded from the it.txt
 * resource beside VerbRenderer, and a small French one built from the text block below. The
 * helpers build a page with a fixed CSS name, language and flags, keep tense keys in the order
 * given, and count literal occurrences. Each test fixes an expected string from the data, so a
 * change to the data or to the output format shows up here.
 */
package org.melrolin.android.verbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class VerbRendererTest
{
	/**
	 * Fields are separated by \t escapes, and the text block's common indentation is stripped, so
	 * each line starts with its record kind. Symbol 1' is used only by avoir's form, and payer has
	 * two pres forms for 1, the first with an extra field.
	 */
	private static final String FRENCH = """
		pronoun\t1\tje
		pronoun\t1'\tj'
		pronoun\t4\tnous
		tense\tpr\tPrésent\tPrésent\tPRON CONJ:pres
		tense\tpc\tPassé composé\tPassé composé\tPRON AUXCONJ:pres FR_PARTICIPLE:part:etre
		tense\tinf\tInfinitif\tInfinitif\tCONJ:inf
		verb\tetre\tetre
		verb\tavoir\tavoir
		verb\taller\tetre
		verb\tparler\tavoir
		verb\tpayer\tavoir
		form\tetre\tpres\t1\tsuis
		form\tetre\tpres\t4\tsommes
		form\tavoir\tpres\t1'\tai
		form\tavoir\tpres\t4\tavons
		form\taller\tpart\t-\tallé
		form\tparler\tpart\t-\tparlé
		form\tpayer\tpres\t1\tpaie\tas
		form\tpayer\tpres\t1\tpaye
		""";

	private final VerbRenderer mIt;
	private final VerbRenderer mFr;

	public VerbRendererTest() throws IOException
	{
		// Both renderers are built anew for each test, as JUnit makes a fresh instance for every
		// test method.
		mIt = new VerbRenderer(new VerbDatabase(VerbRenderer.class.getResourceAsStream("it.txt")), "it");
		mFr = new VerbRenderer(load(FRENCH), "fr");
	}

	private static VerbDatabase load(String text) throws IOException
	{
		return new VerbDatabase(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static Set<String> tenses(String... keys)
	{
		// LinkedHashSet keeps the keys in the order given, so a test can pass them out of the
		// defined order.
		return new LinkedHashSet<String>(Arrays.asList(keys));
	}

	private String page(VerbRenderer renderer, String verb, Set<String> tenses, int numcols)
	{
		return renderer.renderVerbHtml(verb, "verbs.css", "en", tenses, numcols, true, true, true, true);
	}

	private static int count(String s, String part)
	{
		// Limit -1 keeps trailing empty strings, so there is always one more piece than there are
		// matches: "<tr>x<tr>" splits into three pieces, giving 2. quote makes the part literal
		// rather than a regex.
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void htmlPage()
	{
		Set<String> all = new LinkedHashSet<String>(mIt.getTenseList());
		String andare = page(mIt, "andare", all, 0);
		assertTrue(andare.contains("Words(\"(io) sono andato \")"));
		assertTrue(andare.contains("Words(\"(noi) siamo andati \")"));
		String parlare = page(mIt, "parlare", all, 0);
		assertTrue(parlare.contains("Words(\"(io) ho parlato \")"));
		assertTrue(parlare.contains("Words(\"(noi) abbiamo parlato \")"));
		assertTrue(parlare.contains("Words(\"(io) sto parlando \")"));
		// An infinitive with no verb record gives a null page rather than an empty one.
		assertNull(page(mIt, "volare", all, 0));
	}

	@Test
	public void conjugate()
	{
		assertEquals(Arrays.asList(" parlo ", " parli ", " parla ", " parliamo ", " parlate ", " parlano "),
				mIt.Conjugate("parlare", "presente", null));
		assertEquals(Arrays.asList(" parliamo "), mIt.Conjugate("parlare", "presente", "4"));
		// avoir's present form is stored under 1', whose pronoun is j', so the first French row
		// starts with j'.
		assertEquals(Arrays.asList("j' ai parlé ", "nous avons parlé "), mFr.Conjugate("parler", "pc", null));
		assertNull(mIt.Conjugate("volare", "presente", null));
	}

	@Test
	public void titleLeavesOutEmptyPhonetic()
	{
		StringBuilder sb = new StringBuilder();
		mIt.renderTitle(sb, mIt.GetVerbId("essere"), "en", true, true, true, true);
		assertEquals("essere [ˈɛssere] (essere;x) to be", sb.toString());
		sb = new StringBuilder();
		mIt.renderTitle(sb, mIt.GetVerbId("andare"), "en", false, false, true, true);
		assertEquals("to go", sb.toString());
	}

	@Test
	public void htmlTitleLeavesOutEmptyTranslation()
	{
		StringBuilder sb = new StringBuilder();
		mIt.renderHtmlTitle(sb, mIt.GetVerbId("andare"), "en", true, true);
		assertEquals("<h2>andare&nbsp;<conjugation>(essere;x)</conjugation></h2><translation><h3>(to go)</h3></translation>", sb.toString());
		sb = new StringBuilder();
		// There is no de translation, and the expected output holds only the infinitive heading.
		mIt.renderHtmlTitle(sb, mIt.GetVerbId("andare"), "de", false, true);
		assertEquals("<h2>andare</h2>", sb.toString());
	}

	@Test
	public void verbIdTranslationAndConjugation()
	{
		int parlare = mIt.GetVerbId("parlare");
		assertEquals("to speak", mIt.renderTranslation(parlare, "en"));
		StringBuilder sb = new StringBuilder();
		mIt.renderConjugation(sb, parlare);
		assertEquals("avere;are", sb.toString());
		assertEquals(-1, mIt.GetVerbId("volare"));
	}

	@Test
	public void info()
	{
		assertEquals("DB version: 1 5:3 [en,ph]\n", mIt.Info());
	}

	@Test
	public void verbLists()
	{
		String[] names = { "andare", "avere", "essere", "parlare", "stare" };
		assertArrayEquals(names, mIt.getAllInfinitiveNamesSorted());
		int[] ids = mIt.getAllInfinitiveIdsSorted();
		for( int ii = 0; ii < names.length; ii++ )
			assertEquals(mIt.GetVerbId(names[ii]), ids[ii]);
		assertArrayEquals(names, mIt.getSearchSuggestions());
		assertEquals(Arrays.asList("andare", "avere", "essere"), mIt.getImportantVerbs());
		// No Italian verb carries the label top, so the list is empty rather than null.
		assertEquals(Arrays.asList(), mIt.getVerbsMatchingLabel("top"));
		assertEquals(Arrays.asList("andare", "essere", "stare"), mIt.getVerbsMatchingConjugation("essere"));
	}

	@Test
	public void tenseAndFormNames()
	{
		ArrayList<String> keys = mIt.getTenseList();
		assertEquals(Arrays.asList("presente", "passato_prossimo", "presente_progressivo"), keys);
		assertEquals("Indicativo passato prossimo", mIt.nameTenseLong("passato_prossimo"));
		assertEquals(keys, new ArrayList<String>(mIt.nameTenseLongMap().keySet()));
		assertEquals("Indicativo presente", mIt.nameTenseLongMap().get("presente"));
		assertTrue(mIt.hasTensePronouns("presente"));
		assertTrue(mFr.hasTensePronouns("pc"));
		assertFalse(mFr.hasTensePronouns("inf"));
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), mIt.getFormList());
		assertEquals(Arrays.asList("1", "4"), mFr.getFormList());
		assertEquals(Arrays.asList("1", "1'"), mFr.getExpandedFormList(tenses("1")));
		assertEquals("j'", mFr.namePronoun("1'"));
		assertEquals("noi", mIt.namePronoun("4"));
	}

	@Test
	public void perfectTenseAuxiliaryMatchesWholeClasses() throws IOException
	{
		// Each record is verb, infinitive, classes; sitzen's class sein2 and fahren's classes x
		// and seinhaben are all unequal to sein.
		VerbDatabase db = load("verb\tsein\tx\nverb\thaben\tx\nverb\tgehen\tsein\nverb\tfahren\tx;seinhaben\n"
				+ "verb\tsitzen\tsein2\nverb\thaber\tx\nverb\tter\tx\nverb\thave\tx\n");
		VerbRenderer de = new VerbRenderer(db, "de");
		int sein = de.GetVerbId("sein");
		assertEquals(sein, de.getPerfectTenseAuxiliary(de.GetVerbId("gehen")));
		assertEquals(sein, de.getPerfectTenseAuxiliary(de.GetVerbId("fahren")));
		assertEquals(de.GetVerbId("haben"), de.getPerfectTenseAuxiliary(de.GetVerbId("sitzen")));
		// fahren is left out because seinhaben is a different class from sein, even though its
		// auxiliary above is sein.
		assertEquals(Arrays.asList("gehen"), de.getVerbsMatchingConjugation("sein"));
		// The same database under es, pt and en gives each language's auxiliary for sein, whose
		// class is x.
		assertEquals(de.GetVerbId("haber"), new VerbRenderer(db, "es").getPerfectTenseAuxiliary(sein));
		assertEquals(de.GetVerbId("ter"), new VerbRenderer(db, "pt").getPerfectTenseAuxiliary(sein));
		assertEquals(de.GetVerbId("have"), new VerbRenderer(db, "en").getPerfectTenseAuxiliary(sein));
		assertEquals(mFr.GetVerbId("etre"), mFr.getPerfectTenseAuxiliary(mFr.GetVerbId("aller")));
		assertEquals(mFr.GetVerbId("avoir"), mFr.getPerfectTenseAuxiliary(mFr.GetVerbId("parler")));
		assertEquals(mIt.GetVerbId("essere"), mIt.getPerfectTenseAuxiliary(mIt.GetVerbId("andare")));
		assertEquals(mIt.GetVerbId("avere"), mIt.getPerfectTenseAuxiliary(mIt.GetVerbId("parlare")));
	}

	@Test
	public void tensesInDefinedOrderUnknownDropped()
	{
		String html = page(mIt, "parlare", tenses("presente_progressivo", "nope", "presente"), 0);
		// presente_progressivo is passed first, yet presente must come first in the page.
		assertTrue(html.indexOf("Tense(\"presente\")") < html.indexOf("Tense(\"presente_progressivo\")"));
		assertFalse(html.contains("passato_prossimo"));
		assertFalse(html.contains("nope"));
	}

	@Test
	public void columnsPaddingAndLongNames()
	{
		Set<String> all = new LinkedHashSet<String>(mIt.getTenseList());
		String two = page(mIt, "parlare", all, 2);
		// Three tenses in two columns need two rows and leave one empty padding cell.
		assertEquals(2, count(two, "<tr>"));
		assertEquals(1, count(two, "<td>&nbsp;</td>"));
		assertTrue(two.contains(">Presente</div>"));
		String three = page(mIt, "parlare", all, 0);
		assertEquals(1, count(three, "<tr>"));
		assertEquals(0, count(three, "<td>&nbsp;</td>"));
		// With one column the heading uses the long name; with two it uses the short name
		// Presente.
		assertTrue(page(mIt, "parlare", all, 1).contains(">Indicativo presente</div>"));
	}

	@Test
	public void cssMarkerCollapseAndRepeatBullet()
	{
		assertTrue(page(mIt, "andare", tenses("presente"), 0).contains("class='form i'>\n<div class=playback onclick='javascript:Words(\"(io) vado"));
		String payer = mFr.renderVerbHtml("payer", "", "en", tenses("pr"), 0, false, false, true, false);
		assertTrue(payer.contains("class='form s'>\nje&nbsp;paie&nbsp;"));
		assertTrue(payer.contains("class='form reg'>\n&#x02022;je&nbsp;paye&nbsp;"));
		// payer's second pres form repeats pronoun 1, and only that repeat gets the bullet.
		assertEquals(1, count(payer, "&#x02022;"));
	}

	@Test
	public void frenchParticipleAgreesOnlyUnderItsAuxiliaryAndElisionJoins()
	{
		String aller = page(mFr, "aller", tenses("pc"), 0);
		// The participle column names etre, so allé agrees with nous as allés under etre, while
		// parlé under avoir stays as it is.
		assertTrue(aller.contains("Words(\"je suis allé \")"));
		assertTrue(aller.contains("Words(\"nous sommes allés \")"));
		String parler = page(mFr, "parler", tenses("pc"), 0);
		// The elided j' is written as &#39; and joined to ai with no space in the spoken text.
		assertTrue(parler.contains("Words(\"j&#39;ai parlé \")"));
		assertTrue(parler.contains("Words(\"nous avons parlé \")"));
	}

	@Test
	public void dataFileSkipsCommentsAndBlankLines() throws IOException
	{
		// The commented line's version 9 and the blank lines are skipped, so the version is 2.
		VerbRenderer renderer = new VerbRenderer(load("# version\t9\n\n  \nversion\t2\nverb\tessere\tx\n"), "it");
		assertEquals("DB version: 2 1:0 []\n", renderer.Info());
		// A version record stores no string, so "version" has no id.
		assertEquals(-1, renderer.GetVerbId("version"));
		try
		{
			// verbs is not a record kind, so loading must throw.
			load("verbs\tessere\tx\n");
			fail();
		}
		catch( IOException e )
		{
		}
	}
}
