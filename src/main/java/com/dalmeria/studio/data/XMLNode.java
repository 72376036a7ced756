package com.dalmeria.studio.data;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Custom implementation of an XML Node, which acts as a tree, controlling all
 * the levels and children nodes in the XML document. Can parse an XML and
 * convert it to a Record/RecordSet object.
 * 
 * @see Record
 * @see RecordSet
 */
public class XMLNode
{
	private String mData = null;
	private String mTagName = null;
	private XMLNode mParent = null;
	public final Record mAttributes = new Record();

	/**
	 * These are parallel lists: childrenTags.get(i) is the tag shared by every node in
	 * children.get(i). Same-named siblings form one group, kept in first-seen order.
	 */
	private final ArrayList<String> childrenTags = new ArrayList<String>();
	private final ArrayList<ArrayList<XMLNode>> children = new ArrayList<ArrayList<XMLNode>>();

	public XMLNode()
	{
	}

	/**
	 * @param tagName
	 */
	public XMLNode(XMLNode parent, String tagName)
	{
		mTagName = tagName;
		mParent = parent;
	}

	/**
	 * add a child node to the current node.
	 * 
	 * @param tagName
	 *            the name of the new node
	 */
	public XMLNode append(XMLNode parent, String tagName)
	{
		XMLNode node = new XMLNode(parent, tagName);
		// A repeated tag joins its existing group instead of adding a new one.
		int position = getTagPosition(tagName);
		if (position == -1)
		{
			ArrayList<XMLNode> nodes = new ArrayList<XMLNode>();
			nodes.add(node);
			children.add(nodes);
			childrenTags.add(tagName);
		}
		else
		{
			children.get(position).add(node);
		}
		return node;
	}

	/**
	 * @param value
	 */
	public void setData(String value)
	{
		mData = value;
	}

	/**
	 * @return the node data as a String
	 */
	public String read()
	{
		return mData;
	}

	/**
	 * @return the node data as an integer, or 0 if it cannot be parsed
	 */
	public Integer readAsInt() throws NullPointerException
	{
		// Any failure, including null data, yields 0.
		try
		{
			return Integer.parseInt(mData);
		}
		catch (Exception e)
		{
			Log.e("XMLNode", "Error parsing node as integer");
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * @param pathToNode
	 * @return the String contained in the child node.
	 * @throws NullPointerException
	 */
	public String read(String pathToNode) throws NullPointerException
	{
		try
		{
			// A missing child or path ends in the catch and returns an empty string. An existing
			// child with no data returns null.
			return getChild(pathToNode).read();
		}
		catch (Exception e)
		{
			Log.e("XMLNode", "Could not find child node <" + pathToNode + ">");
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @param pathToNode
	 * @return the integer contained in the child node.
	 * @throws NullPointerException
	 */
	public Integer readAsInt(String pathToNode) throws NullPointerException
	{
		try
		{
			return Integer.parseInt(getChild(pathToNode).read());
		}
		catch (Exception e)
		{
			Log.e("XMLNode", "Error parsing child node <" + pathToNode + "> as integer");
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Count the number of children of the current node.
	 * 
	 * @return number of children nodes.
	 */
	public int childrenSize() throws NullPointerException
	{
		// Counts distinct tag names, not nodes: two <b> children count as 1.
		return children.size();
	}

	/**
	 * Get the parent node.
	 */
	public XMLNode getParent()
	{
		return mParent;
	}

	/**
	 * @param pathToArray
	 * @return children
	 */
	public ArrayList<XMLNode> getChildren(String pathToArray)
	{
		XMLNode lastNode = this;
		int separator = pathToArray.lastIndexOf("/");
		if (separator != -1)
		{
			lastNode = xPath(pathToArray);
			pathToArray = pathToArray.substring(separator + 1);
		}

		ArrayList<XMLNode> nodes = new ArrayList<XMLNode>();
		int childPosition = lastNode.getTagPosition(pathToArray);
		if (childPosition != -1)
		{
			// The returned list is this node's own group, not a copy, so changes to it alter the
			// tree.
			nodes = lastNode.children.get(childPosition);
		}

		return nodes;
	}

	/**
	 * @param pathToElement
	 * @return the first XMLNode child found at the requested path
	 */
	public XMLNode getChild(String pathToElement)
	{
		// For "a/b/c", xPath walks the first a and its first b, then c is looked up under b. Only
		// the first c is returned, or null if there is none.
		XMLNode lastNode = this;

		XMLNode node = null;
		int separator = pathToElement.lastIndexOf('/');

		if (separator != -1)
		{
			lastNode = xPath(pathToElement);
			pathToElement = pathToElement.substring(separator + 1);
		}

		int childPosition = lastNode.getTagPosition(pathToElement);
		if (childPosition != -1)
		{
			node = lastNode.children.get(childPosition).get(0);
		}

		return node;
	}

	/**
	 * Returns the position of the given tag among the children tags, or -1
	 */
	public int getTagPosition(String tag)
	{
		for (int i = 0, size = childrenTags.size(); i < size; i++)
		{
			if (childrenTags.get(i).equals(tag))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * output to the log console. used for debugging
	 */
	public void debug()
	{
		Log.d("XMLNode", "XMLNode:");
		Log.d("XMLNode", "tagName: " + mTagName);
		Log.d("XMLNode", "data: " + mData);
		Log.d("XMLNode", "parent: " + mParent);
		Log.d("XMLNode", "childrenTags: " + childrenTags);
		Log.d("XMLNode", "children: " + children);
		Log.d("XMLNode", "-------------------");
	}

	@Override
	public String toString()
	{
		return toRecord().toString();
	}

	/**
	 * @param path
	 *            to node
	 * @return the node specified by that path
	 * @throws NullPointerException
	 */
	private XMLNode xPath(String path) throws NullPointerException
	{
		// Walks every segment but the last, always taking the first match. The caller resolves the
		// last segment.
		String[] folders = path.split("/");
		XMLNode lastNode = this;
		for (int i = 0, size = folders.length - 1; i < size; i++)
		{
			lastNode = lastNode.getChild(folders[i]);
			if (lastNode == null)
			{
				throw new NullPointerException("Could not find tag <" + folders[i] + ">. " + "Used path = " + path);
			}
		}

		return lastNode;
	}

	/**
	 * @param pathToNode
	 * @return the node specified by that path as a Record
	 */
	public Record toRecord(String pathToNode)
	{
		Record record = new Record();

		XMLNode fatherNode = this;
		if (pathToNode != null)
		{
			int separator = pathToNode.lastIndexOf('/');
			if (separator != -1)
			{
				fatherNode = xPath(pathToNode);
				pathToNode = pathToNode.substring(separator + 1);
			}
			fatherNode = fatherNode.getChild(pathToNode);
			// A child that is not there gives an empty record.
			if (fatherNode == null)
				return record;
		}

		// A node with data and no children becomes {data: value}. Otherwise each tag becomes a
		// key: a single leaf child gives its text, a single child with children gives a nested
		// Record, and a repeated tag gives a RecordSet. Attributes are not included. For example,
		// <a><b>1</b><b>2</b><c>x</c></a> gives b as two Records {data:1},{data:2} and c as x.
		Set<String> keysSet = new LinkedHashSet<String>(fatherNode.childrenTags);

		if (fatherNode.mData != null && keysSet.size() == 0)
		{
			return new Record("data", fatherNode.mData);
		}
		else
		{
			Iterator<String> iterator = keysSet.iterator();
			while (iterator.hasNext())
			{
				String key = iterator.next();

				if (fatherNode.getChildren(key).size() == 1)
				{
					try
					{
						XMLNode child = fatherNode.getChild(key);
						if (child.children.size() == 0)
						{
							record.put(key, child.read());
						}
						else
						{
							record.put(key, child.toRecord());
						}
					}
					catch (Exception e)
					{
						Log.e("XMLNode", "Error parsing child node <" + pathToNode + "> as Record");
						e.printStackTrace();
					}

				}
				else
				{
					record.put(key, fatherNode.toRecordSet(key));
				}
			}
		}

		return record;
	}

	/**
	 * Convert the current XMLNode to a Record with its data.
	 * 
	 * @return the converted Record
	 */
	public Record toRecord()
	{
		return toRecord(null);
	}

	/**
	 * @param pathToNode
	 * @return the node specified by that path as a RecordSet
	 */
	public RecordSet toRecordSet(String pathToNode)
	{
		RecordSet recordSet = new RecordSet();
		XMLNode node = this;

		int separator = pathToNode.lastIndexOf('/');
		if (separator != -1)
		{
			node = xPath(pathToNode);
			pathToNode = pathToNode.substring(separator + 1);
		}

		for (XMLNode subNode : node.getChildren(pathToNode))
		{
			recordSet.add(subNode.toRecord());
		}

		return recordSet;
	}

	/**
	 * This is an inner class, so it is created through an existing XMLNode instance.
	 */
	public class Handler extends DefaultHandler
	{
		private XMLNode root = null;
		private XMLNode pointer = null;

		@Override
		public void startDocument()
		{
			// The root is a nameless node, and the document element becomes its child.
			root = new XMLNode(null, null);
			pointer = root;
		}

		@Override
		public void startElement(String uri, String name, String qName, Attributes atts)
		{
			pointer = pointer.append(pointer, qName);
		}

		@Override
		public void endElement(String uri, String name, String qName)
		{
			pointer = pointer.getParent();
		}

		@Override
		public void characters(char[] ch, int start, int length)
		{
			// Trimmed chunks are joined with newlines. Once data exists, even a blank chunk
			// appends a newline.
			String aux = new String(ch, start, length).trim();
			String previousData = pointer.read();
			if (aux.length() > 0 || previousData != null)
			{
				String prePre = "";
				if (previousData != null)
				{
					prePre = previousData + "\n";
				}
				pointer.setData(prePre + aux);
			}
		}

		public XMLNode getRoot()
		{
			return root;
		}
	}

	public class PullHandler
	{
		private XmlPullParserFactory factory;
		private XmlPullParser pullParser;
		private XMLNode root = null;
		private XMLNode pointer = null;

		public XMLNode parse(InputStream xmlString) throws IOException
		{
			try
			{
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				pullParser = factory.newPullParser();
				pullParser.setInput(xmlString, null);
				int eventType = pullParser.getEventType();

				int lastLine = 0;
				while ((eventType != XmlPullParser.END_DOCUMENT))
				{
					switch (eventType)
					{
						case XmlPullParser.START_DOCUMENT:
						{
							pointer = new XMLNode(null, null);
							root = pointer;
							break;
						}
						case XmlPullParser.START_TAG:
						{
							String ns = pullParser.getPrefix();
							// A prefixed tag is stored as prefix:name, e.g. <soap:Body> as
							// "soap:Body", so paths must include the prefix.
							ns = (ns != null && ns != "" && ns != "null") ? pullParser.getPrefix() + ":" : "";
							pointer = pointer.append(pointer, ns + pullParser.getName());

							int attCount = pullParser.getAttributeCount();
							for (int i = 0; i < attCount; i++)
							{
								// Attributes are keyed by local name, each with its own value.
								String key = pullParser.getAttributeName(i);
								pointer.mAttributes.put(key, pullParser.getAttributeValue(i));
							}
							break;
						}
						case XmlPullParser.TEXT:
						{
							// Each text event replaces the node's data untrimmed, so only the last
							// text run seen inside a tag is kept.
							pointer.setData(pullParser.getText());

							break;
						}
						case XmlPullParser.END_TAG:
						{
							pointer = pointer.getParent();
							break;
						}
						default:
							break;
					}
					eventType = pullParser.next();

					int currentLine = pullParser.getLineNumber();
					if (lastLine != currentLine)
					{
						lastLine = currentLine;
					}

					pullParser.getColumnNumber();
				}
			}
			catch (Exception e)
			{
				// A malformed document or a failed read is the caller's to handle, not a part of
				// the tree.
				throw new IOException(e);
			}

			return root;
		}
		
		public XMLNode getRoot()
		{
			return root;
		}
	}
}
