package de.dortaren.sf.generator;

import de.dortaren.sf.extras.swing.PropertyMap;
import de.dortaren.sf.extras.util.NamedNumber;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helper class for reading an xml file.
 * The SAX parser is used and the read information is put into a {@link Project}.
 */
public class ProjectXMLReader extends DefaultHandler
{
	/** The locator for the file. */
	private Locator locator;
	/**
	 * The {@link Project} to be filled with the data from the xml file.
	 * A reference to this object is needed during the read for entities and strings.
	 */
	private Project project;
	/**
	 * The list containing the locale codes during the reading of the project file.
	 * It is needed as a member, because the codes are read before the strings,
	 * but then the list is transferred to the {@link Project} object.
	 */
	private List<String> localeCodes;
	/**
	 * The list containing the resources of all locale codes during the reading of the project file.
	 * The key is a string ID.
	 * It is needed as a member, because the resources are read before the tree,
	 * but then the list is transferred to the {@link Project} object.
	 */
	private Map<String,List<String>> resourceList;
	/**
	 * The list containing the resources of a string during the reading of the project file.
	 * Each item of the list is associated with its locale code index in the list of {@linkplain #localeCodes}.
	 * It is needed as a member, because the items of the resource are read after the resource begin,
	 * but then the list is appended to the {@link #resourceList}.
	 */
	private List<String> resource;
	/**
	 * The list containing the {@link CrossReference}s during the reading of the project file.
	 * The {@link CrossReference}s are read into this list and then transferred to the {@link Project} object.
	 */
	private Set<CrossReference> crossReferenceList;
	/**
	 * Stack of tree nodes during the reading of the project file.
	 * This is needed, because during the reading of a child of a node the link to the parent must persist.
	 */
	private Stack<TreeNode> treeStack;
	/**
	 * The child node during the reading of the project file.
	 * After reading this node is added to the node on top of the {@linkplain #treeStack}.
	 */
	private TreeNode currentTreeNode;
	/**
	 * The map during the reading of the project file.
	 * The map will be transferred to the {@link #currentTreeNode}.
	 * Because of several MapTypes, it is defined as a {@link java.util.Map}.
	 */
	private Map<String, Object> currentMap;

	/**
	 * Reads a project file and returns the project.
	 * @param xmlFile the {@code File} corresponding to the project.
	 * @throws IOException if an exception occurred.
	 */
	public Project read(File xmlFile) throws IOException
	{
		project = new Project();
		project.setVersion(null);
		localeCodes = null;
		resourceList = null;
		resource = null;
		currentTreeNode = null;
		currentMap = null;
		treeStack = new Stack<TreeNode>();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Every read starts from a new Project and cleared buffers, so one reader can parse
		// several files one after another. The tree stack must start empty, so that each node push
		// is matched by exactly one pop.
		factory.setValidating(true);

		try
		{
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(xmlFile,this);
		}
		catch (Exception e)
		{
			// Every failure, including parser setup, becomes an IOException with the original as
			// its cause. Parse errors also carry the system id and line number.
			IOException ioException;
			if (e instanceof SAXParseException)
			{
				SAXParseException spe = (SAXParseException)e;
				ioException = new IOException("Exception on reading project at "
					+ spe.getSystemId() + ": "
					+ spe.getLineNumber() + ": "
					+ spe.getMessage());
			}
			else
			{
				ioException = new IOException("Exception on reading project: "
					+ e.getMessage());
			}
			ioException.initCause(e);
			throw ioException;
		}

		return project;
	}

	@Override
	public void startElement(String uri, String sname, String qname, Attributes atts) throws SAXException
	{
		if ("project".equals(qname))
		{
			readProject(atts);
		}
		else if ("property".equals(qname))
		{
			readProperty(atts);
		}
		else if ("localeCodes".equals(qname))
		{
			localeCodes = new ArrayList<String>();
		}
		else if ("resourceList".equals(qname))
		{
			resourceList = new HashMap<String,List<String>>();
		}
		else if ("resource".equals(qname))
		{
			readResource(atts);
		}
		else if ("item".equals(qname))
		{
			readItem(atts);
		}
		else if ("crossReferenceList".equals(qname))
		{
			crossReferenceList = new HashSet<CrossReference>();
		}
		else if ("crossReference".equals(qname))
		{
			readCrossReference(atts);
		}
		else if ("node".equals(qname))
		{
			// The node that is open now is pushed before the child is read. It is null for a
			// top-level node. endElement pops it back as the parent.
			treeStack.push(currentTreeNode);
			readNode(atts);
		}
		else if (!"children".equals(qname))
		{
			// "children" only groups nodes and needs no action. The remaining elements fill
			// currentMap for the open node.
			if ("metaData".equals(qname))
			{
				readLinkedHashMap(atts);
			}
			else if ("settings".equals(qname))
			{
				readPropertyMap(atts);
			}
			else if ("customData".equals(qname))
			{
				readPropertyMap(atts);
			}
			else if ("entry".equals(qname))
			{
				readEntry(atts);
			}
		}
	}

	@Override
	public void endElement(String uri, String sname, String qname) throws SAXException
	{
		// project and property need nothing at their end, because all their data is taken from
		// attributes at the start.
		if (!"project".equals(qname)
		&&  !"property".equals(qname))
		{
			if ("localeCodes".equals(qname))
			{
				project.setLocaleCodes(localeCodes);
				// This must be null again before resources are read. readItem uses localeCodes !=
				// null to tell locale code items from resource items.
				localeCodes = null;
			}
			else if ("resourceList".equals(qname))
			{
				project.setResources(resourceList);
				resourceList = null;
			}
			else if ("crossReferenceList".equals(qname))
			{
				project.setCrossReferences(crossReferenceList);
				crossReferenceList = null;
			}
			else if ("resource".equals(qname))
			{
				resource = null;
			}
			else if ("item".equals(qname))
			{
			}
			else if ("node".equals(qname))
			{
				// A null parent means a top-level node, which is not attached anywhere.
				TreeNode parentTreeNode = treeStack.pop();
				if (parentTreeNode != null)
				{
					// Under parents with these ids the children are kept sorted by text and must
					// have unique names. If the text is absent, binarySearch returns -(insertion
					// point)-1, so -index-1 is the slot. For example, -3 inserts at position 2.
					switch (TreeUtilities.getUserObject(parentTreeNode).getID())
					{
						//Check the name of the leafs in the root nodes.
						case UserObjects.DATABASE_ID:
						case UserObjects.CONNECTION_ID:
						case UserObjects.DOMAIN_ID:
						case UserObjects.DOMAIN_PACKAGE_ID:
						case UserObjects.LIBRARY_ID:
						case UserObjects.LIBRARY_PACKAGE_ID:
						{
							String text = TreeUtilities.getUserObject(currentTreeNode).getText();
							int index = TreeUtilities.binarySearch(parentTreeNode, text);
							if (index >= 0)
							{
								throw new SAXParseException("Duplicate node name \""
									+ text + "\".",locator);
							}
							((MutableTreeNode)parentTreeNode).insert((MutableTreeNode)currentTreeNode, -index-1);
							break;
						}
						default:
						{
							((MutableTreeNode)parentTreeNode).insert((MutableTreeNode)currentTreeNode, parentTreeNode.getChildCount());
							break;
						}
					}
				}
				// The parent becomes current again, so later siblings and the parent's own
				// metaData, settings or customData attach to it.
				currentTreeNode = parentTreeNode;
			}
			else if ("children".equals(qname))
			{
			}
			else if ("metaData".equals(qname))
			{
				// currentMap was filled between the start and end of this element and belongs to
				// the node that is still open.
				UserObject userObject = TreeUtilities.getUserObject(currentTreeNode);
				userObject.setMetaData(currentMap);
			}
			else if ("settings".equals(qname))
			{
				UserObject userObject = TreeUtilities.getUserObject(currentTreeNode);
				userObject.setSettings(currentMap);
			}
			else if ("customData".equals(qname))
			{
				UserObject userObject = TreeUtilities.getUserObject(currentTreeNode);
				userObject.setCustomData(currentMap);
			}
		}
	}

	private void readProject(Attributes atts) throws SAXException
	{
		if (atts != null)
		{
			for (int i=0; i<atts.getLength(); i++)
			{
				String name = atts.getQName(i);
				String value = atts.getValue(i);

				if ("version".equals(name))
				{
					int version = getInt("version",value);
					project.setVersion(new Integer(version));
				}
				else if ("name".equals(name))
				{
					project.setProjectName(value);
				}
				else if ("package".equals(name))
				{
					project.setPackageName(value);
				}
			}
		}
	}

	private void readProperty(Attributes atts) throws SAXException
	{
		if (atts != null)
		{
			String propertyKey = null;
			String propertyClass = null;
			String propertyValue = null;

			for (int i=0; i<atts.getLength(); i++)
			{
				String name = atts.getQName(i);
				String value = atts.getValue(i);

				if ("key".equals(name))
				{
					propertyKey = value;
				}
				else if ("class".equals(name))
				{
					propertyClass = value;
				}
				else if ("value".equals(name))
				{
					propertyValue = value;
				}
			}

			// Only "Integer" is converted. A missing or other class keeps the raw string.
			if ("Integer".equals(propertyClass))
			{
				project.putValue(propertyKey, Integer.valueOf(propertyValue));
			}
			else
			{
				project.putValue(propertyKey, propertyValue);
			}
		}
	}

	private void readResource(Attributes atts) throws SAXException
	{
		if (atts != null)
		{
			for (int i=0; i<atts.getLength(); i++)
			{
				String name = atts.getQName(i);
				String value = atts.getValue(i);

				if ("key".equals(name))
				{
					// The list is registered under its key at once. Later items append to it, so
					// each position matches the same position in the locale codes.
					resource = new ArrayList<String>();
					resourceList.put(value,resource);
				}
			}
		}
	}

	private void readItem(Attributes atts) throws SAXException
	{
		if (atts != null)
		{
			// An item without a value still takes a slot as null, which keeps resource positions
			// aligned with locale code positions.
			if (atts.getLength() == 0)
			{
				if (localeCodes != null)
				{
					localeCodes.add(null);
				}
				else
				{
					resource.add(null);
				}
			}
			for (int i=0; i<atts.getLength(); i++)
			{
				String name = atts.getQName(i);
				String value = atts.getValue(i);

				if ("value".equals(name))
				{
					if (localeCodes != null)
					{
						localeCodes.add(value);
					}
					else
					{
						resource.add(value);
					}
				}
			}
		}
	}

	private void readCrossReference(Attributes atts) throws SAXException
	{
		// A missing attribute stays an empty string. Errors from the CrossReference constructor
		// are reported with the parser position.
		String importPath = "";
		String exportPath = "";

		if (atts != null)
		{
			for (int i=0; i<atts.getLength(); i++)
			{
				String name = atts.getQName(i);
				String value = atts.getValue(i);

				if ("import".equals(name))
				{
					importPath = value;
				}
				else if ("export".equals(name))
				{
					exportPath = value;
				}
			}
		}

		try
		{
			crossReferenceList.add(new CrossReference(importPath,exportPath));
		}
		catch (Exception e)
		{
			throw new SAXParseException("Error creating crossReference for \""
				+ importPath + "\", \""
				+ exportPath + "\": "
				+ e.getMessage(),locator);
		}
	}

	private void readNode(Attributes atts) throws SAXException
	{
		String text = null;
		// id stays 0 if the attribute is absent, and text stays null.
		int id = 0;

		for (int i=0; i<atts.getLength(); i++)
		{
			String name = atts.getQName(i);
			String value = atts.getValue(i);

			if ("id".equals(name))
			{
				id = getInt("id",value);
			}
			else if ("text".equals(name))
			{
				text = value;
			}
		}

		// Ids 10, 20 and 30 reuse the nodes the Project already holds, so their children attach
		// there. Any other id creates a new node.
		switch (id)
		{
			case UserObjects.DATABASE_ID:
			{
				currentTreeNode = project.getDatabaseNode();
				UserObject userObject = TreeUtilities.getUserObject(currentTreeNode);
				break;
			}
			case UserObjects.DOMAIN_ID:
			{
				currentTreeNode = project.getDomainNode();
				UserObject userObject = TreeUtilities.getUserObject(currentTreeNode);
				break;
			}
			case UserObjects.LIBRARY_ID:
			{
				currentTreeNode = project.getLibraryNode();
				UserObject userObject = TreeUtilities.getUserObject(currentTreeNode);
				break;
			}
			default:
			{
				UserObject userObject = new UserObject(id,text);
				currentTreeNode = TreeUtilities.createTreeNode(userObject);
				break;
			}
		}
	}

	private void readLinkedHashMap(Attributes atts) throws SAXException
	{
		// The linked map keeps the entries in file order.
		currentMap = new LinkedHashMap<String, Object>();
	}

	private void readPropertyMap(Attributes atts) throws SAXException
	{
		// mapID is an empty string if the attribute is absent.
		String mapID = "";

		for (int i=0; i<atts.getLength(); i++)
		{
			String name = atts.getQName(i);
			String value = atts.getValue(i);

			if ("mapID".equals(name))
			{
				mapID = value;
			}
		}

		currentMap = new PropertyMap(mapID);
	}

	private void readEntry(Attributes atts) throws SAXException
	{
		String key = null;
		String className = null;
		String numberClassName = null;
		String stringValue = null;
		String numberName = null;

		for (int i=0; i<atts.getLength(); i++)
		{
			String name = atts.getQName(i);
			String value = atts.getValue(i);

			if ("key".equals(name))
			{
				key = value;
			}
			else if ("class".equals(name))
			{
				className = value;
			}
			else if ("numberClass".equals(name))
			{
				numberClassName = value;
			}
			else if ("value".equals(name))
			{
				stringValue = value;
			}
			else if ("numberName".equals(name))
			{
				numberName = value;
			}
		}

		// An entry without a class stores its key with a null value.
		if (className == null)
		{
			currentMap.put(key,null);
		}
		else
		{
			Object entryValue;

			try
			{
				if ("String".equals(className))
				{
					// This may be null when the value attribute is absent.
					entryValue = stringValue;
				}
				else if ("Integer".equals(className))
				{
					entryValue = new Integer(stringValue);
				}
				else if ("Short".equals(className))
				{
					entryValue = new Short(stringValue);
				}
				else if ("Boolean".equals(className))
				{
					// This never fails. Anything other than "true" in any case, null included,
					// gives false.
					entryValue = Boolean.valueOf(stringValue);
				}
				else if ("BigDecimal".equals(className))
				{
					entryValue = new BigDecimal(stringValue);
				}
				else if ("NamedNumber".equals(className))
				{
					Number number = null;
					if ("Integer".equals(numberClassName))
					{
						number = new Integer(stringValue);
					}
					else if ("Short".equals(numberClassName))
					{
						number = new Short(stringValue);
					}
					else if ("BigDecimal".equals(numberClassName))
					{
						number = new BigDecimal(stringValue);
					}
					else
					{
						throw new SAXParseException("Class \""
							+ numberClassName + "\" not allowed as numberClass for an entry.",locator);
					}
					entryValue = new NamedNumber(number,numberName);
				}
				else
				{
					throw new SAXParseException("Class \""
						+ className + "\" not allowed for an entry.",locator);
				}
			}
			catch (Exception e)
			{
				// Parse errors raised above pass through unchanged. Other failures, such as number
				// format errors or a missing value for a number class, become a conversion error
				// at the current position.
				if (e instanceof org.xml.sax.SAXParseException)
				{
					throw (SAXParseException)e;
				}
				throw new SAXParseException("String conversion error ("
					+ className + ", \""
					+ stringValue + "\").",locator);
			}

			currentMap.put(key, entryValue);
		}
	}

	private int getInt(String attName, String value) throws SAXException
	{
		int i;

		try
		{
			i = Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			throw new SAXParseException("Value \""
				+ value + "\" for \"" + attName + "\" must be an integer.",locator);
		}

		return i;
	}

	@Override
	public void error(SAXParseException e) throws SAXParseException
	{
		// Recoverable errors include DTD validity violations, which DefaultHandler ignores.
		// Throwing here makes every invalid file fail.
		throw e; //Throw every error to stop reading the project.
	}

	@Override
	public void setDocumentLocator(Locator locator)
	{
		// Kept so that the parse errors raised in this handler report the file position.
		this.locator = locator;
	}

	/**
	 * The DTD is built in memory for the version taken from the system id. The class attribute of
	 * property is declared only from version 5 on. With validation, older files therefore cannot
	 * carry it, and their values are read as strings.
	 */
	private static String getDTD(int version)
	{
		StringBuilder s = new StringBuilder();
		s.append("<!ELEMENT project (property|localeCodes|resourceList|crossReferenceList|node)* >\n");
		s.append("<!ATTLIST project name CDATA #REQUIRED\n");
		s.append("version CDATA #REQUIRED\n");
		s.append("package CDATA #REQUIRED >\n");

		s.append("<!ELEMENT property EMPTY >\n");
		s.append("<!ATTLIST property key CDATA #REQUIRED\n");
		s.append(version >= 5 ? "class CDATA #REQUIRED\n" : "");
		s.append("value CDATA #REQUIRED >\n");

		s.append("<!ELEMENT localeCodes (item)* >\n");

		s.append("<!ELEMENT resourceList (resource)* >\n");

		s.append("<!ELEMENT resource (item)* >\n");
		s.append("<!ATTLIST resource key CDATA #REQUIRED >\n");

		s.append("<!ELEMENT item EMPTY >\n");
		s.append("<!ATTLIST item value CDATA #IMPLIED >\n");

		s.append("<!ELEMENT crossReferenceList (crossReference)* >\n");

		s.append("<!ELEMENT crossReference EMPTY >\n");
		s.append("<!ATTLIST crossReference import CDATA #REQUIRED\n");
		s.append("export CDATA #REQUIRED >\n");

		s.append("<!ELEMENT node (metaData|settings|customData|children)* >\n");
		s.append("<!ATTLIST node id CDATA #REQUIRED\n");
		s.append("text CDATA #REQUIRED >\n");

		s.append("<!ELEMENT metaData (entry)* >\n");
		s.append("<!ELEMENT settings (entry)* >\n");
		s.append("<!ATTLIST settings\n");
		s.append("mapID CDATA #REQUIRED >\n");

		s.append("<!ELEMENT customData (entry)* >\n");
		s.append("<!ATTLIST customData\n");
		s.append("mapID CDATA #REQUIRED >\n");

		s.append("<!ELEMENT children (node)* >\n");

		s.append("<!ELEMENT entry EMPTY >\n");
		s.append("<!ATTLIST entry\n");
		s.append("key CDATA #REQUIRED\n");
		s.append("class CDATA #IMPLIED\n");
		s.append("value CDATA #IMPLIED\n");
		s.append("numberClass CDATA #IMPLIED\n");
		s.append("numberName CDATA #IMPLIED >\n");

		return s.toString();
	}

	private static final String SFPROJECT_DTD_URI_PREFIX = "http://www.dortaren.de/dtd/SFProject-";

	@Override
	public InputSource resolveEntity(String pid,String sid) throws SAXException
	{
		InputSource inputSource = null;

		// Only system ids with this prefix are resolved, and any other id aborts the read, so no
		// external DTD is loaded. The version is the text between the prefix and the last dot, so
		// the prefix followed by "5.dtd" gives 5.
		if (sid.startsWith(SFPROJECT_DTD_URI_PREFIX))
		{
			int dot = sid.lastIndexOf('.');
			int dtdVersion = getInt("version",sid.substring(SFPROJECT_DTD_URI_PREFIX.length(),dot));
			inputSource = new InputSource(new StringReader(getDTD(dtdVersion)));
		}
		else
		{
			throw new SAXParseException("Invalid system identifier \""
				+ sid + "\".",locator);
		}

		return inputSource;
	}
}
