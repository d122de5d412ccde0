/*
 * Runs the application's frame in-process and drives it as a user would. Menu items are clicked on
 * the event thread while the test thread answers the modal file choosers and option panes by
 * polling for visible windows. Every dialog-opening step follows one order: click returns a latch,
 * then choose or answer handles each dialog the handler shows, then finished waits for the handler
 * to return. Frame, text area and label are shared fields that are looked up fresh for each test
 * and disposed after it.
 */
package drarera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the frame that Drarera.main builds, through its menu items and modal dialogs. */
public class DrareraTest {

    /**
     * The name slot takes an already regex-escaped file name, such as b\.txt, and the rest matches
     * a stamp like 2000/01/02 03:04:05; the doubled backslashes in source become single \d in the
     * regex.
     */
    static final String SAVED = "saved file : %s \\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}";

    /**
     * Each test gets a fresh directory that is deleted afterwards, so files never leak between
     * tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    Drarera frame;
    JTextArea area;
    JLabel label;

    @Before
    public void start() throws Exception {
        Drarera.main(new String[0]);
        // The empty task returns only after the tasks queued before it have run, so any frame work
        // that main posted to the event queue is done before the search.
        SwingUtilities.invokeAndWait(() -> { });
        // Frames disposed by earlier tests in the same JVM are still listed, and isDisplayable
        // skips them; if several match, the last one wins.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof Drarera && f.isDisplayable()) frame = (Drarera) f;
        }
        area = find(frame, JTextArea.class);
        label = find(frame, JLabel.class);
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * Depth-first search that checks the root first and then the children in order, so it returns
     * the first match, or null if there is none.
     */
    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Both indexes are zero-based; menu 0 holds save, save as and open, menu 1 holds undo and
     * redo, and menu 2 holds wrap and font, as the tests use them.
     */
    JMenuItem item(int menu, int index) {
        return frame.getJMenuBar().getMenu(menu).getItem(index);
    }

    /** Clicks the item on the event thread; the latch opens when its handler has returned. */
    static CountDownLatch click(JMenuItem item) {
        CountDownLatch done = new CountDownLatch(1);
        // invokeLater is used instead of invokeAndWait because a handler that shows a modal dialog
        // does not return until the test thread answers it, and waiting here would deadlock.
        SwingUtilities.invokeLater(() -> {
            item.doClick(0);
            done.countDown();
        });
        return done;
    }

    static void finished(CountDownLatch done) throws Exception {
        // Fails after ten seconds, which catches a handler still blocked on a dialog the test did
        // not expect.
        assertTrue("handler still waiting", done.await(10, TimeUnit.SECONDS));
    }

    /** Waits for the modal dialog that holds a component of this type. */
    static <T> T dialog(Class<T> type) throws Exception {
        // Polls 200 times at 50 ms, about ten seconds; closed dialogs can stay in getWindows, and
        // isShowing skips them.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? find(w, type) : null;
                if (found != null) return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with " + type.getSimpleName());
    }

    /**
     * A null file cancels the chooser, and any other file is selected and approved; both run on
     * the event thread because they touch Swing state.
     */
    static void choose(File f) throws Exception {
        JFileChooser fc = dialog(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            if (f == null) {
                fc.cancelSelection();
            } else {
                fc.setSelectedFile(f);
                fc.approveSelection();
            }
        });
    }

    static void answer(Object value) throws Exception {
        JOptionPane pane = dialog(JOptionPane.class);
        // Setting the value closes the pane's dialog, and that value reaches the handler as the
        // user's answer.
        SwingUtilities.invokeAndWait(() -> pane.setValue(value));
    }

    void type(String text) throws Exception {
        // Inserts at the caret, so each call is one edit; the undo test relies on this to undo
        // "cd" apart from "ab".
        SwingUtilities.invokeAndWait(() -> area.replaceSelection(text));
    }

    static String read(File f) throws Exception {
        // Decodes with the platform default charset, which is enough for the ASCII contents used
        // here.
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** Picks the existing a.txt, closes the overwrite question, then answers No and cancels. */
    static void declineOverwrite(JMenuItem item, File a) throws Exception {
        // The first round dismisses the overwrite question without choosing Yes or No. The second
        // answers No, which brings the chooser back, and then cancels it.
        CountDownLatch done = click(item);
        choose(a);
        answer(JOptionPane.CLOSED_OPTION);
        finished(done);
        assertEquals("keep", read(a));

        done = click(item);
        choose(a);
        answer(JOptionPane.NO_OPTION);
        choose(null);
        finished(done);
        assertEquals("keep", read(a));
    }

    @Test
    public void saveAsksOnceThenWritesToTheSameFile() throws Exception {
        File a = dir.newFile("a.txt");
        Files.write(a.toPath(), "keep".getBytes());
        File b = new File(dir.getRoot(), "b.txt");
        type("one");

        CountDownLatch done = click(item(0, 0));
        // Cancelling the first chooser writes nothing and leaves the label as a single space.
        choose(null);
        finished(done);
        assertFalse(b.exists());
        assertEquals(" ", label.getText());

        declineOverwrite(item(0, 0), a);
        assertEquals(" ", label.getText());

        // The declined a.txt is not the target: plain save asks again.
        done = click(item(0, 0));
        choose(b);
        finished(done);
        assertEquals("one", read(b));
        assertTrue(label.getText(), label.getText().matches(String.format(SAVED, "b\\.txt")));

        type(" two");
        // The target is now set, so no chooser opens and the latch can be awaited straight away.
        finished(click(item(0, 0)));
        assertEquals("one two", read(b));
        assertEquals("keep", read(a));
    }

    @Test
    public void saveReportsAFailedWriteAndNotAsSaved() throws Exception {
        // The parent directory does not exist, so the write fails and an option pane reports it,
        // which is answered with OK.
        File b = new File(dir.getRoot(), "missing/b.txt");
        type("one");

        CountDownLatch done = click(item(0, 0));
        choose(b);
        answer(JOptionPane.OK_OPTION);
        finished(done);
        assertEquals(" ", label.getText());

        // The plain save to the set target fails the same way.
        done = click(item(0, 0));
        // No chooser appears this time, which shows the failed path was still kept as the target.
        answer(JOptionPane.OK_OPTION);
        finished(done);
        assertEquals(" ", label.getText());
        assertFalse(b.exists());
    }

    @Test
    public void saveAsAlwaysAsksAndAsksBeforeOverwriting() throws Exception {
        File a = dir.newFile("a.txt");
        Files.write(a.toPath(), "keep".getBytes());
        File b = new File(dir.getRoot(), "b.txt");
        type("x");

        CountDownLatch done = click(item(0, 1));
        // b.txt is new, so no overwrite question is asked.
        choose(b);
        finished(done);
        assertEquals("x", read(b));

        declineOverwrite(item(0, 1), a);
        type("y");
        // Plain save still goes to b.txt after the declined save as.
        finished(click(item(0, 0)));
        assertEquals("keep", read(a));
        assertEquals("xy", read(b));

        done = click(item(0, 1));
        choose(a);
        // After No the chooser returns, and picking a.txt again asks again; Yes then writes and
        // makes a.txt the target.
        answer(JOptionPane.NO_OPTION);
        choose(a);
        answer(JOptionPane.YES_OPTION);
        finished(done);
        assertEquals("xy", read(a));
        assertTrue(label.getText(), label.getText().matches(String.format(SAVED, "a\\.txt")));

        type("z");
        finished(click(item(0, 0)));
        assertEquals("xyz", read(a));
    }

    @Test
    public void openReplacesTheTextLineByLine() throws Exception {
        File c = dir.newFile("c.txt");
        // The CRLF input comes back as "a\nb\n", so lines are read one by one and each gets a
        // trailing newline.
        Files.write(c.toPath(), "a\r\nb".getBytes());
        type("old");

        CountDownLatch done = click(item(0, 2));
        choose(c);
        finished(done);
        assertEquals("a\nb\n", area.getText());
        assertTrue(label.getText(), label.getText().startsWith("opend file : c.txt "));
    }

    @Test
    public void undoAndRedo() throws Exception {
        type("ab");
        type("cd");
        // Undo and redo open no dialog, so invokeAndWait is safe to use here.
        SwingUtilities.invokeAndWait(() -> item(1, 0).doClick(0));
        assertEquals("ab", area.getText());
        SwingUtilities.invokeAndWait(() -> item(1, 1).doClick(0));
        assertEquals("abcd", area.getText());
        // Undo past the first edit is a no-op; an exception would surface from invokeAndWait.
        for (int i = 0; i < 3; i++) SwingUtilities.invokeAndWait(() -> item(1, 0).doClick(0));
        assertEquals("", area.getText());
    }

    @Test
    public void wordWrapToggles() throws Exception {
        // Each click flips line wrap, starting from off.
        SwingUtilities.invokeAndWait(() -> item(2, 0).doClick(0));
        assertTrue(area.getLineWrap());
        SwingUtilities.invokeAndWait(() -> item(2, 0).doClick(0));
        assertFalse(area.getLineWrap());
    }

    @Test
    public void fontChangesTheFamilyOnlyOnOk() throws Exception {
        Font before = area.getFont();
        CountDownLatch done = click(item(2, 1));
        JOptionPane pane = dialog(JOptionPane.class);
        assertEquals(before.getFamily(), pane.getInitialSelectionValue());
        String family = null;
        // Keeps the last listed family that differs from the current one.
        for (Object o : pane.getSelectionValues()) {
            if (!o.equals(before.getFamily())) family = (String) o;
        }
        String chosen = family;
        // The input value must be set before the value, because setting the value closes the
        // dialog and the handler then reads the input.
        SwingUtilities.invokeAndWait(() -> {
            pane.setInputValue(chosen);
            pane.setValue(JOptionPane.OK_OPTION);
        });
        finished(done);
        assertEquals(chosen, area.getFont().getFamily());
        assertEquals(before.getSize(), area.getFont().getSize());

        Font after = area.getFont();
        done = click(item(2, 1));
        // Cancel leaves the font exactly as it was after the first change.
        answer(JOptionPane.CANCEL_OPTION);
        finished(done);
        assertEquals(after, area.getFont());
        assertNotEquals(before.getFamily(), after.getFamily());
    }
}
