package gun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import soundcard.WavMixerProvider;

/**
 * Runs the program once on a WAV file of 9 s of quiet noise, then 21 s of loud noise, played by
 * the sound card stand-in; the tests share it and run in order, as the capture state is static.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AplausometerTest {

	private static final Path SAVED	= Path.of("aplause.txt");
	private static Frame frame;
	private static JLabel count;
	private static AplauseThread named;

	@BeforeAll
	static void start() throws Exception {
		Files.deleteIfExists(SAVED);
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		byte[] wav = new byte[30 * 8000 * 2];
		Random random = new Random(1);
		// The loud part is counted only when samples are read whole, low byte unsigned.
		for (int i = 0; i < wav.length; i += 2) {
			int amplitude = i < 9 * 8000 * 2 ? 100 : 500;
			int sample = random.nextInt(2 * amplitude) - amplitude;
			wav[i] = (byte) sample;
			wav[i + 1] = (byte) (sample >> 8);
		}
		File file = new File("test.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(wav), format, wav.length / 2),
				AudioFileFormat.Type.WAVE, file);
		System.setProperty("stub.wav", file.getPath());
		Aplausometer.main(new String[0]);
		// main's own invokeLater builds and shows the frame first, so it is whole when this runs.
		EventQueue.invokeAndWait(() -> {
			frame = Frame.getFrames()[0];
			count = (JLabel) ((AplausePanel) ((Aplausometer) frame).getContentPane().getComponent(0)).getComponent(1);
		});
		assertTrue(frame.isShowing());
	}

	@AfterAll
	static void clean() throws Exception {
		Files.deleteIfExists(SAVED);
	}

	@Test
	@Order(1)
	void calibratesThenCountsTheLoudPart() throws Exception {
		assertEquals("calibration...", count.getText());
		await(() -> AplauseThread.aplause > 0);
		assertTrue(AplauseThread.calib >= 99);
		long first = AplauseThread.aplause;
		await(() -> AplauseThread.aplause > first && count.getText().matches("\\d+"));
	}

	@Test
	@Order(2)
	void spacePausesAndResumes() throws Exception {
		press(KeyEvent.VK_SPACE);
		await(() -> "PAUSE".equals(count.getText()));
		long paused = AplauseThread.aplause;
		Thread.sleep(300);
		assertEquals(paused, AplauseThread.aplause);
		press(KeyEvent.VK_SPACE);
		await(() -> AplauseThread.aplause > paused && !"PAUSE".equals(count.getText()));
	}

	@Test
	@Order(3)
	void newCountShowsZeroAndPauses() throws Exception {
		press(KeyEvent.VK_N);
		await(() -> AplauseThread.pause && "PAUSE".equals(count.getText()));
		// The buffer being read when N came is still counted; N again, while paused, clears it.
		press(KeyEvent.VK_N);
		await(() -> AplauseThread.aplause == 0);
		Thread.sleep(300);
		assertEquals(0, AplauseThread.aplause);
	}

	@Test
	@Order(4)
	void saveAppendsNameAndCount() throws Exception {
		AplauseThread.pause	=	false;
		await(() -> AplauseThread.aplause > 0);
		long before = AplauseThread.aplause;
		SaveDialog dialog = openSaveDialog();
		long shown = Long.parseLong(((JLabel) part(dialog, 0)).getText().substring(10));
		assertTrue(before <= shown && shown <= AplauseThread.aplause);
		EventQueue.invokeAndWait(() -> {
			((JTextField) part(dialog, 2)).setText("Tuba");
			((AbstractButton) part(dialog, 3)).doClick();
		});
		await(() -> !dialog.isShowing() && AplauseThread.aplause == 0);
		assertEquals("Tuba;" + shown + System.lineSeparator(), Files.readString(SAVED));
		assertTrue(AplauseThread.pause);
	}

	@Test
	@Order(5)
	void emptyNameOrClosingWritesNothing() throws Exception {
		String before = Files.readString(SAVED);
		SaveDialog dialog = openSaveDialog();
		EventQueue.invokeAndWait(() -> ((AbstractButton) part(dialog, 3)).doClick());
		assertTrue(dialog.isShowing());
		EventQueue.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		await(() -> !dialog.isShowing());
		assertEquals(before, Files.readString(SAVED));
	}

	@Test
	@Order(6)
	void calibrationStartsAgain() throws Exception {
		AplauseThread.pause	=	false;
		await(() -> AplauseThread.aplause > 0);
		// C while a buffer is being counted would have it post its count over the label.
		for (long seen = -1; seen != AplauseThread.aplause; Thread.sleep(20)) {
			seen = AplauseThread.aplause;
		}
		press(KeyEvent.VK_C);
		await(() -> "calibration...".equals(count.getText()));
		assertTrue(AplauseThread.calib < 99);
		assertFalse(AplauseThread.pause);
	}

	@Test
	@Order(7)
	void namedMixerIsFoundAndCaptured() throws Exception {
		assertNull(AudioCommon.getMixerInfo("no such mixer"));
		assertEquals(WavMixerProvider.NAME, AudioCommon.getMixerInfo(WavMixerProvider.NAME).getName());
		AplausePanel panel = new AplausePanel();
		named = new AplauseThread(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100, 16, 2, 4, 44100, false),
				13652, 13652, WavMixerProvider.NAME, panel);
		named.start();
		AplauseThread.pause	=	true;
		JLabel label = (JLabel) panel.getComponent(1);
		await(() -> "PAUSE".equals(label.getText()));
	}

	@Test
	@Order(8)
	void stopRecordingEndsTheLoop() throws Exception {
		AplauseThread.pause	=	false;
		named.stopRecording();
		named.join(5000);
		assertFalse(named.isAlive());
	}

	/** Presses a key in the frame, as the keyboard focus manager hands it on. */
	private static void press(int key) {
		EventQueue.invokeLater(() -> frame.dispatchEvent(
				new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Presses S and returns the dialog that it opens, found from within its modal loop. */
	private static SaveDialog openSaveDialog() throws Exception {
		press(KeyEvent.VK_S);
		SaveDialog[] dialog = new SaveDialog[1];
		EventQueue.invokeAndWait(() -> dialog[0] = saveDialog());
		return dialog[0];
	}

	/** The dialog's parts: the count, "Name:", the name field and the Save button. */
	private static Component part(SaveDialog dialog, int index) {
		return dialog.getContentPane().getComponent(index);
	}

	private static SaveDialog saveDialog() {
		for (Window window : Window.getWindows()) {
			if (window instanceof SaveDialog && window.isShowing()) {
				return (SaveDialog) window;
			}
		}
		return null;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue(System.currentTimeMillis() < end, () -> "timed out");
		}
	}
}
