/*
 * Builds and runs the application window. It creates the SWT display and a shell, then fills the
 * shell with a tab folder holding the sequence logo and diversity index panels, menus and an empty
 * status line, then sizes and centres the shell and runs the event loop until the shell is
 * disposed. Quit and About are single listeners shared by both platforms: on macOS they are hooked
 * into the application menu through CocoaUIEnhancer, and elsewhere into File and Help menus. Icon
 * images are freed by a dispose listener on the shell.
 */
package com.calvetro.checkalign;

import com.calvetro.checkalign.diversity.DiversityIndexComposite;
import com.calvetro.checkalign.help.AboutDialog;
import com.calvetro.checkalign.logos.SequenceLogosComposite;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class MainWindow {

	public static void main(String[] args) {

		// Create the display
		Display display = new Display();
		// Primary monitor bounds are read once here and later used to size and centre the shell.
		Monitor primaryMonitor = display.getPrimaryMonitor();
		int monitorWidth = primaryMonitor.getBounds().width;
		int monitorHeight = primaryMonitor.getBounds().height;

		// Create main window
		Shell shell = new Shell();
		shell.setText("CheckAlign");

		Image[] icons;
		// "carbon" and "cocoa" are the SWT platform names for macOS, and that branch loads a set
		// of larger icon sizes.
		if (SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa")) { // MacOS
			icons = new Image[] { new Image(display, MainWindow.class.getResourceAsStream("512.png")),
					new Image(display, MainWindow.class.getResourceAsStream("256.png")),
					new Image(display, MainWindow.class.getResourceAsStream("128.png")),
					new Image(display, MainWindow.class.getResourceAsStream("32.png")),
					new Image(display, MainWindow.class.getResourceAsStream("16.png")), };
		} else { // Windows, Linux
			icons = new Image[] { new Image(display, MainWindow.class.getResourceAsStream("256.png")),
					new Image(display, MainWindow.class.getResourceAsStream("48.png")),
					new Image(display, MainWindow.class.getResourceAsStream("32.png")),
					new Image(display, MainWindow.class.getResourceAsStream("24.png")),
					new Image(display, MainWindow.class.getResourceAsStream("16.png")), };
		}
		// The platform picks the best-fitting size from the whole array.
		shell.setImages(icons);
		// Passed to the About dialog together with the second icon.
		Color white = display.getSystemColor(SWT.COLOR_WHITE);

		shell.setLayout(new GridLayout(1, false));

		// Create tab folder with main functionalities
		TabFolder MainTabFolder = new TabFolder(shell, SWT.TOP);

		TabItem LogosTabItem = new TabItem(MainTabFolder, 0);
		TabItem DiversityTabItem = new TabItem(MainTabFolder, 0);
		LogosTabItem.setText("Sequence Logos Generator");
		DiversityTabItem.setText("Diversity Index Calculator");

		Composite LogosComposite = new SequenceLogosComposite(MainTabFolder);
		LogosTabItem.setControl(LogosComposite);

		ScrolledComposite DiversityComposite = new DiversityIndexComposite(MainTabFolder);
		DiversityTabItem.setControl(DiversityComposite);

		MainTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Events for About dialog and quit
		Listener quitListener = new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Disposing the shell fires its dispose listener, which frees the icons, and also
				// ends the main loop's condition.
				shell.dispose();
				display.dispose();
			}
		};
		Listener aboutListener = new Listener() {

			@Override
			public void handleEvent(Event event) {
				// icons[1] is the 256-pixel image on macOS and the 48-pixel image elsewhere.
				new AboutDialog(shell).open(white, icons[1]);
			}
		};

		// Create the menus
		if (SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa")) { // MacOS
			// On macOS, quit and about go to the system application menu instead of a menu bar on
			// the shell.
			CocoaUIEnhancer enhancer = new CocoaUIEnhancer("CheckAlign");
			enhancer.hookApplicationMenu(display, quitListener, aboutListener);
		} else { // Windows, Linux
			// Create a menu bar
			Menu MenuBar = new Menu(shell, SWT.BAR);
			shell.setMenuBar(MenuBar);

			// "File" menu
			MenuItem FileMenuHeader = new MenuItem(MenuBar, SWT.CASCADE);
			FileMenuHeader.setText("&File");
			Menu FileMenu = new Menu(shell, SWT.DROP_DOWN);
			FileMenuHeader.setMenu(FileMenu);
			MenuItem quitItem = new MenuItem(FileMenu, SWT.PUSH);
			quitItem.setText("&Quit");
			// OR-ing SWT.CTRL with a character gives the Ctrl+Q shortcut.
			quitItem.setAccelerator(SWT.CTRL | 'Q');
			quitItem.addListener(SWT.Selection, quitListener);

			// "Help" menu
			MenuItem HelpMenuHeader = new MenuItem(MenuBar, SWT.CASCADE);
			HelpMenuHeader.setText("&Help");
			Menu HelpMenu = new Menu(shell, SWT.DROP_DOWN);
			HelpMenuHeader.setMenu(HelpMenu);
			MenuItem aboutItem = new MenuItem(HelpMenu, SWT.PUSH);
			aboutItem.setText("&About...");
			aboutItem.setAccelerator(SWT.CTRL | 'A');
			aboutItem.addListener(SWT.Selection, aboutListener);
		}

		// Create an empty status bar
		StatusLineManager statusLineManager = new StatusLineManager();
		statusLineManager.createControl(shell, SWT.NONE);
		// The status line sits in the second row of the one-column grid and does not grab vertical
		// space, so the tab folder above it takes all extra height.
		statusLineManager.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Window positioning
		double shellDisplayRatio = 0.80; // Original height: 80% of the monitor height
		// Width is the shell's preferred width for its content, and height is 80% of the monitor
		// height, e.g. 1080 gives 864. Both become the minimum size, so the window cannot shrink
		// below them.
		int shellWidth = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		int shellHeight = (int) (monitorHeight * shellDisplayRatio);
		shell.setMinimumSize(shellWidth, shellHeight);
		// Centres the shell: a 900-pixel-wide shell on a 1920x1080 monitor gets x = 510 and y =
		// (1080 - 864) / 2 = 108.
		int shellX = (monitorWidth - shellWidth) / 2;
		int shellY = (monitorHeight - shellHeight) / 2;
		shell.setBounds(shellX, shellY, shellWidth, shellHeight);

		// Add resources disposing listener
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// These images were created by this code, so they are freed here once the shell is
				// disposed.
				for (Image img : icons) {
					img.dispose();
				}
				white.dispose();
			}
		});

		shell.open();

		// Main message loop
		while (!shell.isDisposed()) {
			// Read and dispatch the next OS event
			if (!display.readAndDispatch()) {
				// If no more entries in event queue
				display.sleep();
			}
		}

		// Reached once the shell has been disposed, either by closing the window or by the quit
		// listener.
		shell.dispose();
		display.dispose();
	}
}
