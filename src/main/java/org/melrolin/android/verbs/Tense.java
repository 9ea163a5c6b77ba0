/*
 * A tense's short and long display names with its column array, kept as given, that builds each
 * row.
 */
package org.melrolin.android.verbs;

/**
 * A tense that the renderer offers: its short and long names and its pattern's columns.
 */
public class Tense
{
	public final String name;
	public final String longName;
	public final P[] pattern;

	public Tense(String name, String longName, P[] pattern)
	{
		this.name = name;
		this.longName = longName;
		this.pattern = pattern;
	}
}
