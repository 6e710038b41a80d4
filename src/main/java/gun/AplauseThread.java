package gun;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class AplauseThread extends Thread implements Runnable
{
	private static boolean DEBUG = false;

	/**
	 *	The line where audio will be read from.
	 */
	private TargetDataLine		m_targetLine;

	/**
	 *	Set this member variable to true when recording is started
	 *	and to false when recording should be stopped.
	 */
	private boolean	m_bRecording;

	/**
	 *	The size of the buffer that is used to transports recorded audio
	 * data from the line to your application.
	 */
	private int m_nExternalBufferSize;
		
	/**
	 * These are static so the key handler can change them. calib counts calibration buffers, and
	 * setting it to 0 restarts calibration.
	 */
	protected	static volatile boolean pause	=	false;

    /** 
	 * Pegel für Berechnungen
	 */
	private	double	pegel	=	0.0;
	/** 
	 * Grundrauschen aus Calibration
	 * */
	private	double	grundrauschen	=	0.0;
	/** 
	 * Gewichtung des neuen Werts bei der Pegelglättung.
	 * */
	private	double	gewichtung	=	1/500.0;
	/** 
	 * Aufsummierter Applaus
	 * */
	protected	static	volatile	long aplause				=	0;	
	
	private	AplausePanel	panel	=	null;

	protected	static	volatile	int calib	=	0;
	
	/**
	 * AplauseThread, Konstruktor.
	 * @param audioFormat
	 * @param nInternalBufferSize
	 * @param nExternalBufferSize
	 * @param strMixerName
	 * @param panel
	 * @throws LineUnavailableException
	 */
	public AplauseThread(AudioFormat audioFormat, int nInternalBufferSize, int nExternalBufferSize, String strMixerName, AplausePanel panel) throws LineUnavailableException
	{
		this.panel	=	panel;

		// use the given mixer if there is one
		Mixer	mixer = null;	
		if (strMixerName != null) {
			Mixer.Info      mixerInfo;
			
			mixerInfo = AudioCommon.getMixerInfo(strMixerName);
			if (DEBUG) { out("AudioLoop.<init>(): mixer info: " + mixerInfo); }
			mixer = AudioSystem.getMixer(mixerInfo);
			if (DEBUG) { out("AudioLoop.<init>(): mixer: " + mixer); }
		}

		//	we read audio from the soundcard so take a targetdataline
		DataLine.Info	targetLineInfo = new DataLine.Info(TargetDataLine.class,	audioFormat, 	nInternalBufferSize);

		if (mixer != null) {
			m_targetLine = (TargetDataLine) mixer.getLine(targetLineInfo);
		} else
			m_targetLine = (TargetDataLine) AudioSystem.getLine(targetLineInfo);
		if (DEBUG) { out("AudioLoop.<init>(): TargetDataLine: " + m_targetLine);}

		m_targetLine.open(audioFormat, nInternalBufferSize);

		m_nExternalBufferSize = nExternalBufferSize;
	}


	/**
	 * The line is started before the thread, so the first read already gets data.
	 */
	public void start()
	{
		m_targetLine.start();
		super.start();
	}


	/**
	 *	Signal the thread to stop the loop.
	 */
	public void stopRecording()
	{
		m_targetLine.stop();
		m_targetLine.close();
		m_bRecording = false;
	}


	/**
	 * run, The capturing loop.
	 */
	public void run()
	{
		// allocate the buffer for io
		byte[] abBuffer = new byte[m_nExternalBufferSize];
		int	nBufferSize = abBuffer.length;
		m_bRecording = true;

		while (m_bRecording)
		{
			// While paused, the line is still drained, so sound from the pause is not counted on
			// resume.
			while (pause)
			{
			// read n bytes from the recording line into the buffer
				m_targetLine.read(abBuffer, 0, nBufferSize);
				panel.updateAplause(false);
			}
			// read n bytes from the recording line into the buffer
			m_targetLine.read(abBuffer, 0, nBufferSize);
            
			//Grundrauschen gen
			if (calib < 99)
			{			
				// Samples are little-endian 16-bit, and both stereo channels are taken in turn.
				// The level is smoothed with weight 1/500.
				for (int i=0;i<abBuffer.length-1;i+=2)
				{
				    pegel            =
						   pegel * (1.0-gewichtung)
						 + Math.abs((abBuffer[i+1]<<8) + (abBuffer[i] & 0xff)) * gewichtung;
	
					grundrauschen += pegel;
				}
				calib++;
				// A 13652-byte buffer gives 6826 samples, and the sum is divided by 4550.67, so
				// the floor ends up about 1.5 times the mean level. At 176400 bytes/s, 99 buffers
				// take about 7.7 s.
				grundrauschen	/=	abBuffer.length/3.0;
			} else {

				for (int i=0;i<abBuffer.length-1;i+=2)
				{
				    pegel            =
						   pegel * (1.0-gewichtung)
						 + Math.abs((abBuffer[i+1]<<8) + (abBuffer[i] & 0xff)) * gewichtung;
				    // long += double truncates at each step. With a floor of 100, a level of 250
				    // adds 1 and a level of 190 adds nothing.
				    aplause	+= Math.max((pegel-grundrauschen)/grundrauschen,0.0);		    	    
	    	    
				    // i moves in steps of 2, so this posts every fifth sample.
				    if (i%10 == 0)
				    {
				    	panel.updateAplause(aplause);	    	
				    }
				}		    
			}
	    }
	}


	/**
	 *	Prints a string to stdout.
	 *
	 *	@param strMessage the message to print on stdout
	 */
	private static void out(String strMessage)
	{
		System.out.println(strMessage);
	}
}
