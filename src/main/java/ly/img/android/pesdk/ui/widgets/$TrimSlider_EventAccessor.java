/*
 * Implements EventAccessorInterface with fixed static tables that all TrimSlider instances share,
 * and every entry uses the one update call. The synchronous and worker thread getters return the
 * same empty map, and the init call is update as well.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;

/**
 * Event table of TrimSlider: the trim times and the clip list redraw it, on the main thread.
 */
public class $TrimSlider_EventAccessor implements EventAccessorInterface {

    /**
     * eventCaller and isRevert are not used, and rawObject must be a TrimSlider or the cast
     * throws.
     */
    private static final Call update = (eventCaller, rawObject, isRevert) -> ((TrimSlider) rawObject).update();
    private static final TreeMap<String, Call> noCalls = new TreeMap<String, Call>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();

    static {
        // These keys match the event names in TrimSlider.update's OnEvent annotation.
        mainThreadCalls.put("TrimSettings.END_TIME", update);
        mainThreadCalls.put("TrimSettings.START_TIME", update);
        mainThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", update);
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return noCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return noCalls;
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return update;
    }
}
