// Stand-in for the Google Mobile Ads video controller: plain ads carry no video.
package com.google.android.gms.ads;

public class VideoController {
}
