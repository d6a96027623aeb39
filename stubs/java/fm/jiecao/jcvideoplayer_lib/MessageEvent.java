// Stands in for the JieCao fork's MessageEvent: an EventBus event carrying one string.
package fm.jiecao.jcvideoplayer_lib;

public class MessageEvent {

    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
