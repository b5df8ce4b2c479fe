/*
 * Callback that receives a message string together with a data string.
 */
package app.listener;

public interface MessageListener {
    public void onMessage(String message, String data);
}
