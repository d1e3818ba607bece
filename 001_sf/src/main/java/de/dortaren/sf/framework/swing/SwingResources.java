package de.dortaren.sf.framework.swing;

import java.awt.Component;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Texts and icons of the framework's Swing components, from the bundle
 * <code>de.dortaren.sf.framework.swing.resource</code>. Texts may mark their mnemonic with
 * <code>&amp;</code>; <code>&amp;&amp;</code> stands for a literal ampersand.
 */
public class SwingResources
{
	public static final String BUNDLE_NAME = "de.dortaren.sf.framework.swing.resource";

	private static final String JAVA_CUP_16 = "javacup16.png";

	private SwingResources()
	{
	}

	public static ResourceBundle getBundle()
	{
		return getBundle(Locale.getDefault());
	}

	public static ResourceBundle getBundle(Locale locale)
	{
		return ResourceBundle.getBundle(BUNDLE_NAME, locale);
	}

	public static ResourceBundle getBundle(Component c)
	{
		return getBundle(c == null ? Locale.getDefault() : c.getLocale());
	}

	/**
	 * Returns the icon whose image path, relative to this class, the bundle holds under key.
	 */
	public static Object get(String key)
	{
		return getIcon(getBundle().getString(key));
	}

	/** A small icon for tests and samples. */
	public static ImageIcon getJavaCup16Icon()
	{
		return getIcon(JAVA_CUP_16);
	}

	private static ImageIcon getIcon(String path)
	{
		URL url = SwingResources.class.getResource(path);
		return url == null ? null : new ImageIcon(url);
	}

	public static void setTextAndMnemonic(JLabel label, String text)
	{
		int index = getMnemonicIndex(text);
		label.setText(stripMnemonic(text));
		if(index >= 0)
		{
			label.setDisplayedMnemonic(label.getText().charAt(index));
			label.setDisplayedMnemonicIndex(index);
		}
	}

	public static void setTextAndMnemonic(AbstractButton button, String text)
	{
		int index = getMnemonicIndex(text);
		button.setText(stripMnemonic(text));
		if(index >= 0)
		{
			button.setMnemonic(button.getText().charAt(index));
			button.setDisplayedMnemonicIndex(index);
		}
	}

	/** Index of the mnemonic in the stripped text, or -1. */
	private static int getMnemonicIndex(String text)
	{
		int removed = 0;
		for(int i = 0; i < text.length() - 1; i++)
		{
			if(text.charAt(i) == '&')
			{
				if(text.charAt(i + 1) != '&')
				{
					return i - removed;
				}
				i++;
				removed++;
			}
		}
		return -1;
	}

	private static String stripMnemonic(String text)
	{
		return text.replaceAll("&(.)", "$1");
	}
}
