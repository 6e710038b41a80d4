package gun;

import java.awt.BorderLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Aplausometer extends JFrame {

	private static final long serialVersionUID = 1L;
	private static AplausePanel jPanel = null;
	/**
	 * In frames: main multiplies this by the frame size, 4 bytes, to get 13652 bytes, a whole number
	 * of frames, as line reads require.
	 */
	private static final int DEFAULT_INTERNAL_BUFSIZ	= 3413;
	private static final int DEFAULT_EXTERNAL_BUFSIZ	= 3413;
	/**
	 *	The instance of the class that implements the capturing
	 *	methods.
	 */
	private static AplauseThread audioLoop  = null;
	
	private SaveDialog save	=	null;

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return gun.AplausePanel	
	 */    
	private static AplausePanel getJPanel() {
		// Built only once, so the panel handed to the capture thread is the same one shown in the
		// frame.
		if(jPanel == null) {
			jPanel = new AplausePanel();
		}
		return jPanel;
	}

	/**
	 * Application Entry point..
	 * 
	 * @param args command line args
	 */
	public static void main(String[] args) {
		String	strMixerName = null;
		float	fFrameRate = 44100;
		int nFrameSize	=	4;	
		int	nInternalBufferSize = DEFAULT_INTERNAL_BUFSIZ * nFrameSize;
		int	nExternalBufferSize = DEFAULT_EXTERNAL_BUFSIZ * nFrameSize;

				
		//	define the required attributes for our line
		AudioFormat	audioFormat = new AudioFormat(
				AudioFormat.Encoding.PCM_SIGNED,
				fFrameRate, 16, 2, nFrameSize, fFrameRate,
				false);

		// The format is little-endian signed 16-bit stereo, matching how AplauseThread pairs
		// bytes. A null mixer name selects the default capture line.
		audioLoop = null;
		try	{
			audioLoop = new AplauseThread(
					audioFormat,
					nInternalBufferSize,
					nExternalBufferSize,
					strMixerName,
					getJPanel());
		} catch (LineUnavailableException e) {
			//	the thread constructor failed
			e.printStackTrace();
			System.exit(1);
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Aplausometer thisClass = new Aplausometer();
				thisClass.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
				thisClass.setVisible(true);
				// Capture starts only once the frame is visible.
				audioLoop.start();
			}
		});
	}

	/**
	 * This is the default constructor
	 */
	public Aplausometer() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(641, 481);
		this.setTitle("Aplausometer");
		this.setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH);
		// This must be called before the frame becomes displayable.
		this.setUndecorated(true);
		this.add(getJPanel(), BorderLayout.CENTER);
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// The dispatcher sees every key press, whatever has focus. Returning false keeps normal
		// dispatch going.
		manager.addKeyEventDispatcher(new MyDispatcher());
	}

	private class MyDispatcher implements KeyEventDispatcher {
		public boolean dispatchKeyEvent(KeyEvent e) {
			if(e.getID() == KeyEvent.KEY_PRESSED) {
				if(e.getKeyCode() == KeyEvent.VK_SPACE) {
					if(!AplauseThread.pause) {
						//STOP
						AplauseThread.pause = true;
					} else {
						AplauseThread.pause = false;
					}
				} else if(e.getKeyCode() == KeyEvent.VK_N) { // New one
					// 0 is an int, so the long overload is chosen. The paused capture loop soon
					// shows "PAUSE" again.
					jPanel.updateAplause(0);
					AplauseThread.aplause	=	0;
					AplauseThread.pause	= true;
				} else if(e.getKeyCode() == KeyEvent.VK_C) { // Calibration
					// Calibration starts again from buffer 0. The old floor carries into the new
					// sum only after being divided down.
					AplauseThread.pause	= true;
					jPanel.updateAplause("calibration...");
					AplauseThread.aplause	=	0;
					AplauseThread.calib	=	0;
					AplauseThread.pause	= false;
				} else if(e.getKeyCode() == KeyEvent.VK_S) {
					// A modal dialog keeps dispatching events, so a second S is ignored while one
					// is open.
					if(save!= null) {
						return false;
					}
					// Save
					AplauseThread.pause	= true;
					save		=	new SaveDialog(AplauseThread.aplause);
					save.setModal(true);
					save.setVisible(true);
					// After saving, the count restarts at 0 and recording stays paused.
					jPanel.updateAplause(0);
					AplauseThread.aplause	=	0;
					save	= null;
				}
			}
			return false;
		}
	}

}
