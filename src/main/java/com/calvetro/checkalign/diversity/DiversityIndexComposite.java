package com.calvetro.checkalign.diversity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * Main diversity calculation composite class. It allows to insert the number of variables
 * (polymorphic alignment features) to use to calculate statistics. It is required then to add
 * the species for each variable. After that, it is possible to calculate frequencies and entropy.
 */
public class DiversityIndexComposite extends ScrolledComposite {

	/**
	 * Number of variables.
	 */
	private int nVariables = 1;

	/**
	 * List of number of states/species for each variable.
	 */
	private List<Integer> variablesNumberOfStates;

	/**
	 * List of list of "numerical" values corresponding to species names for each variable.
	 */
	private List<List<Integer>> variablesStatesValues;

	/**
	 * List of the new composites for each variable.
	 */
	private List<SingleVariableComposite> variablesCompositesList;

	/**
	 * Spinner timer for updating.
	 */
	private Timer modifyTimer = new Timer();

	/**
	 * DiversityIndexComposite constructor.
	 *
	 * @param parent Parent in which to render the composite.
	 */
	public DiversityIndexComposite(Composite parent) {
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.SHADOW_ETCHED_IN);

		setExpandHorizontal(true);
		setExpandVertical(true);

		final Composite contents = new Composite(this, SWT.NONE);
		GridLayout contentsGridLayout = new GridLayout(1, true);
		contents.setLayout(contentsGridLayout);

		// System font
		FontData systemFontData = getDisplay().getSystemFont().getFontData()[0];
		// The note font is two points smaller than the system font, for example 11 becomes 9. This
		// composite owns the font and disposes it in the listener below.
		systemFontData.setHeight(systemFontData.getHeight() - 2);
		final Font systemSmallFont = new Font(getDisplay(), systemFontData);

		// Create lists
		variablesNumberOfStates = new ArrayList<Integer>();
		variablesStatesValues = new ArrayList<List<Integer>>();
		variablesCompositesList = new ArrayList<SingleVariableComposite>();

		/* Step 1: insert number of alignment variables.
		-------------------------------------------------------------------------------------------------------------------*/
		Group variablesGroup = new Group(contents, SWT.SHADOW_OUT);
		variablesGroup.setText("1. Enter variables");
		GridLayout variablesGroupLayout = new GridLayout(3, false);
		variablesGroup.setLayout(variablesGroupLayout);
		// Label
		Label variablesLabel = new Label(variablesGroup, SWT.NONE);
		variablesLabel.setText("Number of variables:");
		GridData variablesLabelGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		variablesLabel.setLayoutData(variablesLabelGridData);
		// Spinner
		final Spinner variablesSpinner = new Spinner(variablesGroup, SWT.BORDER);
		// Arguments are selection, minimum 1, maximum 999, no decimal digits, step 1 and page step
		// 10. The text limit of 3 matches the three-digit maximum.
		variablesSpinner.setValues(nVariables, 1, 999, 0, 1, 10);
		variablesSpinner.setTextLimit(3);
		GridData variablesSpinnerGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		variablesSpinner.setLayoutData(variablesSpinnerGridData);
		// Note label
		Label variablesNoteLabel = new Label(variablesGroup, SWT.NONE);
		variablesNoteLabel.setFont(systemSmallFont);
		variablesNoteLabel.setText("(Up to 999. Variables are polymorhpic features.)");
		GridData variablesNoteLabelGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		variablesNoteLabel.setLayoutData(variablesNoteLabelGridData);
		// Further group settings
		GridData variablesGroupGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		variablesGroup.setLayoutData(variablesGroupGridData);

		/* Step 2: insert number of states for each variable.
		-------------------------------------------------------------------------------------------------------------------*/
		int nStates = 4;
		Group statesGroup = new Group(contents, SWT.SHADOW_OUT);
		statesGroup.setText(" 2. Enter species per variable ");
		FormLayout statesGroupFormLayout = new FormLayout();
		statesGroup.setLayout(statesGroupFormLayout);
		// Composite
		final StatesComposite statesComposite = new StatesComposite(statesGroup, nVariables, nStates, variablesCompositesList, this);
		FormData statesCompositeFormData = new FormData();
		statesCompositeFormData.left = new FormAttachment(0, 0);
		statesCompositeFormData.top = new FormAttachment(0, 0);
		statesCompositeFormData.right = new FormAttachment(100, 0);
		statesComposite.setLayoutData(statesCompositeFormData);
		// Further group settings
		GridData statesGroupGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		statesGroup.setLayoutData(statesGroupGridData);

		/* Step 3: a group in which there will be the new composite for each variable.
		-------------------------------------------------------------------------------------------------------------------*/
		final Group frequenciesGroup = new Group(contents, SWT.SHADOW_OUT);
		frequenciesGroup.setText("3. Calculate frequencies and entropy");
		GridLayout frequenciesGroupGridLayout = new GridLayout(1, true);
		frequenciesGroup.setLayout(frequenciesGroupGridLayout);
		// New composite per variable
		for (int i = 0; i < nVariables; i++) {
			// Variables are numbered from 1. Each composite starts with nStates, the count given to
			// the states composite.
			SingleVariableComposite variableComposite = new SingleVariableComposite(frequenciesGroup, i + 1, nStates);
			variableComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
			variablesCompositesList.add(variableComposite);
		}
		// Further group settings
		GridData frequenciesGroupGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		frequenciesGroup.setLayoutData(frequenciesGroupGridData);

		setContent(contents);
		// The minimum size is the full size of the contents, so scrollbars appear whenever the
		// view is smaller.
		setMinSize(contents.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Free resources upon composite disposal
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				systemSmallFont.dispose();
				// Cancelling the timer stops a pending spinner update from running after this
				// composite is gone.
				modifyTimer.cancel();

				// The lists are emptied and set to null here, so nothing may use them after
				// disposal.
				variablesNumberOfStates.clear();
				variablesNumberOfStates = null;
				variablesStatesValues.clear();
				variablesStatesValues = null;
				variablesCompositesList.clear();
				variablesCompositesList = null;
			}
		});

		// Add spinner listener
		variablesSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// This debounces the spinner. Each change cancels the pending update and schedules
				// a new one, so the update runs once, 500 ms after the last change. A cancelled
				// Timer cannot schedule again, so a new one is created each time.
				modifyTimer.cancel();
				modifyTimer = new Timer();
				modifyTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						// The TimerTask runs on the timer thread. The update is passed to the UI
						// thread because SWT widgets may only be touched there.
						getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								// The new number of variables is applied only if the states composite accepts it
								int oldNumVariables = nVariables;
								nVariables = variablesSpinner.getSelection();
								// The frequency composites are only changed when the states
								// composite accepts the new count. Otherwise the spinner and
								// nVariables both return to the previous value.
								if (statesComposite.setVariables(nVariables)) {
									// Remove or add composites in the frequencies group
									if (nVariables < variablesCompositesList.size()) {
										// Composites are removed from the end, so the ones that
										// remain keep their 1-based numbers.
										while (variablesCompositesList.size() > nVariables) {
											SingleVariableComposite composite = variablesCompositesList.remove(variablesCompositesList.size() - 1);
											composite.dispose();
										}
									}
									else {
										if (nVariables > variablesCompositesList.size()) {
											// New composites continue the numbering: going from 3
											// to 5 variables adds composites numbered 4 and 5.
											for (int i = variablesCompositesList.size(); i < nVariables; i++) {
												SingleVariableComposite variableComposite = new SingleVariableComposite(frequenciesGroup, i + 1, nStates);
												variableComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
												variablesCompositesList.add(variableComposite);
											}
										}
									}

									// Refresh layout and scrolling size
									layout(true, true);
									setMinSize(contents.computeSize(SWT.DEFAULT, SWT.DEFAULT));
								} else {
									// Reset values
									variablesSpinner.setSelection(oldNumVariables);
									nVariables = oldNumVariables;
								}
							}
						});
					}
				}, 500);
			}
		});
	}
}
