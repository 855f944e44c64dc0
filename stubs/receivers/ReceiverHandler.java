// Stand-in for Firebase Cloud Messaging (as listed with it): the delegate of a library broadcast
// receiver (DispatchReceiver kind 1). The code does not say which library; the registering code supplies what a broadcast does.
package receivers;

public interface ReceiverHandler {
    void handleBroadcast();
}
