/*
 * Builds the fixed list of activity choices, each a RimaListItem with an id, a label, black and
 * white icon resources and an optional hint text. The constructor fills both the list and an array
 * copy of it, so either field can be read right after construction.
 */
package com.norsalin.wattrack.RimaLists;

import com.norsalin.wattrack.R;

import java.util.ArrayList;

public class RimaActivities {
    public ArrayList<RimaListItem> RimaActivityArrayListContainer ;
    public RimaListItem[] RimaActivityContainer;

    public RimaActivities(){
        GetAllActivities();
    }

    public void GetAllActivities() {
        // An anonymous ArrayList subclass adds the items in its initializer. Ids equal list
        // positions 0 to 6, and item 0 is the "Select..." prompt rather than a real activity.
        RimaActivityArrayListContainer = new ArrayList<RimaListItem>(){{

            add(new RimaListItem(0, "Select...", R.drawable.ic_arrow_drop_down_black_24dp, R.drawable.ic_arrow_drop_down_white_24dp, null));
            add(new RimaListItem(1, "Home", R.drawable.ic_home_black_24dp, R.drawable.ic_home_white_24dp, null));
            add(new RimaListItem(2, "Work", R.drawable.ic_location_city_black_24dp, R.drawable.ic_location_city_white_24dp, null));
            add(new RimaListItem(3, "School", R.drawable.ic_school_black_24dp, R.drawable.ic_school_white_24dp, "University, College , School"));
            add(new RimaListItem(4, "Shopping", R.drawable.ic_local_grocery_store_black_24dp, R.drawable.ic_local_grocery_store_white_24dp, "Store, Mall"));
            add(new RimaListItem(5, "Pleasure", R.drawable.ic_local_movies_black_24dp, R.drawable.ic_local_movies_white_24dp, "Gym, Movie, etc."));
            add(new RimaListItem(6, "Other", R.drawable.ic_local_activity_black_24dp, R.drawable.ic_local_activity_white_24dp, null));
        }};

        RimaActivityContainer= new RimaListItem[RimaActivityArrayListContainer.size()];
        RimaActivityContainer = RimaActivityArrayListContainer.toArray(RimaActivityContainer);
    }
}
