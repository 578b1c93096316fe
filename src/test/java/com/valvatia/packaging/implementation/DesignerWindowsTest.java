/*
 * Drives the designer's windows from Swing's event thread. One test opens FileOperation's choice
 * dialog, finds it among the showing windows, closes it, and expects a null choice. The other
 * presses OK in an OperationDialog that has no operations, and expects no operation and a window
 * that is no longer displayable.
 */
package com.valvatia.packaging.implementation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The designer's operation windows. Needs a display: the README's test command runs under xvfb-run. */
class DesignerWindowsTest {
    @Test
    void closingTheChoiceWindowChoosesNothing() throws Exception {
        CompletableFuture<String> choice = new CompletableFuture<>();
        // getChoice does not return until its dialog is closed, so it runs later on the event
        // thread and reports through the future. Errors are passed on, so get rethrows them.
        SwingUtilities.invokeLater(() -> {
            try {
                choice.complete(new FileOperation().getChoice(null, (Component) null));
            } catch (Throwable t) {
                choice.completeExceptionally(t);
            }
        });
        Window dialog = null;
        // Polls every 50 ms for up to 200 rounds, about ten seconds, until a JDialog is showing.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    dialog = w;
        }
        Window shown = dialog;
        // The closing event goes through the event thread, as the window's own close button would
        // send it.
        SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
        assertNull(choice.get(10, TimeUnit.SECONDS));
    }

    @Test
    void okWithoutAnOperationClosesTheOperationWindow() throws Exception {
        OperationDialog[] dialog = new OperationDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new OperationDialog((Frame) null, "Operation", false);
            dialog[0].setOperations(new Vector());
            dialog[0].setVisible(true);
            dialog[0].jOK.doClick();
        });
        assertNull(dialog[0].getOperation());
        assertFalse(dialog[0].isDisplayable());
    }
}
