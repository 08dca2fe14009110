/*
 * Backs a station search list. A Filter matches the query against the full station list and puts
 * the matches into the list the adapter shows; an empty query falls back to a separate default
 * list instead. Rows show the title alone or "title, subtitle", depending on a flag that setItems
 * stages and the filter applies when it publishes. Publishing also switches the visible grid in
 * the hosting SearchActivity between one column and two, so the context must be a SearchActivity.
 */
package com.brasario.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.brasario.mobile.Activity.SearchActivity;
import com.brasario.mobile.R;
import com.brasario.mobile.model.LocalizedText;

import java.util.ArrayList;

public class StationSearchAdapter extends ArrayAdapter {
    /**
     * Decides the row text in getView; only publishResults changes it, by copying defaultNameOnly
     * into it.
     */
    boolean showNameOnly=true;
    boolean defaultNameOnly=true;
    LayoutInflater inflater;
    Context context;
    /**
     * Full list searched by performFiltering, filled from the constructor's fourth argument.
     */
    ArrayList<LocalizedText> allItems;
    /**
     * List shown for an empty query; it starts as the constructor's third argument and setItems
     * replaces it.
     */
    ArrayList<LocalizedText> originalItems;
    /**
     * Rows currently shown; getCount, getItemAt and getView all read it.
     */
    ArrayList<LocalizedText> displayedItems;
    Filter filter;
    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public StationSearchAdapter(Context context, int textViewResourceId, ArrayList<LocalizedText> displayedItems, ArrayList<LocalizedText> originalItems) {
        super(context, textViewResourceId);
        inflater = LayoutInflater.from(context);
        this.context=context;
        this.allItems=originalItems;
        this.originalItems=displayedItems;
        if(displayedItems!=null) {
            this.displayedItems = displayedItems;
        }
    }

    /**
     * The new list and names-only flag only take effect when the filter next publishes; nothing is
     * redrawn here.
     */
    public void setItems(ArrayList<LocalizedText>originalItems, boolean namesOnly)
    {
        this.originalItems=originalItems;
        defaultNameOnly=namesOnly;
        if(filter==null)
        {
            filter=new SearchFilter();
        }
    }

    @Override
    public int getCount() {
        if (displayedItems == null) return 0;
        return displayedItems.size();
    }

    /**
     * When nothing is displayed yet, this leaves an empty list in place and returns null, so later
     * counts read zero.
     */
    public LocalizedText getItemAt(int i) {
        if (displayedItems == null) {
            displayedItems = new ArrayList<>();
            return null;
        }
        return displayedItems.get(i);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = inflater.inflate(R.layout.row_text, parent, false);
        TextView textView = (TextView) convertView.findViewById(R.id.grid_row);
        // With the flag off, title "Title" and subtitle "Subtitle" show as "Title, Subtitle".
        if(showNameOnly==false)
        {
            textView.setText(displayedItems.get(position).getTitle()+", "+ displayedItems.get(position).getSubtitle());
        }
        else {
            textView.setText(displayedItems.get(position).getTitle());
        }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if(filter == null)
        {
            filter=new SearchFilter();
        }
        return filter;
    }

    private class SearchFilter extends android.widget.Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Filtering runs for any non-empty query, or for every query when no default list is
            // set; otherwise results stay empty and publishResults shows the default list.
            if(constraint.length()>0||originalItems==null) {
                ArrayList<LocalizedText> filterList=new ArrayList<>();
                for(int i=0;i<allItems.size();i++)
                {
                    // The title substring test ignores case. From two characters on, the item's
                    // own matches test is also tried, so "a" checks only titles while "ab" checks
                    // both.
                    if(allItems.get(i).getTitle().toLowerCase().contains(constraint.toString().toLowerCase())||
                            (constraint.length()>1&&allItems.get(i).matches(constraint.toString().toLowerCase())))
                    {
                        filterList.add(allItems.get(i));
                    }
                    // Values and count are refreshed on each pass, so after the loop they hold the
                    // complete match list.
                    results.values=filterList;
                    results.count=filterList.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if(results==null)
            {
                notifyDataSetChanged();
                clear();
                return;
            }
            // Same condition as in performFiltering, so the filtered list is shown exactly when
            // one was built.
            if (constraint.length() > 0||originalItems==null) {
                displayedItems = (ArrayList<LocalizedText>) results.values;
            } else
            if(originalItems!=null){
                displayedItems= originalItems;
            } else {
                displayedItems = allItems;
            }
            showNameOnly=defaultNameOnly;
            notifyDataSetChanged();

            // A typed query shows results in one column and an empty query restores two, in
            // whichever of the two fragments is visible.
            if (constraint.length()!=0) {
                if(((SearchActivity)context).homeFragment!=null&&((SearchActivity)context).homeFragment.isVisible())
                  ((SearchActivity)context).homeFragment.stationList.setNumColumns(1);
                if(((SearchActivity)context).stationsFragment!=null&&((SearchActivity)context).stationsFragment.isVisible())
                  ((SearchActivity)context).stationsFragment.searchList.setNumColumns(1);
            } else {
                if(((SearchActivity)context).homeFragment!=null&&((SearchActivity)context).homeFragment.isVisible()) {
                    ((SearchActivity)context).homeFragment.stationList.setNumColumns(2);
                }
                if(((SearchActivity)context).stationsFragment!=null&&((SearchActivity)context).stationsFragment.isVisible()) {
                    ((SearchActivity)context).stationsFragment.searchList.setNumColumns(2);
                }
            }
            // Keeps later getItemAt calls from meeting null when the results carried no list.
            if (displayedItems == null) displayedItems = new ArrayList<>();
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
