// Stand-in for the Umeng share service (own code): a platform entry of the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
