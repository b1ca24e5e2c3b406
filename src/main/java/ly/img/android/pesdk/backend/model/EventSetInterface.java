/*
 * StateHandler implements this and passes itself as eventCaller to every call, so calls can fetch
 * other state models and debounce work through setTimeOut.
 */
package ly.img.android.pesdk.backend.model;

/**
 * What an event table's calls get from the one that dispatches the events.
 */
public interface EventSetInterface {

    /**
     * Receives the same object that was passed to setTimeOut.
     */
    interface TimeOutCallback {
        void run(EventSetInterface eventCaller, Object rawObject);
    }

    <StateClass> StateClass getStateModel(Class<StateClass> stateClass);

    /**
     * Runs the callback on the main thread after the delay in milliseconds; a new call for the same
     * object and callback within the delay starts the delay again.
     */
    void setTimeOut(int delay, Object object, TimeOutCallback callback);

    /**
     * Whether the state model that the event names exists.
     */
    boolean hasInitCall(String event);
}
