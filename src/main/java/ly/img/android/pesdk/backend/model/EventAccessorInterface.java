/*
 * StateHandler looks up each dispatched event name in these three maps and runs the call it finds
 * on the registered object; the init call runs once, when the object is registered.
 */
package ly.img.android.pesdk.backend.model;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * The event table of one class: which of its methods run for which event ("State.EVENT"), and on
 * which thread.
 */
public interface EventAccessorInterface {

    interface Call {
        void run(EventSetInterface eventCaller, Object rawObject, boolean isRevert);
    }

    @NonNull
    Map<String, Call> getSynchronyCalls();

    @NonNull
    Map<String, Call> getMainThreadCalls();

    @NonNull
    Map<String, Call> getWorkerThreadCalls();

    @NonNull
    Call getInitCall();
}
