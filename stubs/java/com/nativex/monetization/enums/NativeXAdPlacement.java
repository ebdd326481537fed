// Stand-in for the NativeX SDK's placement names (com.nativex.monetization.enums.NativeXAdPlacement):
// only the placements the game shows.
package com.nativex.monetization.enums;

public enum NativeXAdPlacement {
    Main_Menu_Screen,
    Store_Open,
    Level_Completed,
    Level_Failed
}
