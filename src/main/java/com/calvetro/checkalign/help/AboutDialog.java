package com.calvetro.checkalign.help;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog extends Dialog {

	private Object result;

	public AboutDialog(Shell parent, int style) {
		super(parent, style);
	}

	public AboutDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Opens the modal dialog and blocks until the user closes it; the returned value is the result
	 * field.
	 */
	public Object open(Color backgroundColor, Image logoImage) {
		Shell parent = getParent();
		final Display display = parent.getDisplay();
		final Shell shell = new Shell(parent, SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText("About CheckAlign 2.0");
		shell.setLayout(new FillLayout());
		Composite aboutComposite = new Composite(shell, SWT.NULL);
		aboutComposite.setBackground(backgroundColor);
		aboutComposite.setLayout(new FormLayout());
		
		// Load a HTML text from a source file
		InputStream htmlInputStream = AboutDialog.class.getResourceAsStream("help_page.html");
		ByteArrayOutputStream htmlBytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int bytesRead;
			// The page is read in 4096-byte chunks, concatenated, and decoded as UTF-8 once whole.
			while ((bytesRead = htmlInputStream.read(buffer))!=-1)
				htmlBytes.write(buffer, 0, bytesRead);
			htmlInputStream.close();
		} catch (IOException ex) {
			
		}
		
		// Create logo
		Label iconLogoLabel = new Label(aboutComposite, SWT.NONE);
		iconLogoLabel.setBackground(backgroundColor);		
		iconLogoLabel.setImage(logoImage);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);		
		iconLogoLabel.setLayoutData(data);
		
		// Create HTML browser
		Browser aboutBrowser = new Browser(aboutComposite, SWT.NONE);
		aboutBrowser.setText(new String(htmlBytes.toByteArray(), StandardCharsets.UTF_8));
		data = new FormData();
		// The browser's top lines up with the logo's top, it starts 20 pixels right of the logo,
		// and it stretches to 10 pixels from the right and bottom edges.
		data.top = new FormAttachment(iconLogoLabel, 0, SWT.TOP);
		data.left = new FormAttachment(iconLogoLabel, 20, SWT.RIGHT);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		aboutBrowser.addLocationListener(new LocationAdapter() {
			@Override
			public void changing(LocationEvent event) {
				// WebKitGTK reports the page given by setText as a navigation to about:blank, which
				// is let through. Every other navigation is passed to the system's default program
				// and then cancelled, so links open outside and the browser keeps showing this page.
				if (event.location.equals("about:blank")) return;
				Program.launch(event.location);//execute url action like default system browser
				event.doit=false;//don't load
			}
		});		
		aboutBrowser.setLayoutData(data);
		
		
		// Set dialog size and location
		Monitor primaryMonitor = display.getPrimaryMonitor();
		int monitorWidth = primaryMonitor.getBounds().width;
		int monitorHeight = primaryMonitor.getBounds().height;
		int shellWidth = parent.getSize().x;
		// The dialog gets the parent's full width and half its height, and that size is also the
		// minimum; e.g. a 1000x800 parent gives a dialog of at least 1000x400.
		int shellHeight = (parent.getSize().y)*50/100;
		shell.setMinimumSize(shellWidth, shellHeight);		
		// Centred on the primary monitor rather than on the parent; e.g. a 1920 wide monitor and a
		// 1000 wide dialog give x = 460.
		int shellX = (monitorWidth - shellWidth) / 2;
		int shellY = (monitorHeight - shellHeight) / 2;
		shell.setBounds(shellX, shellY, shellWidth, shellHeight);
		
		shell.open();
		// Runs the event loop here, so open returns only after the shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

}
