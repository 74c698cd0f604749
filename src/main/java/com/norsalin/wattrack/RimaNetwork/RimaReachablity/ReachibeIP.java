/*
 * Result holder for network checks; defaults mean no connected interface was found.
 */
package com.norsalin.wattrack.RimaNetwork.RimaReachablity;

public class ReachibeIP {
	public String NetworkName = "";
	public int InterfaceType = 0;
	public String IP = "0";
	public boolean IsReachable = false;
}
