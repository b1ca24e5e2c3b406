/*
 * Routes named state events to a VideoCompositionTrimToolPanel through static maps keyed by
 * "Class.EVENT" strings, plus one init callback. Its synchronous and worker-thread maps receive no
 * entries, so all its work happens on the main thread. History, mute and playback events refresh
 * the menu through onMenuChanged with the current HistoryState. Trim bounds and presentation time
 * redraw the time views. The init callback performs those same two refreshes once each when
 * matching events report init calls.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $VideoCompositionTrimToolPanel_EventAccessor implements EventAccessorInterface {


    /**
     * Never filled in this class, so getSynchronyCalls returns an empty map and trim edits seen by
     * this accessor schedule no history entry.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    /**
     * Also left empty here, so getWorkerThreadCalls returns an empty map.
     */
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    private static Call initCall;
    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }

    static {
        // Undo, redo and new history entries all refresh the menu from the current HistoryState.
        // None of these handlers checks isRevert.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionTrimToolPanel object = (VideoCompositionTrimToolPanel) rawObject;
            object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("HistoryState.REDO", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionTrimToolPanel object = (VideoCompositionTrimToolPanel) rawObject;
            object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("HistoryState.UNDO", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionTrimToolPanel object = (VideoCompositionTrimToolPanel) rawObject;
            object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
        });
        // A trim bound change only redraws the time views here. It also runs in revert mode, since
        // there is no isRevert check.
        mainThreadCalls.put("TrimSettings.END_TIME", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionTrimToolPanel object = (VideoCompositionTrimToolPanel) rawObject;
            object.updateTimeViews();
        });
        // Mute and playback start or stop share the menu refresh used by the history events.
        mainThreadCalls.put("TrimSettings.MUTE_STATE", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionTrimToolPanel object = (VideoCompositionTrimToolPanel) rawObject;
            object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("TrimSettings.START_TIME", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionTrimToolPanel object = (VideoCompositionTrimToolPanel) rawObject;
            object.updateTimeViews();
        });
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionTrimToolPanel object = (VideoCompositionTrimToolPanel) rawObject;
            object.updateTimeViews();
        });
        mainThreadCalls.put("VideoState.VIDEO_START", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionTrimToolPanel object = (VideoCompositionTrimToolPanel) rawObject;
            object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("VideoState.VIDEO_STOP", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionTrimToolPanel object = (VideoCompositionTrimToolPanel) rawObject;
            object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
        });

        // Collapses the registered events into at most one onMenuChanged and at most one
        // updateTimeViews, each posted to the main thread.
        initCall = (eventCaller, rawObject, isRevertMode) -> {
            final VideoCompositionTrimToolPanel object = (VideoCompositionTrimToolPanel) rawObject;

            // For example, if both UNDO and MUTE_STATE report init calls, the condition is met
            // once and onMenuChanged runs a single time.
            if (eventCaller.hasInitCall("HistoryState.UNDO")
                    || eventCaller.hasInitCall("HistoryState.REDO")
                    || eventCaller.hasInitCall("HistoryState.HISTORY_CREATED")
                    || eventCaller.hasInitCall("TrimSettings.MUTE_STATE")
                    || eventCaller.hasInitCall("VideoState.VIDEO_START")
                    || eventCaller.hasInitCall("VideoState.VIDEO_STOP")) {
                // Posted through ThreadUtils.runOnMainThread, matching the thread the
                // mainThreadCalls handlers for the same work are listed under.
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
                    }
                });
            }
            // These three names are exactly the events whose handlers call updateTimeViews.
            if (eventCaller.hasInitCall("VideoState.PRESENTATION_TIME")
                    || eventCaller.hasInitCall("TrimSettings.START_TIME")
                    || eventCaller.hasInitCall("TrimSettings.END_TIME")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.updateTimeViews();
                    }
                });
            }
        };
    }
}
