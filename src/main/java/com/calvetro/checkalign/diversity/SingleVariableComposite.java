/*
 * Builds one SWT panel for a single variable. The panel has three columns: per-species count
 * spinners with their total, each species' proportion p(i) with their sum, and each p(i) × ln p(i)
 * with the Shannon entropy H. Below them sit H max = ln(number of states) and the ratio H / H max.
 * Each widget row has a matching entry in the three value lists, and setStates grows or shrinks
 * all of them together from the end. A change to any spinner runs one listener that adjusts the
 * running total by difference and then recomputes every row and summary figure. setStates reuses
 * that listener by firing a Modify event on the first spinner.
 */
package com.calvetro.checkalign.diversity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**This class provides a GUI for creating variable (i.e., aligned positions) composites
 * for the multi-variable approach of the CheckAlign facility.*/
public class SingleVariableComposite extends Composite {

    private int variableNumber;
    /**
     * Current number of state rows, and the divisor behind H max. It starts at 0 because the
     * constructor passes its own count to setStates without assigning this field, so the first
     * setStates call builds every row.
     */
    private int nStates;
    /**
     * Count entered in each row, at the same index as its spinner; the listener reads the old
     * count here before overwriting it.
     */
    private List<Integer> statesValues;
    /**
     * Proportion of each row, its count divided by totalStates.
     */
    private List<Double> probValues;
    /**
     * Term p × ln p of each row, which is negative or 0; the entropy is minus their sum.
     */
    private List<Double> logProbValues;
    /**
     * Sum of statesValues, updated by difference on each spinner change and each removed row rather
     * than summed again.
     */
    private int totalStates;
    /**
     * Results of the last recompute; the listener resets all four to 0 at the start of every
     * spinner change.
     */
    private double sumProbs, entropy, entropyMax, equitativity;

    /**
     * Left column of the panel: label and spinner pairs in a two-column grid, ending with the
     * totals row.
     */
    private Composite statesComposite;
    private List<Label> statesLabels;
    private List<Spinner> statesSpinners;
    /**
     * Empty cell in the label column, so the total lines up under the spinners rather than the
     * labels.
     */
    private Label dummyLabel;
    private Text totalStatesText;

    private Composite probsComposite;
    private List<Label> probLabels;
    private List<Text> probTexts;
    private Label sumProbabilitiesLabel;
    private Text sumProbabilitiesText;

    private Composite logProbsComposite;
    private List<Label> logProbLabels;
    private List<Text> logProbTexts;
    private Label entropyLabel;
    private Text entropyText;
    private Text entropyMaxText;
    private Text equitativityText;

    /**
     * Both fonts are created by this panel and released by its dispose listener.
     */
    private Font serifItalicFont;
    private Font systemSmallBoldFont;

    /**Creates a new variable composite. It is important to note that a variable can be composed of one or more starting values
     * (or number of states). The states are indicated by integer numbers and correspond to different species of entities and/or
     * alignment gaps.
     * @param parent the parent composite (possibly a ScrolledComposite).
     * @param variableNumber the integer value assigned to this variable (i.e., the number of the variable in the whole
     * set of variables of this multi(n)-Stochastic Variable Set.
     * @param nStates the number of (initial) states the variable is composed of.*/
    public SingleVariableComposite(final Composite parent, final int variableNumber, final int nStates) {
        super(parent, SWT.NONE);
        // Five columns hold the states, a separator, the probabilities, a separator and the log
        // terms. The header spans all five, and a third row puts H max under column three and H /
        // H max under column five.
        setLayout(new GridLayout(5, false));

        // The system font is made one point smaller and bold; it is used only for the header
        // label.
        final FontData systemFontData = getDisplay().getSystemFont().getFontData()[0];
        systemFontData.setHeight(systemFontData.getHeight()-1);
        systemFontData.setStyle(SWT.BOLD);
        systemSmallBoldFont = new Font(getDisplay(), systemFontData);
        serifItalicFont = new Font(getDisplay(), "Georgia", 10, SWT.ITALIC);

        this.variableNumber = variableNumber;
        totalStates = 0;

        statesValues = new ArrayList<Integer>(nStates);
        probValues = new ArrayList<Double>(nStates);
        logProbValues = new ArrayList<Double>(nStates);

        statesLabels = new ArrayList<Label>(nStates);
        statesSpinners = new ArrayList<Spinner>(nStates);

        probLabels = new ArrayList<Label>(nStates);
        probTexts = new ArrayList<Text>(nStates);

        logProbLabels = new ArrayList<Label>(nStates);
        logProbTexts = new ArrayList<Text>(nStates);

        final Label variableLabel = new Label(this, SWT.NONE);
        variableLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        variableLabel.setFont(systemSmallBoldFont);
        variableLabel.setText("Variable " + variableNumber);

        statesComposite = new Composite(this, SWT.NONE);
        statesComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
        statesComposite.setLayout(new GridLayout(2, false));

        // Placeholder totals row. When the initial count is positive, setStates disposes it and
        // builds it again after the new rows; with a count of 0 it remains.
        dummyLabel = new Label(statesComposite, SWT.NONE);
        dummyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        dummyLabel.setText("");
        totalStatesText = new Text(statesComposite, SWT.BORDER|SWT.READ_ONLY|SWT.RIGHT);
        totalStatesText.setText("0");
        totalStatesText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label verticalSeparatorLabel = new Label(this, SWT.VERTICAL|SWT.SEPARATOR);
        verticalSeparatorLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));

        probsComposite = new Composite(this, SWT.NONE);
        probsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        probsComposite.setLayout(new GridLayout(2, false));

        sumProbabilitiesLabel = new Label(probsComposite, SWT.NONE);
        sumProbabilitiesLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
        sumProbabilitiesLabel.setFont(serifItalicFont);
        sumProbabilitiesLabel.setText("\u2211 p(i) = ");
        sumProbabilitiesText = new Text(probsComposite, SWT.BORDER|SWT.READ_ONLY|SWT.RIGHT);
        sumProbabilitiesText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        sumProbabilitiesText.setText("0.0");
        sumProbabilitiesText.setTextLimit(10);

        verticalSeparatorLabel = new Label(this, SWT.VERTICAL|SWT.SEPARATOR);
        verticalSeparatorLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));

        logProbsComposite = new Composite(this, SWT.NONE);
        logProbsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        logProbsComposite.setLayout(new GridLayout(2, false));

        entropyLabel = new Label(logProbsComposite, SWT.NONE);
        entropyLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
        entropyLabel.setFont(serifItalicFont);
        entropyLabel.setText("H =");
        entropyText = new Text(logProbsComposite, SWT.BORDER|SWT.READ_ONLY|SWT.RIGHT);
        entropyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        entropyText.setText("0.0");
        entropyText.setTextLimit(10);

        // Fills columns one and two of the third row, so the H max box lands under the
        // probabilities column.
        final Label dummyLabel2 = new Label(this, SWT.NONE);
        dummyLabel2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

        final Composite entropyMaxComposite = new Composite(this, SWT.NONE);
        entropyMaxComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        entropyMaxComposite.setLayout(new GridLayout(2, false));

        final Label entropyMaxLabel = new Label(entropyMaxComposite, SWT.NONE);
        entropyMaxLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        entropyMaxLabel.setFont(serifItalicFont);
        entropyMaxLabel.setText("H max = ");
        entropyMaxText = new Text(entropyMaxComposite, SWT.BORDER|SWT.READ_ONLY|SWT.RIGHT);
        entropyMaxText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        entropyMaxText.setText("0.0");
        entropyMaxText.setTextLimit(10);

        // Fills column four of the third row, so the H / H max box lands under the log-term
        // column.
        final Label dummyLabel3 = new Label(this, SWT.NONE);
        dummyLabel3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

        final Composite equitativityComposite = new Composite(this, SWT.NONE);
        equitativityComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        equitativityComposite.setLayout(new GridLayout(2, true));

        final Label equitativityLabel = new Label(equitativityComposite, SWT.NONE);
        equitativityLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        equitativityLabel.setFont(serifItalicFont);
        equitativityLabel.setText("H / H max =");
        equitativityText = new Text(equitativityComposite, SWT.BORDER|SWT.READ_ONLY|SWT.RIGHT);
        equitativityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        equitativityText.setText("0.0");
        equitativityText.setTextLimit(10);

        // The field nStates is still 0 here, so any positive count adds that many rows.
        setStates(nStates);

        // Fonts are operating-system resources that are not freed when the widgets using them are
        // disposed, so they are released here. The widget lists are only emptied, because those
        // widgets are children of this panel and are disposed with it.
        addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                systemSmallBoldFont.dispose();
                serifItalicFont.dispose();

                statesLabels.clear();
                statesLabels = null;

                statesSpinners.clear();
                statesSpinners = null;

                probLabels.clear();
                probLabels = null;

                probTexts.clear();
                probTexts = null;

                logProbLabels.clear();
                logProbLabels = null;

                logProbTexts.clear();
                logProbTexts = null;
            }
        });
    }

    /**Sets the number of states (species/gaps) the variable is composed of, adding or removing
     * (starting from the last one) the corresponding widgets.*/
    public void setStates(final int newNumStates) {
        // This test also covers a constructor call with 0 states: nothing is built.
        if (nStates == newNumStates) {
            return;
        }

        // Shrinking removes rows from the end, so every kept spinner keeps its index and the
        // listeners' indexOf lookups still match statesValues.
        if (nStates > newNumStates) {
            nStates = newNumStates;
            // The total is read before the removals, so the kept rows are refreshed even when the
            // remaining total has dropped to 0.
            final int totalBefore = totalStates;
            // Every value and widget list has one entry per row, so popping one from each keeps
            // them aligned. The popped count is taken off the total.
            while (statesSpinners.size() > nStates) {
                totalStates -= statesValues.remove(statesValues.size()-1);
                probValues.remove(probValues.size()-1);
                logProbValues.remove(logProbValues.size()-1);

                statesLabels.remove(statesLabels.size()-1).dispose();
                statesSpinners.remove(statesSpinners.size()-1).dispose();
                probLabels.remove(probLabels.size()-1).dispose();
                probTexts.remove(probTexts.size()-1).dispose();
                logProbLabels.remove(logProbLabels.size()-1).dispose();
                logProbTexts.remove(logProbTexts.size()-1).dispose();
            }
            // Once counts were entered, the kept rows are computed again against the new total.
            if (totalBefore > 0) {
                // Firing Modify reruns the first spinner's listener with no value change. Its old
                // and new counts are equal, so the total stays as it is and only the proportions,
                // entropy and H max are recomputed with the smaller nStates. Example: counts 3, 1,
                // 4 shrunk to two rows leave a total of 4, with p = 0.75 and 0.25.
                statesSpinners.get(0).notifyListeners(SWT.Modify, null);
            }
            return;
        }

        nStates = newNumStates;

        // the totals row is recreated after the new state rows so that it stays last
        dummyLabel.dispose();
        totalStatesText.dispose();
        sumProbabilitiesLabel.dispose();
        sumProbabilitiesText.dispose();
        entropyLabel.dispose();
        entropyText.dispose();

        // The loop starts at the current row count, so only missing rows are added. Each gets a
        // count of 0, which leaves totalStates unchanged.
        for (int i=statesSpinners.size(); i<nStates; i++) {
            statesValues.add(Integer.valueOf(0));
            probValues.add(0.0);
            logProbValues.add(0.0);

            final Label stateLabel = new Label(statesComposite, SWT.NONE);
            stateLabel.setText("Species " + (i+1) + ":");
            stateLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
            statesLabels.add(stateLabel);

            final Spinner stateSpinner = new Spinner(statesComposite, SWT.BORDER);
            // Selection 0, minimum -1, maximum 999, no decimal digits, step 1, page step 10.
            stateSpinner.setValues(0, -1, 999, 0, 1, 10);
            final GridData stateSpinnerGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            stateSpinner.setLayoutData(stateSpinnerGridData);
            statesSpinners.add(stateSpinner);

            stateSpinner.addModifyListener(new ModifyListener() {

                public void modifyText(ModifyEvent e) {
                    // The first change raises the minimum from -1 to 0, and this runs before the
                    // selection is read below.
                    stateSpinner.setMinimum(0);

                    sumProbs = 0.0;
                    entropy = 0.0;

                    entropyMax = 0.0;
                    equitativity = 0.0;

                    // The row is found by the spinner's position in its list, which matches its
                    // position in statesValues and the other lists.
                    final int index = statesSpinners.indexOf(stateSpinner);
                    // The total is updated by difference: the old count goes out and the new one
                    // comes in. Example: counts 3 and 1 (total 4) with the first spinner set to 5
                    // give 4 - 3 + 5 = 6.
                    totalStates -= statesValues.get(index);
                    totalStates += stateSpinner.getSelection();
                    statesValues.set(index, stateSpinner.getSelection());
                    totalStatesText.setText("" + totalStates);

                    // Every row is recomputed, because each proportion depends on the total. With
                    // a total of 0, double division gives NaN, and the p > 0 test below is false
                    // for NaN, so that row's log term becomes 0.
                    for (int i=0; i<probValues.size(); i++) {
                        probValues.set(i, (double) statesValues.get(i) / totalStates);
                        probTexts.get(i).setText("" + probValues.get(i));
                        sumProbs += probValues.get(i);

                        // 0 × ln 0 is taken as 0
                        logProbValues.set(i, probValues.get(i) > 0.0 ? Math.log(probValues.get(i)) * probValues.get(i) : 0.0);
                        logProbTexts.get(i).setText("" + logProbValues.get(i));
                        // Example for counts 3 and 1: p = 0.75 and 0.25, terms -0.2158 and
                        // -0.3466, so H = 0.5623.
                        entropy -= logProbValues.get(i);
                    }

                    sumProbabilitiesText.setText(sumProbs + "");
                    entropyText.setText("" + entropy);

                    // This equals ln of the state count, the entropy when all counts are equal.
                    // With 2 states it is 0.6931, so the example above gives H / H max ≈ 0.811.
                    entropyMax = -Math.log(1.0/(nStates));
                    entropyMaxText.setText("" + entropyMax);

                    equitativity = entropy / entropyMax;
                    equitativityText.setText("" + equitativity);
                }
            });

            // The probability and log-term rows are appended to their own column composites in the
            // same pass, so all three columns keep the same row order.
            final Label probabilityLabel = new Label(probsComposite, SWT.NONE);
            probabilityLabel.setFont(serifItalicFont);
            probabilityLabel.setText("p(" + (i+1) + ") =");
            probabilityLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
            probLabels.add(probabilityLabel);
            final Text probabilityText = new Text(probsComposite, SWT.BORDER|SWT.READ_ONLY|SWT.RIGHT);
            probabilityText.setText("0.0");
            probabilityText.setTextLimit(10);
            probabilityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
            probTexts.add(probabilityText);

            final Label logProbabilityLabel = new Label(logProbsComposite, SWT.NONE);
            logProbabilityLabel.setFont(serifItalicFont);
            logProbabilityLabel.setText("p(" + (i+1) + ") \u00D7 ln p(" + (i+1) + ") =");
            logProbabilityLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
            logProbLabels.add(logProbabilityLabel);
            final Text logProbabilityText = new Text(logProbsComposite, SWT.BORDER|SWT.READ_ONLY|SWT.RIGHT);
            logProbabilityText.setText("0.0");
            logProbabilityText.setTextLimit(10);
            logProbabilityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
            logProbTexts.add(logProbabilityText);
        }

        // The totals row is rebuilt after the new rows so the grid places it below them. It shows
        // 0 until the refresh below runs.
        dummyLabel = new Label(statesComposite, SWT.NONE);
        dummyLabel.setText("");
        dummyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        totalStatesText = new Text(statesComposite, SWT.BORDER|SWT.READ_ONLY|SWT.RIGHT);
        totalStatesText.setText("0");
        totalStatesText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        sumProbabilitiesLabel = new Label(probsComposite, SWT.NONE);
        sumProbabilitiesLabel.setFont(serifItalicFont);
        sumProbabilitiesLabel.setText("\u2211 p(i) = ");
        sumProbabilitiesLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
        sumProbabilitiesText = new Text(probsComposite, SWT.BORDER|SWT.READ_ONLY|SWT.RIGHT);
        sumProbabilitiesText.setText("0.0");
        sumProbabilitiesText.setTextLimit(10);
        sumProbabilitiesText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

        entropyLabel = new Label(logProbsComposite, SWT.NONE);
        entropyLabel.setFont(serifItalicFont);
        entropyLabel.setText("H =");
        entropyLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
        entropyText = new Text(logProbsComposite, SWT.BORDER|SWT.READ_ONLY|SWT.RIGHT);
        entropyText.setText("0.0");
        entropyText.setTextLimit(10);
        entropyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

        // The new totals row and H max show the counts already entered.
        if (totalStates > 0) {
            // This is skipped while no count is entered, leaving the new summary fields at 0.0.
            statesSpinners.get(0).notifyListeners(SWT.Modify, null);
        }
        return;
    }

    /**Returns the number of different species/gaps the variable is composed of.*/
    public int numberOfStates() {
        // The number of rows currently built, including rows whose count is 0.
        return nStates;
    }
}
