/*
 * Builds a white panel that stacks three labels in one grid column: a logo at row 0, a title at
 * row 1 and a large centred counter at row 2. The three updateAplause overloads change only the
 * counter's text. Each one queues that change on the Swing event thread with invokeLater, so a
 * capture thread can call them.
 */
package gun;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class AplausePanel extends Panel {

	private static final long serialVersionUID = 1L;
	/**
	 * jLabel shows the logo, jLabel1 the counter or status text, and jLabel2 the title.
	 */
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;

	/**
	 * This is the default constructor
	 */
	public AplausePanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.insets = new Insets(10, 0, 10, 0);
		gridBagConstraints2.gridy = 1;
		jLabel2 = new JLabel();
		jLabel2.setText("Applausometer");
		jLabel2.setFont(new Font("Dialog", Font.BOLD, 80));
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		// Only this row has a vertical weight, so with fill BOTH the counter takes all height left
		// after the logo and title.
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.gridy = 2;
		jLabel1 = new JLabel();
		jLabel1.setText("calibration...");
		jLabel1.setFont(new Font("Dialog", Font.BOLD, 133));
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(20, 0, 0, 0);
		gridBagConstraints.gridy = 0;
		jLabel = new JLabel();
		jLabel.setText("");
		this.setSize(814, 273);
		this.setLayout(new GridBagLayout());
		// The name resolves relative to this class's package, so logo.png must sit beside the
		// class in package gun.
		ImageIcon icon = new ImageIcon(getClass().getResource("logo.png"));
		jLabel.setIcon(icon);
		setBackground(Color.white);
		this.add(jLabel, gridBagConstraints);
		this.add(jLabel1, gridBagConstraints1);
		this.add(jLabel2, gridBagConstraints2);
	}

	protected void updateAplause(String text) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jLabel1.setText(text);
			}
		});
	}
	
	protected void updateAplause(long aplause) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The long is turned into its decimal text, so 1234 shows as "1234".
				jLabel1.setText(aplause + "");
			}
		});
	}

	/**
	 * The boolean is ignored; every call shows PAUSE.
	 */
	public void updateAplause(boolean b) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jLabel1.setText("PAUSE");
			}
		});
	}

}
