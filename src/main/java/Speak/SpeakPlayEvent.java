/*
 * Callback contract with three notifications: a typed event with a byte payload, elapsed and
 * remaining recording time, and a volume value.
 */
package Speak;

public interface SpeakPlayEvent {
	public void Event(int type,byte[] data);
	public void RecordTime(int time, int remainTime); 
	public void VolumeEvent(int volume);
}
