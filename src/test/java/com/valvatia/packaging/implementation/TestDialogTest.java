/*
 * Opens TestDialog on the event thread and records the item types at the root of its tree. It then
 * walks the Files branch from the application's folder name down to dialog/pick.html, selects that
 * row and presses OK. Finally it checks the picked node's package path and that the node carries
 * an icon.
 */
package com.valvatia.packaging.implementation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.valvatia.packaging.Node;
import com.valvatia.packaging.TestFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** Needs a display: the README's test command runs under xvfb-run. */
class TestDialogTest {
    /**
     * Finds a child by the text of its user object. If none matches, the test fails with the
     * parent's text.
     */
    static DefaultMutableTreeNode child(DefaultMutableTreeNode parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            DefaultMutableTreeNode c = (DefaultMutableTreeNode) parent.getChildAt(i);
            if (c.getUserObject().toString().equals(name))
                return c;
        }
        throw new AssertionError(name + " is not under " + parent);
    }

    @Test
    void picksAFileFromTheItemTypes() throws Exception {
        TestFiles.write(new File(TestFiles.web(), "dialog/pick.html"), "<html/>");
        List<String> types = new ArrayList<>();
        List<String> picked = new ArrayList<>();
        Icon[] icon = new Icon[1];
        // The results are copied into lists and an array inside invokeAndWait, because the
        // assertions run on the test thread after it returns.
        SwingUtilities.invokeAndWait(() -> {
            TestDialog dialog = new TestDialog();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) dialog.jTree1.getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++)
                types.add(root.getChildAt(i).toString());

            DefaultMutableTreeNode node = child(root, "Files");
            for (String name : new String[] {TestFiles.web().getName(), "dialog", "pick.html"}) {
                dialog.jTree1.expandPath(new TreePath(node.getPath()));
                node = child(node, name);
            }
            dialog.jTree1.setSelectionPath(new TreePath(node.getPath()));
            dialog.jOK.doClick();
            for (Object n : dialog.getNodes())
                picked.add(((Node) n).getPathForPackage());
            icon[0] = ((Node) dialog.getNodes().get(0)).getIcon();
        });
        assertEquals(List.of("Files", "Models", "Directories", "ProfileSets"), types);
        // The package path is relative to the application's folder and does not include that
        // folder's name.
        assertEquals(List.of("dialog/pick.html"), picked);
        assertNotNull(icon[0]);
    }
}
