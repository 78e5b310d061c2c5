package Speak;

public interface SpeakPlayEvent {
	public void Event(int time,byte[] data);
	public void RecordTime(int index, int time); 
	public void VolumeEvent(int volume);
}
