/*
 * Command-line driver: loads a verb database from the file in the first argument and builds a
 * renderer for the language in the second. It prints Info(), then the whole HTML page of every
 * tense for the verb, or, when a tense key follows, one line per row that Conjugate returns. An
 * optional fifth argument narrows those rows to one pronoun symbol.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.melrolin.android.verbs.VerbDatabase;
import org.melrolin.android.verbs.VerbRenderer;

/**
 * What a calling program does: VerbExample DATAFILE LANGUAGE VERB [TENSE [FORM]]
 * prints Info(), then the verb's HTML page, or with a tense key that tense's rows.
 */
public class VerbExample
{
	public static void main(String[] args) throws Exception
	{
		VerbDatabase database;
		// The stream is closed as soon as the constructor returns, which is safe because the
		// database reads the whole file there.
		try( InputStream in = new FileInputStream(args[0]) )
		{
			database = new VerbDatabase(in);
		}
		VerbRenderer renderer = new VerbRenderer(database, args[1]);
		String verb = args[2];
		System.out.print(renderer.Info());
		if( args.length == 3 )
		{
			String html = renderer.renderVerbHtml(verb, "verbs.css", "en", new HashSet<String>(renderer.getTenseList()), 0, true, true, true, true);
			System.out.print(html == null ? "unknown verb: " + verb + "\n" : html);
			return;
		}
		ArrayList<String> rows = renderer.Conjugate(verb, args[3], args.length > 4 ? args[4] : null);
		if( rows == null )
		{
			System.out.println("unknown verb: " + verb);
			return;
		}
		for( String row : rows )
			System.out.println(row);
	}
}
