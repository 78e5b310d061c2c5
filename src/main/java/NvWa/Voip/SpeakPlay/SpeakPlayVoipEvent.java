package NvWa.Voip.SpeakPlay;

public interface SpeakPlayVoipEvent {
	/**
	 * 音量事件,范围：0~100
	 * @param volume
	 */
	void VolumeEvent(int volume);
}
