package gun;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Saves a count under the name of the act: one line "name;count" is appended to aplause.txt in
 * the working directory.
 */
public class SaveDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private long aplause	=	0;
	private JTextField jTextField = null;

	/**
	 * @param aplause the count to save
	 */
	public SaveDialog(long aplause) {
		super();
		this.aplause	=	aplause;
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setTitle("Save");
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setLayout(new FlowLayout());
		jTextField = new JTextField(20);
		JButton jButton = new JButton("Save");
		jButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		this.add(new JLabel("Applause: " + aplause));
		this.add(new JLabel("Name:"));
		this.add(jTextField);
		this.add(jButton);
		this.pack();
		this.setLocationRelativeTo(null);
	}

	/**
	 * Appends the line and closes the dialog; an empty name writes nothing and keeps it open.
	 */
	private void save() {
		String name = jTextField.getText();
		if (name.isEmpty()) {
			return;
		}
		try {
			Files.writeString(Path.of("aplause.txt"), name + ";" + aplause + System.lineSeparator(),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			dispose();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
}
