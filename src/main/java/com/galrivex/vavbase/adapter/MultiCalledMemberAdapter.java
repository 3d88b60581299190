/*
 * Shows the responders of one call as a list of avatar images. Both the item count and each bound
 * row read mCallInfo.getResponders() at the moment of the call, so that list must be non-null, and
 * changes to it appear only after the adapter is notified.
 */
package com.galrivex.vavbase.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivex.vavbase.R;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.vavbase.bean.Participant;
import com.galrivex.vavbase.view.NiceImageView;

public class MultiCalledMemberAdapter extends RecyclerView.Adapter<MultiCalledMemberAdapter.ViewHolder> {

    private CallInfo mCallInfo;

    public MultiCalledMemberAdapter(CallInfo callInfo) {
        mCallInfo = callInfo;
    }

    @Override
    public int getItemCount() {
        return mCallInfo.getResponders().size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Participant responder = mCallInfo.getResponders().get(position);
        // Rows are recycled, so the default avatar has to be set explicitly; without the else
        // branch a reused holder would keep the previous responder's bitmap.
        if (responder.getAvatarBitmap() != null) {
            holder.riv.setImageBitmap(responder.getAvatarBitmap());
        } else {
            holder.riv.setImageResource(R.drawable.vav_def_avatar);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root view must itself be a NiceImageView, because ViewHolder casts itemView
        // to it; attachToRoot is false because RecyclerView attaches rows itself.
        return new ViewHolder(LayoutInflater
            .from(parent.getContext())
            .inflate(R.layout.vav_item_multi_call_member, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        NiceImageView riv;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            riv = (NiceImageView) itemView;
        }
    }
}
