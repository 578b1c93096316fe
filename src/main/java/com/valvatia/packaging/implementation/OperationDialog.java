/*
 * Lets the user pick one Operation from a combo box, optionally fill in a default value through
 * that operation's own chooser, and set a prompt flag. OK copies the selected operation with
 * newCopy and puts the default text and prompt flag on the copy, so the listed operations are left
 * unchanged. Cancel clears the result. Callers call setOperations before showing the dialog and
 * read getOperation after it closes; null means cancelled or nothing was selected.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Operation;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class OperationDialog extends JDialog {
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JComboBox jOperation = new JComboBox();
	BorderLayout borderLayout2 = new BorderLayout();
	JLabel jLabel1 = new JLabel();
	JPanel jPanel2 = new JPanel();
	JCheckBox jPrompt = new JCheckBox();
	BorderLayout borderLayout3 = new BorderLayout();
	JButton jChoose = new JButton();
	JTextPane jDefault = new JTextPane();
	JPanel jPanel3 = new JPanel();
	JButton jOK = new JButton();
	JButton jCancel = new JButton();
	/**
	 * Holds the result. It stays null until OK is pressed with an operation selected, and Cancel
	 * resets it to null.
	 */
	Operation op ;
	/**
	 * jbInit must run before pack, so the size is worked out from the finished layout. A failure
	 * is only printed, which can leave the dialog partly built.
	 */
	public OperationDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		try {
			jbInit();
			pack() ;
		}
		catch (Exception ex) {
			ex.printStackTrace() ;
		}
	}
	public OperationDialog(Dialog parent, String title, boolean modal) {
		super(parent, title, modal);
		try {
			jbInit();
			pack() ;
		}
		catch (Exception ex) {
			ex.printStackTrace() ;
		}
	}
	/**
	 * Clears any earlier list first; a null or empty vector leaves the combo box empty.
	 */
	public void setOperations(Vector v) {
		jOperation.removeAllItems() ;
		if(v != null && v.size() > 0) {
			for(int i = 0;i < v.size();i++) {
				jOperation.addItem(v.get(i)) ;
			}
		}
	}
	/**
	 * Layout: the label at the top with the operation combo below it; then the prompt checkbox,
	 * the default-text pane with the "..." chooser to its right, and an OK/Cancel row at the
	 * bottom.
	 */
	void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		jLabel1.setText("Some descriptive text.");
		jPrompt.setText("Prompt User");
		jPanel2.setLayout(borderLayout3);
		jChoose.setMargin(new Insets(2, 2, 2, 2));
		jChoose.setText("...");
		jChoose.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jChoose_actionPerformed(e);
			}
		});
		jDefault.setFont(new Font("Dialog", Font.PLAIN, 12));
		jOperation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jOperation_actionPerformed(e);
			}
		});
		jOK.setPreferredSize(new Dimension(73, 27));
		jOK.setText("OK");
		jOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jOK_actionPerformed(e);
			}
		});
		jCancel.setText("Cancel");
		jCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCancel_actionPerformed(e);
			}
		});
		getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(jOperation, BorderLayout.SOUTH);
		jPanel1.add(jLabel1, BorderLayout.CENTER);
		panel1.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jPrompt, BorderLayout.NORTH);
		jPanel2.add(jChoose, BorderLayout.EAST);
		jPanel2.add(jDefault, BorderLayout.CENTER);
		jPanel2.add(jPanel3, BorderLayout.SOUTH);
		jPanel3.add(jOK, null);
		jPanel3.add(jCancel, null);
	}

	/**
	 * Asks the selected operation for a value, with this dialog as the owner; a null answer leaves
	 * the current text unchanged.
	 */
	void jChoose_actionPerformed(ActionEvent e) {
		Operation op = (Operation)jOperation.getSelectedItem() ;
		String s = op == null ? null : op.getChoice(null, this) ;
		if(s != null) {
			jDefault.setText(s) ;
		}
	}

	/**
	 * Any action from the combo box clears the default text, so a value chosen for one operation
	 * is not carried over to another.
	 */
	void jOperation_actionPerformed(ActionEvent e) {
		jDefault.setText("") ;
	}
	public Operation getOperation() {
		return op ;
	}
	/**
	 * The default text and prompt flag go onto a fresh copy, never onto the operation held in the
	 * combo box.
	 */
	void jOK_actionPerformed(ActionEvent e) {
		op = (Operation)jOperation.getSelectedItem() ;
		op = op == null ? null : op.newCopy() ;
		if(op != null) {
			op.setDefault(jDefault.getText()) ;
			op.setPrompt(jPrompt.isSelected()) ;
		}
		dispose() ;
	}
	/**
	 * Discards any earlier result, so getOperation returns null after Cancel.
	 */
	void jCancel_actionPerformed(ActionEvent e) {
		op = null ;
		dispose() ;
	}
}
