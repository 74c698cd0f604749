/*
 * Holds one selectable list entry: an id, a display name, two drawable resource ids for dark and
 * light icons, and a hint text that may be null.
 */
package com.norsalin.wattrack.RimaLists;

public class RimaListItem {
    public int intBlackIcon;
    public int intWhiteIcon;
    public int ID;
    public String stringDescription;
    public String strName;

    public RimaListItem(int intModeID,String strName ,int BlackIcon,int WhiteIcon,String stringDescription ) {
        this.intBlackIcon = BlackIcon;
        this.intWhiteIcon = WhiteIcon;
        this.ID = intModeID;
        this.strName=strName;
        this.stringDescription = stringDescription;
    }
}
