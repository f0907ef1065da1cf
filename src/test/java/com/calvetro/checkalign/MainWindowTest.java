/*
 * Starts the whole program through RunningProgram and checks its main window on the program's
 * thread. The shell's first child must be a tab folder holding the logo tab and then the diversity
 * tab, and its second child the status line. The first items of the first two menus must be Quit
 * and About, each with its Ctrl accelerator. Selecting Quit must end the program's thread and
 * dispose its display.
 */
package com.calvetro.checkalign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.Test;

import com.calvetro.checkalign.diversity.DiversityIndexComposite;
import com.calvetro.checkalign.logos.SequenceLogosComposite;

public class MainWindowTest {

	@Test
	public void startShowsTabsMenusAndStatusBarAndQuitEndsTheProgram() throws Exception {
		try (RunningProgram program = new RunningProgram()) {
			program.ui(() -> {
				final TabFolder tabs = (TabFolder) program.shell.getChildren()[0];
				assertEquals("Sequence Logos Generator", tabs.getItem(0).getText());
				assertTrue(tabs.getItem(0).getControl() instanceof SequenceLogosComposite);
				assertEquals("Diversity Index Calculator", tabs.getItem(1).getText());
				assertTrue(tabs.getItem(1).getControl() instanceof DiversityIndexComposite);
				assertEquals("StatusLine", program.shell.getChildren()[1].getClass().getSimpleName());
				return null;
			});
			// The items are fetched here and their text and accelerator are read inside the next
			// ui call, since SWT widgets answer only on their own thread.
			final MenuItem quit = program.menuItem(0, 0);
			final MenuItem about = program.menuItem(1, 0);
			program.ui(() -> {
				assertEquals("&Quit", quit.getText());
				assertEquals(SWT.CTRL | 'Q', quit.getAccelerator());
				assertEquals("&About...", about.getText());
				assertEquals(SWT.CTRL | 'A', about.getAccelerator());
				return null;
			});

			// press only posts the selection, so the test waits up to 20 seconds for the thread to
			// finish before it checks.
			program.press(quit);
			program.thread.join(20000);
			assertFalse(program.thread.isAlive());
			assertTrue(program.display.isDisposed());
		}
	}
}
