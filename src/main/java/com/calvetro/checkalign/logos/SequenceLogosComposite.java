/*
 * Builds a three-step SWT panel that turns a sequence alignment into logo files: load an alignment
 * text file, choose a scoring method and options, then generate output. The load button reads the
 * chosen file through File2String into a read-only text view and keeps that reader in a field. The
 * create button later reuses the same reader, passes its text and the widget settings to the
 * shared Model, and gets back an array of PostScript strings. Each string is written to a .ps file
 * derived from the path chosen in the save dialog, and the gs converter is launched once per file
 * to produce a matching PDF.
 */
package com.calvetro.checkalign.logos;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * Sequence logo composite for SWT Windows.
 * 
 */
public class SequenceLogosComposite extends Composite {
	/**
	 * Reused across clicks: each Create logos click sets a fresh alignment on it and recalculates
	 * before its PostScript output is read.
	 */
	private Model model = new Model();
	/**
	 * Replaced on every successful load; the create handler takes the alignment text from this
	 * reader, not from the text widget.
	 */
	private File2String f2s;
	private StyledText alignmentSText;

	/**
	 * Created once and kept, so each reopening starts from the dialog's previous state.
	 */
	private FileDialog openFileDialog, saveFileDialog;
	
	/**
	 * Constructor with Composite parent.
	 * The Ghostscript executable is looked up as a class path resource.
	 * @wbp.parser.entryPoint
	 */
	public SequenceLogosComposite(Composite parent) {
		// Passing null makes the converter be resolved through the context class loader each time
		// logos are generated.
		this(parent, null);
	}

	/**
	 * Constructor with Composite parent.
	 * @param gsLocation The URL of gs or gswin32c.exe, or null to look it up as a class path resource.
	 * @wbp.parser.entryPoint
	 */
	public SequenceLogosComposite(Composite parent, URL gsLocation) {
		super(parent, SWT.NONE);

		// set the layout
		final GridLayout gridLayout = new GridLayout(1, true);
		this.setLayout(gridLayout);
		// create the model
		model = new Model();

		// create the first group composite
		final Group alignmentGroup = new Group(this, SWT.SHADOW_OUT);
		alignmentGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		alignmentGroup.setText(" 1. Load an alignment ");
		alignmentGroup.setLayout(new GridLayout(1, true));
		alignmentSText = new StyledText(alignmentGroup, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL |
				SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
		alignmentSText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// This font is owned by the JFace registry, so it is not disposed with the panel, unlike
		// the smaller note font below.
		final Font font = JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT);
		alignmentSText.setFont(font);

		final Composite loadComposite = new Composite(alignmentGroup, SWT.NONE);
		loadComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		loadComposite.setLayout(new GridLayout(3, false));

		final Button loadButton = new Button(loadComposite, SWT.PUSH);
		loadButton.setText("Load file");
		loadButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		final Button dnaRadio = new Button(loadComposite, SWT.RADIO);
		dnaRadio.setText("DNA");
		dnaRadio.setSelection(true);
		dnaRadio.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		final Button proteinRadio = new Button(loadComposite, SWT.RADIO);
		proteinRadio.setText("Protein");
		proteinRadio.setSelection(false);
		proteinRadio.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));

		openFileDialog = new FileDialog(this.getShell(), SWT.OPEN);
		openFileDialog.setFilterPath(System.getProperty("user.home"));
	  
		// create the second group
		final Group methodGroup = new Group(this, SWT.SHADOW_OUT);
		methodGroup.setText(" 2. Select a method ");
		final FormLayout methodGroupFormLayout = new FormLayout();
		methodGroup.setLayout(methodGroupFormLayout);

		// create the first row component
		final Button informationRadio = new Button(methodGroup, SWT.RADIO);
		informationRadio.setText("Information theory-based method by Tom Schneider with the Shannon algorithm");
		informationRadio.setSelection(true);
		final FormData informationRadioFormData = new FormData();
		informationRadioFormData.left = new FormAttachment(0, 5);
		informationRadioFormData.top = new FormAttachment(0, 5);
		informationRadioFormData.right = new FormAttachment(100, -10);
		informationRadio.setLayoutData(informationRadioFormData);

		// create the second row components
		final Button gapsCheck = new Button(methodGroup, SWT.CHECK);
		gapsCheck.setText("Include gaps");
		final FormData gapsCheckFormData = new FormData();
		// The 40-pixel indent under the first radio groups these checkboxes visually with the
		// information method.
		gapsCheckFormData.left = new FormAttachment(informationRadio, 40, SWT.LEFT);
		gapsCheckFormData.top = new FormAttachment(informationRadio, 5, SWT.BOTTOM);
		gapsCheck.setLayoutData(gapsCheckFormData);

		final Button correctionCheck = new Button(methodGroup, SWT.CHECK);
		correctionCheck.setText("Correction factor");
		final FormData correctionCheckFormData = new FormData();
		correctionCheckFormData.left = new FormAttachment(gapsCheck, 20, SWT.RIGHT);
		correctionCheckFormData.top = new FormAttachment(informationRadio, 5, SWT.BOTTOM);
		correctionCheck.setLayoutData(correctionCheckFormData);

		final Button barsCheck = new Button(methodGroup, SWT.CHECK);
		barsCheck.setText("Std. deviation bars");
		final FormData barsCheckFormData = new FormData();
		barsCheckFormData.left = new FormAttachment(correctionCheck, 20, SWT.RIGHT);
		barsCheckFormData.top = new FormAttachment(informationRadio, 5, SWT.BOTTOM);
		barsCheckFormData.right = new FormAttachment(100, -10);
		barsCheck.setLayoutData(barsCheckFormData);

		// create the third row component
		final Label noteLabel1 = new Label(methodGroup, SWT.NONE);
		// A new Font is built from a copy of the first system FontData two points smaller, because
		// changing FontData does not alter an existing Font.
		final FontData systemFontData = 
			this.getDisplay().getSystemFont().getFontData()[0];
		systemFontData.setHeight(systemFontData.getHeight() - 2);
		// This font belongs to the panel and is released by the dispose listener at the end of the
		// constructor.
		final Font systemSmallFont = new Font(this.getDisplay(), systemFontData);
		noteLabel1.setFont(systemSmallFont);
		noteLabel1.setText("(Correction factor and deviation bars applicable up to 200 sequences)");
		final FormData noteLabelFormData1 = new FormData();
		noteLabelFormData1.left = new FormAttachment(gapsCheck, 0, SWT.LEFT);
		noteLabelFormData1.top = new FormAttachment(gapsCheck, 5, SWT.BOTTOM);
		noteLabelFormData1.right = new FormAttachment(100, -10);
		noteLabel1.setLayoutData(noteLabelFormData1);

		// create the fourth row component
		final Button frequencyRadio = new Button(methodGroup, SWT.RADIO);
		frequencyRadio.setText("Frequency-based method using relative frequencies");
		frequencyRadio.setSelection(false);
		final FormData frequencyRadioFormData = new FormData();
		frequencyRadioFormData.left = new FormAttachment(informationRadio, 0, SWT.LEFT);
		frequencyRadioFormData.top = new FormAttachment(noteLabel1, 20, SWT.BOTTOM);
		frequencyRadioFormData.right = new FormAttachment(100, -10);
		frequencyRadio.setLayoutData(frequencyRadioFormData);

		// create the fifth row component
		final Label noteLabel2 = new Label(methodGroup, SWT.NONE);
		noteLabel2.setFont(systemSmallFont);
		noteLabel2.setText("(Only recommended for preliminary analyses of non-conserved \n protein alignments containing more than 100 sequences)");
		final FormData noteLabelFormData2 = new FormData();
		noteLabelFormData2.left = new FormAttachment(frequencyRadio, 40, SWT.LEFT);
		noteLabelFormData2.top = new FormAttachment(frequencyRadio, 5, SWT.BOTTOM);
		noteLabelFormData2.right = new FormAttachment(100, -10);
		noteLabel2.setLayoutData(noteLabelFormData2);

		// create the sixth row component
		final Label minFrequencyLabel = new Label(methodGroup, SWT.NONE);
		minFrequencyLabel.setText("Minimum frequency to be listed: ");
		final FormData minFrequencyLabelFormData = new FormData();
		minFrequencyLabelFormData.left = new FormAttachment(noteLabel2, 0, SWT.LEFT);
		minFrequencyLabelFormData.top = new FormAttachment(noteLabel2, 10, SWT.BOTTOM);
		minFrequencyLabel.setLayoutData(minFrequencyLabelFormData);
    
		final Spinner percentSpinner = new Spinner(methodGroup, SWT.BORDER);
		// Selection 10000, range 0 to 100000, three decimal digits, step 1000: the field shows
		// 10.000 and each arrow step moves it by 1.000.
		percentSpinner.setValues(10000, 0, 100000, 3, 1000, 10000);
		percentSpinner.setTextLimit(6);
		final FormData percentSpinnerFormData = new FormData();
		percentSpinnerFormData.left = new FormAttachment(minFrequencyLabel, 2, SWT.RIGHT);
		percentSpinnerFormData.top = new FormAttachment(minFrequencyLabel, 0, SWT.CENTER);
		percentSpinner.setLayoutData(percentSpinnerFormData);
    
		final Label percentLabel = new Label(methodGroup, SWT.NONE);
		percentLabel.setText("% (Default is 10%)");
		final FormData percentLabelFormData = new FormData();
		percentLabelFormData.left = new FormAttachment(percentSpinner, 2, SWT.RIGHT);
		percentLabelFormData.top = new FormAttachment(minFrequencyLabel, 0, SWT.CENTER);
		percentLabelFormData.right = new FormAttachment(100, -10);
		percentLabel.setLayoutData(percentLabelFormData);

		final GridData methodGroupGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		methodGroup.setLayoutData(methodGroupGridData);

		// create the third group
		final Group generateGroup = new Group(this, SWT.SHADOW_OUT);
		generateGroup.setText(" 3. Generate logos ");
		final GridLayout generateGroupGridLayout = new GridLayout(1, true);
		generateGroup.setLayout(generateGroupGridLayout);

		// create the generate logos button
		final Button createLogosButton = new Button(generateGroup, SWT.PUSH);
		createLogosButton.setText("Create logos");
		final GridData createLogosGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		createLogosButton.setLayoutData(createLogosGridData);

		GridData generateGroupGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		generateGroup.setLayoutData(generateGroupGridData);

		// setup the file dialog
		saveFileDialog = new FileDialog(this.getShell(), SWT.SAVE);
		// Asks the user before replacing an existing file, so the writer below may overwrite
		// without further checks.
		saveFileDialog.setOverwrite(true);
		saveFileDialog.setFilterPath(System.getProperty("user.home"));
		// action for the load button
		loadButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				final String filePathString = openFileDialog.open();
				// open() returns null on cancel; the file-name check also skips a selection with
				// no file name.
				if(filePathString != null && openFileDialog.getFileName().length() > 0) {
					final File file = new File(filePathString);
					f2s = new File2String(file);
					alignmentSText.setText(f2s.getString());
				}
			}
		});

		// action for the create logos button
		createLogosButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The text is only ever filled from a File2String, so passing this check also
				// means f2s is set before it is used below.
				if(alignmentSText.getText().trim().equals("")) {
					MessageDialog.openInformation(SequenceLogosComposite.this.getShell(), "", 
							"Alignment not loaded. Please load an alignment first clicking on the \"Load file\" button");
					return;
				}

				// 1 = information theory-based method, 2 = frequency-based method
				int method = 1;

				final boolean gaps = gapsCheck.getSelection();
				final boolean correction = correctionCheck.getSelection();
				final boolean sd = barsCheck.getSelection();
				boolean protein = false;
				// Scales the spinner's integer selection back by its three digits, e.g. a
				// displayed 12.5 is selection 12500, giving 12.5.
				final double percent = percentSpinner.getSelection() / 1000.0;
				// The two radios share one group, so at most one is selected; if neither is,
				// method stays 1.
				if(informationRadio.getSelection()) {
					method = 1;
				} else if(frequencyRadio.getSelection()) {
					method = 2;
				}
				if(proteinRadio.getSelection()) {
					protein = true;
				}

				model.setAlignment(f2s.getString(), protein);
				model.calculate(method, protein, gaps, correction, sd, percent);
				// The calculation has already run by this point, even if the save dialog below is
				// cancelled.
				final String [] psFiles = model.getPsFiles();

				// save the file
				String outputPath = "";
				// Null on cancel, in which case nothing is written or converted.
				String filePathString = saveFileDialog.open();

				// write the PS file
				if(filePathString != null) {
					try {
						// create the command array
						List<String> commandStrings = new ArrayList<String>(12);
						String commandString = "";
						// Without a given location, the executable name depends on the platform
						// and is looked up as a class path resource.
						if(gsLocation==null) {
							if(SWT.getPlatform().equals("win32")) {
								commandString = Thread.currentThread().getContextClassLoader().
									getResource("gswin32c.exe").toURI().getPath();
							} else {
								commandString = Thread.currentThread().getContextClassLoader().
									getResource("gs").toURI().getPath();
							}
						} else {
							commandString = gsLocation.toURI().getPath();
						}
						// Index layout is fixed: 0 is the executable, 9 is the output option and
						// 11 is the input file; both placeholders are replaced for each file in
						// the loop.
						commandStrings.add(commandString);
						commandStrings.add("-dSAFER");
						commandStrings.add("-dCompatibilityLevel=1.4");
						commandStrings.add("-q");
						commandStrings.add("-dNOPAUSE");
						commandStrings.add("-dBATCH");
						commandStrings.add("-dAutoRotatePages=/None");
						commandStrings.add("-sDEVICE=pdfwrite");
						commandStrings.add("-sstdout=%stderr");
						commandStrings.add("-sOutputFile=outputfile.pdf");
						commandStrings.add("-f");
						commandStrings.add("inputfile.ps");
						// Used only to type the toArray result; a larger array is allocated
						// because the list has 12 entries.
						String [] stringArray = {""};

						File output = new File(filePathString);
						outputPath = output.getPath();
						// Stripping a trailing .ps lets numbered suffixes and the .pdf extension
						// be appended, e.g. /home/u/logo.ps becomes /home/u/logo.
						if(outputPath.endsWith(".ps")) {
							outputPath = outputPath.substring(0, outputPath.lastIndexOf(".ps"));
						}
						// With two strings and base /home/u/logo, the loop writes logo_0.ps
						// converted to logo_0.pdf, then logo_1.ps converted to logo_1.pdf.
						for(int i = 0; i < psFiles.length; i++) {
							String outputPath2 = outputPath + "_" + i + ".ps";
							commandStrings.set(11, outputPath2);
							// set the pdf output
							commandStrings.set(9, "-sOutputFile=" + outputPath + "_" + i +".pdf");
							// A single logo drops the numeric suffix, giving logo.ps and logo.pdf.
							if(psFiles.length == 1) {
								outputPath2 = outputPath + ".ps";
								commandStrings.set(11, outputPath2);
								commandStrings.set(9, "-sOutputFile=" + outputPath +".pdf");
							}

							output = new File(outputPath2);
							// FileWriter truncates an existing file; overwriting was already
							// confirmed by the save dialog.
							final FileWriter fw = new FileWriter(output);
							final BufferedWriter bw = new BufferedWriter(fw);
							// Closing in finally keeps the file handles from staying open if the
							// write throws; the converter is started only after the .ps file is
							// complete.
							try {
								bw.write(psFiles[i]);
							} finally {
								bw.close();
								fw.close();
							}
							// exec starts the converter and returns without waiting, so later
							// iterations can start before earlier PDFs are finished.
							Runtime.getRuntime().exec(commandStrings.toArray(stringArray));
						}
					} catch(URISyntaxException e) {
						MessageDialog.openError(SequenceLogosComposite.this.getShell(), "", 
								"Unable to create PDF file(s)\nThe Postscript to PDF converter could not be found\n" +
								e.getMessage());
					} catch(IOException e) {
						// Covers both file writing and process launch failures; the loop stops at
						// the first failure.
						MessageDialog.openError(SequenceLogosComposite.this.getShell(), "", 
								"Error writing file(s)\n" +
								e.getMessage());
					}
				}
			}
		});

		// Ties the lifetime of the small note font to this panel.
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				systemSmallFont.dispose();
			}
		});
	}
}
