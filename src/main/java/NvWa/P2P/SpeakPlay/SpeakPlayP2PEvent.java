/*
 * Callback receiving a command code together with its byte payload.
 */
package NvWa.P2P.SpeakPlay;

public interface SpeakPlayP2PEvent {
	void Event(int command,byte[] data);
}
