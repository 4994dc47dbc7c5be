/*
 * Builds each row in code as a header TextView from PinnedHeaderListView.newHeaderView stacked
 * over an inflated select_city_item, and caches both views in the row's tag. getView decides
 * header visibility from the MySectionIndexer. The three SectionIndexer methods forward to that
 * same indexer, so the rows and section lookups agree. The list and the indexer are held as given,
 * so they must describe the same order.
 */
package com.whh.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selnolin.domain.TempCityM;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;

/**
 * The province list of SelectProvince, sorted by first letter. The first row of each letter shows
 * the letter above the name. The sections come from the MySectionIndexer built with the list.
 */
public class CityHeadAdapter extends BaseAdapter implements SectionIndexer {

    private final List<TempCityM> mList;
    private final MySectionIndexer mIndexer;
    private final Context mContext;

    public CityHeadAdapter(List<TempCityM> list, MySectionIndexer indexer, Context context) {
        mList = list;
        mIndexer = indexer;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is built here; a recycled convertView already carries its holder in its
        // tag.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.tv_Head = PinnedHeaderListView.newHeaderView(mContext);
            row.addView(holder.tv_Head, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            View item = LayoutInflater.from(mContext).inflate(R.layout.select_city_item, row, false);
            holder.tv_Name = (TextView) item.findViewById(R.id.select_shi_name);
            row.addView(item);
            row.setTag(holder);
            convertView = row;
        }
        holder = (ViewHolder) convertView.getTag();

        int section = mIndexer.getSectionForPosition(position);
        // A row shows its letter only when it is the first position of its section. If the indexer
        // puts the C section at position 5, row 5 shows "C" and row 6 hides its header. A negative
        // section gets no header.
        if (section >= 0 && mIndexer.getPositionForSection(section) == position) {
            holder.tv_Head.setText(String.valueOf(mIndexer.getSections()[section]));
            holder.tv_Head.setVisibility(View.VISIBLE);
        } else {
            holder.tv_Head.setVisibility(View.GONE);
        }

        // SelectProvince puts "吃" before names starting with "重" only to sort them under C.
        String name = mList.get(position).getName();
        // Only the leading 吃 is dropped. A name that does not start with 吃重 is shown as stored,
        // and a null name is passed through.
        if (name != null && name.startsWith("吃重")) {
            name = name.substring(1);
        }
        holder.tv_Name.setText(name);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return mIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        return mIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mIndexer.getSectionForPosition(position);
    }

    static class ViewHolder {
        TextView tv_Head;
        TextView tv_Name;
    }
}
