/*
 * Opens the About dialog from the running program's menu and waits until its browser shows the
 * title. It then clicks the page's first link by script. After a pause it checks that the content
 * is still shown and the URL is still about:blank.
 */
package com.calvetro.checkalign.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.calvetro.checkalign.RunningProgram;

public class AboutDialogTest {

	@Test
	public void aboutShowsThePageAndKeepsItWhenALinkIsFollowed() throws Exception {
		try (RunningProgram program = new RunningProgram()) {
			final MenuItem about = program.menuItem(1, 0);
			program.press(about);
			final Shell dialog = program.shell("About CheckAlign 2.0");
			final Browser browser = program.ui(() -> RunningProgram.find(dialog, Browser.class).get(0));
			// The script gives an empty string until the body exists, so the cast and contains
			// below never meet null.
			final String page = "return document.body ? document.body.innerText : ''";
			RunningProgram.waitFor(() -> program.ui(() -> ((String) browser.evaluate(page)).contains("CheckAlign 2.0")));

			program.ui(() -> browser.execute("document.querySelector('a').click()"));
			RunningProgram.pause(1500);
			program.ui(() -> {
				assertTrue(((String) browser.evaluate(page)).contains("Diversity Index Calculator"));
				assertEquals("about:blank", browser.getUrl());
				dialog.close();
				return null;
			});
		}
	}
}
