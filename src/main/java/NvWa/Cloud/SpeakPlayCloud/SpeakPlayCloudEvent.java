/*
 * Callback receiving a SpeakPlayCloud state code and optional audio bytes.
 */
package NvWa.Cloud.SpeakPlayCloud;

public interface SpeakPlayCloudEvent {
    void Event(int State,byte[] data);
}
