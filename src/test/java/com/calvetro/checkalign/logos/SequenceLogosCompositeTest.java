/*
 * Drives the running program as a user would. It presses Load file and types a temporary FASTA
 * file's path into the GTK file dialog with xdotool, then waits for the alignment text. Next it
 * turns on the correction and deviation-bar options, presses Create logos and names logo.ps. Last,
 * it checks that the PDF beside it starts with %PDF and that the PostScript starts with %!PS and
 * draws deviation bars.
 */
package com.calvetro.checkalign.logos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calvetro.checkalign.RunningProgram;

public class SequenceLogosCompositeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Button button(RunningProgram program, String text) {
		return program.ui(() -> RunningProgram.button(program.shell, text));
	}

	/** Types into the window that has the keyboard, as a user would. */
	private static void type(String... xdotoolArgs) throws Exception {
		final List<String> command = new ArrayList<String>(Arrays.asList(xdotoolArgs));
		command.add(0, "xdotool");
		// waitFor holds the test until xdotool exits, and inheritIO sends its output to the test's
		// console.
		new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	/** Gives the open GTK file dialog a path, as a user types it. */
	private static void choose(String path, String... keysBefore) throws Exception {
		// The dialog needs time to open and take the keyboard before keys are sent, since xdotool
		// types into whichever window has focus.
		RunningProgram.pause(2000);
		type(keysBefore);
		RunningProgram.pause(500);
		type("type", "--delay", "30", path);
		RunningProgram.pause(500);
		type("key", "Return");
	}

	@Test
	public void loadFileShowsTheAlignmentAndCreateLogosWritesPsAndPdf() throws Exception {
		final String fasta = ">s1\nACGTACGTAC\n>s2\nACGTTCGTAC\n>s3\nACCTACGAAC\n";
		final File alignment = folder.newFile("dna.fasta");
		Files.write(alignment.toPath(), fasta.getBytes());
		try (RunningProgram program = new RunningProgram()) {
			program.press(button(program, "Load file"));
			// ctrl+l opens the dialog's location field so the path can be typed in.
			choose(alignment.getPath(), "key", "ctrl+l");
			final StyledText text = program.ui(() -> RunningProgram.find(program.shell, StyledText.class).get(0));
			RunningProgram.waitFor(() -> program.ui(() -> text.getText().equals(fasta)));

			program.ui(() -> {
				button(program, "Correction factor").setSelection(true);
				button(program, "Std. deviation bars").setSelection(true);
				return null;
			});
			program.press(button(program, "Create logos"));
			// ctrl+a selects the suggested name so the typed path replaces it.
			choose(folder.getRoot() + "/logo.ps", "key", "ctrl+a");

			final File pdf = new File(folder.getRoot(), "logo.pdf");
			RunningProgram.waitFor(() -> pdf.length() > 0);
			// The PDF may still be growing when its length first passes zero, so the test waits a
			// second more before reading it.
			RunningProgram.pause(1000);
			assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4));
			final String ps = new String(Files.readAllBytes(new File(folder.getRoot(), "logo.ps").toPath()));
			assertTrue(ps.startsWith("%!PS"));
			assertTrue(ps.contains("drawSd\n"));
		}
	}
}
