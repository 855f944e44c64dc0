/*
 * A RecyclerView.ViewHolder base that only hands its item view to the framework constructor.
 */
package lists;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Holder base of RecyclerAdapterBase.
public abstract class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
