package gun;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

/**
 * Lookups in Java Sound that the capture thread needs.
 */
public class AudioCommon {

	/**
	 * Finds a mixer by its name.
	 * 
	 * @param strMixerName the name of the mixer
	 * @return the info of the mixer with that name, or null where none has it
	 */
	public static Mixer.Info getMixerInfo(String strMixerName) {
		for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
			if (mixerInfo.getName().equals(strMixerName)) {
				return mixerInfo;
			}
		}
		return null;
	}
}
