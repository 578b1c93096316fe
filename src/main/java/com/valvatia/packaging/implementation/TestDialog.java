/*
 * Presents a picker dialog. The app controller's registered items are shown as top-level rows of a
 * JTree under a hidden root. Children load each time a row expands: an Item supplies getTopNodes
 * and a Node supplies getChildren. Pressing OK gathers the selected Nodes that report isSelectable
 * into nodes and closes only when at least one qualifies. getNodes returns that vector afterwards.
 * main runs the dialog modally with a fresh App and exits when it closes.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Item;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.PackageException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class TestDialog extends JDialog {

	/**
	 * Read by jbInit during construction, so it must be set before jbInit runs.
	 */
	App	app;
	/**
	 * Null until OK is pressed; each press replaces it.
	 */
	Vector nodes;
	public static void main(String[] args) {
		TestDialog d = new TestDialog();
		d.setModal(true);
		// For a modal dialog show blocks until the dialog is disposed, and only then does the
		// process exit.
		d.show();
		System.exit(0);
	}
	
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JButton jOK = new JButton();
	JPanel jPanel2 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTree jTree1 = new JTree();

	public TestDialog(App app,Dialog owner,String title,boolean modal) {
		super(owner, title, modal);
		this.app=app;
		try {
		  jbInit();
		  pack();
		}
		catch(Exception ex) {
		  ex.printStackTrace();
		}
	  	
	}
	public TestDialog() {
		// Has no owner, an empty title and is not modal; main switches it to modal before showing.
		this (new App(null),null,"",false);
	}
	
	void jbInit() throws Exception {
		Vector v=app.getController().getRegisteredItems();
		// The root is hidden by setRootVisible(false), so each registered item shows as a
		// top-level row.
		TreeNode root=new TreeNode();

		for (int i=0; i < v.size();i++) {
			root.add(new TreeNode(v.get(i)));
		}
		jTree1.setModel(new DefaultTreeModel(root));
		jTree1.setRootVisible(false);
		// Nothing is cached: every expansion reloads the children of the row being expanded.
		jTree1.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent e) {
				getNodeChildren(e.getPath());
			}
			public void treeCollapsed(TreeExpansionEvent e) {
			}
		});
		jTree1.setCellRenderer(new Renderer());
		panel1.setLayout(borderLayout1);
		jOK.setText("OK");
		jOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jOK_actionPerformed(e);
			}
		});
		jPanel2.setLayout(borderLayout2);
		jScrollPane1.setPreferredSize(new Dimension(100, 124));
		getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jOK, null);
		panel1.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jTree1, null);
	}
	
	private void getNodeChildren(TreePath path) {
		TreeNode node = (TreeNode)path.getLastPathComponent();
		if (node != null) {
			Set children = null;
	
			Object o=node.getUserObject();
			if (o instanceof Item) {
				try {
					children=((Item)o).getTopNodes();
				}
				catch (PackageException ex) {
					System.out.println(ex.toString());
				}
			}
			else
			if (o instanceof Node) {
				children=((Node)o).getChildren();
			}
			
			// Clearing first stops repeated expansions from adding duplicate children.
			node.removeAllChildren();
			
			// After this loop the model is told that the row's structure changed, so the JTree
			// shows the new children.
			if (children != null) {
				for (Iterator it=children.iterator(); it.hasNext();) {
					node.add(new TreeNode(it.next()));
				}
			}
			((DefaultTreeModel)jTree1.getModel()).nodeStructureChanged(node);
		}
		else {
			System.out.println("What the hell!!!!!");
		}
	}

	public Vector getNodes() {
		return nodes;
	}

	void jOK_actionPerformed(ActionEvent e) {
		boolean isDone = false;
		TreePath apaths[] = jTree1.getSelectionPaths();
		
		
		// A press with no selection leaves an empty vector and keeps the dialog open.
		nodes=new Vector();
		
		if (apaths == null)
			return;
			
		for (int i = 0; i < apaths.length; i++){
			TreePath path=apaths[i];
			Object comp = path.getLastPathComponent();
			if (comp instanceof TreeNode){
				TreeNode tn=(TreeNode)comp;
				Object o = tn.getUserObject();
				// Only Nodes reporting isSelectable are collected; Items and other user objects
				// are ignored.
				if (o instanceof Node)
				if (((Node)o).isSelectable()){
					isDone = true;
					Node n=(Node)o;
					
					System.out.println("----->Node: " + n.getPathForPackage());
					
					nodes.add(n);
				}
			}
		}
		// If nothing qualifying was selected the dialog stays open.
		if (isDone)
			this.dispose();
	}


}
