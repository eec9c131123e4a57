/*
 * Wraps any component in a dialog with a right-aligned Close button and displays it straight away.
 */
package alvivia.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import jeeb.lib.util.Translator;

/**
 * A dialog showing a component with a Close button. It shows itself on construction.
 */
public class DialogWithClose extends JDialog {

	public DialogWithClose(Window owner, Component content, String title, boolean modal) {
		// The owner-based constructor gives an application-modal or a modeless dialog, as asked.
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JButton close = new JButton(Translator.swap("Shared.close"));
		close.addActionListener(e -> dispose());
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(close);
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// pack comes first so the size is known when the dialog is centred on the owner, or on the
		// screen for a null owner.
		pack();
		setLocationRelativeTo(owner);
		// For a modal dialog this call blocks until the dialog is closed, so the constructor
		// returns only then.
		setVisible(true);
	}
}
