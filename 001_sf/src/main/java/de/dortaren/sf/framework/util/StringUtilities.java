package de.dortaren.sf.framework.util;

/**
 * Static, null-safe helpers for strings.
 */
public final class StringUtilities
{
	private StringUtilities()
	{
	}

	/** True if s is null or holds only whitespace. */
	public static boolean isNullOrWhite(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	/** True if s is null or empty. */
	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * Breaks the text at word boundaries so that no line is longer than width, unless a single
	 * word is. Existing line breaks are kept.
	 */
	public static String wrap(String text, int width)
	{
		StringBuilder sb = new StringBuilder();
		String[] lines = text.split("\n", -1);
		for(int i = 0; i < lines.length; i++)
		{
			if(i > 0)
			{
				sb.append('\n');
			}
			int lineLength = 0;
			for(String word : lines[i].split(" "))
			{
				if(lineLength > 0 && lineLength + 1 + word.length() > width)
				{
					sb.append('\n');
					lineLength = 0;
				}
				else if(lineLength > 0)
				{
					sb.append(' ');
					lineLength++;
				}
				sb.append(word);
				lineLength += word.length();
			}
		}
		return sb.toString();
	}

	/** Returns s as HTML text: &lt;, &gt; and &amp; escaped, line breaks as &lt;br&gt;. */
	public static String toHtml(String s)
	{
		String html = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<html>" + html.replace("\n", "<br>") + "</html>";
	}

	/** Lower-cases the first character. */
	public static String decapitalize(String s)
	{
		if(isNullOrEmpty(s))
		{
			return s;
		}
		return Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	/** Upper-cases the first character. */
	public static String capitalize(String s)
	{
		if(isNullOrEmpty(s))
		{
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/** Returns s trimmed, or emptyValue if s is null or blank. */
	public static String trim(String s, String emptyValue)
	{
		return isNullOrWhite(s) ? emptyValue : s.trim();
	}

	/** Removes trailing whitespace. */
	public static String trimRight(String s)
	{
		if(s == null)
		{
			return null;
		}
		int end = s.length();
		while(end > 0 && Character.isWhitespace(s.charAt(end - 1)))
		{
			end--;
		}
		return s.substring(0, end);
	}

	/** Null-safe lower case. */
	public static String toLowerCase(String s)
	{
		return s == null ? null : s.toLowerCase();
	}
}
