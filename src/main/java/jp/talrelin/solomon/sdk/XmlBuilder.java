package jp.talrelin.solomon.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Xml Builder class
 */
final class XmlBuilder
{
	/**
	 * Default number of spaces put before each content line when a tag wraps the content.
	 */
	private static final int INDENT_COUNT_DEFAULT = 2;

	private static final String STRING_EMPTY = "";
	
	private String mXmlTag;
	private String mXmlString;
	
	private int mIndentCount = INDENT_COUNT_DEFAULT;

	/**
	 * Constructor for None Tag Strings
	 */
	public XmlBuilder()
	{
		mXmlTag		= null;
		// Starts with no content; toString still renders the tag around an empty line.
		mXmlString	= new String();
	}
	
	/**
	 * Constructor for With Tag Strings
	 */
	public XmlBuilder(String xml_tag)
	{
		mXmlTag 	= new String(xml_tag);
		mXmlString 	= new String();
	}
	
	/**
	 * Clear xml strings in this builder
	 * 
	 * @return void
	 */
	public void clear()
	{
		mXmlString = STRING_EMPTY;
	}
	
	/**
	 * Append a String to the end of the current xml strings in this builder
	 * 
	 * @param value String to append
	 */
	public void add(String value)
	{
		mXmlString += value;
	}
	
	/**
	 * Append a String to the end of the current xml strings in this builder
	 * 
	 * @param xml_builder
	 * @return void
	 */
	public void add(XmlBuilder xml_builder)
	{
		// The nested builder renders with its own tag and indent, and toString of this builder
		// indents those lines again, so indents add up per nesting level.
		mXmlString += xml_builder.toString();
	}


	/**
	 * Append a Xml format String to the end of the current xml strings in this builder
	 * 
	 * @param tag
	 * @param value
	 * @return void
	 */
	public void add(String tag, String value) 
    {
		// A null or empty value gives a self-closing tag. Every call ends with a line separator,
		// so toString can split the content back into lines.
		if(isNullOrEmpty(value))
		{
			// empty tag
			mXmlString += emptyTag(tag);
		}
		else
		{
			// Begin Tag
			mXmlString += startTag(tag);
			// value
			mXmlString += value;
			// End Tag
			mXmlString += endTag(tag);
		}
		// New Line
		mXmlString += newLine();
	}
	
	/**
	 * Add Current XmlString into parent xmlstring with custom indent
	 * 
	 * @param parent_xml : parent xml
	 * @param xml_tag : xml tag
	 * @param child_xml : child xml string
	 * @param indent_count : indent count
	 * @return joined xml string
	 */
	public static String addChild(String parent_xml, String xml_tag, String child_xml, int indent_count) 
	{
		// A null parent counts as empty. child_xml must not be null because split is called on it.
		StringBuilder sb_temp = new StringBuilder((parent_xml == null)? STRING_EMPTY : parent_xml);
		int indent_count_custom = indent_count;

		if (!isNullOrEmpty(xml_tag))
		{
			// Add Start Tag
			sb_temp.append(startTag(xml_tag));
			sb_temp.append(newLine());
		}
		else
		{
			// With no tag there is nothing to nest under, so the content lines are kept flush.
			indent_count_custom = 0;
		}
		// Add each value
		String[] xml_strings = child_xml.split(newLine());
		String indent_arrow = indent(indent_count_custom);
		// split drops trailing empty strings, so the separator after the last line adds no blank
		// line. Empty content still gives one indented empty line. Example: content
		// "<a>1</a>\n<b/>\n" with tag "r" and indent 2 gives "<r>\n  <a>1</a>\n  <b/>\n</r>\n".
		for (int index = 0; index < xml_strings.length; index++) 
		{
			sb_temp.append(indent_arrow);
			sb_temp.append(xml_strings[index]);
			sb_temp.append(newLine());
		}
		if (!isNullOrEmpty(xml_tag))
		{
			// Add End Tag
			sb_temp.append(endTag(xml_tag));
			sb_temp.append(newLine());
		}

		return sb_temp.toString();
	}

	
	/**
	 * XmlBuilder to String for xml formatting
	 * @return	formatted xml string
	 */
	@Override
    public String toString()
    {
   		// Built again on every call from the stored content. mXmlString itself never holds the
   		// outer tag or any indent.
   		return addChild(STRING_EMPTY, mXmlTag, mXmlString, mIndentCount);
	}
	
	/**
	 * Set indent count for xml strings. default count is 2
	 * 
	 *  @param count indent count
	 *  @return void
	 */
	public void setIndent(int count) 
	{
		mIndentCount = count;
	}
	
	/**
	 * Get new line character for each device.
	 * @return 	device specific new line character
	 */
	public static String newLine()
	{
		return System.getProperty("line.separator");
	}
	
	/**
	 * Make begin tag for tag name
	 * @param tag	Tag name
	 * @return	"<tag>"
	 */
	private static String startTag(String tag)
	{
		return "<" + tag + ">";
	}

	/**
	 * Make end tag for tag name
	 * @param tag	Tag name
	 * @return	"</tag>"
	 */
	private static String endTag(String tag) 
	{
		return "</" + tag + ">";
	}
	
	/**
	 * Make empty tag for tag name
	 * @param tag	Tag name
	 * @return	"<tag/>"
	 */
	private static String emptyTag(String tag) 
	{
		return "<" + tag + "/>";
	}
	
	/**
	 * Judging from String is null or empty
	 *
	 * @param str	string object
	 * @return	return true if String is null or empty
	 */
	private static boolean isNullOrEmpty(String str) 
	{
		return ((str == null) || (str.length() == 0));
	}

	/**
	 * Make indent value for xml formatting
	 * @param count Count of indent
	 * @return Indent String
	 */
	private static String indent(final int count) 
	{
		StringBuilder tab = new StringBuilder();
		
		// A zero or negative count gives an empty indent.
		for (int index = 0; index < count; index++)
			tab.append(' ');
		
		return tab.toString();
	}



	/**
	 * Triming
	 * @param source	source strings
	 * @return	return result strings
	 */
	public static String trim(String source)
	{
		// Strips leading and trailing whitespace from each line and joins the lines with no
		// separator, so the result has no line breaks. Example: "<a>\n  <b/>\n</a>\n" gives
		// "<a><b/></a>".
		BufferedReader  reader = new BufferedReader(new StringReader(source));
		StringBuilder   buffer = new StringBuilder();
		
		try 
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				buffer.append(line.trim());
			}
		} 
		catch (IOException e)
		{
		    // Reading from a StringReader is not expected to fail, so the checked exception is
		    // rethrown unchecked.
		    throw new RuntimeException(e);
		}
		return buffer.toString();
	}



}
