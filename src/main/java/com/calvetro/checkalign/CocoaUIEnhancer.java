/*
 * Walks the display's system menu once. For the Quit and About items it sets a label built from
 * the stored application name and attaches the given selection listener. All other items are left
 * as they are.
 */
package com.calvetro.checkalign;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Joins Quit and About to the macOS application menu, through SWT's system menu.
 */
public class CocoaUIEnhancer {

	private final String appName;

	public CocoaUIEnhancer(String appName) {
		this.appName = appName;
	}

	/**
	 * Listeners are added, not swapped, so a second call attaches each listener a second time.
	 */
	public void hookApplicationMenu(Display display, Listener quitListener, Listener aboutListener) {
		for (MenuItem item : display.getSystemMenu().getItems()) {
			if (item.getID() == SWT.ID_QUIT) {
				item.setText("Quit " + appName);
				item.addListener(SWT.Selection, quitListener);
			} else if (item.getID() == SWT.ID_ABOUT) {
				item.setText("About " + appName);
				item.addListener(SWT.Selection, aboutListener);
			}
		}
	}
}
