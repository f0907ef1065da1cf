/*
 * Builds a DiversityIndexComposite in a tab of a fresh shell, then drives its spinners and reads
 * back the text fields beside its labels. After each spinner change, the event loop runs for 800
 * ms so delayed updates land before any assertion. Confirmation dialogs are answered by a timer
 * that clicks a button in whichever other shell shows it.
 */
package com.calvetro.checkalign.diversity;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.calvetro.checkalign.RunningProgram;

public class DiversityIndexCompositeTest {

	/**
	 * Display.getDefault binds the display to the test thread, so widgets are built, set and read
	 * here without syncExec.
	 */
	private final Display display = Display.getDefault();
	private Shell shell;
	private DiversityIndexComposite diversity;

	@Before
	public void open() {
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		final TabFolder tabs = new TabFolder(shell, SWT.TOP);
		final TabItem tab = new TabItem(tabs, 0);
		diversity = new DiversityIndexComposite(tabs);
		tab.setControl(diversity);
		shell.setSize(1000, 800);
		shell.open();
	}

	@After
	public void close() {
		shell.dispose();
	}

	/** Runs the event loop past the 500 ms delays of the spinners. */
	private void settle() {
		// Dispatching goes on until the deadline rather than stopping at the first idle moment,
		// because a delayed update can still fire later; when nothing waits, the loop sleeps 10
		// ms.
		final long end = System.currentTimeMillis() + 800;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				RunningProgram.pause(10);
			}
		}
	}

	private void set(Spinner spinner, int value) {
		spinner.setSelection(value);
		settle();
	}

	private Spinner variablesSpinner() {
		// The variables spinner is the first spinner made in the composite.
		return RunningProgram.find(diversity, Spinner.class).get(0);
	}

	/** The species spinner of each variable, in step 2. */
	private List<Spinner> speciesSpinners() {
		// Only the first StatesComposite is searched, so the variables spinner and the count
		// spinners are left out.
		return RunningProgram.find(RunningProgram.find(diversity, StatesComposite.class).get(0), Spinner.class);
	}

	private List<SingleVariableComposite> variables() {
		return RunningProgram.find(diversity, SingleVariableComposite.class);
	}

	private List<Spinner> counts(int variable) {
		return RunningProgram.find(variables().get(variable), Spinner.class);
	}

	/** The value shown beside a label of a variable. */
	private double value(int variable, String label) {
		for (Label candidate : RunningProgram.find(variables().get(variable), Label.class)) {
			if (candidate.getText().equals(label)) {
				// The value field is taken as the control made right after the label under the
				// same parent.
				final Control[] siblings = candidate.getParent().getChildren();
				for (int i = 0; i < siblings.length; i++) {
					if (siblings[i] == candidate) {
						return Double.parseDouble(((Text) siblings[i + 1]).getText());
					}
				}
			}
		}
		throw new AssertionError("no label " + label);
	}

	private int total(int variable) {
		final List<Text> texts = RunningProgram.find(variables().get(variable), Text.class);
		// A variable's first Text holds its total count.
		return Integer.parseInt(texts.get(0).getText());
	}

	/** Answers the confirmation that opens with the next step, with the button of this label. */
	private void answer(String button) {
		// Armed before the change that opens the dialog, the timer fires after 1000 ms while set
		// or settle runs the loop, and it clicks the first matching button found outside the main
		// shell.
		display.timerExec(1000, () -> {
			for (Shell dialog : display.getShells()) {
				final Button b = RunningProgram.button(dialog, button);
				if (dialog != shell && b != null) {
					b.notifyListeners(SWT.Selection, null);
					return;
				}
			}
		});
	}

	@Test
	public void countsGiveProbabilitiesEntropyAndItsMaximum() {
		// Counts 1, 1, 2, 0 total 4, giving p = 0.25, 0.25, 0.5, 0; H = -(2 × 0.25 ln 0.25 + 0.5
		// ln 0.5) ≈ 1.0397, H max = ln 4 ≈ 1.3863, and the ratio 0.75.
		final List<Spinner> counts = counts(0);
		set(counts.get(0), 1);
		set(counts.get(1), 1);
		set(counts.get(2), 2);
		set(counts.get(3), 0);
		assertEquals(4, total(0));
		assertEquals(0.25, value(0, "p(1) ="), 1e-9);
		assertEquals(0.5, value(0, "p(3) ="), 1e-9);
		assertEquals(0.0, value(0, "p(4) ="), 1e-9);
		assertEquals(1.0, value(0, "\u2211 p(i) = "), 1e-9);
		// the fields show ten characters
		assertEquals(0.5 * Math.log(0.5), value(0, "p(3) \u00D7 ln p(3) ="), 1e-6);
		assertEquals(1.0397, value(0, "H ="), 1e-4);
		assertEquals(1.3863, value(0, "H max = "), 1e-4);
		assertEquals(0.75, value(0, "H / H max ="), 1e-4);
	}

	@Test
	public void variablesAddAndRemoveCompositesAndAskBeforeDroppingChangedOnes() {
		set(variablesSpinner(), 3);
		assertEquals(3, variables().size());
		assertEquals(3, speciesSpinners().size());
		set(variablesSpinner(), 2);
		assertEquals(2, variables().size());
		assertEquals(2, speciesSpinners().size());

		set(speciesSpinners().get(1), 5);
		// Variable 2 now has a changed species count, so dropping to one variable asks first;
		// Cancel keeps both composites and puts the variables spinner back at 2.
		answer("Cancel");
		set(variablesSpinner(), 1);
		settle();
		assertEquals(2, variables().size());
		assertEquals(2, speciesSpinners().size());
		assertEquals(2, variablesSpinner().getSelection());

		// OK lets the same drop go through.
		answer("OK");
		set(variablesSpinner(), 1);
		settle();
		assertEquals(1, variables().size());
		assertEquals(1, speciesSpinners().size());
	}

	@Test
	public void speciesCountRebuildsRowsAndKeepsTheTotalTrue() {
		set(speciesSpinners().get(0), 6);
		assertEquals(6, counts(0).size());
		List<Spinner> counts = counts(0);
		set(counts.get(0), 3);
		set(counts.get(1), 1);
		set(counts.get(2), 2);
		set(counts.get(3), 0);

		set(speciesSpinners().get(0), 2);
		counts = counts(0);
		assertEquals(2, counts.size());
		// the kept counts, 3 and 1, are shown against their own total
		assertEquals(4, total(0));
		// p(1) = 3 / 4, and with two species H max = ln 2.
		assertEquals(0.75, value(0, "p(1) ="), 1e-9);
		assertEquals(Math.log(2), value(0, "H max = "), 1e-6);
		set(counts.get(0), 4);
		// Raising the first count to 4 gives a total of 5, so p(1) = 4 / 5 and p(2) = 1 / 5.
		assertEquals(5, total(0));
		assertEquals(0.8, value(0, "p(1) ="), 1e-9);
		assertEquals(0.2, value(0, "p(2) ="), 1e-9);
		assertEquals(1.0, value(0, "\u2211 p(i) = "), 1e-9);
	}
}
