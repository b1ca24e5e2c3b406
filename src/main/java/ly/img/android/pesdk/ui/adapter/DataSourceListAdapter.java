/*
 * Adapts a list of DataSourceInterface items to a RecyclerView, using the layout id as the view
 * type. getItemViewType records which holder class belongs to each layout, and onCreateViewHolder
 * inflates that layout and builds the recorded class by reflection. Binding hands the item to the
 * holder and sets a click listener that reads the current item listener.
 */
package ly.img.android.pesdk.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * Shows a list of items, each row in its item's layout and bound by its item's holder class; a click
 * on a row hands its item to the listener.
 */
public class DataSourceListAdapter extends RecyclerView.Adapter<DefaultViewHolder> {
    /**
     * Held by reference, not copied; edits to the list show only once revalidateData or setData
     * notifies.
     */
    private List<? extends DataSourceInterface> data = Collections.emptyList();
    private Function1<? super DataSourceInterface, Unit> onItemClickListener;
    private final HashMap<Integer, Class<? extends DefaultViewHolder>> holderClasses = new HashMap<>();

    public List<? extends DataSourceInterface> getData() {
        return data;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<? extends DataSourceInterface> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public Function1<? super DataSourceInterface, Unit> getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(Function1<? super DataSourceInterface, Unit> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Binds the item's row again.
     */
    public void invalidateItem(DataSourceInterface item) {
        // Only the first equal item is refreshed, and an item not in the list is ignored.
        int position = data.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * The rows read the data as it is now.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void revalidateData() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        DataSourceInterface item = data.get(position);
        // RecyclerView asks for the type before creating a holder for it, so the map is filled in
        // time; items that share a layout share whichever holder class was seen last.
        holderClasses.put(item.getLayout(), item.getViewHolderClass());
        return item.getLayout();
    }

    @NonNull
    @Override
    public DefaultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        try {
            // The holder class needs a public constructor that takes a View; reflection failures
            // surface as IllegalStateException.
            return holderClasses.get(viewType).getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DefaultViewHolder holder, int position) {
        DataSourceInterface item = data.get(position);
        // Items must be AbstractItem, or this cast throws.
        holder.bindData((AbstractItem) item);
        holder.itemView.setOnClickListener(view -> {
            // The listener is read at click time, so one set after binding still receives clicks.
            if (onItemClickListener != null) {
                onItemClickListener.invoke(item);
            }
        });
    }
}
