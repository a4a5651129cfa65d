/*
 * Shows a list of case names in a RecyclerView, one TextView row per string. onCreateViewHolder
 * and onBindViewHolder delegate to typed helpers, and tapping a row reports that row's string to
 * the CaseListener set through setListener.
 */
package com.qualezo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualezo.R;

import java.util.List;

public class CaseAdapter extends RecyclerView.Adapter {
    private CaseListener listener;
    /**
     * Held by reference, so if the caller changes this list it must notify the adapter itself.
     */
    private List<String> items;

    public CaseAdapter(List<String> items) {
        this.items = items;
    }

    public CaseViewHolder createCaseViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.morecase_dialog_item, null);
        return new CaseViewHolder(view);
    }

    public void bindViewHolder(CaseViewHolder holder, final int position) {
        holder.caseNameText.setText(items.get(position));
        // position is captured when the row is bound; listener is used without a null check, so
        // setListener must be called before any row can be tapped.
        holder.caseNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(items.get(position));

            }
        });
    }

    public void setListener(CaseListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((CaseViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createCaseViewHolder(parent, viewType);
    }


    /**
     * Caches the case_name TextView so binding skips the lookup.
     */
    static class CaseViewHolder extends RecyclerView.ViewHolder {
        private TextView caseNameText;

        public CaseViewHolder(View view) {
            super(view);
            this.caseNameText = (TextView)view.findViewById(R.id.case_name);
        }
    }

    public interface CaseListener {
        void onItemSelected(String selectedCaseName);
    }
}
