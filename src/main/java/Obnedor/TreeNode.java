package Obnedor;

import java.util.Vector;

/**
 * The tree node keeps the informations about its name and flag and branches from there.
*/
public final class TreeNode
{
	/** The name of the root node. */
	public static String rootName;

	public static int counter;

	/** Root of the tree, containing children of the whole tree. */
	private static TreeNode root;

	/** This node's name. */
	private String name;

	/** Numeric value of the node. */
	private int value;

	/**
	 * Children with children of the node, respectively...
	 */
	private Vector children = new Vector();

	/** Flag of the node. */
	private byte flag;

	/** Initializes tree by creating the root node. */
	public static void initRoot(String rootName, MainCanvas canvas)
	{
		root = new TreeNode(rootName, -1, (byte) 0);
	}

	/**
	*** BASE METHODS OF THE CLASS ***
	*                                *
	**********************************
	*/
	/** Finds the node by its "keys" and adds a new "child" node. */
	public static void addChild(String name, int value, byte flag, byte[] key)
	{
		TreeNode node = root;

		// Find the node with the searched key.
		for (int i = 0; i <= 7; i++) { if (key[i] != 0) node = (TreeNode) node.children.elementAt(key[i]-1); else break; }

		// Add the new child node.
		node.children.addElement(new TreeNode(name, value, flag));
	}

	/**
	 * "Find" the indexed node and remove it from its parent.
	 * The key leads to the "parent" node, which then removes the child.
	 */
	public static void removeChild(byte[] familyLine, byte index)
	{
		TreeNode node = root;

		// Find the node with the searched key.
		for (int i = 0; i <= 7; i++){ if (familyLine[i] != 0) node = (TreeNode) node.children.elementAt(familyLine[i]-1); else break; }

		// Subtract one as the index counts from 1, but the Vector starts at zero.
		node.children.removeElementAt((byte) (index - 1));
	}

	/** Returns names of node's children, or null if it has none. */
	public static String[] listChildren(byte[] familyLine)
	{
		TreeNode node = root;

		// Find the node with the searched key.
		for (int i = 0; i <= 7; i++) { if (familyLine[i] != 0) node = (TreeNode) node.children.elementAt(familyLine[i]-1); else break; }
		
		// If no children, return null.
		if (node.children.isEmpty()) return null;

		// If there are children, create the labels array from them.
		String[] labelsOfChildren = new String [node.children.size()];
		for (int i = 0; i < labelsOfChildren.length; i++){ labelsOfChildren[i] = ((TreeNode) node.children.elementAt(i)).name; }

		return labelsOfChildren;
	}

	/** Counts the node's children. */
	public static byte countChildren(byte[] familyLine)
	{
		TreeNode node = root;
		
		// Find the node with the searched key, and get the number of its children.
		for (int i = 0; i <= 7; i++) { if (familyLine[i] != 0) node = (TreeNode) node.children.elementAt(familyLine[i]-1); else break; }
		
		return (byte) node.children.size();
	}

	/**
	 * Returns the name of the chosen node.
	 */
	public static String getName(byte[] familyLine)
	{
		TreeNode node = root;
		
		// Find the node with the searched key, and get the name of the node
		for (int i = 0; i <= 7; i++) { if (familyLine[i] != 0) node = (TreeNode) node.children.elementAt(familyLine[i]-1); else break; }
		
		return node.name;
	}

	/**
	 * Returns the value of the chosen node.
	 */

	public static int getValue( byte[] familyLine)
	{
		TreeNode node = root;
		
		// Find the node with the searched key, and get the value of the node
		for (int i = 0; i <= 7; i++) { if (familyLine[i] != 0) node = (TreeNode) node.children.elementAt(familyLine[i]-1); else break; }
		
		return node.value;
	}

	/**
	 * Returns the flag (state) of the chosen node.
	 */
	public static byte getFlag(byte[] familyLine)
	{
		TreeNode node = root;
		
		// Find the node with the searched key, and get the flag of the node.
		for (int i = 0; i <= 7; i++) { if (familyLine[i] != 0) node = (TreeNode) node.children.elementAt(familyLine[i]-1); else break; }
		
		return node.flag;
	}

	/** Sets the name of the chosen node. */
	public static void setName(String name, byte[] familyLine)
	{
		TreeNode node = root;
		
		// Find the node with the searched key, and set the name of the node.
		for (int i = 0; i <= 7; i++) { if (familyLine[i] != 0) node = (TreeNode) node.children.elementAt(familyLine[i]-1); else break; }
		
		node.name = name;
	}

	/** Sets the flag of the chosen node. */
	public static void setFlag(byte newFlag, byte[] familyLine)
	{
		TreeNode node = root;
		
		// Find the node with the searched key, and set the flag of the node.
		for (int i = 0; i <= 7; i++) { if (familyLine[i] != 0) node = (TreeNode) node.children.elementAt(familyLine[i]-1); else break; }
		
		node.flag = newFlag;
	}

	/**
	 * Constructor of the class. Creates the new instance and sets its name, value and flag.
	 */
	private TreeNode(String name, int value, byte flag)
	{
		this.name = name;
		this.value = value;
		this.flag = flag;
	}
}
