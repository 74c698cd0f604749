/*
 * Builds the fixed list of travel mode choices in the same shape as the activity list. The
 * constructor fills an ArrayList of RimaListItem entries and then an array copy of it. Ids run 0
 * to 9 in list order, so an id can also serve as an index into either container.
 */
package com.norsalin.wattrack.RimaLists;

import com.norsalin.wattrack.R;

import java.util.ArrayList;

public class RimaModes {
    public ArrayList<RimaListItem> RimaModeArrayListContainer ;
    public RimaListItem[] RimaModeContainer;

    public RimaModes(){
        GetAllModes();
    }

    public void GetAllModes() {
        // Item 0 is the "Select..." prompt with no description. Each of the other nine items
        // carries a short hint listing what the mode covers.
        RimaModeArrayListContainer = new ArrayList<RimaListItem>(){{
           add(new RimaListItem(0, "Select...", R.drawable.ic_navigation_black_24dp, R.drawable.ic_navigation_white_24dp, null));
            add(new RimaListItem(1, "Activity", R.drawable.ic_my_location_black_24dp, R.drawable.ic_my_location_white_24dp, "Not traveling"));
            add(new RimaListItem(2, "Auto", R.drawable.ic_directions_car_black_24dp, R.drawable.ic_directions_car_white_24dp, "Private car, Car pooling"));
            add(new RimaListItem(3, "Bike", R.drawable.ic_directions_bike_black_24dp, R.drawable.ic_directions_bike_white_24dp, "Bike, Skateboard"));
            add(new RimaListItem(4, "Subway", R.drawable.ic_directions_subway_black_24dp, R.drawable.ic_directions_subway_white_24dp, "Subway, Tram, Train"));
            add(new RimaListItem(5, "Train", R.drawable.ic_directions_subway_black_24dp, R.drawable.ic_directions_subway_white_24dp, "LRT, Tram, Train"));
            add(new RimaListItem(6, "Taxi", R.drawable.ic_local_taxi_black_24dp, R.drawable.ic_local_taxi_white_24dp ,"Taxi"));
            add(new RimaListItem(7, "Transit", R.drawable.ic_directions_bus_black_24dp, R.drawable.ic_directions_bus_white_24dp, "Bus, GoTransit"));
            add(new RimaListItem(8, "Walk", R.drawable.ic_directions_walk_black_24dp, R.drawable.ic_directions_walk_white_24dp, "Walking, Running"));
            add(new RimaListItem(9, "Waiting", R.drawable.ic_hourglass_empty_black_24dp, R.drawable.ic_hourglass_empty_white_24dp, "Waiting for Transit, Subway"));
        }};

        // The array is sized from the list, so toArray fills this array and returns it. The result
        // is a snapshot and does not follow later changes to the list.
        RimaModeContainer= new RimaListItem[RimaModeArrayListContainer.size()];
        RimaModeContainer = RimaModeArrayListContainer.toArray(RimaModeContainer);
    }
}
