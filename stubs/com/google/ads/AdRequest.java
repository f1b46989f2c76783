/* Stand-in for the AdMob SDK's AdRequest, which no registry serves: a generic ad request carries nothing. */
package com.google.ads;

public class AdRequest {
}
