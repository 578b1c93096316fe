/*
 * Finds MultiNodes that fall under a recursive MultiNode: any other MultiNode whose ID equals the
 * recursive node's ID or lies under it as a slash-separated path is returned once.
 */
package com.valvatia.packaging.util;

import com.valvatia.packaging.MultiNode;
import com.valvatia.packaging.Node;

import java.util.Vector;

public class PackageValidator
{
	
	static Vector findInvalidMultiNodes(Vector nodes)
	{
		Vector invalid=new Vector();
		Vector multi = new Vector();
		int i, j;
		MultiNode node, node2;
		for (i = 0; i < nodes.size(); i++)
		{
			Node node3 = (Node) nodes.get(i);
			if (node3 instanceof MultiNode)
				multi.add(node3);
		}
		for (i = 0; i < multi.size(); i++)
		{
			node = (MultiNode)multi.get(i);
			boolean recurse = node.recursive();
			if (recurse)
			{
				for (j = 0; j < multi.size(); j++)
				{
					node2 = (MultiNode)multi.get(j);
					if (node != node2)
					{
						String sPath = node.getID();
						// Appending "/" means ID "a" matches "a/b" but not "ab".
						if ((node2.getID().equals(sPath) || node2.getID().startsWith(sPath + "/")) && !invalid.contains(node2))
							invalid.add(node2);
					}
				}
			}
		}
		return invalid;

	}
}
