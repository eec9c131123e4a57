/*
 * Configures a JFileChooser in its constructor: a path naming an existing directory becomes the
 * current directory, and any other path, a missing one included, becomes the selected file.
 */
package alvivia.util;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * A file chooser with a title and an approve button text, opening on a given path: the file itself
 * is proposed when the path names a file, else the chooser opens in the folder.
 */
public class JSmartFileChooser extends JFileChooser {

	public JSmartFileChooser(String title, String approveText, String path) {
		super();
		setDialogTitle(title);
		setApproveButtonText(approveText);
		File f = new File(path);
		if (f.isDirectory())
			setCurrentDirectory(f);
		else
			setSelectedFile(f);
	}
}
