/*
 * A single-window plain-text editor: a Swing frame with one text area, a status label beneath it,
 * and File, Edit and Format menus. The menu handlers share the field tmp_file, which holds the
 * file last opened or chosen for saving. A plain save writes straight back to that file and only
 * asks for a name while tmp_file is still null. Saving and opening both write the file name and a
 * timestamp into the label, and opening also clears the history kept by undoManager, which listens
 * to the text area's document for undoable edits. main picks the Nimbus look and feel when it is
 * installed and builds the frame on the event dispatch thread.
 */
package drarera;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public class Drarera extends javax.swing.JFrame implements UndoableEditListener {

    /**
     * Target of a plain save: null until save, save as or open picks a file, after which save
     * writes to it without showing any dialog.
     */
    File tmp_file = null;
    Deque < String > stack = new ArrayDeque < String > ();
    //for undo
    UndoManager undoManager = new UndoManager();

    /** Creates new form Drarera */
    public Drarera() {
        // Must run before any handler can fire, because it creates the components the handlers
        // read and hooks undoManager to the document.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        Scroll = new javax.swing.JScrollPane();
        text_area_main = new javax.swing.JTextArea();
        label = new javax.swing.JLabel();
        main_menu = new javax.swing.JMenuBar();
        menu_file = new javax.swing.JMenu();
        menu_save = new javax.swing.JMenuItem();
        menu_save_as = new javax.swing.JMenuItem();
        menu_open = new javax.swing.JMenuItem();
        menu_edit = new javax.swing.JMenu();
        menu_undo = new javax.swing.JMenuItem();
        menu_redo = new javax.swing.JMenuItem();
        menu_format = new javax.swing.JMenu();
        text_area_wrap = new javax.swing.JCheckBoxMenuItem();
        menu_font = new javax.swing.JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // These only set the text area's own preferred size; the starting window size comes from
        // the 611 by 367 size given to the scroll pane in the layout below.
        text_area_main.setColumns(20);
        text_area_main.setRows(5);
        Scroll.setViewportView(text_area_main);
        //for undo
        text_area_main.getDocument().addUndoableEditListener(undoManager);

        // A single space rather than an empty string gives the label a text height, so its row
        // keeps its place before any save or open fills it.
        label.setText(" ");

        menu_file.setText("File");

        menu_save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));

        menu_save.setText("save");
        menu_save.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menu_saveActionPerformed(evt);
            }
        });
        menu_file.add(menu_save);

        // SHIFT_MASK (1) plus CTRL_MASK (2) gives 3, the same as OR-ing them because the bits
        // don't overlap, so this stroke is Ctrl+Shift+S and stays distinct from the Ctrl+S of
        // save.
        menu_save_as.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
            ActionEvent.SHIFT_MASK + ActionEvent.CTRL_MASK));
        menu_save_as.setText("save as");
        menu_save_as.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menu_save_asActionPerformed(evt);
            }
        });
        menu_file.add(menu_save_as);

        menu_open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        menu_open.setText("file open");
        menu_open.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menu_openActionPerformed(evt);
            }
        });
        menu_file.add(menu_open);

        main_menu.add(menu_file);

        menu_edit.setText("Edit");

        menu_undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
        menu_undo.setText("Undo");
        menu_undo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menu_undoActionPerformed(evt);
            }
        });
        menu_edit.add(menu_undo);

        menu_redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
        menu_redo.setText("Redo");
        menu_redo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menu_redoActionPerformed(evt);
            }
        });
        menu_edit.add(menu_redo);

        main_menu.add(menu_edit);

        menu_format.setText("Format");

        text_area_wrap.setText("word wrap");
        text_area_wrap.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                text_area_wrapActionPerformed(evt);
            }
        });
        menu_format.add(text_area_wrap);

        menu_font.setText("font");
        menu_font.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menu_fontActionPerformed(evt);
            }
        });
        menu_format.add(menu_font);

        main_menu.add(menu_format);

        setJMenuBar(main_menu);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label sits between fixed gaps of 12 and 16 pixels, and the scroll pane starts 611
        // pixels wide between container gaps; both may stretch to Short.MAX_VALUE, so they widen
        // with the frame.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(label, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(16, 16, 16))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(Scroll, GroupLayout.DEFAULT_SIZE, 611, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The scroll pane starts 367 pixels tall and takes all extra height, while the label keeps
        // its preferred height under a related gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(Scroll, GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(label)
                .addContainerGap())
        );

        // Sizes the frame from the preferred sizes above, giving the text pane roughly 611 by 367
        // pixels plus the gaps, menu bar and label row.
        pack();
    }// </editor-fold>

    private void menu_saveActionPerformed(ActionEvent evt) {
        if (tmp_file == null) {
            JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
            while (true) {
                // Cancelling the chooser returns here, leaving tmp_file null and the label
                // unchanged.
                if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
                File f = fc.getSelectedFile();
                if (f.exists()) { //ファイルの存在チェック
                    // With YES_NO_OPTION the dialog returns YES, NO or CLOSED. The break under YES
                    // leaves only the switch and falls through to the write, continue under NO
                    // reopens the same chooser, and closing the dialog abandons the save.
                    switch (JOptionPane.showConfirmDialog(this, f.getName() + "は既に存在します。 \n 上書きしますか？", "上書き保存の確認", JOptionPane.YES_NO_OPTION)) {
                        case JOptionPane.YES_OPTION:
                            break;
                        case JOptionPane.NO_OPTION:
                            continue;
                        case JOptionPane.CLOSED_OPTION:
                            return;
                    }
                }
                // Assigned before the write, so if the write fails tmp_file still names f and the
                // next plain save writes to f without the chooser.
                tmp_file = f;
                // FileWriter creates or truncates f and encodes with the platform default charset;
                // try-with-resources closes it, which flushes the text, even when write throws.
                try (FileWriter fw = new FileWriter(f)) {
                    fw.write(text_area_main.getText());
                } catch (IOException e) {
                    System.out.println(e);
                    JOptionPane.showMessageDialog(this, f.getName() + "を保存できませんでした。\n" + e.getMessage(), "保存エラー", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Leaves the loop after a single write, which has succeeded here.
                break; //FileDialogの中を抜け出さないと無限ループになる
            }
        } else {
            // Later saves show no dialog at all, not even the overwrite prompt, and replace the
            // file's whole contents.
            try (FileWriter fw = new FileWriter(tmp_file)) {
                fw.write(text_area_main.getText());
            } catch (IOException e) {
                System.out.println(e);
                JOptionPane.showMessageDialog(this, tmp_file.getName() + "を保存できませんでした。\n" + e.getMessage(), "保存エラー", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        //親フレームのラベルに現在保存中のファイルを表示
        Date d = Calendar.getInstance().getTime();
        // The pattern yields a four-digit year and 24-hour time down to seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //SimpleDateFormatのパターンを指定
        // tmp_file is non-null here, because the loop assigns it before reaching the break and
        // the returns skip this line.
        label.setText("saved file : " + tmp_file.getName() + " " + sdf.format(d));
    }

    /**
     * Unlike save, this always shows the chooser, even when tmp_file is set, and it makes the
     * chosen file the target of later plain saves.
     */
    private void menu_save_asActionPerformed(ActionEvent evt) {
        File f;

        JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
        while (true) {
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
            f = fc.getSelectedFile();
            if (f.exists()) { //ファイルの存在チェック
                switch (JOptionPane.showConfirmDialog(this, f.getName() + "は既に存在します。 \n 上書きしますか？", "上書き保存の確認", JOptionPane.YES_NO_OPTION)) {
                    case JOptionPane.YES_OPTION:
                        break;
                    case JOptionPane.NO_OPTION:
                        continue;
                    case JOptionPane.CLOSED_OPTION:
                        return;
                }
            }
            // Reached for a new name or a confirmed overwrite; every other path returns or loops,
            // so f is always assigned after the loop.
            break;
        }
        // Set before the write, as in save, so a failed write still redirects later plain saves to
        // f.
        tmp_file = f;
        try (FileWriter fw = new FileWriter(f)) {
            fw.write(text_area_main.getText());
        } catch (IOException e) {
            System.out.println(e);
            JOptionPane.showMessageDialog(this, f.getName() + "を保存できませんでした。\n" + e.getMessage(), "保存エラー", JOptionPane.ERROR_MESSAGE);
            return;
        }
        //親フレームのラベルに現在保存中のファイルを表示
        Date d = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //SimpleDateFormatのパターンを指定
        label.setText("saved file : " + tmp_file.getName() + " " + sdf.format(d));
    }

    /**
     * Replaces the whole text area with the chosen file; cancelling the chooser leaves the text,
     * tmp_file and the label untouched.
     */
    private void menu_openActionPerformed(ActionEvent evt) { 
        JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));

        int result = fc.showOpenDialog(this);

        if (result == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            System.out.println(f);
            try (FileReader fd = new FileReader(f); BufferedReader br = new BufferedReader(fd)) {

                // readLine drops each terminator (\n, \r or \r\n) and the loop appends a single
                // \n, so "a\r\nb" loads as "a\nb\n": CRLF turns into LF and a last line without a
                // terminator gains one. An empty file yields "" and clears the area.
                String str = br.readLine();
                String text = "";
                while (str != null) {
                    text = text + str + "\n";
                    str = br.readLine();
                }
                // setText reaches undoManager as undoable remove and insert edits, so without the
                // discard below, Undo would bring back the previous text.
                text_area_main.setText(text);
                // The opened text starts a new undo history.
                undoManager.discardAllEdits();
                // Updated only after the read has succeeded, so a failed open keeps the previous
                // save target.
                tmp_file = f;
            } catch (FileNotFoundException e) {
                // Both catches only print to standard output and return before setText runs, so no
                // dialog appears and the text, undo history, tmp_file and label stay as they were.
                System.out.println(e);
                return;
            } catch (IOException e) {
                System.out.println(e);
                return;
            }
        }


        //親フレームのラベルに現在開いているファイルを表示
        if (result == JFileChooser.APPROVE_OPTION && tmp_file != null) {
            // Reached only after a successful read, because every failure returns earlier; the
            // label uses the same timestamp pattern as save.
            Date d = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //SimpleDateFormatのパターンを指定
            label.setText("opend file : " + tmp_file.getName() + " " + sdf.format(d));
        }
    }

    //for undo
    private void menu_undoActionPerformed(ActionEvent evt) {
        // UndoManager.undo throws CannotUndoException when there is nothing to undo, so this guard
        // turns Ctrl+Z on an empty history into a no-op.
        if (undoManager.canUndo()) {
            undoManager.undo();
        }
    }

    private void menu_redoActionPerformed(ActionEvent evt) {
        // Guards in the same way against CannotRedoException, for example after a new edit has
        // cleared the redo side.
        if (undoManager.canRedo()) {
            undoManager.redo();
        }
    }

    /**
     * Flips wrapping from the text area's current state rather than from the checkbox, so the
     * check mark and the wrapping stay matched only while this handler is the only code changing
     * line wrap.
     */
    private void text_area_wrapActionPerformed(ActionEvent evt) {
        //編集中の文字のwrapを切り替えるメソッド
        if (text_area_main.getLineWrap() == false) {
            text_area_main.setLineWrap(true);
        } else {
            text_area_main.setLineWrap(false);
        }

    }

    private void menu_fontActionPerformed(ActionEvent evt) {
        //編集中の文字のフォントを選ぶメソッド。キャンセルなら何も変えない
        Font font = text_area_main.getFont();
        // Passing the family-name array makes the dialog offer a choice list with the current
        // family preselected; it returns the chosen String, or null on cancel.
        Object family = JOptionPane.showInputDialog(this, "フォントを選択してください", "フォントの選択", JOptionPane.PLAIN_MESSAGE, null,
            GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), font.getFamily());
        if (family != null) {
            // Only the family changes; style and point size are copied from the current font.
            text_area_main.setFont(new Font((String) family, font.getStyle(), font.getSize()));
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Applies the first installed look and feel named Nimbus and stops; if none matches,
            // the default look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info: javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each failure is logged at SEVERE and startup continues, so the frame still opens
            // with whatever look and feel is active.
            java.util.logging.Logger.getLogger(Drarera.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Drarera.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Drarera.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Drarera.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            // invokeLater runs this on the event dispatch thread, where Swing expects components
            // to be created and shown.
            public void run() {
                new Drarera().setVisible(true);
            }
        });
    }

    // Variables declaration
    private javax.swing.JScrollPane Scroll;
    private javax.swing.JLabel label;
    private javax.swing.JMenuBar main_menu;
    private javax.swing.JMenu menu_edit;
    private javax.swing.JMenu menu_file;
    private javax.swing.JMenuItem menu_font;
    private javax.swing.JMenuItem menu_open;
    private javax.swing.JMenuItem menu_redo;
    private javax.swing.JMenuItem menu_save_as;
    private javax.swing.JMenuItem menu_save;
    private javax.swing.JMenu menu_format;
    private javax.swing.JMenuItem menu_undo;
    /**
     * The only editing surface: saving writes its full text, and opening replaces its full text.
     */
    private javax.swing.JTextArea text_area_main;
    private javax.swing.JCheckBoxMenuItem text_area_wrap;
    // End of variables declaration

    @Override
    public void undoableEditHappened(UndoableEditEvent e) {
        // Adds the event's edit to undoManager, so Undo and Redo treat it like the edits that
        // arrive through the document listener set up in initComponents.
        undoManager.addEdit(e.getEdit());
    }

}
