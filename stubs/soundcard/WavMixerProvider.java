/*
 * Stand-in for a sound card, for machines that have none: it is not one and rebuilds none. Java
 * Sound finds it through META-INF/services and gets one mixer, whose capture line plays the WAV
 * file named by the system property stub.wav, in the format the line is opened with, at the rate a
 * sound card runs, over and over. Only what Java Sound and AplauseThread call does work.
 */
package soundcard;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class WavMixerProvider extends MixerProvider {

	/** The name that AudioSystem lists the mixer under. */
	public static final String NAME	= "WAV file capture stand-in";
	private static final Mixer.Info INFO	= new Mixer.Info(NAME, "stubs", "plays stub.wav as captured sound", "1") {};
	private static final Line.Info TARGET	= new Line.Info(TargetDataLine.class);

	private static final Mixer MIXER	= new WavMixer();

	public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] { INFO }; }

	public Mixer getMixer(Mixer.Info info) {
		if (INFO.equals(info)) {
			return MIXER;
		}
		throw new IllegalArgumentException("no such mixer: " + info);
	}

	/** The one mixer: it gives a new capture line each time one is asked for. */
	static class WavMixer implements Mixer {
		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[] { TARGET }; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0]; }
		public boolean isLineSupported(Line.Info info) { return TARGET.matches(info); }

		public Line getLine(Line.Info info) {
			if (!isLineSupported(info)) {
				throw new IllegalArgumentException("not supported: " + info);
			}
			return new WavLine();
		}

		public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
		public void unsynchronize(Line[] lines) { }
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public void open() { }
		public void close() { }
		public boolean isOpen() { return true; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
		public void addLineListener(LineListener listener) { }
		public void removeLineListener(LineListener listener) { }
	}

	/** The capture line: reads block as long as the sound takes to play. */
	static class WavLine implements TargetDataLine {
		private AudioFormat format;
		private int bufferSize;
		/** The whole file, in the line's format. */
		private byte[] data;
		private long position;
		private long startNanos;
		private volatile boolean running;

		public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
			try {
				AudioFormat pcm = new AudioFormat(format.getSampleRate(), format.getSampleSizeInBits(),
						format.getChannels(), format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED, format.isBigEndian());
				data = AudioSystem.getAudioInputStream(pcm,
						AudioSystem.getAudioInputStream(new File(System.getProperty("stub.wav", "")))).readAllBytes();
			} catch (Exception e) {
				throw new LineUnavailableException("stub.wav: " + e);
			}
			this.format = format;
			this.bufferSize = bufferSize;
		}

		public void open(AudioFormat format) throws LineUnavailableException { open(format, AudioSystem.NOT_SPECIFIED); }

		public void start() {
			startNanos = System.nanoTime() - (long) (position * 1e9 / bytesPerSecond());
			running = true;
		}

		public void stop() { running = false; }

		public void close() {
			running = false;
			data = null;
		}

		public int read(byte[] b, int off, int len) {
			byte[] sound = data;
			if (!running || sound == null) {
				return 0;
			}
			len -= len % format.getFrameSize();
			long due = startNanos + (long) ((position + len) * 1e9 / bytesPerSecond());
			long wait = due - System.nanoTime();
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return 0;
				}
			}
			for (int i = 0; i < len; i++) {
				b[off + i] = sound[(int) ((position + i) % sound.length)];
			}
			position += len;
			return len;
		}

		/** Sample rate times frame size, as a sound card delivers. */
		private double bytesPerSecond() { return format.getSampleRate() * format.getFrameSize(); }

		public void drain() { }
		public void flush() { }
		public boolean isRunning() { return running; }
		public boolean isActive() { return running; }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return bufferSize; }
		public int available() { return 0; }
		public int getFramePosition() { return 0; }
		public long getLongFramePosition() { return 0; }
		public long getMicrosecondPosition() { return 0; }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
		public Line.Info getLineInfo() { return TARGET; }
		public void open() throws LineUnavailableException { throw new LineUnavailableException("open it with a format"); }
		public boolean isOpen() { return data != null; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
		public void addLineListener(LineListener listener) { }
		public void removeLineListener(LineListener listener) { }
	}
}
