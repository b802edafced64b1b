/*
 * Shows a modal Swing dialog that saves a database file's data as CSV or STDF, either to a chosen
 * file or to Guru. The caller configures it through setSaveMode, setDatabase, setSaveAttributes
 * and setCsvScript; doSave passes _ritdbFile, which only setDatabase sets, to the writers. The
 * radio buttons call setupTheTitle, which retitles the dialog, flips a CardLayout between the file
 * and guru settings panels and enables the STDF check boxes. Save runs doSave, which checks the
 * destination, builds a Datasave_Csv or Datasave_Stdf writer and fixes the file extension. For
 * Guru it then reads the written file back and passes its bytes to GuruHelper.save.
 */
package ri.core.rtpanel.datatable;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ri.core.container.KeyValMap;
import ri.core.guru.GuruHelper;
import ri.core.guru.GuruMgr;
import ri.core.panel.Emit;
import ri.core.panel.PanelUtil;
import ri.core.riri.RiriSep;
import ri.core.util.Csv;

public class DatasaveDialog extends JDialog {
  private RowColModel _rowColModel = null;
  private JRadioButton _rdoCsv = new JRadioButton("CSV");
  private JRadioButton _rdoStdf = new JRadioButton("STDF");
  private JRadioButton _rdoFile = new JRadioButton("File");
  private JRadioButton _rdoGuru = new JRadioButton("Guru");
  private JCheckBox _chkRepeatLimits = new JCheckBox("Repeat Limits", false);
  private JCheckBox _chkRepeatDataNames = new JCheckBox("Repeat Data Names", false);
  private JCheckBox _chkIncludeEmptyTests = new JCheckBox("Include Empty Tests", false);
  private JTextField _tfldOutFile = new JTextField(40);
  private JTextArea _tareaGuruKeys = new JTextArea();
  private JFileChooser _fileChooser = new JFileChooser();
  private File _ritdbFile = null;
  private JLabel _lblDatabaseName = new JLabel("-");
  private JLabel _lblDatabaseLocation = new JLabel("-");
  private static final String BASE_TITLE = "Save Data";
  private CardLayout _clayoutSettings = new CardLayout();
  private JPanel _pnlSettings;
  private String _saveAttributes = null; // if in Guru mode, the attributes to attach to the Guru file
  /**
   * True only after setSaveAttributes(null); it decides whether doSave takes the Guru attributes
   * from the text area or keeps _saveAttributes as given.
   */
  private boolean _guruKeysAreEditable = false;
  /**
   * Either null or a non-blank script, as normalised by setCsvScript, and passed unchanged to
   * Datasave_Csv.
   */
  private String _csvSaveScriptOverride = null; 
  private JPanel _pnlSelect1 = new JPanel();  // radio buttons with 'CSV', 'STDF' buttons
  private JPanel _pnlSelect2 = new JPanel();  // radio buttons with 'File', 'Guru' buttons
  private JPanel _pnlSelect3 = new JPanel();  // check boxes for repeat limits, repeat names, include empty

  public DatasaveDialog(JComponent parent, RowColModel rowColModel) {
    super(PanelUtil.getFrameFor(parent), BASE_TITLE, true);
    _rowColModel = rowColModel;
    // Lets processWindowEvent see WINDOW_CLOSING so the close box hides the dialog through
    // doClose.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    guiInit();
    // Packs only after guiInit has added every component, so the size fits the finished layout.
    pack();
    setLocationRelativeTo(parent);  // center
  }

  private void guiInit() {
    // assemble
    _fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    _fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    _fileChooser.setApproveButtonText("Select");
    _fileChooser.setDialogTitle("Select a file or folder");
    
    ButtonGroup group = new ButtonGroup();
    group.add(_rdoCsv);
    group.add(_rdoStdf);

    group = new ButtonGroup();
    group.add(_rdoFile);
    group.add(_rdoGuru);
    
    // layout: a vertical box of panels in the NORTH (including a CardLayout of settings), buttons in the SOUTH
    Box pnlN = new Box(BoxLayout.Y_AXIS);
    
    // input file panel
    Box pnlN1 = new Box(BoxLayout.Y_AXIS);
    pnlN1.setBorder(new TitledBorder("Input File:"));
    JPanel pnl = new JPanel(new FlowLayout());
    pnl.add(_lblDatabaseName);
    pnlN1.add(pnl);
    pnl = new JPanel(new FlowLayout());
    Font font = _lblDatabaseLocation.getFont();
    // The location line uses a font three points smaller than the label default, for example 12
    // becomes 9.
    Font smallerFont = new Font(font.getName(), font.getStyle(), font.getSize() - 3);
    _lblDatabaseLocation.setFont(smallerFont);
    pnl.add(_lblDatabaseLocation);
    pnlN1.add(pnl);
    pnlN.add(pnlN1);
    pnl = new JPanel();
    pnlN.add(pnl);
    
    // output file format panel
    pnl.add(_pnlSelect1);
    _pnlSelect1.setBorder(new TitledBorder("Output File Format"));
    _pnlSelect1.add(_rdoCsv);
    _pnlSelect1.add(_rdoStdf);
    
    // destination panel
    _pnlSelect2.setBorder(new TitledBorder("Destination"));
    pnl.add(_pnlSelect2);
    _pnlSelect2.add(_rdoFile);
    _pnlSelect2.add(_rdoGuru);
    pnl = new JPanel();
    pnlN.add(pnl);
    
    // STDF settings options
    _pnlSelect3.setBorder(new TitledBorder("STDF Settings"));
    pnl.add(_pnlSelect3);
    _pnlSelect3.add(_chkRepeatLimits);
    _pnlSelect3.add(_chkRepeatDataNames);
    _pnlSelect3.add(_chkIncludeEmptyTests);
    
    // various settings - CardLayout with a bunch of panels
    _pnlSettings = new JPanel(_clayoutSettings);
    pnlN.add(_pnlSettings);
    JPanel pnlFileSettings = new JPanel();
    JButton butnSelectFile = new JButton("Select Output File");
    pnlFileSettings.add(butnSelectFile);
    pnlFileSettings.add(_tfldOutFile);
    _pnlSettings.add("file", pnlFileSettings);
    
    JPanel pnlGuruSettings = new JPanel(new BorderLayout());
    JLabel lblGuruKeys = new JLabel("Guru Keys:");
    pnlGuruSettings.add(lblGuruKeys, BorderLayout.WEST);
    pnlGuruSettings.add(new JScrollPane(_tareaGuruKeys), BorderLayout.CENTER);
    // Starts read-only; only setSaveAttributes(null) makes the keys typed here become the Guru
    // attributes.
    _tareaGuruKeys.setEditable(_guruKeysAreEditable);
    _tareaGuruKeys.setRows(5);
    _pnlSettings.add("guru", pnlGuruSettings);
    
    // bottom panel with buttons
    JPanel pnlS = new JPanel();
    JButton butnSave = new JButton("Save");
    pnlS.add(butnSave);
    JButton butnClose = new JButton("Close");
    pnlS.add(butnClose);
    
    // add components to the dialog and lay it out
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(pnlN, BorderLayout.NORTH);
    getContentPane().add(pnlS, BorderLayout.SOUTH);
    
    // listen
    butnSelectFile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doSelectFile();
      }
    });
    
    butnSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doSave();
      }
    });
    
    butnClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doClose();
      }
    });
    
    _rdoCsv.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setupTheTitle();
      }
    });
    
    _rdoStdf.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setupTheTitle();
      }
    });
    
    _rdoFile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setupTheTitle();
      }
    });
    
    _rdoGuru.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setupTheTitle();
      }
    });
    
    // setSelected does not fire action events, so setupTheTitle does not run here and the title
    // stays BASE_TITLE until setSaveMode or a radio click.
    _rdoCsv.setSelected(true);
    _rdoFile.setSelected(true);
    _clayoutSettings.show(_pnlSettings, "file");
  }

  public void setVisible(boolean b) {
    if (b) {
      // Clears the output path each time the dialog opens, so a path from an earlier save never
      // carries over; an empty field makes doSave open the chooser.
      _tfldOutFile.setText("");
    }
    super.setVisible(b);
  }
  
  /**
   * Builds the title from both groups, for example Guru with STDF gives "Save Data to Guru - STDF
   * Format", and shows the settings card that matches the destination.
   */
  private void setupTheTitle() {
    String dest;
    if (_rdoFile.isSelected()) {
      dest = " to File";
      _clayoutSettings.show(_pnlSettings, "file");
    } else if (_rdoGuru.isSelected()) {
      dest = " to Guru";
      _clayoutSettings.show(_pnlSettings, "guru");
    } else {
      dest = "";
    }
    String type;
    if (_rdoCsv.isSelected()) {
      type = " - CSV Format";
    } else if (_rdoStdf.isSelected()) {
      type = " - STDF Format";
    } else {
      type = "";
    }
    setTitle(BASE_TITLE + dest + type);
    setupEnables();
  }

  private void setupEnables() {
    // The three STDF check boxes are enabled only while STDF is the chosen format.
    boolean b = _rdoStdf.isSelected();
    _chkRepeatLimits.setEnabled(b);
    _chkRepeatDataNames.setEnabled(b);
    _chkIncludeEmptyTests.setEnabled(b);
  }
  
  /**
   * In each pair the first flag wins when both are set. A group is shown and clickable only when
   * both of its flags are true; otherwise it is hidden with its choice fixed. If both flags of a
   * pair are false, the earlier selection is kept. For example, main's (true, false, true, false)
   * hides both groups and fixes CSV to File.
   */
  public void setSaveMode(boolean saveCsv, boolean saveStdf, boolean saveFile, boolean saveGuru) {
    if (saveCsv) _rdoCsv.setSelected(true); else if (saveStdf) _rdoStdf.setSelected(true); // at least one button must be selected: give CSV precedence if both      
    // The STDF settings panel appears only when STDF is allowed, whatever format ends up selected.
    _pnlSelect3.setVisible(saveStdf);
    if (saveCsv && saveStdf) {
      _pnlSelect1.setVisible(true);
      _rdoCsv.setEnabled(true);
      _rdoStdf.setEnabled(true);
    } else {
      _pnlSelect1.setVisible(false);
      _rdoCsv.setEnabled(false);
      _rdoStdf.setEnabled(false);
    }
    
    if (saveFile) _rdoFile.setSelected(true); else if (saveGuru) _rdoGuru.setSelected(true);
    if (saveFile && saveGuru) {
      _rdoFile.setEnabled(true);
      _rdoGuru.setEnabled(true);
      _pnlSelect2.setVisible(true);
    } else {
      _rdoFile.setEnabled(false);
      _rdoGuru.setEnabled(false);
      _pnlSelect2.setVisible(false);
    }
    setupTheTitle();
  }
  
  public void setDatabase(File ritdbFile) {
    _ritdbFile = ritdbFile;
    _lblDatabaseName.setText(_ritdbFile.getName());
    _lblDatabaseLocation.setText("(Location: " + _ritdbFile.getAbsolutePath() + ") ");
    pack();
  }
  
  public void setSaveAttributes(String saveAttributes) {
    // The original string is kept for doSave; only the displayed text is reformatted.
    _saveAttributes = saveAttributes;
    if (saveAttributes == null) {
      _tareaGuruKeys.setText("");
      _guruKeysAreEditable = true;
    } else {
      // RS separators become line breaks and one leading break is dropped, so RS + "a=1" + RS +
      // "b=2" shows as two lines "a=1" and "b=2".
      StringBuilder sb = new StringBuilder(saveAttributes.replace(RiriSep.RS, '\n'));
      if (sb.length() > 0 && sb.charAt(0) == '\n') {
        sb.deleteCharAt(0);
      }
      _tareaGuruKeys.setText(sb.toString());
      _guruKeysAreEditable = false;
    }
    _tareaGuruKeys.setEditable(_guruKeysAreEditable);
  }
  
  public void setCsvScript(String script) {
    // A blank or whitespace-only script counts as no override.
    if (script != null && script.trim().length() == 0) {
      script = null;
    }
    _csvSaveScriptOverride = script;
  }
  
  private void doSelectFile() {
    int result = _fileChooser.showOpenDialog(this);
    // Only CANCEL_OPTION aborts here; any other result, such as an error, falls through and
    // relies on the null check below.
    if (result == JFileChooser.CANCEL_OPTION) return;
    File f = _fileChooser.getSelectedFile();
    if (f == null) return;
    // doSave reads this text field, not the chooser, so a typed path works as well as a chosen
    // one.
    _tfldOutFile.setText(f.getAbsolutePath());
  }
  
  private void doClose() {
    setVisible(false);
  }
  
  private void doSave() {
    boolean doCsv = _rdoCsv.isSelected();
    boolean doStdf = _rdoStdf.isSelected();
    boolean doFile = _rdoFile.isSelected();
    boolean doGuru = _rdoGuru.isSelected();
    String outFilename = null;
    KeyValMap guruKeys = null;

    // An empty path opens the chooser once. If it is still empty, a warning is shown and the
    // dialog stays open with nothing written.
    if (doFile) {
      outFilename = _tfldOutFile.getText().trim();
      if (outFilename == null || outFilename.length() == 0) {
        doSelectFile();
        outFilename = _tfldOutFile.getText().trim();
      }
      if (outFilename == null || outFilename.length() == 0) {
        JOptionPane.showMessageDialog(this, "Please enter File Name", "Saving File", JOptionPane.WARNING_MESSAGE);
        return;
      }
    }

    if (doGuru) {
      // With no saveattributes, the keys typed into the box (key=value, one a line) are the attributes.
      if (_guruKeysAreEditable) _saveAttributes = _tareaGuruKeys.getText().trim().replace('\n', RiriSep.RS);
      if (_saveAttributes == null || _saveAttributes.length() == 0) {
        JOptionPane.showMessageDialog(this, "Cannot Save Guru File with no Attributes", "Guru File Save", JOptionPane.ERROR_MESSAGE);
        return;
      }
      guruKeys = new KeyValMap(Csv.toArray(_saveAttributes, RiriSep.RS));
      // Both ri.sys.ObjClass and ri.sys.ObjFormat must be among the parsed keys; otherwise the
      // keys found are shown and the save stops.
      if (!GuruHelper.hasAllRequiredKeys(guruKeys, "ri.sys.ObjClass,ri.sys.ObjFormat")) {
        JOptionPane.showMessageDialog(this, 
            "Cannot Save Guru File with missing Attributes. Only has:\n" + guruKeys.toStringAbbrev(), 
            "Guru File Save", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // A fixed relative name that gets its extension below, for example "$tempGuruSave$.csv"; its
      // contents are then read back for the Guru save.
      outFilename = "$tempGuruSave$";
    }
    
    Datasave_ ds = null;
    try {
      if (doCsv) {
        ds = new Datasave_Csv(_ritdbFile, _rowColModel, _csvSaveScriptOverride);
        // The check ignores case, so "OUT.CSV" stays as it is while "out" becomes "out.csv".
        if (!outFilename.toLowerCase().endsWith(".csv")) {
          outFilename += ".csv";
        }
      } else {
        // A setting is put in only when its box is checked, so unchecked options are left out
        // rather than set to false.
        Map<String, String> settings = new HashMap<String, String>();
        if (_chkRepeatLimits.isSelected()) {
          settings.put("repeatLimits", "true");
        }
        if (_chkRepeatDataNames.isSelected()) {
          settings.put("repeatTestNames", "true");
        }
        if (_chkIncludeEmptyTests.isSelected()) {
          settings.put("includeEmptyTests", "true");
        }
        ds = new Datasave_Stdf(_ritdbFile, settings);
        // "x.std" becomes "x.stdf", "x.STDF" stays as it is, and "x" becomes "x.stdf".
        if (outFilename.toLowerCase().endsWith(".std")) {
          outFilename = outFilename + "f";
        } else if (!outFilename.toLowerCase().endsWith(".stdf")) {
          outFilename += ".stdf";
        }
      }
      ds.saveTo(new File(outFilename));
      
      // guruKeys is always set once the Guru checks pass, so this branch runs for every Guru save
      // that gets this far.
      if (doGuru && guruKeys !=  null) {
        byte[] content = GuruMgr.objRetrieveFromFileSystem(new File(outFilename));
        GuruHelper.save(PanelUtil.getFrameFor(this), guruKeys, content, null, null);
      }
      // Hides only after a save with no exception; after a failure the dialog stays open so the
      // user can retry.
      doClose();
    } catch (Exception e) {
      // Any failure while writing or storing to Guru is logged, printed and shown to the user.
      Emit.out("Error saving data: " + e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Error Saving File: " + e.getMessage(), "Saving File", JOptionPane.ERROR_MESSAGE);
      return;
    } finally {
      // Closes the writer after success and after failure, including the return from the catch
      // block.
      if (ds != null) {
        ds.close();
      }
    }
  }
  
  /**
   * Calls super first so normal window handling runs, then hides on WINDOW_CLOSING.
   */
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      doClose();
    }
  }
  
  /**
   * Opens the dialog on its own with no parent and no row/column model, in CSV-to-File mode, and
   * disposes it when closed.
   */
  public static void main(String[] args) {
    DatasaveDialog d = new DatasaveDialog(null, null);
    d.setSaveMode(true, false, true, false);
    d.setDatabase(new File("td_CQN2F303.sqlite"));
    d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    d.setVisible(true);
  }
}
