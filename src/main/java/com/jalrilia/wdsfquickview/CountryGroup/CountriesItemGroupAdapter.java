/*
 * Backs an expandable list of countries. Each group header is a large blue TextView with the
 * group's name, and each child row shows the group's flag drawable, sized to the screen width at a
 * 3:2 width-to-height ratio. The caller's group list is stored, not copied. getChildView writes
 * each bound row back to the position it came from. The constructor reads the screen configuration
 * through mContext, so it needs a non-null context.
 */
package com.jalrilia.wdsfquickview.CountryGroup;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.R;

import java.util.List;

/**
 * Adapter class that displays the preloaded countries tree
 *
 */
class CountriesItemGroupAdapter extends BaseExpandableListAdapter {

    private final List<CountryItemGroup> countryItemGroups;
    private LayoutInflater inflater;
    private final Context mContext;

    private final int color_holo_blue_light;

    private int mGroupPosition;
    private int mChildPosition;
	private final int mScreenWidth;
	private final int mScreenHeight;
		
    public CountriesItemGroupAdapter(Context context, List<CountryItemGroup> countryItemGroups) {
    	this.countryItemGroups = countryItemGroups;
    	if (context!=null) {
     	    inflater = LayoutInflater.from(context);
     	    mContext = context;
     	    color_holo_blue_light = mContext.getResources().getColor(android.R.color.holo_blue_light);
    	} else {
     		mContext =  null;
        	inflater = null;
        	color_holo_blue_light = 0xf0ba57;
    	}

        mGroupPosition = -1;
        mChildPosition = -1;

		// The screen size in dp is captured at construction, from the configuration current at
		// that time.
		mScreenWidth = mContext.getResources().getConfiguration().screenWidthDp;
		mScreenHeight = mContext.getResources().getConfiguration().screenHeightDp;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return countryItemGroups.get(groupPosition).getCountryItems().get(childPosition);
    }

    private void updateChild(int groupPosition, int childPosition, String[] child) {
        countryItemGroups.get(groupPosition).getCountryItems().set(childPosition, child);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

    	// Inflates only when there is no recycled view, using the parent's context when a context
    	// is held.
    	if (convertView == null) {
    		if (mContext != null)
    			inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate (R.layout.country_list_item_content, parent, false);
        }
        if (convertView != null) {

            convertView.setSelected(true);
            convertView.setActivated(true);

            final String[] child = (String[]) getChild(groupPosition, childPosition);
            // child is the array already stored at this position, so the list's contents stay the
            // same.
            updateChild(groupPosition, childPosition, child);
            convertView.setVisibility(View.VISIBLE);

            ImageView img = (ImageView) convertView.findViewById(R.id.flag);
			// The image comes from the group, not the child, so every child of a group shows the
			// same flag.
			img.setImageResource(getGroupDrawable(groupPosition));
			// The scale is reset to 1 so that a recycled view is shown at its natural size.
			img.setScaleX(1.0f);
			img.setScaleY(1.0f);

            // keep 2/3 ratio
            int screenpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mContext.getResources().getConfiguration().screenWidthDp, mContext.getResources().getDisplayMetrics());
            // Example: a screen 360dp wide at density 3.0 gives 1080px, so the image is set to
            // 1080px wide and 720px high.
            img.getLayoutParams().height = (screenpx*2)/3;
            img.getLayoutParams().width  = screenpx;

        }
        return convertView;
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        return countryItemGroups.get(groupPosition).getCountryItems().size();
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        return countryItemGroups.get(groupPosition).getName();
    }

    @Override
    public int getGroupCount() {
        
        return countryItemGroups.size();
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	
    	if (convertView == null) {
             // Only the text1 TextView is returned, so recycled group views are that TextView and
             // the cast below relies on it.
             convertView = inflater.inflate(R.layout.simple_expandable_list_item_1, parent, false);
             convertView = convertView.findViewById(R.id.text1);
    	}

		TextView item = (TextView) convertView;
		item.setText((String)getGroup(groupPosition));
		item.setTextAppearance (mContext, android.R.style.TextAppearance_DeviceDefault_Large);
		item.setTextColor(color_holo_blue_light);

		int dp30pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 30.0, mContext.getResources().getDisplayMetrics());
        int dp5pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 5.0, mContext.getResources().getDisplayMetrics());
		// Padding is 30dp on the left, none on the right and -5dp at the top and bottom.
		item.setPadding(dp30pad,-dp5pad,0,-dp5pad);
		return convertView;
    }
    
    /**
     * Returns the drawable resource id that getChildView shows for every child of the group.
     */
    public int getGroupDrawable(int groupPosition) {
    	return countryItemGroups.get(groupPosition).getDrawable();
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
}
