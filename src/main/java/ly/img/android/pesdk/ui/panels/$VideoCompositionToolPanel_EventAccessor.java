/*
 * Routes named state events to a VideoCompositionToolPanel through static maps keyed by
 * "Class.EVENT" strings, plus one init callback. The synchronous handlers for trim and composition
 * edits do not record anything themselves. Instead, each asks the event caller for a timeout of
 * 100 that ends in createHistoryEntry. The main-thread handlers either refresh the menu from the
 * current HistoryState, redraw the time views or update visibility from UiStateMenu. All maps are
 * static and shared by every accessor instance, and the rawObject argument picks the panel that is
 * acted on.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $VideoCompositionToolPanel_EventAccessor implements EventAccessorInterface {

    /**
     * One shared timeout callback used by all four synchronous handlers. It casts the object
     * handed back by the timer to the panel and records a history entry on it.
     */
    private static final EventSetInterface.TimeOutCallback createHistoryEntry = (eventCaller, rawObject) -> {
        VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
        object.createHistoryEntry();
    };
    /**
     * Handlers returned by getSynchronyCalls. Each key pairs a state class name with an event
     * name, and the TreeMap keeps the keys sorted.
     */
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();

    static {
        synchronyCalls.put("TrimSettings.END_TIME", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            // When isRevert is set nothing is scheduled, so a change arriving in revert mode
            // produces no history entry.
            if (isRevert) {
                return;
            }

            // For example, an END_TIME change on this panel leads to createHistoryEntry on the
            // same panel once the 100 timeout fires.
            eventCaller.setTimeOut(100, object, createHistoryEntry);
        });
        synchronyCalls.put("TrimSettings.START_TIME", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            if (isRevert) {
                return;
            }

            eventCaller.setTimeOut(100, object, createHistoryEntry);
        });
        // Changes to the composition's video list or a video's start time follow the same timed
        // history pattern as the trim bounds.
        synchronyCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            if (isRevert) {
                return;
            }

            eventCaller.setTimeOut(100, object, createHistoryEntry);
        });
        synchronyCalls.put("VideoCompositionSettings.VIDEO_START_TIME", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            if (isRevert) {
                return;
            }

            eventCaller.setTimeOut(100, object, createHistoryEntry);
        });
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        // Returns the static map itself, so callers see every handler registered in the static
        // block above.
        return synchronyCalls;
    }

    /**
     * The shown code puts no entries into workerThreadCalls, so getWorkerThreadCalls returns an
     * empty map.
     */
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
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
        // HISTORY_CREATED, REDO, UNDO, MUTE_STATE, VIDEO_START and VIDEO_STOP all call
        // onMenuChanged with the current HistoryState, so the menu refreshes after any of them.
        // None of these checks isRevert.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("HistoryState.REDO", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("HistoryState.UNDO", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
        });
        // Both trim bounds and PRESENTATION_TIME end in updateTimeViews, so the time display
        // follows playback as well as trim edits.
        mainThreadCalls.put("TrimSettings.END_TIME", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            object.updateTimeViews();
        });
        mainThreadCalls.put("TrimSettings.MUTE_STATE", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("TrimSettings.START_TIME", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            object.updateTimeViews();
        });
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            // This is the only main-thread handler here that ignores revert events.
            if (isRevert) {
                return;
            }

            object.onUpdateVisibility(eventCaller.getStateModel(UiStateMenu.class));
        });
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            object.updateTimeViews();
        });
        mainThreadCalls.put("VideoState.VIDEO_START", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("VideoState.VIDEO_STOP", (eventCaller, rawObject, isRevert) -> {
            VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;
            object.onMenuChanged(eventCaller.getStateModel(HistoryState.class));
        });

        // Rather than replaying events one by one, this callback collapses them into the two panel
        // refreshes. Each refresh runs at most once, however many of its events match.
        initCall = (eventCaller, rawObject, isRevertMode) -> {
            final VideoCompositionToolPanel object = (VideoCompositionToolPanel) rawObject;

            // These six names are exactly the ones whose main-thread handler calls onMenuChanged.
            // For example, if only VIDEO_STOP reports an init call, onMenuChanged still runs once.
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
            // TOOL_STACK_CHANGED has no counterpart in this callback, so onUpdateVisibility does
            // not run at init.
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
