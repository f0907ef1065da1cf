package com.calvetro.checkalign;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Runs MainWindow.main on a thread of its own, as the program starts, and lets a test reach its
 * widgets on that thread while the program's event loop runs.
 */
public class RunningProgram implements AutoCloseable {

	public final Thread thread = new Thread(() -> MainWindow.main(new String[0]));
	public final Display display;
	public final Shell shell;

	public RunningProgram() {
		thread.start();
		display = waitFor(() -> Display.findDisplay(thread));
		shell = shell("CheckAlign");
	}

	/** Runs the supplier on the program's thread and returns its value. */
	@SuppressWarnings("unchecked")
	public <T> T ui(Supplier<T> supplier) {
		if (!thread.isAlive()) {
			throw new IllegalStateException("the program has ended");
		}
		final Object[] value = new Object[1];
		display.syncExec(() -> value[0] = supplier.get());
		return (T) value[0];
	}

	/** Polls the supplier until it gives neither null nor false, for 20 seconds at most. */
	public static <T> T waitFor(Supplier<T> supplier) {
		final long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			final T value = supplier.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			pause(100);
		}
		fail("waited 20 s in vain");
		return null;
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the visible shell with this title. */
	public Shell shell(String title) {
		return waitFor(() -> {
			try {
				return ui(() -> {
					for (Shell s : display.getShells()) {
						if (s.isVisible() && s.getText().equals(title)) {
							return s;
						}
					}
					return null;
				});
			} catch (NullPointerException e) {
				// the display is still being built
				return null;
			}
		});
	}

	/** The item of a menu of the menu bar, as the user reaches it. */
	public MenuItem menuItem(int menu, int item) {
		return ui(() -> shell.getMenuBar().getItem(menu).getMenu().getItem(item));
	}

	/** Selects a button or menu item as a click does, without waiting for what it opens. */
	public void press(Widget widget) {
		display.asyncExec(() -> widget.notifyListeners(SWT.Selection, new Event()));
	}

	/** The controls of this type under root, in the order they were made; call on the program's thread. */
	public static <T extends Control> List<T> find(Composite root, Class<T> type) {
		final List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/** The button with this text under root, or null; call on the program's thread. */
	public static Button button(Composite root, String text) {
		for (Button button : find(root, Button.class)) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		return null;
	}

	@Override
	public void close() throws InterruptedException {
		if (thread.isAlive() && !display.isDisposed()) {
			display.asyncExec(() -> shell.dispose());
		}
		thread.join(20000);
	}
}
