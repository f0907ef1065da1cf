package com.calvetro.checkalign.logos;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads a whole file as text. A file that cannot be read gives an empty string.
 */
public class File2String {

	private String string = "";

	public File2String(File file) {
		try {
			string = new String(Files.readAllBytes(file.toPath()));
		} catch (IOException ex) {

		}
	}

	public String getString() {
		return string;
	}
}
