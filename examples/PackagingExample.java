/*
 * Does the designer application's part with the packaging parts it calls: App's context, a node's
 * properties, an operation chosen in OperationDialog, the node's dependencies, and the tree of a
 * package's contents. Run it as a single source file:
 *
 *   java -Dvalvatia.rootDirectory=<WEB-INF folder> -cp target/packaging-1.0.jar \
 *        examples/PackagingExample.java <type> <id> <package file>
 */
import com.valvatia.packaging.Node;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.PackageDescription;
import com.valvatia.packaging.Packager;
import com.valvatia.packaging.Unpackager;
import com.valvatia.packaging.implementation.App;
import com.valvatia.packaging.implementation.FileOperation;
import com.valvatia.packaging.implementation.OperationDialog;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

public class PackagingExample {
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        String type = args[0];
        String id = args[1];
        String packageFile = args[2];

        // 1. the application and its context
        JFrame frame = new JFrame("Packaging example");
        PackageContext context = new App(frame).getContext();

        // 2. the node and its properties
        Node node = context.createNode(type, id, id, null);
        context.displayProperties(node.getID(), node.getProperties());

        // 3. the operation to carry out on install
        OperationDialog dialog = new OperationDialog(frame, "Operation for " + node.getID(), true);
        Vector operations = new Vector();
        operations.add(new FileOperation());
        dialog.setOperations(operations);
        dialog.setVisible(true);
        node.setOperation(dialog.getOperation());

        // 4. the node and what it depends on
        Vector nodes = new Vector();
        nodes.add(node);
        Vector dependencies = node.getDependencies();
        if (dependencies != null)
            nodes.addAll(dependencies);

        // 5. the package
        Packager packager = context.getPackager();
        packager.create(packageFile, PackageDescription.DEFAULT);
        packager.add(nodes);
        packager.close();

        // 6. the package's contents as a tree
        Unpackager unpackager = context.getUnpackager();
        unpackager.open(packageFile);
        DefaultMutableTreeNode root = unpackager.getNodes();
        for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) e.nextElement();
            System.out.println("  ".repeat(treeNode.getLevel()) + treeNode.getUserObject());
        }
        unpackager.close();
        System.exit(0);
    }
}
