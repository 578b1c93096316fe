/*
 * Asks how to handle a file that already exists during writing. The choices are overwrite or skip,
 * each once or for all, and retry; the GUI form asks through a dialog.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Node;
import com.valvatia.packaging.Operation;

import java.awt.Component;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class FileOperation extends Operation
{
    static final String[] options = {"Overwrite","Overwrite All","Skip","Skip All","Retry"};

    public String toString()
    {
        return "File Operation";
    }

    public String getDescription()
    {
        return "Supports Overwrite [All], Skip [All], Retry";
    }

    public String getHelp()
    {
        StringBuffer s = new StringBuffer();

        s.append("Possible Choices: ");
        for (int i=0; i<options.length; i++)
        {
            s.append((i == 0 ? "" : ", ") + options[i]);
        }

        return s.toString();
    }

    public String getChoice(Node node,Component parent)
    {
        String message = (node == null ? "A file" : node.getID()) + " exists already. What should be done with it?";
        // The five labels appear as buttons. Closing the dialog returns a negative index, which
        // becomes null below; otherwise the index maps back to its label, e.g. 2 gives "Skip".
        int choice = JOptionPane.showOptionDialog(parent, message, toString(),  JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,null, options, options[0]);

        System.out.println(choice);

        return choice < 0 ? null : options[choice];
    }

    /**
     * The console variant always answers with an empty string.
     */
    public String getChoice(Node node,InputStream in,OutputStream out,OutputStream err)
    {
        return "";
    }
}
