package com.calvetro.checkalign.diversity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**This class provides a panel for modifying the number of variables (an thus
 * the number of spinners ina Diversity Tab) to be shown on the multi-variables
 * tab of the CheckAlign facility.*/
public class StatesComposite extends Composite {

    /**
     * Value every newly added spinner starts with.
     */
    private int initialNumStates;
    private List<Integer> variableStates;
    private List<Label> statesLabels;
    private List<Spinner> statesSpinners;
    /**
     * Shared with the caller. Entry i is the variable composite rebuilt from spinner i, so it must
     * hold at least as many entries as there are spinners when a rebuild runs.
     */
    private List<SingleVariableComposite> variablesCompositesList;
    private ScrolledComposite superParent;

    /**
     * One Timer per spinner, at the same index, used to delay rebuilding the matching variable
     * composite.
     */
    private List<Timer> modifyTimers;

    /**Creates a new StatesComposite object.
     * @param parent the parent composite.
     * @param nVariables the initial number of variables.
     * @param initialNumStates the initial number of states of each variable.
     * @param varCompositesList the list of SingleVariableComposite objects.
     * @param superP a reference to the (possibly/always) ScrolledComposite parent.*/
    public StatesComposite(final Composite parent, final int nVariables, final int initialNumStates,
            final List<SingleVariableComposite> varCompositesList, final ScrolledComposite superP) {
        super(parent, SWT.NONE);

        setLayout(new GridLayout(2, false));

        modifyTimers = new ArrayList<Timer>();
        this.initialNumStates = initialNumStates;
        variableStates = new ArrayList<Integer>(nVariables);
        statesLabels = new ArrayList<Label>(nVariables);
        statesSpinners = new ArrayList<Spinner>(nVariables);

        variablesCompositesList = varCompositesList;
        superParent = superP;

        // All lists are empty here, so this adds nVariables rows. A value of 0 or less throws.
        setVariables(nVariables);

        addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                // Cancelling each timer keeps rebuilds that have not fired yet from running after
                // disposal.
                for (final Timer t : modifyTimers) {
                    t.purge();
                    t.cancel();
                }

                modifyTimers.clear();
                statesSpinners.clear();
                statesSpinners = null;
            }
        });
    }

    /**Sets the number of variables to build the GUI, adding new variable spinners or removing
     * them (starting from the last one). Asks for confirmation before removing changed variables.
     * @param nVariables the new number of variables (= spinners).
     * @return true if the operation has been successfully completed, false otherwise.*/
    public boolean setVariables(final int nVariables) {
        if (nVariables <= 0)
            throw new IllegalArgumentException(nVariables + ": the number of variables must be strictly positive");

        if (nVariables < statesLabels.size()) {
            // a spinner whose minimum was raised to 1 has been modified by the user
            int dirtySpinners = 0;
            // Only the rows about to be removed are checked.
            for (int i=nVariables; i<statesLabels.size(); i++)
                if (statesSpinners.get(i).getMinimum() > 0)
                    dirtySpinners++;

            if (dirtySpinners > 0) {
                final StringBuilder messageDialogSB = new StringBuilder();
                messageDialogSB.append("You are about to remove ");
                if (statesLabels.size()-nVariables == 1)
                    messageDialogSB.append("1 variable which has been changed. "
                            + "Are you sure you want to coninue and lose your changes?");
                else {
                    messageDialogSB.append(statesLabels.size()-nVariables + " variables, of which ");
                    if (dirtySpinners == 1)
                        messageDialogSB.append("1 variable has been changed. " +
                            "Are you sure you want to continue and lose your changes?");
                    else
                        messageDialogSB.append(dirtySpinners + " variables have been changed. " +
                                "Are you sure you want to continue and lose your changes?");
                }

                // Cancelling the dialog leaves every row in place and returns false.
                if (!MessageDialog.openConfirm(getShell(),"", messageDialogSB.toString()))
                    return false;
            }

            // Rows are removed from the end, so the label, spinner, value and timer lists stay
            // aligned. The removed row's timer is cancelled so its pending rebuild never fires.
            while (statesLabels.size() > nVariables) {
                statesLabels.remove(statesLabels.size()-1).dispose();
                statesSpinners.remove(statesSpinners.size()-1).dispose();
                variableStates.remove(variableStates.size()-1);
                final Timer t = modifyTimers.remove(modifyTimers.size()-1);
                t.purge();
                t.cancel();
            }

            return true;
        }
        else if (nVariables > statesLabels.size()) {
            for (int i=statesLabels.size(); i<nVariables; i++) {
                variableStates.add(Integer.valueOf(initialNumStates));
                modifyTimers.add(new Timer());

                final Label label = new Label(this, SWT.NONE);
                label.setText("Variable " + (i+1) + ":");
                label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
                statesLabels.add(label);
                final Spinner spinner = new Spinner(this, SWT.BORDER);
                // Minimum is 0 until the first change, when the listener below raises it to 1.
                // That raised minimum is what setVariables treats as a changed variable.
                spinner.setValues(initialNumStates, 0, 999, 0, 1, 10);
                spinner.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
                statesSpinners.add(spinner);

                spinner.addModifyListener(new ModifyListener() {

                    public void modifyText(ModifyEvent e) {
                        spinner.setMinimum(1);
                        // The index is looked up at event time, not captured from the loop
                        // variable.
                        variableStates.set(statesSpinners.indexOf(spinner), Integer.valueOf(spinner.getSelection()));
                    }
                });

                // the variable composite is rebuilt only once the spinner has stopped changing for 500 ms
                spinner.addModifyListener(new ModifyListener() {

                    public void modifyText(ModifyEvent e) {
                        final int index =  statesSpinners.indexOf(spinner);
                        // A cancelled Timer cannot be scheduled again, so each change cancels the
                        // pending one and stores a fresh Timer in its place.
                        modifyTimers.get(index).cancel();

                        modifyTimers.set(index, new Timer());
                        modifyTimers.get(index).schedule(new TimerTask() {

                            @Override
                            public void run() {
                                // The task runs on the Timer's own thread, and SWT widgets may
                                // only be touched on the display thread, so the work goes through
                                // asyncExec.
                                getDisplay().asyncExec(new Runnable() {

                                    public void run() {
                                        // The row may have been removed since the timer fired.
                                        if (spinner.isDisposed())
                                            return;
                                        // Selection and index are read again here so the latest
                                        // spinner value is used.
                                        final int nStates = spinner.getSelection();
                                        final int index =  statesSpinners.indexOf(spinner);
                                        variablesCompositesList.get(index).setStates(nStates);
                                        // The content grows or shrinks with the number of state
                                        // rows, so the scrolled parent's minimum size is
                                        // recomputed.
                                        superParent.layout(true, true);
                                        superParent.setMinSize(superParent.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
                                    }
                                });
                            }

                        }, 500);
                    }
                });
            }

            return true;
        }

        // Same count as before: nothing changes.
        return true;
    }

    /**Returns the number of different species/gaps each variable is composed of.*/
    public List<Integer> variableStates() {
        // Returns the list field itself, so later spinner changes show through it.
        return variableStates;
    }
}
